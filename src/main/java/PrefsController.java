/*
 * Runs the Preferences window through a single lazily created controller loaded from the
 * Preferences nib. Opening fills every control from Prefs, using built-in defaults for unset keys.
 * It then runs the dependency handlers so enabled and greyed states match, and pushes speed and
 * border width to the game at once. Closing writes the controls back, packs the winning messages,
 * syncs to disk and has LuxOptionsStatic reload, so settings other than speed and border width are
 * handed on only at close. The restore and clear actions change controls only; they are saved on
 * the next close.
 */
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSSlider;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSObject;

/** Controller class for the Preferences window */

public class PrefsController extends NSObject
{
    /**
     * Outlets filled by the nib load in the constructor. The turnTimerWords and cardSequenceWords
     * labels are greyed along with their controls.
     */
    NSWindow  prefsWindow;
	NSButton  cycleFolder,updateCheck,cycleSaved;
    NSButton  randomStartingPlayer;
    NSButton  turnTimerSwitch;
    NSTextField  turnTimerLength,turnTimerWords;
    NSMatrix  perAttackClick;
    NSTextField  perAttackDeaths;
    NSMatrix  armyAdvancement;
    NSButton  useCards;
	NSPopUpButton  cardSequence;
	NSTextField  cardSequenceWords;
	NSButton  cardTransfer,immediateCardCash;
	NSPopUpButton whenShowCards;
	NSTextField  whenShowCardsWords;
    public NSSlider  computerSpeed;
    NSButton  noHumanSpeedup;
    NSSlider  countryBorderWidth;
    NSPopUpButton  explosions;
	NSButton  fullExplosions;
	NSButton  usePoofs,useSound,oneLessArmy,moveCards;
    NSMatrix  winningMessages; // one cell per winning message
	NSTextField  winningMessagesNick;

	/**
	 * Created on the first show and reused, so the nib is loaded once.
	 */
	private static PrefsController singleton;

	private PrefsController() { //	only we will call this
        System.out.println("Lux -> create the prefs window");
        NSApplication.loadNibNamed("Preferences", this);  // load the nib with us as owner
	}
	
	public void awakeFromNib()
	// fill the card sequence menu once the nib is loaded
	{
		System.out.println("Lux -> wake the prefs window");
		// Runs after the outlets are connected. The index of the chosen popup item is what gets
		// stored as the cardSequence preference.
		for (int i=0;i<CardSequence.sequences.length;i++) cardSequence.addItem(CardSequence.sequences[i]);
	}
	
	public static void show() {
		if (singleton==null) singleton=new PrefsController();
		singleton.openPrefs(singleton);
	}

    public void openPrefs(Object sender)
    {
		// A visible window already holds the user's unsaved edits, so it is only brought forward
		// instead of being refilled from Prefs.
		if (prefsWindow.isVisible()) {
            prefsWindow.makeKeyAndOrderFront(this);
            return;
        }
        
        // Several switches are saved through putInt as 0 or 1. getBoolean reads them back here,
        // treating "0" and "false" as false and any other stored text as true.
        randomStartingPlayer.setState(Prefs.getBoolean("randomStartingPlayer",true)?1:0);
        updateCheck.setState(Prefs.getBoolean("updateCheck",true)?1:0);
        
        computerSpeed.setFloatValue(Prefs.getFloat("agentDelay",400));
        // Called directly so the loaded value reaches LuxWorld without waiting for the slider to
        // move.
        sliderComputerSpeed(computerSpeed);
        
        turnTimerSwitch.setState(Prefs.getBoolean("turnTimer",false)?1:0);
        turnTimerLength.setFloatValue(Prefs.getFloat("turnTimerLength",3));
        // Each toggle handler runs after its switch is set, so dependent fields are enabled or
        // greyed to match.
        toggleTurnTimer(this);
		
		countryBorderWidth.setFloatValue(Prefs.getInt("countryBorderWidth",7));
		// Pushes the loaded width to LuxController if it differs from the last width sent.
		setCountryBorderWidth(countryBorderWidth);
        
        perAttackDeaths.setIntValue(Prefs.getInt("perAttackDeaths",5));
        // The selected cell's row index is the stored value, matching selectedRow in
        // windowShouldClose.
        perAttackClick.selectCellAtLocation(Prefs.getInt("perAttackClick",0),0);
        armyAdvancement.selectCellAtLocation(Prefs.getInt("armyAdvancement",0),0);
        
		useCards.setState(Prefs.getBoolean("useCards",true)?1:0);
		cardSequence.selectItemAtIndex(Prefs.getInt("cardSequence",0));
		explosions.selectItemAtIndex(Prefs.getInt("explosions",2));
		cardTransfer.setState(Prefs.getBoolean("cardTransfer",true)?1:0);
		immediateCardCash.setState(Prefs.getBoolean("immediateCardCash",false)?1:0);
		whenShowCards.selectItemAtIndex(Prefs.getInt("whenShowCards",0));
		useCardsSwitch(this);

		cycleSaved.setState(Prefs.getBoolean("cycleSaved",false)?1:0);

		noHumanSpeedup.setState(Prefs.getBoolean("noHumanSpeedup",true)?1:0);
		usePoofs.setState(Prefs.getBoolean("usePoofs",false)?1:0);
		fullExplosions.setState(Prefs.getBoolean("fullExplosions",true)?1:0);
		oneLessArmy.setState(Prefs.getBoolean("oneLessArmy",true)?1:0);
		moveCards.setState(Prefs.getBoolean("animateCards",true)?1:0);
		useSound.setState(Prefs.getBoolean("useSound",true)?1:0);
		

		//	***** winning messages *****

		int number=winningMessages.cells().count();
		// Slot i shows winMessage plus i, with empty text for unset keys. Close stores the
		// messages packed from slot 0.
		for (int i=0;i<number;i++) {
			winningMessages.cellAtLocation(i,0).setStringValue(Prefs.get("winMessage"+i,""));
		}
		winningMessagesNick.setStringValue(Prefs.get("winningMessagesNick",""));
		


		// cycleFolder is loaded before toggleCycleSaved, so its state is kept even while the
		// control is disabled.
		cycleFolder.setState(Prefs.getBoolean("cycleFolder",true)?1:0);
		toggleCycleSaved(this);
        
        prefsWindow.makeKeyAndOrderFront(this);
		// Registered with LuxController here and removed through killMe when the window closes.
		LuxController.shared().addMe(prefsWindow);
    }
	
	/**
	 * Starts at -1, so the first call differs from any non-negative speed and reaches LuxWorld.
	 */
	int lastSpeed=-1;

    public void sliderComputerSpeed(Object sender) // from the slider
    {
		// The truncated value is compared, so moving the slider within one whole unit, say from
		// 400.2 to 400.9, sends nothing.
		int speed=(int)computerSpeed.floatValue();
		if (speed!=lastSpeed) {
			lastSpeed=speed;
			LuxWorld.setDelay((int)computerSpeed.floatValue());
		}
    }
    
    public void toggleTurnTimer(Object sender)
    {
        if (turnTimerSwitch.state()==0) {
            turnTimerLength.setEnabled(false);
            turnTimerWords.setTextColor(NSColor.lightGrayColor());
        } else {
            turnTimerLength.setEnabled(true);
            turnTimerWords.setTextColor(NSColor.blackColor());
        }
    }
    
    public void toggleCycleSaved(Object sender)
    {
		if (cycleSaved.state()==0) cycleFolder.setEnabled(false);
		else cycleFolder.setEnabled(true);
    }
	
    public boolean windowShouldClose(NSWindow sender)
    {
        // Clamped before saving and shown in the field, so 0.2 becomes 0.5.
        if (turnTimerLength.floatValue()<0.5) turnTimerLength.setFloatValue((float)0.5);
        
        try {
            Prefs.putInt("randomStartingPlayer",randomStartingPlayer.state());
            Prefs.putInt("updateCheck",updateCheck.state());
            Prefs.putFloat("agentDelay",computerSpeed.floatValue());
			// Checked for null because setCountryBorderWidth reassigns this field from its sender.
			// The other keys are still saved when it is missing.
			if (countryBorderWidth!=null) {
				Prefs.putInt("countryBorderWidth",countryBorderWidth.intValue());
			} else {
				System.out.println("Lux -> countryBorderWidth==null in prefs.close");
			}
            
            // Saved as true/false text, while neighbouring switches are saved as 0/1 ints.
            // getBoolean accepts both forms.
            Prefs.putBoolean("turnTimer",turnTimerSwitch.state()==1);
            Prefs.putFloat("turnTimerLength",turnTimerLength.floatValue());
            
            int deaths=perAttackDeaths.intValue();
            // Zero or negative counts, including text that intValue reads as 0, fall back to 5.
            if (deaths<1) deaths=5;
            Prefs.putInt("perAttackDeaths",deaths);
            Prefs.putInt("perAttackClick",perAttackClick.selectedRow());
            Prefs.putInt("armyAdvancement",armyAdvancement.selectedRow());
			Prefs.putInt("useCards",useCards.state());
			Prefs.putInt("cardSequence",cardSequence.indexOfSelectedItem());
			Prefs.putInt("explosions",explosions.indexOfSelectedItem());
			Prefs.putInt("cardTransfer",cardTransfer.state());
			Prefs.putInt("immediateCardCash",immediateCardCash.state());
			Prefs.putInt("whenShowCards",whenShowCards.indexOfSelectedItem());
			
			Prefs.putBoolean("cycleSaved",cycleSaved.state()==1);
			
			Prefs.putBoolean("noHumanSpeedup",noHumanSpeedup.state()==1);
			Prefs.putBoolean("usePoofs",usePoofs.state()==1);
			Prefs.putBoolean("fullExplosions",fullExplosions.state()==1);
			Prefs.putBoolean("oneLessArmy",oneLessArmy.state()==1);
			Prefs.putBoolean("animateCards",moveCards.state()==1);
			Prefs.putBoolean("useSound",useSound.state()==1);

			//	***** winning messages *****
			
			int number=winningMessages.cells().count();
			// Non-blank messages are packed from slot 0. With cells "A", " ", "B" this stores
			// winMessage0="A", winMessage1="B" and winMessageNumber=2, and the loop below writes
			// "" to winMessage2. The trim only decides blankness; the untrimmed text is what gets
			// stored.
			int uniqueCount=0;
			for (int i=0;i<number;i++) {
				String message=winningMessages.cellAtLocation(i,0).stringValue();
				if (!"".equals(message.trim())) Prefs.put("winMessage"+(uniqueCount++),message);
			}
			Prefs.putInt("winMessageNumber",uniqueCount);
			
			for (;uniqueCount<number;uniqueCount++) { //	add blank lines in remaining slots
				Prefs.put("winMessage"+uniqueCount,"");
			}
			
			Prefs.put("winningMessagesNick",winningMessagesNick.stringValue());
			
			Prefs.putBoolean("cycleFolder",cycleFolder.state()==1);


        } catch (Throwable e) {e.printStackTrace();}
        
        // Sync and the steps after it still run when a write above threw, since that exception is
        // only printed.
        Prefs.sync(); // write prefs to disk
		
		// Runs after sync, so it sees the values just written.
		LuxOptionsStatic.reloadStatics(); //	reload all static vars from the stored prefs
        
		LuxController.shared().killMe(prefsWindow);
        return true; // close the window
    }
    
    public void useCardsSwitch(Object sender)
    {
        // Turning cards off greys the sequence label and disables the card options. Their states
        // are kept and are still saved at close.
        if (useCards.state()==0) {
			cardSequence.setEnabled(false);
			cardSequenceWords.setTextColor(NSColor.lightGrayColor());
			cardTransfer.setEnabled(false);
			immediateCardCash.setEnabled(false);
        } else {
			cardSequence.setEnabled(true);
			cardSequenceWords.setTextColor(NSColor.blackColor());
			cardTransfer.setEnabled(true);
			immediateCardCash.setEnabled(true);
        }
    }
    
    public void restoreDefaultsPrefs(Object sender)
    {
        // Resets controls to the same defaults openPrefs uses for unset keys, leaving winning
        // messages and game options alone. Nothing is written until the window closes.
        updateCheck.setState(1);
        computerSpeed.setFloatValue(400);
        sliderComputerSpeed(computerSpeed);
        countryBorderWidth.setIntValue(7);
		setCountryBorderWidth(countryBorderWidth);
		perAttackDeaths.setIntValue(5);
        perAttackClick.selectCellAtLocation(0,0);
        armyAdvancement.selectCellAtLocation(0,0);
		whenShowCards.selectItemAtIndex(0);
		explosions.selectItemAtIndex(2);
		noHumanSpeedup.setState(1);
		usePoofs.setState(0);
		fullExplosions.setState(1);
		oneLessArmy.setState(1);
		moveCards.setState(1);
		useSound.setState(1);
    }
	
    public void restoreDefaultsOptions(Object sender)
    {
        // Covers the game-option switches that restoreDefaultsPrefs leaves alone, and reruns the
        // toggle handlers so enabling follows the reset switches.
        randomStartingPlayer.setState(1);
        turnTimerSwitch.setState(0);
        turnTimerLength.setFloatValue(3);
        toggleTurnTimer(this);
        useCards.setState(1);
        cardSequence.selectItemAtIndex(0);
        cardTransfer.setState(1);
        immediateCardCash.setState(0);
        useCardsSwitch(this);
		cycleSaved.setState(0);
		cycleFolder.setState(1);
		toggleCycleSaved(this);
    }
    
    public void notesPrefs(Object sender)
    {
        UpdateController.shared().notesPrefs(sender);
    }
	
	/**
	 * Starts at -1, so the first width, sent from openPrefs, always reaches LuxController.
	 */
	int lastBorderWidth=-1;

	public void setCountryBorderWidth(NSSlider sender)
	{
		countryBorderWidth=sender;
		int w=sender.intValue();
		if (w!=lastBorderWidth) {
			lastBorderWidth=w;
			// Sent only when the whole-number width changes, so dragging within one unit sends
			// nothing.
			LuxController.shared().setBorderWidth(w);	//	only when the width changes
		}
	}
	
	void doNothing(Object sender) {}
	
	/**
	 * Clears the fields only. The next close then saves winMessageNumber as 0 and blanks every
	 * slot.
	 */
	void clearWinningMessages(Object sender)
	{
		int number=winningMessages.cells().count();
		for (int i=0;i<number;i++) winningMessages.cellAtLocation(i,0).setStringValue("");
		winningMessagesNick.setStringValue("");
	}

} // end of class PrefsController

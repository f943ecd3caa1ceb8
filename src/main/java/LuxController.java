/*
 * Runs the Mac new-game window and the app-level menus for the game. awakeFromNib must run first.
 * It fills the kinds, colors and names arrays in slot order, loads player-type popups from the
 * built-in agent lists and from agent class files on disk, restores the last selections from
 * Prefs, and starts the bouncing logo timer on the main run loop. The player picks choices in the
 * window, and createNewGame turns them into a LuxOptions through currentOptions and starts a
 * GameController. Window and menu callbacks also persist settings, list saved boards and themes,
 * hold the trial version to fixed options, and store the trial game count when quitting.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSColorWell;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSResponder;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.application.NSWorkspace;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;
import com.apple.cocoa.foundation.NSUserDefaults;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

/**
 * Fields used here but not declared here, such as sharedController, easyAgents, allAgents,
 * moreAgents, rand, windows, killed, sharewareVersion and sharewareCount, come from the
 * superclass.
 */
public class LuxController extends CrossPlatformLuxController{

	/**
	 * The window is passed to addMe, the same call windowDidBecomeMain makes for every window
	 * other than the new-game window.
	 */
	private NSWindow sharewareOverWindow;	void showSharewareOverWindow(){ sharewareOverWindow.makeKeyAndOrderFront(this);	addMe(sharewareOverWindow); }
	private NSWindow sharewareNoticeWindow;
	private NSWindow sharewareCodeWindow;
	private NSTextField sharewareGamesPlayedField;
	private NSMenuItem menuRegisterOnline;
	private NSMenuItem menuEnterCode;
	private NSTextField regNameText;
	private NSTextField registerAlertText;
	
	private NSWindow newGameWindow;
	
	private NSColorWell color1;
	private NSColorWell color2;
	private NSColorWell color3;
	private NSColorWell color4;
	private NSColorWell color5;
	private NSColorWell color6;
	/**
	 * Index i holds the outlet colori+1; awakeFromNib fills the array, so it is null before then.
	 */
	NSColorWell[] colors;

	
	private NSPopUpButton kind1;
	private NSPopUpButton kind2;
	private NSPopUpButton kind3;
	private NSPopUpButton kind4;
	private NSPopUpButton kind5;
	private NSPopUpButton kind6;
	/**
	 * Same slot pairing as colors: kinds[0] is kind1, up to kinds[5] for kind6.
	 */
	private NSPopUpButton[] kinds;
	
	private NSTextField name1;
	private NSTextField name2;
	private NSTextField name3;
	private NSTextField name4;
	private NSTextField name5;
	private NSTextField name6;
	NSTextField[] names;

	
	/**
	 * These controls are read by the small accessor methods near the end of the class and written
	 * to Prefs by saveSelectionsToDefs.
	 */
	NSButton allowNetworkPlayers;
	NSButton internetPublic;
	NSPopUpButton boardSize;
	NSTextField boardNumber;
	NSTextField boardSizeText;
	NSTextField boardNumberText;
	NSButton customBoardSwitch;
	NSPopUpButton customBoard;
	NSPopUpButton initialCountries;
	NSPopUpButton initialArmies;
	
	private NSMenuItem usePicturesMenuItem;
    private NSMenuItem themesMenu;
    
    
    NSMenuItem attackDice1;
    NSMenuItem attackDice2;
    NSMenuItem attackDice3;
	NSMenuItem defendDice1;
	NSMenuItem defendDice2;
    private NSMenuItem menuTurnBoxArmies;
    private NSMenuItem menuTurnBoxCountries;
    private NSMenuItem menuTurnBoxIncomes;
	
	
	/**
	 * awakeFromNib captures this, and scheduleLogo adds every logo timer to it, so the logo cannot
	 * be scheduled before awakeFromNib.
	 */
	static NSRunLoop mainRunLoop;
	
	
	
	
	//  *************************************************************************
	//  ***************************** Logo Stuff ********************************
	//  *************************************************************************
	private NSImageView	sillysoftLogo;
	/**
	 * Vertical centre of the logo's sine wave; stepLogo keeps logoY between 195 and 295 (245 minus
	 * or plus 50).
	 */
	private int			baseY			= 245;
	private float		logoX			= 373;
	private float		logoY			= 270;
	/**
	 * logoX bounces between these two bounds.
	 */
	private int			minLogoX		= 338;
	private int			maxLogoX		= 447;
	/**
	 * The sign of stepX is the horizontal direction. Its size is both the sine phase step (0.1 per
	 * tick) and, times 10, the pixel step (1 per tick).
	 */
	private float 		stepX			= (float) .1;
	private float       stepY			= 1;
	/**
	 * Phase fed to Math.sin; it only grows, because stepLogo adds the absolute value of stepX.
	 */
	private float		calcX			= 390;
	private NSTimer		nstimer;
	private NSSelector	stepLogoMessage;
	/**
	 * Keeps a second timer chain from starting and lets logoStop end the current chain.
	 */
	private boolean		logoOn			= false;
	
	
	
	

	
	
	
    /**
     * The order matters: defaults are registered before anything is read from Prefs, and the
     * popups are filled before their saved titles are selected.
     */
    public void awakeFromNib(){
    	sharedController = this;
    	setBuiltInDefaults();
    	
    	
    	kinds = new NSPopUpButton[6];
    		kinds[0] = kind1;
    		kinds[1] = kind2;
    		kinds[2] = kind3;
    		kinds[3] = kind4;
    		kinds[4] = kind5;
    		kinds[5] = kind6;

    	colors = new NSColorWell[6];
    		colors[0] = color1;
    		colors[1] = color2;
    		colors[2] = color3;
    		colors[3] = color4;
    		colors[4] = color5;
    		colors[5] = color6;

		names = new NSTextField[6];
			names[0] = name1;
    		names[1] = name2;
    		names[2] = name3;
    		names[3] = name4;
    		names[4] = name5;
    		names[5] = name6;


    	// Every popup gets its entries in the same order: Human, the Easy header and its agents,
    	// Medium, Hard, an optional Other group, then <random>. Only slots 3 to 6 also get <no
    	// player>.
    	for (int i = 0; i < 6; i++){
    		kinds[i].addItem("Human");
    	}

    	
    	for (int k = 0; k < 6; k++){
    		kinds[k].addItem("-- Easy --");
    	}
    	// allAgents is filled in the same tier order as the popup entries.
    	for (int i = 0; i < easyAgents.size(); i++){
			allAgents.add(easyAgents.elementAt(i));
    		for (int k = 0; k < 6; k++){
    			kinds[k].addItem(easyAgents.elementAt(i));
    		}
    	}



    	for (int k = 0; k < 6; k++){
    		kinds[k].addItem("-- Medium --");
    	}
    	for (int i = 0; i < mediumAgents.size(); i++){
			allAgents.add(mediumAgents.elementAt(i));
    		for (int k = 0; k < 6; k++){
    			kinds[k].addItem(mediumAgents.elementAt(i));
    		}
    	}
    	
    	
    	for (int k = 0; k < 6; k++){
    		kinds[k].addItem("-- Hard --");
    	}
    	for (int i = 0; i < hardAgents.size(); i++){
			allAgents.add(hardAgents.elementAt(i));
    		for (int k = 0; k < 6; k++){
    			kinds[k].addItem(hardAgents.elementAt(i));
    		}
    	}
    	
    	
    	moreAgents = new Vector<String>();
    	// Agents are searched in two places: a system-wide folder and the user's support folder. A
    	// name such as "MyAgent.class" loses its 6-character ".class" suffix and becomes
    	// "MyAgent".
    	String[] agentLocations = { "/Library/Application Support/Lux/Agents", supportFolderPath() + "Agents" };
    	for (int l = 0; l < agentLocations.length; l++){
    		File agentsDir = new File(agentLocations[l]);
        	// The isDirectory check skips a location that is missing or is not a folder.
        	if ((agentsDir != null) && (agentsDir.isDirectory() == true)){
        		String[] filenames = agentsDir.list();
        		for (int i = 0; i < filenames.length; i++){
        			if (filenames[i].endsWith(".class")){
            			allAgents.addElement(filenames[i].substring(0, filenames[i].length() - 6)) ;
            			moreAgents.addElement(filenames[i].substring(0, filenames[i].length() - 6)) ;
        			}
        		}
        	}
    	}

    	
    	// The Other header is added only when at least one extra agent was found, so the header's
    	// branch in currentOptions never picks from an empty moreAgents.
    	if (moreAgents.size() > 0){
        	for (int k = 0; k < 6; k++){
        		kinds[k].addItem("-- Other --");
        	}
        	for (int i = 0; i < moreAgents.size(); i++){
        		for (int k = 0; k < 6; k++){
        			kinds[k].addItem(moreAgents.elementAt(i));
        		}
        	}
    	}
    	
    	

        
        
        
    	for (int k = 0; k < 6; k++){
    		kinds[k].addItem("<random>");
    	}
    	// Slots 1 and 2 have no <no player> entry, so those two slots always hold some player.
    	for (int k = 2; k < 6; k++){
    		kinds[k].addItem("<no player>");
    	}

    	
    	// If a saved title is absent or matches no item, the loop below falls back to index 1, the
    	// "-- Easy --" entry.
    	kind1.selectItemWithTitle(Prefs.get("kind1"));
    	kind2.selectItemWithTitle(Prefs.get("kind2"));
    	kind3.selectItemWithTitle(Prefs.get("kind3"));
    	kind4.selectItemWithTitle(Prefs.get("kind4"));
    	kind5.selectItemWithTitle(Prefs.get("kind5"));
    	kind6.selectItemWithTitle(Prefs.get("kind6"));
    	for (int k = 0; k < 6; k++){
    		if (kinds[k].selectedItem() == null){
    			kinds[k].selectItemAtIndex(1);
    		}
    	}
    	
    	name1.setStringValue(Prefs.get("name1"));
    	name2.setStringValue(Prefs.get("name2"));
    	name3.setStringValue(Prefs.get("name3"));
    	name4.setStringValue(Prefs.get("name4"));
    	name5.setStringValue(Prefs.get("name5"));
    	name6.setStringValue(Prefs.get("name6"));
    	
    	// Only color1 is tested, because saveSelectionsToDefs writes all six colour keys together.
    	if (Prefs.get("color1") != null){
            for (int i = 0; i < 6; i++){
            	colors[i].setColor(colorFromString(Prefs.get("color" + (i + 1))));
    		}
        }

        allowNetworkPlayers.setState(Prefs.getBoolean("allowNetworkPlayers", false) ? NSCell.OnState : NSCell.OffState);
        internetPublic.setState(Prefs.getBoolean("internetPublic", true) ? NSCell.OnState : NSCell.OffState);
        
    	if (Prefs.get("initialCountries") != null){
    		initialCountries.selectItemWithTitle(Prefs.get("initialCountries"));
    	}
    	if (Prefs.get("initialArmies") != null){
    		initialArmies.selectItemWithTitle(Prefs.get("initialArmies"));
    	}
    	if (Prefs.get("boardSize") != null){
    		boardSize.selectItemWithTitle(Prefs.get("boardSize"));
    	}else{
    		boardSize.selectItemWithTitle("medium");
    	}
    	// customBoardSwitch(this) then enables or greys the board controls to match the restored
    	// checkbox state.
    	customBoardSwitch.setState(Prefs.getBoolean("customBoardSwitch", false) ? NSCell.OnState : NSCell.OffState);
    	customBoardSwitch(this);
    	

    	
    	buildSavedBoardMenu(Prefs.get("customBoard"));

    	
    	// The trial count is read from regCount5. A valid stored name and code clears the trial
    	// flag, removes both registration menu items and shows the name. Otherwise the count is
    	// set up by setInitialSharewareCount and the stored name and code are blanked.
    	sharewareVersion = true;
    	sharewareCount = Prefs.getInt("regCount5", 0);
    	if (EsellerateWrapper.validRegistration(Prefs.get("regName"), Prefs.get("regCode"))){
    		sharewareVersion = false;
    		NSMenu menu = menuRegisterOnline.menu();
    		menu.removeItem(menuRegisterOnline);
    		menu.removeItem(menuEnterCode);
    		regNameText.setStringValue(Prefs.get("regName"));
    	}else{
    		setInitialSharewareCount();
    		Prefs.put("regName", "");
    		Prefs.put("regCode", "");
    	}
    	
    	
        // The selector names stepLogo with one String parameter, matching the stepLogo method
        // below, and scheduleLogo fires it.
        stepLogoMessage = new NSSelector("stepLogo", new Class[]{ String.class });
        mainRunLoop = NSRunLoop.currentRunLoop();

    	
	    // Sets the enabled state of internetPublic from the restored network checkbox.
	    toggleAllowNetworkPlayers(this);

        sillysoftLogo.setFrameOrigin(new NSPoint(logoX, logoY));

        // A failure to show the window is printed, and the rest of setup, including the logo,
        // still runs.
        try{
        	newGameWindow.makeKeyAndOrderFront(this);
        }catch (Exception e){
        	e.printStackTrace();
        }
        logoStart();

    	if (sharewareVersion){
    		// With a count of 3 the field reads "3 / 20 games.".
    		sharewareGamesPlayedField.setStringValue("" + sharewareCount + " / 20 games.");
    		sharewareNoticeWindow.makeKeyAndOrderFront(this);
    		addMe(sharewareNoticeWindow);
    	}

    	
    	if (Prefs.getBoolean("usePictures", true)) {
        	usePicturesMenuItem.setState(NSCell.OnState);
    	}

    	

    	// Theme names are the subfolder names from three places: the app bundle's resources, the
    	// system folder and the user's support folder. A name found in more than one place appears
    	// more than once.
    	Vector themes = new Vector();
    	
    	String[] themeLocations = { NSBundle.mainBundle().bundlePath() + "/Contents/Resources/Themes", "/Library/Application Support/Lux/Themes", supportFolderPath() + "Themes" };
    	for (int l = 0; l < themeLocations.length; l++){
    		File themesDir = new File(themeLocations[l]);
        	if ((themesDir != null ) && (themesDir.isDirectory() == true)){
        		File[] theThemes = themesDir.listFiles();
        		for (int i = 0; i < theThemes.length; i++){
        			if (theThemes[i].isDirectory() == false) continue;
        			themes.add(theThemes[i].getName());
        		}
        	}
    	}

		// This is a bubble sort that ignores case and repeats passes until one makes no swap.
		// Moving element i+1 in front of i swaps the pair; for example, ["ocean", "Mars"] becomes
		// ["Mars", "ocean"].
		boolean madeChange = true;
		while (madeChange == true){
    		madeChange = false;
    		for (int i= 0; i < themes.size() - 1; i++){
    			if (((String) themes.get(i)).compareToIgnoreCase((String) themes.get(i+1)) > 0){
    				themes.add(i, themes.remove(i+1));
    				madeChange = true;
    			}
    		}
		}
    	
		String selectedTheme = Prefs.get("theme", "Ocean");
		NSMenu menu = themesMenu.submenu();
		// Item 0 of the submenu is removed before the themes are added; each theme item gets the
		// changeTheme action, and the saved theme (default "Ocean") is checked.
		menu.removeItemAtIndex(0);
		NSSelector action = new NSSelector("changeTheme", new Class[]{ Object.class });
		for (int i = 0; i < themes.size(); i++){
			NSMenuItem m = menu.addItem((String) themes.get(i), action, "");
			if (selectedTheme.equals(themes.get(i)) == true) m.setState(NSCell.OnState);
		}
        

		// Dice counts are reset to 3 attack and 2 defend on every launch, whatever was stored, and
		// the menu checks are set to match.
		Prefs.putInt("defendDice", 2);
		Prefs.putInt("attackDice", 3);
		defendDice2.setState(NSCell.OnState);
		attackDice3.setState(NSCell.OnState);
		
		// A stored 2 checks incomes and 1 checks countries; 0, a missing value or any other value
		// checks armies.
		int turnBoxValue = Prefs.getInt("turnBoxMode", 0);
        if (turnBoxValue == 2){		menuTurnBoxIncomes.setState(NSCell.OnState);
        }else if (turnBoxValue == 1){	menuTurnBoxCountries.setState(NSCell.OnState);
        }else{						menuTurnBoxArmies.setState(NSCell.OnState);
        }
    	// The trial version overrides the restored choices with medium, selected and placed;
    	// crippleCheck keeps them there afterwards.
    	if (sharewareVersion ==  true){
    		boardSize.selectItemWithTitle("medium");
    		initialCountries.selectItemWithTitle("selected");
    		initialArmies.selectItemWithTitle("placed");
    	}

    	// Any missing property or unparsable version number is swallowed, so this check can never
    	// stop startup.
    	try{
    		if (System.getProperty("os.version").startsWith("10.3")){
    			if (Float.parseFloat(System.getProperty("mrj.version")) < 117){
        			debug("NOTICE: YOUR JAVA NEEDS UPDATING. RUN SOFTWARE UPDATE.");
    			}
    		}
    	}catch (Exception e){}
    }
    
    
    
    
    
    
    //  *************************************************************************
	//  ******************************** Logo Stuff *****************************
	//  *************************************************************************
	private void logoStart(){
		// showNewGameWindow calls this again, and the guard stops a second timer chain from
		// starting.
		if (logoOn == false){
			logoOn = true;
			scheduleLogo(120);
		}
	}
	/**
	 * nstimer is set the first time logoStart runs, which awakeFromNib does. Clearing logoOn stops
	 * a step that is already running from scheduling another timer.
	 */
	private void logoStop(){
		nstimer.invalidate();
		logoOn = false;
	}
	/**
	 * Each tick adds 0.1 to the phase and moves the logo 1 px. For example, logoX 447.5 becomes
	 * 448.5, which is past 447, so it reflects to 445.5 and stepX turns negative. One sine cycle
	 * takes about 63 ticks, roughly 7.5 s at 120 ms per tick.
	 */
	public void stepLogo(String dummy){
		calcX += Math.abs(stepX);
		logoX += (stepX * 10);
		logoY = (baseY + (50 * (float)Math.sin(calcX)));
		if(logoX < minLogoX){
			logoX = minLogoX + (minLogoX - logoX);
			stepX *= -1;
		}else if(logoX > maxLogoX){
			logoX = maxLogoX - (logoX - maxLogoX);
			stepX *= -1;
		}
		sillysoftLogo.setFrameOrigin(new NSPoint(logoX, logoY));
		sillysoftLogo.setNeedsDisplay(true);
		// The fired one-shot timer is invalidated, and the next one is scheduled only while logoOn
		// is true; this is how the animation keeps running and how logoStop ends it.
		nstimer.invalidate();
		if (logoOn == true) scheduleLogo(120);
	}
	private void scheduleLogo(int delayInMillis){
		// Builds a one-shot timer (the last argument is false): 120 ms becomes 0.12 s, and it is
		// added to the main run loop's default mode.
		nstimer = new NSTimer((double)delayInMillis / 1000, this, stepLogoMessage, this, false);
		mainRunLoop.addTimerForMode(nstimer, "NSDefaultRunLoopMode");
	}



    
    
    private void setBuiltInDefaults(){
        // The two arrays pair up by index: obs holds the values and keys holds the names, so
        // "kind1" defaults to "Human", "name1" to the login name and "boardSize" to "medium".
        Object[] obs = {
       		"Human", "Angry", "Pixie", "Cluster", "Yakool", "-- Hard --",
       		System.getProperty("user.name", "noUserNameSet"), "Purplor", "Z\u00fct", "Igby", "Major Tickles", "Lux Luthor",
       		"medium"
       	};
       	Object[] keys = {
       		"kind1", "kind2", "kind3", "kind4", "kind5", "kind6",
       		"name1", "name2", "name3", "name4", "name5", "name6",
       		"boardSize"
       	};


        NSUserDefaults defs = NSUserDefaults.standardUserDefaults();
        // Registered defaults are only fallbacks, used when the user has no stored value for a
        // key.
        defs.registerDefaults(new NSDictionary(obs, keys));



        // Autoplay is switched off on every launch; toggleAutoplay is the only place here that
        // turns it on.
        Prefs.putBoolean("autoplay", false);
        
        // Each group below is written only when its first key is missing, so values the user has
        // stored are never overwritten. All six board origins share one NSPoint string for (120,
        // 150).
        if (Prefs.get("boardSizetinyPoint") == null){
        	String defaultOrigin = new NSPoint(120, 150).toString();
        	Prefs.put("boardSizetinyPoint", defaultOrigin);
        	Prefs.put("boardSizesmallPoint", defaultOrigin);
        	Prefs.put("boardSizemediumPoint", defaultOrigin);
        	Prefs.put("boardSizelargePoint", defaultOrigin);
        	Prefs.put("boardSizehugePoint", defaultOrigin);
        	Prefs.put("customBoardPoint", defaultOrigin);
        }
        if (Prefs.get("randomStartingPlayer") == null){
            Prefs.putInt("randomStartingPlayer", 1);
            Prefs.putInt("scaleCountryBonus", 1);
            Prefs.putInt("updateCheck", 1);
            Prefs.putFloat("agentDelay", 400);
            Prefs.putInt("perAttackClick", 0);
            Prefs.putInt("armyAdvancement", 0);
            Prefs.putInt("useCards", 1);
            Prefs.putInt("cardSequence", 0);
        }
        if (Prefs.get("cardTransfer") == null){
        	Prefs.putInt("cardTransfer", 1);
        }
        if (Prefs.get("immediateCardCash") == null){
        	Prefs.putInt("immediateCardCash", 0);
        }        
        if (Prefs.get("usePictures") == null){
        	Prefs.putInt("usePictures", 1);
        }
        if (Prefs.get("useExplosions") == null){
           	Prefs.putInt("useExplosions", 1);
            Prefs.putInt("oneLessArmy", 1);
            Prefs.putInt("whenShowCards", 0);
        }
        if (Prefs.get("useSound") == null){
        	Prefs.putInt("useSound", 1);
        }
        if (Prefs.get("allowNetworkPlayers") == null){
        	Prefs.putInt("allowNetworkPlayers", 0);
        	Prefs.putInt("internetPublic", 1);
        }



        // Called last, after every default above is in place.
        LuxOptionsStatic.reloadStatics();
    }
    
    
    /**
     * Expects the "r/g/b" text that stringFromColor writes, for example "1.0/0.5/0.0" gives
     * components 1.0, 0.5 and 0.0 with alpha 1. A null input returns null. Fewer than three
     * tokens, or a token that is not a number, throws.
     */
    public static NSColor colorFromString(Object defsString){
    	if (defsString == null) return null;
    	StringTokenizer tok = new StringTokenizer((String)defsString, "/");
    	return NSColor.colorWithCalibratedRGB(
    		Float.parseFloat(tok.nextToken()),
    		Float.parseFloat(tok.nextToken()),
    		Float.parseFloat(tok.nextToken()),
    		1.00f
    	);
    }
    public static String stringFromColor(NSColor color){
    	// The colour is converted to calibrated RGB first so that the red, green and blue getters
    	// work for any colour the well holds; alpha is not written.
    	NSColor rgbColor = color.colorUsingColorSpaceName("NSCalibratedRGBColorSpace");
    	return (rgbColor.redComponent() + "/" + rgbColor.greenComponent() + "/" + rgbColor.blueComponent());
    }
    
	
    /**
     * Builds four parallel lists with one entry per occupied slot. A <no player> slot is skipped,
     * so list indexes are compact and are not slot numbers. Each header entry means a random
     * agent: <random> passes 0 to getRandomAI, Easy 1, Medium 3 and Hard 5, and Other picks
     * uniformly from moreAgents. Any other title is used as the agent name, and only "Human" is
     * marked as GUI-controlled.
     */
    public LuxOptions currentOptions(){
    	Vector agentTypes = new Vector();
    	Vector agentColors = new Vector();
    	Vector agentNames = new Vector();
    	Vector guiControlled = new Vector();
    	
    	for (int k = 0; k < 6; k++){
			if (kinds[k].titleOfSelectedItem().equals("<random>") == true){
				agentTypes.addElement(getRandomAI(0));
				agentColors.addElement(stringFromColor(colors[k].color()));
				agentNames.addElement(names[k].stringValue());
				guiControlled.addElement(new Boolean(false));
    		}else if (kinds[k].titleOfSelectedItem().equals("-- Easy --") == true){
				agentTypes.addElement(getRandomAI(1));
				agentColors.addElement(stringFromColor(colors[k].color()));
				agentNames.addElement(names[k].stringValue());
				guiControlled.addElement(new Boolean(false));
    		}else if (kinds[k].titleOfSelectedItem().equals("-- Medium --") == true){
				agentTypes.addElement(getRandomAI(3));
				agentColors.addElement(stringFromColor(colors[k].color()));
				agentNames.addElement(names[k].stringValue());
				guiControlled.addElement(new Boolean(false));
    		}else if (kinds[k].titleOfSelectedItem().equals("-- Hard --") == true){
				agentTypes.addElement(getRandomAI(5));
				agentColors.addElement(stringFromColor(colors[k].color()));
				agentNames.addElement(names[k].stringValue());
				guiControlled.addElement(new Boolean(false));
    		}else if (kinds[k].titleOfSelectedItem().equals("-- Other --") == true){
				int ai = rand.nextInt(moreAgents.size());
				agentTypes.addElement(moreAgents.get(ai));
				agentColors.addElement(stringFromColor(colors[k].color()));
				agentNames.addElement(names[k].stringValue());
				guiControlled.addElement(new Boolean(false));
    		}else if (kinds[k].titleOfSelectedItem().equals("<no player>") == true){
				
			}else{
				agentTypes.addElement(kinds[k].titleOfSelectedItem());
				agentColors.addElement(stringFromColor(colors[k].color()));
				agentNames.addElement(names[k].stringValue());
				if (kinds[k].titleOfSelectedItem().equals("Human")){
					guiControlled.addElement(new Boolean(true));
				}else{
					guiControlled.addElement(new Boolean(false));
				}
			}
    	}

    	
    	// The lists are copied into arrays because the LuxOptions constructor takes arrays.
    	String[] typePass = new String[agentTypes.size()];
    	agentTypes.copyInto(typePass);
    	
    	String[] namePass = new String[agentNames.size()];
    	agentNames.copyInto(namePass);
    	
    	String[] colorPass = new String[agentColors.size()];
    	agentColors.copyInto(colorPass);
    	
    	boolean[] controlPass = new boolean[guiControlled.size()];
    	for (int b = 0; b < controlPass.length; b++){
    		controlPass[b] = ((Boolean) guiControlled.get(b)).booleanValue();
    	}

    	int armyPlacement = 0;
    	if (initialArmies.titleOfSelectedItem().equals("placed")) armyPlacement = 1;
    	else if (initialArmies.titleOfSelectedItem().equals("even")) armyPlacement = 2;


    	
        // A blank name becomes "noname" plus a number from 0 to 999, and each later exact
        // duplicate gets a number appended. For example, ["Al", "Al", "Al"] could become ["Al",
        // "Al57", "Al803"].
        for (int i = 0; i < namePass.length; i++){
        	if (namePass[i].trim().equals("") == true) namePass[i] = "noname" + rand.nextInt(1000);
        	for (int j = i+1; j < namePass.length; j++){
        		if (namePass[i].equals(namePass[j])) namePass[j] = namePass[j] + rand.nextInt(1000);
        	}
        }


        LuxOptions ops = new LuxOptions(typePass, namePass, colorPass, controlPass);
        
        ops.ensureSeed();
        
        return ops;
    }
    
    
    
    /**
     * Nothing happens while the trial is locked, and the window stays open. Otherwise the window
     * is closed, the logo stopped, and a NetBoss created only when network players are allowed,
     * with the public flag taken from its checkbox.
     */
    public void createNewGame(Object sender) {
    	if (isSharewareLocked() == true) return;
    	newGameWindow.performClose(this);
    	logoStop();
        NetBoss netBoss = null;
    	if (allowNetworkPlayers.state() == NSCell.OnState){
    		netBoss = new NetBoss(internetPublic.state() == NSCell.OnState);
    	}
        new GameController(currentOptions().ensureProperOrder(), true, netBoss);
    }
    
    
    

    
    /**
     * Advances the custom board only when cycleSaved is on. With cycleFolder off it simply takes
     * the next item. With cycleFolder on it stays among boards without a folder, or among boards
     * whose title contains the current folder name. Each loop ends within one full wrap, because
     * the starting item itself meets the loop's exit test.
     */
    void cycleSavedCheck(){
    	
    	
    	
    	if (Prefs.getBoolean("cycleSaved", false) == false) return;    	    	
    	if (Prefs.getBoolean("cycleFolder", true) == false){
    		incrementSelectedSavedBoard();
    		return;
    	}
    	
    	
    	
    	String name = customBoard.titleOfSelectedItem();
    	if (name.indexOf("/") == -1){
    		debug("no folder");
    		do{
        		incrementSelectedSavedBoard();
    		}while (customBoard.titleOfSelectedItem().indexOf("/") != -1);
    		return;
    	}
    	// For example, "Classic/World" gives the prefix "Classic".
    	name = name.substring(0, name.indexOf("/"));
    	debug("folder: " + name);
    	do{
    		incrementSelectedSavedBoard();
    	}while (customBoard.titleOfSelectedItem().indexOf(name) == -1);
    	
    }
    /**
     * Wraps to the start: with 5 items and index 4 selected, index becomes 5, which equals the
     * count, so 0 is selected.
     */
    private void incrementSelectedSavedBoard(){
		int index = customBoard.indexOfSelectedItem();
		index++;
		if (index == customBoard.numberOfItems()) index = 0;
		customBoard.selectItemAtIndex(index);
		debug("inc to " + index);
    }
    

    
    String firstRunRandomBoardFileLocation(){		return NSBundle.mainBundle().bundlePath() + "/Contents/Resources/Boards/Random"; }
    String firstRunSavedBoardFileLocation(){		return NSBundle.mainBundle().bundlePath() + "/Contents/Resources/Boards/Saved"; }
    
    
    
    /**
     * logoStart ignores the call if the logo is already running.
     */
    void showNewGameWindow(Object sender) {
    	logoStart();
    	newGameWindow.makeKeyAndOrderFront(this);
    }
    
    
    
    
    public void toggleAutoplay(NSMenuItem sender){
    	if (sender.state() == NSCell.OnState){
    		sender.setState(NSCell.OffState);
    		Prefs.putBoolean("autoplay", false);
    	}else{
    		sender.setState(NSCell.OnState);
    		Prefs.putBoolean("autoplay", true);
    	}
    }
    
    
    
    
    /**
     * The titles "armies", "countries" and "incomes" map to 0, 1 and 2; an unknown title logs a
     * message and uses 0. Every sibling item in the menu is then unchecked except the sender.
     */
    public void menuTurnBoxChange(NSMenuItem sender){
    	
    	int turnBoxMode;
    	
    	if (sender.title().equals("armies")){			turnBoxMode = 0;
    	}else if (sender.title().equals("countries")){	turnBoxMode = 1;
    	}else if (sender.title().equals("incomes")){	turnBoxMode = 2;
    	}else{
    		System.out.println("Error in LuxController.menuTurnBoxChange() -> unknown option");
    		turnBoxMode = 0;
    	}
    	Prefs.putInt("turnBoxMode", turnBoxMode);

    	NSArray items = sender.menu().itemArray();
    	for (int i = 0; i < items.count(); i++){
    		if (items.objectAtIndex(i) != sender){
    			((NSMenuItem)items.objectAtIndex(i)).setState(NSCell.OffState);
    		}else{
    			((NSMenuItem)items.objectAtIndex(i)).setState(NSCell.OnState);
    		}
    	}


    	BottomBarView.setTurnBoxMode(turnBoxMode);
    }
    
    
    /**
     * All three items are cleared before the sender is checked, so only one stays checked; the
     * stored value is the item's title text.
     */
    public void attackDiceChange(Object sender){
        attackDice1.setState(NSCell.OffState);
        attackDice2.setState(NSCell.OffState);
        attackDice3.setState(NSCell.OffState);
        Prefs.put("attackDice", ((NSMenuItem)sender).title());
        ((NSMenuItem)sender).setState(NSCell.OnState);
    }
    
    public void defendDiceChange(Object sender){
        defendDice1.setState(NSCell.OffState);
        defendDice2.setState(NSCell.OffState);
        Prefs.put("defendDice", ((NSMenuItem)sender).title());
        ((NSMenuItem)sender).setState(NSCell.OnState);
    }




    public void toggleAllowNetworkPlayers(Object sender){
    	internetPublic.setEnabled(allowNetworkPlayers.state() == NSCell.OnState);
    }
    
    
    
    
    /**
     * The keys written here are the same ones awakeFromNib reads back; sync pushes them to
     * storage.
     */
    private void saveSelectionsToDefs(){

    			Prefs.put("kind1", kind1.titleOfSelectedItem());
    			Prefs.put("kind2", kind2.titleOfSelectedItem());
    			Prefs.put("kind3", kind3.titleOfSelectedItem());
    			Prefs.put("kind4", kind4.titleOfSelectedItem());
    			Prefs.put("kind5", kind5.titleOfSelectedItem());
    			Prefs.put("kind6", kind6.titleOfSelectedItem());

    			Prefs.put("name1", name1.stringValue());
    			Prefs.put("name2", name2.stringValue());
    			Prefs.put("name3", name3.stringValue());
    			Prefs.put("name4", name4.stringValue());
    			Prefs.put("name5", name5.stringValue());
    			Prefs.put("name6", name6.stringValue());
    	
    	for (int i = 0; i < 6; i++){
    		Prefs.put("color" + (i+1), stringFromColor(colors[i].color()));
    	}

		Prefs.put("initialCountries", initialCountries.titleOfSelectedItem());
		Prefs.put("initialArmies", initialArmies.titleOfSelectedItem());
    	Prefs.put("boardSize", boardSize.titleOfSelectedItem());
    	Prefs.putBoolean("customBoardSwitch", customBoardSwitch.state() == NSCell.OnState);
    	Prefs.put("customBoard", customBoard.titleOfSelectedItem());
    	
        Prefs.putBoolean("allowNetworkPlayers", allowNetworkPlayers.state() == NSCell.OnState);
        Prefs.putBoolean("internetPublic", internetPublic.state() == NSCell.OnState);
        
    	Prefs.sync();
    }
    
    
    
    
    /**
     * A checked box enables only the saved-board popup and greys the size and number labels;
     * unchecked reverses both.
     */
    public void customBoardSwitch(Object sender) {
    	boolean useCustomBoard = customBoardSwitch.state() == NSCell.OnState;
    	
    	customBoard.setEnabled(useCustomBoard);
    	
    	boardSize.setEnabled(!useCustomBoard);
    	boardNumber.setEnabled(!useCustomBoard);

    	if (useCustomBoard) {
    		boardSizeText.setTextColor(NSColor.lightGrayColor());
    		boardNumberText.setTextColor(NSColor.lightGrayColor());
    	} else {
    		boardSizeText.setTextColor(NSColor.blackColor());
    		boardNumberText.setTextColor(NSColor.blackColor());
    	}
    }
    

    
    
    
    
    
    
    public void menuQuit(Object sender){
  	
    	// killed is set first so that windowShouldClose lets each window close at once, without
    	// saving or calling killMe.
    	killed = true;
    	


    	LuxTracker.stop();

    	
    	
    	
    	saveSelectionsToDefs();
    	
    	// The loop runs back to front so the indexes stay valid if closing a window shrinks the
    	// list. The class test is exact, so NSWindow subclasses are not closed here.
    	for (int i = windows.size() - 1; i >= 0; i--){
			Object win = windows.get(i);
			if (win.getClass() == NSWindow.class){
				((NSWindow)win).close();
			}
		}
    	
    	
    	// The trial count is written to Prefs, to a file and to java.util.prefs. Each write that
    	// fails only prints a message. The app then shows the close nag instead of terminating.
    	if (sharewareVersion == true){
    		Prefs.putInt("regCount5", sharewareCount);
    		try{	PrintWriter file = new PrintWriter(new FileWriter("/Library/Preferences/.com.hoopy.cnt"));
    				file.println(sharewareCount);
    				file.close();
    		}catch (Throwable e){
				System.out.println("Lux -> error 42. Stealing is for cowards.");
    		}

    		try{
	    		// Class file version 48 means a Java 1.4 runtime, the first with java.util.prefs.
	    		if (Float.parseFloat(System.getProperty("java.class.version")) >= 48f){
	    			// Looks up the class by name once and caches it in luxControllerClass.
	    			Preferences p = Preferences.userNodeForPackage(luxControllerClass = luxControllerClass == null ? (luxControllerClass = classForName("LuxController")) : luxControllerClass); 
					p.putInt("regCount5", sharewareCount);
						p.flush();
	    		}
    		}catch (Throwable e){
				System.out.println("Lux -> error 19. Don't steal software.");
    		}

    		newGameWindow.performClose(this);
        	NSApplication.loadNibNamed("closeNag", new CloseNagController());
        	return;
        }else{
        	terminate(this);
        }
    }
    
    
    
    
    
    /**
     * Prefs are synced before the application is asked to terminate.
     */
    public void terminate(Object sender){
    	Prefs.sync();
        System.out.println("Lux is now exiting");
    	NSApplication.sharedApplication().terminate(this);
    }
    
    
    
    
    private NSTextField registerNameField;
    private NSTextField registerCodeField;
    /**
     * A valid pair stores the code and name, syncs, closes the three registration windows and
     * removes both registration menu items. An invalid pair beeps and shows "Didn't Validate".
     */
    public void registerCode(Object sender){
		if (EsellerateWrapper.validRegistration(registerNameField.stringValue(), registerCodeField.stringValue())){
			regNameText.setStringValue(registerNameField.stringValue());
			sharewareVersion = false;
			Prefs.put("regCode", registerCodeField.stringValue());
			Prefs.put("regName", registerNameField.stringValue());
			Prefs.sync();
			sharewareOverWindow.performClose(this);
			sharewareNoticeWindow.performClose(this);
			sharewareCodeWindow.performClose(this);
    		NSMenu menu = menuRegisterOnline.menu();
    		menu.removeItem(menuRegisterOnline);
    		menu.removeItem(menuEnterCode);
		}else{
			beep();
			registerAlertText.setStringValue("Didn't Validate");
		}
    }
    
    
    
    
    
    /**
     * Every item is unchecked, and then only an item whose title equals the theme is checked, so
     * at most one matching title stays checked; the theme is stored even if no item matches.
     */
    public void updateThemesMenu(String theme){
    	NSMenu menu = themesMenu.submenu();
		for (int i = 0; i < menu.numberOfItems(); i++){
			menu.itemAtIndex(i).setState(NSCell.OffState);
			if (theme.equals(menu.itemAtIndex(i).title())){
				menu.itemAtIndex(i).setState(NSCell.OnState);
			}
		}
		Prefs.put("theme", theme);
    }
    
    
    
    
    
    public void showJoinWindow(Object sender){
    	newGameWindow.performClose(this);
    	JoinGame.show();
    }
    /**
     * Returns the name of the first Human slot whose name is not blank. Otherwise it returns the
     * login name, or "ServerDude" plus a number from 0 to 99 if that is blank.
     */
    String userName(){
    	for (int i = 0; i < kinds.length; i++){
        	if (kinds[i].titleOfSelectedItem().equals("Human") == false) continue;
        	if ("".equals(names[i].stringValue().trim()) == true) continue;
        	return names[i].stringValue();
    	}
    	String loginName = System.getProperty("user.name", "noUserNameSet");
    	if ("".equals(loginName.trim()) == true) return "ServerDude" + rand.nextInt(100);
    	return loginName;    	
    }
    
    
    
    public void gotoSavedBoards(Object sender){
    	NSWorkspace.sharedWorkspace().openFile(supportFolderPath() + "Boards/Saved/");
    }
    
    
    void buildSavedBoardMenu(String selection){
    	customBoard.removeAllItems();
		File resourcesDir = new File(supportFolderPath() + "Boards/Saved/");
		if ((resourcesDir != null) && (resourcesDir.isDirectory() == true)){
			addFromFolder(resourcesDir, "");
		}
		
		
		if (customBoard.numberOfItems() == 0){
	    	customBoard.addItem("<none>");
	    	return;
		}
		if (selection != null){
			if (selection.endsWith(".luxb")){
				selection = selection.substring(0, selection.length() - 5);
			}
			customBoard.selectItemWithTitle(selection);
		}
		if (customBoard.titleOfSelectedItem() == null){
			customBoard.selectItemAtIndex(0);
		}
    }
    /**
     * Walks subfolders recursively and adds their names as a path prefix. For example,
     * Classic/World.luxb becomes "Classic/World", which cycleSavedCheck relies on. The .luxb test
     * comes before the folder test.
     */
    private void addFromFolder(File resourcesDir, String base){
		File[] files = resourcesDir.listFiles();
		for (int i = 0; i < files.length; i++){
			String filename = files[i].getName();
			if (filename.endsWith(".luxb")){
				customBoard.addItem(base + filename.substring(0, filename.length() - 5));
			}else if (files[i].isDirectory() == true){
				addFromFolder(files[i], base + filename + "/");
			}
		}
    }
    
    
    /**
     * "placed" gives 1, "even" gives 2 and any other title gives 0.
     */
    int initialArmies(){
		if (initialArmies.titleOfSelectedItem().equals("placed")) return 1;
		else if (initialArmies.titleOfSelectedItem().equals("even")) return 2;
		else return 0;
    }
    boolean isCustomBoard(){			return customBoardSwitch.state() == NSCell.OnState; }
    String boardSize(){				return boardSize.titleOfSelectedItem(); }
    /**
     * True only when the selected title is "random".
     */
    boolean initialCountries(){	return initialCountries.titleOfSelectedItem().equals("random"); }
    /**
     * Returns -1 for text that is not an integer, such as "" or "12a".
     */
    int boardNumber(){
    	try{ 	return Integer.parseInt(boardNumber.stringValue());
    	}catch (Throwable e){}
    	return -1;
    }
    String customBoardName(){		return customBoard.titleOfSelectedItem(); }
    boolean allowNetworkPlayers(){	return allowNetworkPlayers.state() == NSCell.OnState; }
    boolean internetPublic(){		return internetPublic.state() == NSCell.OnState; }
    
    
    
    
    
    
    
    
    public void windowDidBecomeMain(NSNotification aNotification){
    	NSWindow sender = (NSWindow) aNotification.object();
    	// The new-game window is left out of addMe.
    	if (newGameWindow != sender) addMe(sender);
    }
    /**
     * The close is always allowed. While quitting nothing else happens. Closing the new-game
     * window stops the logo and saves its frame and all selections. Any other window is passed to
     * killMe.
     */
    public boolean windowShouldClose(NSWindow sender){

    	if (killed == true) return true;
    	if (newGameWindow == sender){
    		logoStop();
    		Prefs.put("boardSizesmallRect", newGameWindow.frame().toString());
    		saveSelectionsToDefs();
    	}else{
    		killMe(sender);
    	}
    	return true;
    }
    public void applicationDidBecomeActive(NSNotification aNotification){
    	killMe(null);
    }
    /**
     * Returning true tells the application to do its normal reopen handling.
     */
    public boolean applicationShouldHandleReopen(NSApplication theApplication, boolean flag){
        killMe(null);
    	return true;
    }
	/**
	 * Only .luxb files are accepted. A board not yet in the saved folder is copied there, and the
	 * source is deleted after a successful copy. If a board of that name already exists, nothing
	 * is copied and the source is kept. Either way the board is selected and the custom board
	 * switch is turned on.
	 */
	public boolean applicationOpenFile(NSApplication theApplication, String filename) {
		
		if (filename.endsWith(".luxb") == false) return false;
		
		File file = new File(filename);
		
		String name = file.getName();
		String moveTo = supportFolderPath() + "Boards/Saved/" + name;
		if (new File(moveTo).exists() == false){
			if (copyFile(filename, moveTo) == false){
				NSAlertPanel.runAlert(
					"Custom Board Error", 
					"There was an error trying to add the custom board '" + name + "'",
					"OK", null, null
				);
				System.out.println("Lux -> error copying a custom board to the proper place");
				return false;
			}
			try{
				file.delete();
			}catch (Throwable e){
				System.out.println("Lux -> couldn't delete a custom board file after moving it.");
			}
		}
		
		// For example, "World.luxb" becomes "World", which matches the title of a top-level item
		// in the popup.
		buildSavedBoardMenu(name.substring(0, name.length() - 5));
		customBoardSwitch.setState(NSCell.OnState);
		customBoardSwitch(this);
		
		return true;
	}
    
    
    
    static void beep(){ NSApplication.beep(); }
    
    /**
     * Acts only in the trial. A board size other than medium, initial countries other than
     * selected, or initial armies other than placed is set back, and a sheet is shown on the
     * new-game window. The sheet's default button is "Register Now", and closing it calls
     * dismissCrippleSheet.
     */
    public void crippleCheck(NSPopUpButton sender){
    	if (sharewareVersion == false) return;
    	NSSelector dismissCrippleAction = new NSSelector("dismissCrippleSheet", new Class[]{nsWindowClass == null ? (nsWindowClass = classForName("com.apple.cocoa.application.NSWindow")) : nsWindowClass, integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass, objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass});
    	
    	if (sender == boardSize && "medium".equals(sender.titleOfSelectedItem()) == false){
    		boardSize.selectItemWithTitle("medium");
    		NSAlertPanel.beginInformationalAlertSheet(
				"Trial Version = Medium Only",
				"Register Now",
				"OK",
				null,
				newGameWindow,
				this,
				dismissCrippleAction,
				null,
				this,
				"The trial version of Lux may only play random boards of medium size. \n\n" +
				"The registered version allows you to choose from the full range of options. " +
				"Plus it includes unlimited gameplay = unlimited fun for you!"
    		);
    	}else if (sender == initialCountries && "selected".equals(sender.titleOfSelectedItem()) == false){
    		initialCountries.selectItemWithTitle("selected");
    		NSAlertPanel.beginInformationalAlertSheet(
				"Trial Version = Selected Only",
				"Register Now",
				"OK",
				null,
				newGameWindow,
				this,
				dismissCrippleAction,
				null,
				this,
				"The trial version of Lux may only use selected initial countries.\n\n" +
				"The registered version allows you to choose from the full range of options. " +
				"Plus it includes unlimited gameplay = unlimited fun for you!"
    		);
    	}else if (sender == initialArmies && "placed".equals(sender.titleOfSelectedItem()) == false){
    		initialArmies.selectItemWithTitle("placed");
    		NSAlertPanel.beginInformationalAlertSheet(
				"Trial Version = Placed Only",
				"Register Now",
				"OK",
				null,
				newGameWindow,
				this,
				dismissCrippleAction,
				null,
				this,
				"The trial version of Lux may only use placed initial armies.\n\n" +
				"The registered version allows you to choose from the full range of options. " +
				"Plus it includes unlimited gameplay = unlimited fun for you!"
    		);
    	}
    }
    
    public void dismissCrippleSheet(NSWindow sheet, int returnCode, Object contextInfo){
    	// The default button is "Register Now", so only that choice opens the buy page.
    	if (returnCode == NSAlertPanel.DefaultReturn){
    		UpdateController.shared().gotoLuxBuy(this);
    	}
    }


	/**
	 * Prints each next responder in turn, up to and including the null that ends the chain.
	 */
	public static void printResponderChain(NSResponder top){
		debug("printing responder chain for " + top);
		NSResponder re = top;
		while (re != null){
			debug(re.nextResponder());
			re = re.nextResponder();
		}
	}
	
	/**
	 * The width is applied only to tracked windows whose class is exactly NSWindow and whose
	 * delegate's class is exactly GameController.
	 */
	void setBorderWidth(int width){
		debug("setBorderWidth1 " + width);
		for (int i = 0; i < windows.size(); i++){
			Object window = windows.get(i);
			if (window.getClass() != NSWindow.class) continue;
			Object del = ((NSWindow) window).delegate();
			if (del.getClass() != GameController.class) continue;
			((GameController) del).luxView.setBorderWidth(width);
		}
	}

	
	/**
	 * The checked ClassNotFoundException becomes a NoClassDefFoundError, so the inline lookups
	 * cached in the fields below need no try block.
	 */
	static Class classForName(String className){
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class objectClass;
	static Class nsWindowClass;
	static Class luxControllerClass;
	static Class integerClass;
}

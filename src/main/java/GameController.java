/*
 * Runs one Lux game board window through the Cocoa Java bridge. The constructor loads the board
 * nib, and startGame places the board view above a 34-pixel bottom bar, then starts a background
 * thread whose run method loads the board, finishes the world and starts the world on its own
 * thread. Button handlers for cards, fortify, end turn, replay and voting read and change state
 * kept in the superclass (world, ops, luxView, nextMapButtonVisible, gameIsOver) and move buttons
 * in and out of the bottom bar. Network games (non-null netBoss) drop the single-player buttons,
 * hold the chat view in a drawer, and answer lost servers and clients with alert sheets. Closing
 * goes through windowShouldClose and dismissSheet, and windowWillClose tears down every view and
 * button reference.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSDrawer;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSAutoreleasePool;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;
import com.apple.cocoa.foundation.NSTimer;

/**
 * Implements Runnable so that startGame can hand run() to a new thread, which keeps board loading
 * off the thread that built the window.
 */
public class GameController extends CrossPlatformGameController implements Runnable {

	//  Outlets connected from the board nib.
	public NSDrawer chatDrawer;
	/**
	 * Set when the board nib loads in the constructor and set to null in kill, so no window method
	 * works after teardown.
	 */
	public NSWindow boardWindow;
	/**
	 * These buttons are shown and hidden by adding them to or removing them from bottomBarView,
	 * not by toggling visibility; the outlet fields keep each button alive while it is out of the
	 * view.
	 */
	public NSButton buttonCards, buttonFortify, buttonEndTurn, buttonCashSet, buttonNewGame, buttonReplay, buttonNextMap,
					buttonVoteNextMap;
	
	//  Outlets connected from the saveSheet and resizeSheet nibs.
	NSWindow saveSheet;
	/**
	 * saveTextField stays null until saveBoard first loads the saveSheet nib.
	 */
	NSTextField saveTextField;
	/**
	 * Both resize fields stay null until resizeBoard first loads the resizeSheet nib.
	 */
	NSTextField resizeNameField;
	NSTextField resizeNumberField;
	NSWindow resizeSheet;
	
	/**
	 * Order matters here: super stores ops and netBoss, loading the nib connects the outlets and
	 * calls awakeFromNib, and the chat view must be in the drawer before startGame gives it a next
	 * responder.
	 */
	public GameController(LuxOptions ops, boolean masterControl, NetBoss netBoss) {	
		super(ops, masterControl, netBoss);
		
		// load up the board nib
		NSApplication.loadNibNamed("board", this);
		// In network games, the chat view is put into the drawer here.
		if (netBoss != null) {
			netBoss.prepForDrawer();
			chatDrawer.setContentView((NSView)netBoss.getChatView());
		}
		startGame();
	}

	
	/**
	 * Registers the window with the shared LuxController; kill reverses this with killMe.
	 */
	public void awakeFromNib() {
		LuxController.shared().addMe(boardWindow);
	}
	
	
	//  Creates the board views so that the luxView and the bottomBarView fill the whole
	//    boardWindow, then loads the board on a background thread.
	public void startGame() {
		//  Restore the saved window position the first time the window is shown.
		if (!boardWindow.isVisible()) {
			// Custom boards share one saved origin, and each standard size keeps its own; for
			// boardSize 2 the key is "boardSize2Point". windowDidMove writes these same keys.
			if (ops.customBoard) {
				String posString = Prefs.get("customBoardPoint");
				boardWindow.setFrameOrigin(NSPoint.fromString(posString));
			} else {
				String posString = Prefs.get("boardSize"+ops.boardSize+"Point");
				boardWindow.setFrameOrigin(NSPoint.fromString(posString));
			}
		}
		if (luxView == null) {
			// The handle returned by push must be given back to pop once the Cocoa views below are
			// built.
			int myPool = NSAutoreleasePool.push();
			// Cocoa measures y from the bottom, so y = 34 puts the board above the bar; for a
			// window 634 high, luxView is 600 high.
			luxView = new LuxView(new NSRect(0, 34, boardWindow.frame().width(), boardWindow.frame().height() - 34), this);
			bottomBarView = new BottomBarView(new NSRect(0, 0, boardWindow.frame().width(), 34), this);
			// the board view sits above the 34 pixel high bottom bar
			boardWindow.contentView().addSubview(luxView);
			boardWindow.contentView().addSubview(bottomBarView);
			NSAutoreleasePool.pop(myPool);
		} else {
			// the views already exist, so just reposition them
			luxView.setFrame(new NSRect(0, 34, boardWindow.frame().width(), boardWindow.frame().height() - 34));
			bottomBarView.setFrame(new NSRect(0, 0, boardWindow.frame().width(), 34));
		}
		
		if (netBoss != null) {
			// Events the chat view doesn't handle go on to the board.  Also remember
			//  which player we control.
			((NSView)netBoss.getChatView()).setNextResponder(luxView);
			// If several entries are true, the last one wins, so ID becomes the highest-numbered
			// player this client controls.
			for (int i = 0; i < ops.guiControl.length; i++) {
				if (ops.guiControl[i]) { ID = i; }
			}
		}
		
		//  The world is finished with finishCreation() once the board has loaded.
		world = new LuxWorld(this);
	    
	    // load the board on a background thread
	    new Thread(this).start();
	}
	
	/**
	 * The content height is the board height plus the 34-pixel bar; an 800x600 board gives
	 * 800x634. The window is resized only when the size differs, and it is shown on the first
	 * call.
	 */
	void setBoardSize() {
		NSSize dim = new NSSize(ops.width, ops.height + 34);
		if (!dim.equals(boardWindow.contentView().frame().size())) {
			boardWindow.setContentSize(dim);
		}
		luxView.setFrame(new NSRect(0, 34, ops.width, ops.height));
		bottomBarView.setFrame(new NSRect(0, 0, ops.width, 34));
		if (!boardWindow.isVisible()) {
			boardWindow.makeKeyAndOrderFront(this);
		}
	} 
	
	//  Loads the board, sets up the bottom bar buttons and starts the world running.
	public synchronized void run() {
		// Runs on the thread started by startGame and is synchronized on this controller.
		luxView.setLoadText("Initializing...");
		// A failure while setting the title is ignored so that loading can go on.
		try {
			boardWindow.setTitle("Lux ("+ops.boardName()+")");
		} catch (Throwable t) {}
		// This pool is popped on both the failure return and the success path below.
		int myPool = NSAutoreleasePool.push();
		
    	try {
    		// If loading throws, the random board file is deleted, the window closes (which
    		// triggers windowWillClose and kill), and an alert names the board; the world is never
    		// started.
    		new LoadBoard(this);
    	} catch (Throwable e) {
    		debug("Lux -> a GameController failed to load his board. Kill him off");
    		e.printStackTrace();
    		ops.deleteRandomBoardFile();
    		String boardName = null;
    		if (ops != null) { boardName = ops.boardName(); }
    		boardWindow.close();
    		NSAutoreleasePool.pop(myPool);
    		NSAlertPanel.runAlert("Map Error", "There was an error trying to load the file '"+boardName+"'. \n\n"+e, "OK", null, null);
    		return;
    	}
		world.finishCreation();
		luxView.setColors(ops.colorPass());
		// The two arrays are parallel: each value goes with the key at the same index in the
		// NSDictionary built below.
		Object[] atts = {NSAttributedString.FontAttributeName, NSAttributedString.ForegroundColorAttributeName};
		Object[] vals = {NSFont.systemFontOfSize(13), NSColor.whiteColor()};
		buttonVoteNextMap.setAttributedTitle(new NSAttributedString("Vote For Next Map", new NSDictionary(vals, atts)));
		NSAutoreleasePool.pop(myPool);
		luxView.setLoadText(null);
		
		// User buttons stay disabled, and nextMapButtonVisible stays true, until createUserButtons
		// and giveUserButtons run for a human turn; clickCards beeps while the flag is set.
		killUserButtons(false);
		nextMapButtonVisible = true;
		if (netBoss != null) {
			buttonCards.removeFromSuperview();
			buttonFortify.removeFromSuperview();
			buttonEndTurn.removeFromSuperview();
			buttonCashSet.removeFromSuperview();
			buttonNewGame.removeFromSuperview();
			buttonNextMap.removeFromSuperview();
			// Starts the vote count for a new game.
			voteCount = 0;
			boolean weControlSomeone = false;
			// True if any player is controlled from this client; spectators get no vote button.
			for (int i = 0; i < ops.guiControl.length; i++) { weControlSomeone = weControlSomeone || ops.guiControl[i];}
			if (weControlSomeone) {
				bottomBarView.addSubview(buttonVoteNextMap);
				// The vote button sits 152 pixels left of the view's right edge.
				buttonVoteNextMap.setFrameOrigin(new NSPoint(luxView.bounds().width()-152, 8));
			} else {
				nextMapButtonVisible = false;
			}
			// The drawer open and chat focus are sent as zero-delay timers on the main run loop,
			// so that they run there and not on this loading thread.
			if (!netBoss.activeSoloWindow()) {
				NSSelector openMessage = new NSSelector("open", new Class[0]);
				LuxController.mainRunLoop.addTimerForMode(new
							NSTimer(0.0, chatDrawer, openMessage, null, false),"NSDefaultRunLoopMode");
				NSSelector focusMessage = new NSSelector("focusChatField", new Class[0]);
				LuxController.mainRunLoop.addTimerForMode(new 
							NSTimer(0.0, netBoss, focusMessage, null, false),"NSDefaultRunLoopMode");
			}
		} else {
			buttonVoteNextMap.removeFromSuperview();
			bottomBarView.addSubview(buttonNextMap);
			buttonNextMap.setFrameOrigin(new NSPoint(luxView.bounds().width()-122, -1));
		}
		gameIsOver = false;
		// The world plays on its own thread, separate from this one.
		new Thread(world).start();
		//  Set a boolean so all the methods know it's ok to use the copied objects like world
		//    and ops, etc to do their thing now.
		doneCreation = true;
		// Once creation is marked done, this thread yields and drops to minimum priority before
		// the final LoadBoard call.
		Thread.yield();
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    	new LoadBoard();
	}
	
	//  Shows the board name in the window title.
	void setBoardName(String name) {
		// A null name leaves the current title unchanged.
		if (name == null) { return; }
		boardWindow.setTitle("Lux ("+name+")");
	}
	
	public void turnVoteButtonOff() {
		// Clears the vote toggle, for example when a new vote round begins.
		buttonVoteNextMap.setState(NSCell.OffState);
	}
	
	//  Opens or closes the chat drawer in network games.
	public void toggleChatDrawer(Object sender) {
		if (netBoss != null) {
			// Also moves keyboard focus to the chat field.
			chatDrawer.toggle(this);
			netBoss.focusChatField();
		}
	}
	

//										--------------

	public void lostServer() {
		// The sheet's delegate is the window with the "close" selector, so dismissing it closes
		// the board, which runs windowWillClose and kill.
		boardWindow.makeKeyAndOrderFront(this);
		LuxController.beep();
		NSSelector action = new NSSelector("close", new Class[0]);
		NSAlertPanel.beginInformationalAlertSheet("Connection Lost", null, null, null,
		 			boardWindow, boardWindow, action, null, null, "The network connection to the server was lost. This game will now be aborted.");
	}
	
	//  We've lost the connect to one of our clients, offer  either
	//    giving his nation to a guest, ending the game or taking  
	//    over the nation ourselves on the server.
	public void lostClient(String clientName, boolean freeGuests) {
		debug("lostClient("+clientName+")");
		// If the lost player is already eliminated, there is no nation to hand off, so no sheet is
		// shown.
		if (checkLostPlayerIsEliminated(clientName)) {
			return;
		}
		// Kept until dismissClientLostSheet runs; a null value there means the client came back
		// before the sheet was answered.
		lostClientName = clientName;
		boardWindow.makeKeyAndOrderFront(this);
		LuxController.beep();
		NSSelector action = new NSSelector("dismissClientLostSheet", 
									new Class[]{NSWindow.class, Integer.class, Object.class});
		// With free guests, the buttons are default "Give To A Guest", alternate "Start New Game"
		// and other "Take It Over", and contextInfo is set to this so that the dismiss handler can
		// tell this sheet from the two-button one.
		if (freeGuests) {
			NSAlertPanel.beginInformationalAlertSheet("Client Lost", "Give To A Guest",  "Start New Game",  "Take It Over",
		 			boardWindow, this, action, null, this, "The client '"+clientName+"' has exited the game. What would you like to do with the nation he controlled?");
		} else {
			NSAlertPanel.beginInformationalAlertSheet("Client Lost", "Take It Over",  "Start New Game", null,
		 			boardWindow, this, action, null, null, "The client '"+clientName+"' has exited the game. What would you like to do with the nation he controlled?");
		} 
	}
	
	/**
	 * Cocoa alert sheets return 1 for the default button, 0 for the alternate and -1 for the
	 * other. On the three-button sheet, 1 gives the nation to a guest and -1 takes it over; on the
	 * two-button sheet contextInfo is null, so a 1 ("Take It Over") falls through to
	 * takeOverPlayer.
	 */
	public void dismissClientLostSheet(NSWindow sheet, int returnCode, Object contextInfo) {
		if (lostClientName == null) {
			debug("The lost client rejoined before we clicked on anything in the sheet.");
		} else {
			if (returnCode == 0) {
				netBoss.startGame();
			} else if (contextInfo != null && returnCode == 1) {
				giveGuestPlayer(lostClientName);
			} else {
				takeOverPlayer(lostClientName);
			}
			lostClientName = null;
		}
	}
				
	
//											--------------
	
	public void updateCardButton(int numberCards, boolean hasSet) {
		// When a cashable set exists, the Return key clicks Cards.
		buttonCards.setTitle("Cards ("+numberCards+")");
		if (hasSet) {
			buttonCards.setKeyEquivalent("\r");
		} else {
			buttonCards.setKeyEquivalent("");
		}
	}
	
	//  Closing the board window takes the user back to the game options.
	public void clickGameOptions(Object sender) {
		// performClose goes through windowShouldClose, so a game in progress still asks for
		// confirmation.
		boardWindow.performClose(this);
	}
	
	public void clickCards(Object sender) {
		// Beeps while the game is over or not yet started, or, in local games, when the current
		// player is not human-controlled.
		if (nextMapButtonVisible || (netBoss == null && !ops.guiControl[world.getCurrentPlayer()])) {
			LuxController.beep();
			return;
		}
		luxView.setHelperText(null);
		if (!luxView.cardsMode()) {
			// show the cards
			int cardsID;
			// While another player moves, the cards shown are those of this client's own player
			// ID.
			if (ops.guiControl[world.currentPlayer]) {
				cardsID = world.currentPlayer;
			} else {
				cardsID = ID;
			}
			Card[] cards = world.getPlayerCards(cardsID);
			// Cashing is allowed in the card phase, or mid-turn with more than four cards when
			// immediateCardCash is on; for example, five cards after a conquest.
			boolean canCash = (world.cardPhase() || (cards.length > 4 && ops.immediateCardCash));
			luxView.showCards(cards, canCash, Card.getBestSet(cards, cardsID, world.countries));
			if (tutorialShowCards && cards.length > 0) {
				tutorialShowCards = false;
				luxView.setHelperText("Each card is associated with the country that it has on it."+
							"\nIf you own the country on a card that you cash you'll get bonus armies in that country.");
			}
			// With the cards shown, Return hides them again, unless a set makes the cash button
			// the target.
			buttonCards.setKeyEquivalent("\r");
			if (canCash) {
				if (Card.containsASet(cards)) {
					if (tutorialCashCards) {
						tutorialCashCards = false;
						luxView.addHelperText("A cashable set of cards is made up of either three cards with\n"+
								"all the same symbol, or three cards each with different symbols."+
								"\nA random set is automatically selected for you if you have one.");
					}
					// Return is cleared when a set exists, and with more than four cards the Cards
					// button is disabled, so the player must cash before hiding.
					buttonCards.setKeyEquivalent("");
					if (ops.guiControl[world.currentPlayer]) {
						buttonCashSet.setEnabled(true);
						if (cards.length > 4) {
							buttonCards.setEnabled(false);
						}
					}
				}
			} else if (cards.length > 2) {
				luxView.addHelperText("NOTE: You can only cash in cards at the very start of your turn.");
			}
			buttonCards.setTitle("Hide Cards");
			buttonFortify.removeFromSuperview();
			buttonEndTurn.removeFromSuperview();
			bottomBarView.addSubview(buttonCashSet);
			// The cash button takes End Turn's slot, 100 pixels from the right edge.
			buttonCashSet.setFrameOrigin(new NSPoint(luxView.bounds().width()-100, -1));
		} else {
			// with more than four cards the player has to cash a set before hiding them
			if (ops.guiControl[world.currentPlayer] && !forceTurnEnd && world.getCurrentPlayerCards().length > 4
					&& (ops.immediateCardCash || world.turnPhase == 0)) {
				// The first click re-enables the cash button; later clicks only beep.
				if (!buttonCashSet.isEnabled()) {
					buttonCashSet.setEnabled(true);
				} else {
					LuxController.beep();
				}
				return;
			}
			luxView.hideCards();
			int cardsID;
			if (ops.guiControl[world.currentPlayer]) {
				cardsID = world.currentPlayer;
			} else {
				cardsID = ID;
			}
			buttonCards.setTitle("Cards ("+world.getPlayerCards(cardsID).length+")");
			buttonCards.setKeyEquivalent("");
			buttonCashSet.setEnabled(false);
			buttonCashSet.removeFromSuperview();
			bottomBarView.addSubview(buttonFortify);
			bottomBarView.addSubview(buttonEndTurn);
		}
	}
	
//										  -------------------------
//											File OutPut
//										  -------------------------
	public void saveBoard(Object sender) {
		// A custom board already on disk only gets a sheet giving its path, and nothing is
		// written.
		if (ops.customBoard && ops.boardFile.existsCustom()) {
			NSAlertPanel.beginInformationalAlertSheet("Double Trouble", null, null, null, boardWindow, null, null, null, null,
			"The board has already been saved to disk. You can find it at "+
			ops.boardFile.pathCustom()+".");
			return;
		}
		// The nib is loaded once and its outlets are reused for every later save.
		if (saveSheet == null) {
			NSApplication.loadNibNamed("saveSheet", this);
		}
		String name;
		if (ops.customBoard) {
			name = ops.boardName();
		} else {
			// Standard boards are named by size followed by number; size 2, number 5 gives "25".
			name = ops.boardSize+""+ops.boardNumber;
		}
		saveTextField.setStringValue(name);
		NSApplication.sharedApplication().beginSheet(saveSheet, boardWindow, this, 
											null, null);
	}
	
	/**
	 * Both the Save and Cancel buttons call this and are told apart by title. Only Save is
	 * checked, and an invalid name keeps the sheet open with the field selected.
	 */
	public void endSaveSheet(NSButton sender) {
		String filename = saveTextField.stringValue();
		if ("Save".equals(sender.title())) {
			if ("".equals(filename.trim())) {
				NSAlertPanel.runAlert("Name Error", "You must enter a name for the board", "OK", null, null);
				saveTextField.selectText(this);
				return;
			} else if (filename.startsWith(".")) {
				NSAlertPanel.runAlert("Name Error", "The filename may not start with a period", "OK", null, null);
				saveTextField.selectText(this);
				return;
			}
		}
		NSApplication.sharedApplication().endSheet(saveSheet, 0);
		saveSheet.orderOut(this);
		if ("Save".equals(sender.title())) {
			// The extension is added only when missing: "my map" becomes "my map.luxb", and
			// "x.luxb" is unchanged.
			if (!filename.endsWith(".luxb")) {
				filename = filename+".luxb";
			}						
			ops.boardFile.saveCustom(filename);
			LuxController.shared().buildSavedBoardMenu(filename);
		}
	}
	
	public void resizeBoard(Object sender) {
		if (resizeSheet == null) {
			NSApplication.loadNibNamed("resizeSheet", this);
		}
		String name;
		if (ops.customBoard) {
			name = "resized "+ops.boardName();
		} else {
			name = "resized "+ops.boardSize+""+ops.boardNumber;
		}
		resizeNameField.setStringValue(name);
		NSApplication.sharedApplication().beginSheet(resizeSheet, boardWindow, this, 
											null, null);
	}
	
	public void endResizeSheet(NSButton sender) {
		// The field is a percentage, so "150" gives 1.5. The value 1 only stands when Cancel was
		// clicked.
		float resizeBy = 1;
		String filename = resizeNameField.stringValue();
		if ("Save".equals(sender.title())) {
			try {
				// Any parse failure, including an empty field, shows an alert and keeps the sheet
				// open.
				resizeBy = 0.01f*Float.parseFloat(resizeNumberField.stringValue());
			} catch (Throwable e) {
				NSAlertPanel.runAlert("Number Error", "You must enter only a number in the Resize To field", "OK", null, null);
				resizeNumberField.selectText(this);
				return;
			}
			if ("".equals(filename.trim())) {
				NSAlertPanel.runAlert("Name Error", "You must enter a name for the board", "OK", null, null);
				resizeNameField.selectText(this);
				return;
			} else if (filename.startsWith(".")) {
				NSAlertPanel.runAlert("Name Error", "The filename may not start with a period", "OK", null, null);
				resizeNameField.selectText(this);
				return;
			}
		}
		NSApplication.sharedApplication().endSheet(resizeSheet, 0);
		resizeSheet.orderOut(this);
		if ("Save".equals(sender.title())) {
			if (!filename.endsWith(".luxb")) {
				filename = filename+".luxb";
			}							
			ops.boardFile.saveResized(resizeBy, filename);
			LuxController.shared().buildSavedBoardMenu(filename);
		}
	}
	
//										  -------------------------
//											Cash Your Cards
//										  -------------------------
	
	public void clickCashCards(Object sender) {
		// Only a human-controlled current player may cash.
		if (!ops.guiControl[world.currentPlayer]) { return; }
		// If the selected cards do not cash, the method beeps and the cards stay shown.
		if (world.cashUserCards(luxView.getSelectedCards())) {
			luxView.hideCards();
			luxView.setHelperText(null);
			buttonCards.setEnabled(true);
			Card[] curCards = world.getCurrentPlayerCards();
			updateCardButton(curCards.length, Card.containsASet(curCards));
			buttonCashSet.setEnabled(false);
			buttonCashSet.removeFromSuperview();
			bottomBarView.addSubview(buttonFortify);
			bottomBarView.addSubview(buttonEndTurn);
			Card[] cards = world.getCurrentPlayerCards();
			// More than four cards counts as holding a set. The cards reopen when there are still
			// more than four, or when whenShowCards is 1 and there is a set, 2 and any card is
			// left, or 3.
			boolean hasSet = cards.length > 4 || Card.containsASet(cards);
			if (cards.length > 4 || (LuxOptionsStatic.whenShowCards == 1 && hasSet) || 
						(LuxOptionsStatic.whenShowCards == 2 && cards.length > 0) ||
							(LuxOptionsStatic.whenShowCards == 3)) {
				clickCards(this);
			}
		} else {
			LuxController.beep();
		}
	}
	
	
	
//										  -------------------------	
//									          User Turn
//										  -------------------------
	
	
	
// Fortify
	
	public void clickFortify(Object sender) {
		// Fortifying needs the cards hidden and the world's consent; afterwards Return moves to
		// End Turn.
		if (!luxView.cardsMode() && world.userCanStartFortifyPhase()) {
			buttonFortify.setEnabled(false);
			buttonCards.setKeyEquivalent("");
			buttonEndTurn.setKeyEquivalent("\r");
			if (tutorialFirstFortifyPhase) {
				tutorialFirstFortifyPhase = false;
				luxView.setHelperText("You can fortify your armies into neighboring countries that you own." +
				 	"\nStart by selecting the country you want to move from and then place your armies in the desired neighbor country." +
					"\nNOTE: Your guys get tired with all this moving around, so they can only be fortified once per turn.");
			} else {
				luxView.setHelperText(null);
			}
		} else {
			LuxController.beep();
		}
	}
	
//	End Turn
	
	public void clickEndTurn(Object sender) {
		// A turn can end only when no floating armies are left to place and the cards are hidden;
		// the bar's flux count is then reset to 0.
		if (luxView.getFluxArmies() < 1 && !luxView.cardsMode()) {
			luxView.setHelperText(null);
			bottomBarView.setFluxBox(0);
			world.endUserTurn();
			buttonCards.setKeyEquivalent("");
			buttonEndTurn.setKeyEquivalent("");
		} else {
			LuxController.beep();
		}
	}
	
//										  -------------------------	
//											Gameover Buttons
//										  -------------------------
	
// Replay
	
	public void clickReplayMap(Object sender) {
		// Network replay reads the current options from LuxController and has netBoss start a new
		// game. Local replay reuses the existing view and world and starts a new world thread.
		if (netBoss != null) {
			buttonNextMap.removeFromSuperview();
			buttonReplay.removeFromSuperview();
			ops = LuxController.shared().currentOptions().ensureProperOrder();
			netBoss.startGame();
		} else {
			gameIsOver = false;
			buttonReplay.removeFromSuperview();
			buttonNewGame.removeFromSuperview();
			try {
				luxView.clearViewForReuse();
				world.clearForReuse();
				new Thread(world).start();
			} catch (Throwable e) {
				System.out.println("Lux -> the board failed to reload:");
				e.printStackTrace();
				LuxController.beep();
			}
		}
	}
	
	
	void killNextMapButton() {
		buttonNextMap.removeFromSuperview();
	}
	
//	Watch for a click on nbnb next map voting button
		
	public void clickVote(NSButton sender) {
		// The button's state has already flipped by the time the click arrives, so On means a vote
		// for the next map.
		boolean voteFor = sender.state() == NSCell.OnState;
		// The host counts its own vote directly; clients send theirs through netBoss.
		if (masterControl) {
			recieveVote(voteFor);
		} else {
			netBoss.passVote(voteFor);
		}
	}
	
	void giveStartButtons() {
		buttonNewGame.removeFromSuperview();
		buttonReplay.removeFromSuperview();
	}
	
	/**
	 * Clearing nextMapButtonVisible here is what lets clickCards and the autoplay check in
	 * gameOver go on.
	 */
	public void createUserButtons() {
		
		nextMapButtonVisible = false;
		buttonNextMap.removeFromSuperview();
		buttonVoteNextMap.removeFromSuperview();
		bottomBarView.addSubview(buttonEndTurn);
		bottomBarView.addSubview(buttonFortify);
		bottomBarView.addSubview(buttonCards);
		// The buttons are 93 pixels apart from the right edge; for a width of 800 they sit at x
		// 700, 607 and 514.
		buttonEndTurn.setFrameOrigin(new NSPoint(luxView.bounds().width()-100, -1));
		buttonFortify.setFrameOrigin(new NSPoint(luxView.bounds().width()-193, -1));
		buttonCards.setFrameOrigin(new NSPoint(luxView.bounds().width()-286, -1));
	}
	
	public void giveUserButtons() {
		buttonEndTurn.setEnabled(true);
		buttonCards.setEnabled(true);
		// The title is refreshed with the current player's card count.
		buttonCards.setTitle("Cards ("+world.getCurrentPlayerCards().length+")");
		buttonFortify.setEnabled(true);
	}

	
	/**
	 * With allowCardButton true, the Cards button stays usable so that cards can be viewed out of
	 * turn.
	 */
	public void killUserButtons(boolean allowCardButton) {
		if (!allowCardButton) {
			buttonCards.setEnabled(false);
		}
		buttonEndTurn.setEnabled(false);
		buttonFortify.setEnabled(false);
	}
	
	public void gameOver() {
		buttonCards.removeFromSuperview();
		buttonFortify.removeFromSuperview();
		buttonEndTurn.removeFromSuperview();
		buttonVoteNextMap.removeFromSuperview();
		// In network games, only the host gets a Next Map button; clients get no end-of-game
		// buttons.
		if (netBoss != null) {
			if (masterControl) {
				bottomBarView.addSubview(buttonNextMap);
				buttonNextMap.setFrameOrigin(new NSPoint(luxView.bounds().width()-122, -1));
			}
		} else {
			bottomBarView.addSubview(buttonReplay);
			bottomBarView.addSubview(buttonNewGame);
			bottomBarView.addSubview(buttonNextMap);
			buttonNextMap.setFrameOrigin(new NSPoint(luxView.bounds().width()-122, -1));
			buttonReplay.setFrameOrigin(new NSPoint(luxView.bounds().width()-237, -1));
			buttonNewGame.setFrameOrigin(new NSPoint(luxView.bounds().width()-352, -1));
		}
		nextMapButtonVisible = true;
		gameIsOver = true;
		// With autoplay on, the host waits two seconds on the calling thread and then moves to the
		// next map, unless createUserButtons cleared nextMapButtonVisible in the meantime.
		if (masterControl && Prefs.getBoolean("autoplay", false)) {
			try { Thread.sleep(2000); } catch (Throwable e) {}
			if (nextMapButtonVisible) {
				clickNextMap(this);
			}
		}
	}
	
	
	
//										  -------------------------	
//										  	Window closing
//										  -------------------------
	
	public void kill(Object sender) {
		// When netBoss asks, only the window is closed; windowWillClose then calls kill(this) for
		// the full teardown.
		if (sender == netBoss) {
			boardWindow.close();
			return;
		}
		// Views are removed before super.kill. The buttons are removed and nulled afterwards, so
		// any later call on these fields throws NullPointerException.
		LuxController.shared().killMe(boardWindow);
		luxView.removeFromSuperview();
		bottomBarView.removeFromSuperview();
		super.kill();
		buttonNextMap.removeFromSuperview();
		buttonCards.removeFromSuperview();
		buttonFortify.removeFromSuperview();
		buttonEndTurn.removeFromSuperview();
		buttonCashSet.removeFromSuperview();
		buttonNewGame.removeFromSuperview();
		buttonReplay.removeFromSuperview();
		buttonVoteNextMap.removeFromSuperview();
		boardWindow = null;
		buttonCards = buttonFortify = buttonEndTurn = buttonCashSet = null;
		buttonNewGame = buttonReplay = buttonNextMap = buttonVoteNextMap = null;
	}
	
	public boolean windowShouldClose(NSWindow sender) {
		// A local game that is over, or not yet under way, closes with no confirmation.
		if (netBoss == null && (gameIsOver || nextMapButtonVisible)) {
			return true;
		}
		// Returning false keeps the window open until dismissSheet receives the user's answer.
		NSSelector action = new NSSelector("dismissSheet", new Class[]{NSWindow.class, Integer.class, Object.class});
		if (masterControl && !gameIsOver && netBoss != null && netBoss.hasPlayingConnections()) {
			NSAlertPanel.beginInformationalAlertSheet("Abort This Game?", null, "Cancel",  null,
		 			boardWindow, this, action, null, null, "Are you sure you want to exit?\n\nWARNING! There are still people playing this game. "+
		 														"Exiting will cause the game to be aborted.");
		} else {
			NSAlertPanel.beginInformationalAlertSheet("Abort This Game?", null, "Cancel",  null,
		 			boardWindow, this, action, null, null, "Are you sure you want to exit?");
		}
		return false;
	}
	
    public void dismissSheet(NSWindow sheet, int returnCode, Object contextInfo) {
		// "Cancel" leaves the window open.
		if (returnCode == NSAlertPanel.DefaultReturn) {
			// If the host quits while others are still playing, they are told before the window
			// closes.
			if (masterControl && !gameIsOver && netBoss != null && netBoss.hasPlayingConnections()) {
				netBoss.sendToAll("<< The host of this game ("+netBoss.name()+") just ended the game on purpose >>");
				debug("mc is shutting down a game with active players");
			}
			boardWindow.close();
			return;
		}
	}
	//  Releases everything once the board window closes.
	public void windowWillClose(NSNotification aNotification) {
		// Passing this rather than netBoss selects the full teardown path in kill.
		kill(this);	  
    }
    
	public void windowDidBecomeKey(NSNotification aNotification) {
		// luxView is null until startGame has created it.
		if (luxView != null) { 
			LuxController.shared().updateThemesMenu(luxView.getTheme());
		}
	}
	
	public void windowDidMove(NSNotification aNotification) {
		if (ops.customBoard) {
			// Saves the origin under the same keys that startGame reads, so the window reopens
			// where it was left.
			Prefs.put("customBoardPoint", boardWindow.frame().origin().toString());
		} else {
			Prefs.put("boardSize"+ops.boardSize+"Point", boardWindow.frame().origin().toString());
		}
	}
	
	//  Moves the chat between the drawer and its own window.
	public void toggleChatDrawerToWindow(NSMenuItem sender) {
		if (netBoss == null) { return; }
		// The menu item's title records where the chat currently is.
		if ("Move Chat Into A Window".equals(sender.title())) {
			chatDrawer.close();
			sender.setTitle("Move Chat Into A Drawer");
			netBoss.goSolo();
			((NSView)netBoss.getChatView()).setNextResponder(luxView);
		} else {
			netBoss.prepForDrawer();
			chatDrawer.setContentView((NSView)netBoss.getChatView());
			chatDrawer.open();
			sender.setTitle("Move Chat Into A Window");
		}
		netBoss.focusChatField();
	}
}

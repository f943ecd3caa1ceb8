/**
 * Runs one game session by tying a world, its views, a Stats object and an optional NetBoss
 * together, while concrete subclasses supply the buttons, windows and game start through the
 * abstract methods. Tutorial hints live in static flags that reloadTutorial loads from Prefs in
 * the constructor and that kill writes back, and each user hook shows its hint once and then
 * clears its flag. In networked play, the instance with masterControl enforces turn time limits.
 * Control of human seats moves between local GUI and remote clients through ops.guiControl and
 * takenOverPlayerNames, and votes can start the next map. playNextMap disposes of the current
 * world before calling giveStartButtons and then startGame.
 */
public abstract class CrossPlatformGameController {
	
	ViewManager viewManager;
	LuxOptions ops;
	LuxWorld world;
	LuxView luxView;
	BottomBarView bottomBarView;
	boolean masterControl;
	/**
	 * Set to false by takeNewOps while the next map loads, and recieveVote ignores every vote
	 * until it is true again.
	 */
	boolean doneCreation;			// game is ready to start when true
	
	/**
	 * Read together with nextMapButtonVisible in countryClicked to decide whether a board click
	 * should bring the user buttons back.
	 */
	protected boolean gameIsOver = false;
	protected boolean nextMapButtonVisible = false;
	/**
	 * Net vote tally, raised by each yes vote and lowered by each no vote in recieveVote, then
	 * compared against half the number of human seats.
	 */
	protected int voteCount = 0;
	
	NetBoss netBoss;
	
	/**
	 * Static, so every controller in the process shares them; true means the matching hint has not
	 * yet been shown.
	 */
	protected static boolean tutorialStart = true;
	protected static boolean tutorialStart2 = true;
	protected static boolean tutorialStart3 = true;
	protected static boolean tutorialPlaceInitialArmies = true;
	protected static boolean tutorialAttackDraw = true;
	protected static boolean tutorialTookCountry = true;
	protected static boolean tutorialEliminatedPlayer = true;
	protected static boolean tutorialAttackPhase = true;
	protected static boolean tutorialStartTurn = true;
	protected static boolean tutorialStartTurnWithSet = true;
	protected static boolean tutorialFirstCard = true;
	protected static boolean tutorialFirstFortifyPhase = true;
	protected static boolean tutorialPlaceInitialArmiesAll = true;
	protected static boolean tutorialMoveInArmies = true;
	protected static boolean tutorialShowCards = true;
	protected static boolean tutorialCashCards = true;
	protected static boolean tutorialIncomes = true;
	protected static boolean tutorialDoneMovingIn = true;
	
	Stats stats;
	
	/**
	 * One shared sound, played at the start of a user turn or pick only when sound is on and the
	 * playYourTurnSound preference is true.
	 */
	protected static final SoundPlayer yourTurnSound = new SoundPlayer("Basso");
	/**
	 * Cleared by playerRejoined when the client with this name connects again.
	 */
	protected String lostClientName;

	/**
	 * Leaves every field null and loads no tutorial state, so this form only suits code that fills
	 * the fields itself.
	 */
	public CrossPlatformGameController() {
		// default constructor
	}

	// construct controller with given options
	public CrossPlatformGameController(LuxOptions ops, boolean masterControl, NetBoss netBoss) {
		// The casts to GameController in this constructor throw ClassCastException unless the
		// runtime object is a GameController.
		this.ops = ops;
		this.masterControl = masterControl;
		this.netBoss = netBoss;  // may be null when non networked
		if (netBoss != null) {
			netBoss.setControl((GameController)this);
		}

		viewManager = new ViewManager();
		
		// Stats gets the controller itself; checkLostPlayerIsEliminated later asks it how many
		// countries each seat owns.
		stats = new Stats((GameController)this);
		
		//First, reload all the tutorial data
		reloadTutorial();
	}
	
	/* Application, Applet, and game performance specific behavior. */
	
	// create the user buttons
	public abstract void createUserButtons();
	
	// give the user the turn buttons
	public abstract void giveUserButtons();
	
	// remove the user buttons
	public abstract void killUserButtons(boolean allowCardButton);
	
	// set the card button enabled state to reflect whether or not there are cashable cards
	// and update the number of cards the player holds.
	public abstract void updateCardButton(int cardCount, boolean thereIsASet);
	
	abstract void clickGameOptions(Object sender);
	abstract void clickCards(Object sender);
	abstract void clickCashCards(Object sender);
	abstract void clickFortify(Object sender);
	abstract void clickEndTurn(Object sender);
	public abstract void clickReplayMap(Object sender);
	abstract void killNextMapButton();
	public abstract void turnVoteButtonOff();
	
	/* Initialization and shutdown for applet and app specific behavior. */
	
	// setup the popup start buttons for picking a new game
	abstract void giveStartButtons();
	
	// start a new game
	abstract void startGame();
	
	// do the final stuff for when the game ends
	public abstract void gameOver();
	
	// stuff that should be done when the applet quits / app finishes
	public abstract void kill(Object sender);

	/* The tutorial and help features. */
    
    // reload the settings for the tutorial
    public static void reloadTutorial() {
    	// A key missing from Prefs defaults to true, so a fresh setup shows every hint once.
    	tutorialStart = Prefs.getBoolean("tutorialStart", true);
		tutorialStart2 = Prefs.getBoolean("tutorialStart2", true);
		tutorialStart3 = Prefs.getBoolean("tutorialStart3", true);
		tutorialPlaceInitialArmies = Prefs.getBoolean("tutorialPlaceInitialArmies", true);
		tutorialAttackDraw = Prefs.getBoolean("tutorialAttackDraw", true);
		tutorialTookCountry = Prefs.getBoolean("tutorialTookCountry", true);
		tutorialEliminatedPlayer = Prefs.getBoolean("tutorialEliminatedPlayer", true);
		tutorialAttackPhase = Prefs.getBoolean("tutorialAttackPhase", true);
		tutorialStartTurn = Prefs.getBoolean("tutorialStartTurn", true);
		tutorialStartTurnWithSet = Prefs.getBoolean("tutorialStartTurnWithSet", true);
		tutorialFirstCard = Prefs.getBoolean("tutorialFirstCard", true);
		tutorialFirstFortifyPhase = Prefs.getBoolean("tutorialFirstFortifyPhase", true);
		tutorialPlaceInitialArmiesAll = Prefs.getBoolean("tutorialPlaceInitialArmiesAll", true);
		tutorialMoveInArmies = Prefs.getBoolean("tutorialMoveInArmies", true);
		tutorialShowCards = Prefs.getBoolean("tutorialShowCards", true);
		tutorialCashCards = Prefs.getBoolean("tutorialCashCards", true);
		tutorialIncomes = Prefs.getBoolean("tutorialIncomes", true);
		tutorialDoneMovingIn = Prefs.getBoolean("tutorialDoneMovingIn", true);
    }
    
    /**
     * Called on each of the user's country picks; the three intro hints appear on the first three
     * calls in order, and after that the helper text is cleared.
     */
    public void userChooseCountries() {
    	if (tutorialStart) {
    		tutorialStart = false;
    		luxView.setHelperText("Welcome to Lux. I'm Timmy the tutorial box. I'll be giving you a few tips as you start out.\nThe first thing that happens in each game is the players choose their initial countries.\nSo click a country to pick it.");
    	} else if (tutorialStart2) {
    		tutorialStart2 = false;
    		luxView.setHelperText("When selecting countries, you want to build a base to expand from.\nTry and choose countries that are all close to each other.");
    	} else if (tutorialStart3) {
    		tutorialStart3 = false;
    		luxView.setHelperText("The path to victory usually starts out by taking over a continent.\nSo try and position yourself towards that end.\n(Continents are distinguished by the color of the country border)");
    	} else {
    		luxView.setHelperText(null);
    	}
    	if (LuxOptionsStatic.useSound && Prefs.getBoolean("playYourTurnSound", true)) {
    		yourTurnSound.play();
    	}
    }
    
    /**
     * Only two hints here and no else branch, so once both have been shown, whatever helper text
     * is already up stays in place.
     */
    public void userPlaceInitialArmies() {
    	if (tutorialPlaceInitialArmies) {
    		tutorialPlaceInitialArmies = false;
    		luxView.setHelperText("Once all the countries have been picked, it's time to place your initial armies.\nThe number you get depends on the number of players in the game,\nand you place them 4 at a time until they are all gone.");
    	} else if (tutorialPlaceInitialArmiesAll) {
    		tutorialPlaceInitialArmiesAll = false;
    		luxView.setHelperText("You can place all your armies in one country by\nholding the shift key or clicking the right mouse button.");
    	}
    	if (LuxOptionsStatic.useSound && Prefs.getBoolean("playYourTurnSound", true)) {
    		yourTurnSound.play();
    	}
    }
    
    /**
     * Each of these hooks shows its one hint the first time it fires and does nothing afterwards,
     * because it clears its static flag before setting the text.
     */
    public void userEliminatedPlayer() {
    	if (tutorialEliminatedPlayer) {
    		tutorialEliminatedPlayer = false;
    		luxView.setHelperText("Since you just totally eliminated that player from the game,\nyou get all the cards they had (if any).");
    	}
    }
    
    public void userAttackDraw() {
    	if (tutorialAttackDraw) {
    		tutorialAttackDraw = false;
    		luxView.setHelperText("Don't lose heart if you don't win right away. Each click is actually a battle of\nepic proportions involving blitzkriegs, sieges, personal heroics and some dice rolls.\nOften it will take more than one attack to beat down the opposition.\n(In the preferences you can set it to automatically attack until someone has won)");
    	}
    }
    
    public void userTookCountry() {
    	if (tutorialTookCountry) {
    		tutorialTookCountry = false;
    		luxView.setHelperText("Huzzah!!!");
    	}
    }
    
    public void userMoveInArmies() {
    	if (tutorialMoveInArmies) {
    		tutorialMoveInArmies = false;
    		luxView.setHelperText("Congratulations, you just conquered an enemy country.\nNow you must choose how many armies to advance to your new territory.\n(In the preferences you can set it to automatically move in everyone)");
    	}
    }
    
    public void doneMovingIn() {
    	if (tutorialDoneMovingIn) {
    		tutorialDoneMovingIn = false;
    		luxView.setHelperText("You now have three possible courses of action...\nYou can continue to attack and spread the glory of your name.\nYou can enter the fortify phase and move your armies around between your countries.\nOr you could end your turn and let the other guys go.");
    	}
    }
    
    public void userAttackPhase() {
    	if (tutorialAttackPhase) {
    		tutorialAttackPhase = false;
    		luxView.setHelperText("Now it's time to take over the world.\nThe flashing country has been activated. Click on a neighbor to invade.");
    	}
    }
    
    /**
     * Called when a local user's turn begins; it enables the buttons, sets the card button state,
     * may play the turn sound, shows at most one hint and may open the cards view.
     */
    public void startUserTurn(Card[] cards) {
    	giveUserButtons();
    	
    	// Five or more cards count as a set even without calling containsASet, e.g. 5 cards gives
    	// hasSet true, and 2 cards depend on containsASet alone.
    	boolean hasSet = (cards.length > 4 || Card.containsASet(cards));
		updateCardButton(cards.length, hasSet);
    	
    	if (LuxOptionsStatic.useSound && Prefs.getBoolean("playYourTurnSound", true)) {
    		yourTurnSound.play();
    	}
    	
    	// The hints are tried in priority order and only the first match is shown, so the
    	// first-card hint can appear only on a later turn when the player holds exactly one card.
    	if (tutorialStartTurn) {
    		tutorialStartTurn = false;
    		luxView.setHelperText("It is now the start of your turn. Each turn you recieve an income of armies.\nThe minimum is 3 per turn. You get more armies if you own more land.");
    	} else if (hasSet && tutorialStartTurnWithSet) {
    		tutorialStartTurnWithSet = false;
    		luxView.setHelperText("Notice that when you have a cashable card set\nthe Cards button becomes the default button.\nYou can only cash cards in before you place any armies,\nso you might want to take a peak.");
    	} else if (tutorialFirstCard && cards.length == 1) {
    		tutorialFirstCard = false;
    		luxView.setHelperText("Since you took over a country last turn you recieved a card.\nWhen you get  a set of 3 matching cards you can cash them in.");
    	} else if (tutorialIncomes) {
    		tutorialIncomes = false;
    		luxView.setHelperText("The number of armies you get at the start of each turn is as follows:\nFor every three countries you own you get 1 army (but you always get at least 3).\nPlus for each full continent you own you get bonus armies equal to the number of countries in that continent.");
    	} else {
    		luxView.setHelperText(null);
    	}
    	
		// The cards view opens by itself when the player holds 5 or more cards, or when
		// whenShowCards is 1 and there is a set, 2 and any card is held, or 3 regardless; e.g.
		// with whenShowCards 2 and one card it opens.
		if ( (cards.length > 4) ||
				(LuxOptionsStatic.whenShowCards == 1 && hasSet) ||
				(LuxOptionsStatic.whenShowCards == 2 && cards.length > 0) ||
				(LuxOptionsStatic.whenShowCards == 3) ) {
			clickCards(this);
		}
    }
	
	/* Multiplayer supporting methods and/or fields. */
	
	boolean forceTurnEnd = false;
	
	/**
	 * Only the master instance acts; forceTurnEnd stays true while the turn is being ended so code
	 * reached from here can tell the end was forced.
	 */
	public void turnTimerExpired() {
		if (this.masterControl) {
			forceTurnEnd = true;
			if (netBoss != null) {
				netBoss.sendToAll("<< "+ops.playerNames[world.currentPlayer]+" ran out of turn time!  >>");
				netBoss.print("<< "+ops.playerNames[world.currentPlayer]+" ran out of turn time!  >>");
			}
			// Three cases: a locally controlled seat is ended through the normal buttons, a
			// non-human seat is only logged, and a remote human seat is skipped by advancing the
			// world directly.
			if (ops.guiControl[world.currentPlayer]) {
				//local player
				debug("turn time limit exceeded, forcing an end to the turn of a local player");
				forceLocalEndTurn();
			} else {
				if (!"Human".equals(ops.playerTypes[world.currentPlayer])) {
					//local computer player
					debug("A computer player ran out of time");
				} else {
					//remote player
					debug("turn time limit exceeded, forcing an end to the turn of a REMOTE player");
					world.nextPlayer();
				}
			}
			forceTurnEnd = false;
		}
	}
	
	protected PlayerInfoController playerInfo;
	protected int ID;
	
	/**
	 * Refuses to act on a seat without local GUI control; otherwise the cards view is dealt with
	 * first and any unplaced flux armies are placed by the world, because the turn is ended
	 * through clickEndTurn as if the user had clicked it.
	 */
	void forceLocalEndTurn() {
		if (!ops.guiControl[world.currentPlayer]) {
			debug("Oops. forceLocalEndTurn() error condition 2346527346");
			return;
		}
		if (luxView.cardsMode()) {
			clickCards(this);
		}
		if (luxView.getFluxArmies() > 0) {
			world.forcePlaceFluxArmies();
		}
		clickEndTurn(this);
	}
	
    /* Multiplayer client vote for next map functionality */
    
    public void clickNextMap(Object sender) {
		// Networked games hide the button and let NetBoss start the next game; single-player games
		// reload the shared options, reorder them, and rebuild locally.
		if (netBoss != null) {
			killNextMapButton();
			netBoss.startGame();
		} else {
			ops = LuxController.shared().currentOptions();
			ops = ops.ensureProperOrder();
			playNextMap();
		}
    }
    
    public void recieveVote(boolean voteFor) {
    	// A vote that comes while the next map loads belongs to the map that was left.
    	if (!doneCreation) {
    		return;
    	}
    	// Passing needs yes votes to reach half the human seats, rounded up: 4 humans need 2 votes
    	// (2*2 >= 4) and 3 humans also need 2 (1*2 < 3, 2*2 >= 3). netBoss must be non-null here.
    	if (voteFor) {
    		voteCount++;
    		int humanCount = 0;
    		for (int i = 0; i < ops.playerTypes.length; i++) {
    			if ("Human".equals(ops.playerTypes[i])) {
    				humanCount++;
    			}
    		}
    		if (voteCount * 2 >= humanCount) {
    			netBoss.sendToAll("<< Players have voted for the next map >>");
				netBoss.startGame();
    		}
    	} else {
    		voteCount--;
    	}
    }
    
    /**
     * Used in networked play, since netBoss must be non-null; seat takeovers are forgotten and
     * votes are blocked before the new map is built.
     */
    public void takeNewOps(LuxOptions ops) {
    	this.ops = ops;
    	this.netBoss.print("[Loading the next world]");
    	takenOverPlayerNames = new String[6];
    	this.doneCreation = false;
    	turnVoteButtonOff();
    	playNextMap();
    }
	
	/* Change of state accessors */
	
	// countryClicked - the user has clicked on a country
	
	public void countryClicked(int country, boolean shiftPressed,
							   boolean commandPressed, int numberSelected) {
		// first things first
		if (nextMapButtonVisible && !gameIsOver) {
			createUserButtons();
			//The user is clicking on the board, so it must be playing time. Give LuxController
			//a sharewareCount.
			LuxController.shared().upSharewareCount();
		}
		// Clicking clears any tutorial hint before the world handles the click with its modifiers.
		luxView.setHelperText(null);
		world.countryClicked(country, shiftPressed,
							 commandPressed, numberSelected);
	}
	
	/**
	 * The delay is static on LuxWorld, but it is set only once a world exists.
	 */
	public void setDelay(int ticks) {
		if (world != null) {
			LuxWorld.setDelay(ticks);
		}
	}
	
	/**
	 * Only the master instance of a networked game reports that initial placement is done.
	 */
	void doneInitialArmies() {
		if (masterControl && netBoss != null) {
			netBoss.doneInitialArmies();
		}
	}
	
	/**
	 * Both queries delegate to the world, so they need a live world.
	 */
	public int getPlayerIncome(int player) {
		return world.calculatePlayerIncome(player);
	}

	public int getNextCardSetValue() {
		return world.getNextCardSetValue();
	}
	
	/* Methods the main class needs to access or can be grouped under a general topic */
	
	protected void debug(Object o) {
		// Prefixes each message with the world's string form so output from different games can be
		// told apart.
		System.out.println("GC of "+world+" says: "+o);
		System.out.flush();
	}

	/**
	 * Does nothing before a world exists; the info controller is created lazily on first use and
	 * then reused, and it is shown only when not already active.
	 */
	public void showPlayerInfo(Object source) {
		if (world == null) {
			// no player info to show
			return;
		} else if (playerInfo == null) {
			try {
				playerInfo = new PlayerInfoController();
			} catch (java.lang.Throwable t) {}
		}
		if (!playerInfo.isActive()) {
			// bring up a new window and place it properly.
			playerInfo.show((GameController)this);
		} else {
			// already up and visible, do nothing.
		}
	}

	protected void playerRejoined(NetConnection n) {
		String clientName = n.name();
		int player = playerCode(clientName);
		
		// Control goes back to the client only if it names a seat whose player still owns countries.
		// If it was already eliminated, checkLostPlayerIsEliminated hands control to this side instead.
		if (player != -1 && !checkLostPlayerIsEliminated(clientName)) {
			debug("restoring control to rejoined player");
			giveUpPlayer(player);
			netBoss.restoreLostPlayer(n,player);
		}
		
		// Runs whether or not control was restored, so the stored lost name is cleared whenever
		// that same client reconnects.
		if (clientName.equals(lostClientName)) {
			lostClientName = null;
		}
	}

	/**
	 * Acts only on seats this side controls; if it is that seat's turn, the buttons, flux box and
	 * selection are cleared before the world gives up the turn, so the user cannot act on a seat
	 * it no longer owns.
	 */
	protected void giveUpPlayer(int playerIndex) {
		if (ops.guiControl[playerIndex]) {
			ops.guiControl[playerIndex] = false;
			if (world.currentPlayer == playerIndex) {
				// it's this player's turn... 
				// remove all user buttons to prevent further action
				debug("lost control of a player when it was their turn");
				killUserButtons(true);
				bottomBarView.setFluxBox(0);
				luxView.selectCountry(-1);
				world.giveUpCurrentPlayer();
			}
			netBoss.print("[You have lost control of player '"+ops.playerNames[playerIndex]+"']");
		}
	}
	
	/**
	 * A seat matches by its configured name or by the client name that took it over; the first
	 * match wins and -1 means no seat matched.
	 */
	protected int playerCode(String playerName) {
		for (int i = 0; i < ops.playerNames.length; i++) {
			if (ops.playerNames[i].equals(playerName) ||
					playerName.equals(takenOverPlayerNames[i])) {
				return i;
			}
		}
		
		debug("playerCode("+playerName+") failed");
		
		return -1;
	}
	
	/**
	 * Checks only human seats matching the name. It has a side effect: an eliminated match is put
	 * under local GUI control before returning true.
	 */
	protected boolean checkLostPlayerIsEliminated(String clientName) {
		for (int i = 0; i < ops.playerNames.length; i++) {
			if (ops.playerTypes[i].equals("Human") && 
					(ops.playerNames[i].equals(clientName) || 
					clientName.equals(takenOverPlayerNames[i]))) {
				// check to see if this player has been eliminated
				if (stats.getOwned(i) == 0) { 
					// if so, give possession and return true.
					// to indicate the player was already knocked out.
					ops.guiControl[i] = true;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Indexed by seat; holds the client name NetBoss returned when that seat was handed to a
	 * guest, so later lookups by that client still find the seat.
	 */
	String[] takenOverPlayerNames = new String[6];
	
	/**
	 * Unlike takeOverPlayer, this loop does not stop at the first match, so every human seat
	 * matching the name is handed over.
	 */
	void giveGuestPlayer(String clientName) {
		debug("giveGuestPlayer: "+clientName);

		for (int i = 0; i < ops.playerNames.length; i++) {
			if (ops.playerTypes[i].equals("Human") && 
					(ops.playerNames[i].equals(clientName) || 
					clientName.equals(takenOverPlayerNames[i]))) {
				takenOverPlayerNames[i] = netBoss.giveGuestPlayer(i);
				debug("player "+i+" is now controlled by "+takenOverPlayerNames[i]);
			}
		}
	}
	
	/**
	 * Takes the first human seat matching the name directly or through takenOverPlayerNames, and
	 * only logs an error if none matches.
	 */
	void takeOverPlayer(String clientName) {
		debug("taking control of name "+clientName);
		
		for (int i = 0; i < ops.playerNames.length; i++) {
			if (ops.playerTypes[i].equals("Human") && 
					(ops.playerNames[i].equals(clientName) || 
					clientName.equals(takenOverPlayerNames[i]))) {
				takeOverPlayer(i);
				return;
			}
		}
		
		debug("ERROR. we were supposed to take over a player but we couldn't find them");
	}
	
	/**
	 * Marks the seat locally controlled, announces it locally and to all clients, and resumes the
	 * turn in the world if that seat is currently playing.
	 */
	void takeOverPlayer(int playerIndex) {
		debug("taking control of player # "+playerIndex);
		ops.guiControl[playerIndex] = true;
		netBoss.print("<< '"+netBoss.name()+"' is now controlling player '"+ops.playerNames[playerIndex]+"' >>");
		netBoss.sendToAll("<< '"+netBoss.name()+"' is now controlling player '"+ops.playerNames[playerIndex]+"' >>");
		
		createUserButtons();
		
		if (world.currentPlayer == playerIndex) {
			debug("Taking over a player whose turn it currently is");
			giveUserButtons();
			world.takingOverTurn();
		}
	}
	
	/* Startup and shutdown */
	
	protected void playNextMap() {
		luxView.setLoadText("dumping the suck-a-junk");
		
		luxView.clearView();
		
		if (world != null) {
			world.kill();
			world = null;
		}
		
		giveStartButtons();
		startGame();
	}
	
	/**
	 * Tutorial flags are written and synced first so hint progress persists, then each component
	 * is killed and nulled; world, views and ops are assumed non-null, while netBoss, playerInfo
	 * and stats are checked.
	 */
	void kill() {
		Prefs.putBoolean("tutorialStart", tutorialStart);
		Prefs.putBoolean("tutorialStart2", tutorialStart2);
		Prefs.putBoolean("tutorialStart3", tutorialStart3);
		Prefs.putBoolean("tutorialPlaceInitialArmies", tutorialPlaceInitialArmies);
		Prefs.putBoolean("tutorialAttackDraw", tutorialAttackDraw);
		Prefs.putBoolean("tutorialTookCountry", tutorialTookCountry);
		Prefs.putBoolean("tutorialEliminatedPlayer", tutorialEliminatedPlayer);
		Prefs.putBoolean("tutorialAttackPhase", tutorialAttackPhase);
		Prefs.putBoolean("tutorialStartTurn", tutorialStartTurn);
		Prefs.putBoolean("tutorialStartTurnWithSet", tutorialStartTurnWithSet);
		Prefs.putBoolean("tutorialFirstCard", tutorialFirstCard);
		Prefs.putBoolean("tutorialFirstFortifyPhase", tutorialFirstFortifyPhase);
		Prefs.putBoolean("tutorialPlaceInitialArmiesAll", tutorialPlaceInitialArmiesAll);
		Prefs.putBoolean("tutorialMoveInArmies", tutorialMoveInArmies);
		Prefs.putBoolean("tutorialShowCards", tutorialShowCards);
		Prefs.putBoolean("tutorialCashCards", tutorialCashCards);
		Prefs.putBoolean("tutorialIncomes", tutorialIncomes);
		Prefs.putBoolean("tutorialDoneMovingIn", tutorialDoneMovingIn);
		Prefs.sync();
	
		world.kill();
		world = null;
		
		viewManager.kill();
		viewManager = null;
		
		luxView.kill();
		luxView = null;
		
		bottomBarView.kill();
		bottomBarView = null;
		
		ops = null;
		
		if (netBoss != null) {
			netBoss.kill();
			netBoss = null;
		}
		
		if (playerInfo != null) {
			playerInfo.kill();
			playerInfo = null;
		}
		
		if (stats!=null) {
			stats.kill();
			stats = null;
		}
	}
}

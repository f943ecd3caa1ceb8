/*
 * Runs one game on its own thread. run takes the game through country choosing, initial army
 * placement and the turn loop, and the public methods check and apply moves for agents, the Board
 * and the user interface. Computer turns are played by calling each agent's phase methods in a
 * fixed order. A turn controlled from this machine's interface parks the world thread in stasis.
 * Interface events then arrive through countryClicked, endUserTurn and similar calls, which change
 * the shared state and release the wait by clearing stasisMode and interrupting the thread. The
 * countries array, the deck and hands, currentPlayer, gamePhase and turnPhase are the state every
 * check reads. When masterControl is false, this world does not roll random setup or drive agents,
 * and it waits for that state to be set from outside.
 */
import java.util.Random;
import java.util.Vector;

public class LuxWorld  implements Runnable
{

	/**
	 * Per player, the round in which the player left the game or won, and the finishing place (1
	 * for the winner). playerWasEliminated fills these, and the master sends them with the
	 * rankings at game over.
	 */
	int[] finalRounds;
	int[] finalPosition;
	/**
	 * Number of players out so far. The next player eliminated finishes in place agents.length
	 * minus this count.
	 */
	int playersEliminated = 0;
	/**
	 * True for each seat whose moves come from this machine's interface. Such turns wait in stasis
	 * for clicks instead of calling the agent.
	 */
	private boolean[] guiControl;
	
	private Thread worldThread;
	
	/**
	 * Set only by kill. The loops and waits check it so the world thread winds down, and
	 * gameIsOver reports false once it is set.
	 */
	private boolean killed = false;

	/**
	 * Static, so every world shares one value. It is the number of milliseconds slept after each
	 * agent attack and between turns, and it shrinks each round once no human is left.
	 */
	private static int delay;
	
	private Board board;
	int currentPlayer; //indexed from 0
	/**
	 * 1 while countries are chosen, 2 while initial armies are placed, 3 during turns, 4 after the
	 * game ends, and -1 before the start. countryClicked dispatches on it.
	 */
	int gamePhase;
	/**
	 * 0 is the cards phase, 1 placing armies, 2 attacking, 22 the user moving armies into a taken
	 * country, and 3 fortifying. attack accepts calls only in phase 2, and fortifyArmies only in
	 * phase 3.
	 */
	int turnPhase;
	Country[] countries;
	private LuxAgent[] agents;
	Vector[] agentsCards; //each element is the vector of cards held by that player
	private Vector cardDeck;
	/**
	 * Armies earned by cashCards during the current turn. They are added to the income and then
	 * cleared back to 0.
	 */
	int armiesFromCards;
	/**
	 * Set by a conquest. At the end of the turn it earns one card, however many countries were
	 * taken.
	 */
	private boolean tookOverACountry;
	
	private Random rand;

	/**
	 * Armies the interface-controlled player still holds in hand: turn income, cashed card armies,
	 * armies left after moving in, or armies lifted for fortifying. The turn loop keeps waiting
	 * until this is 0.
	 */
	private int userArmiesToPlace;
	/**
	 * Budget drawn down by placeArmies for agents and by placeInitialUserArmies for the user.
	 */
	private int armiesLeftToPlace;
	/**
	 * Per-player target for initial placement, compared with the total armies on all of the
	 * player's countries.
	 */
	private int eachPlayerGetsArmies;
	private int userSelectedCountry;
	/**
	 * In poll mode, the most armies a player places per call before play passes on.
	 */
	private int placeInitialPerCall = 4;
	/**
	 * Modifier keys of the click that started the latest user attack. They select the attack mode
	 * and how armies advance afterwards.
	 */
	private boolean userAttackWasShifted;
	private boolean userAttackWasCommanded;
	/**
	 * Origin and target of the latest user attack. In turnPhase 22, only these two countries
	 * accept the leftover armies.
	 */
	private int userAttackedTo;
	private int userAttackedFrom;

	GameController control;

	/**
	 * True while the world thread waits in stasis. Clearing it lets the wait finish at its next
	 * check.
	 */
	private boolean stasisMode = false;
	
	/**
	 * Switched on when no human remains, after which takeTurnsLoop cuts the delay every round.
	 */
	private boolean noHumanSpeedupActive = false;
		
	CardSequence cardSequence;
	
	/**
	 * Sets up only the board and defaults. setNumCountries must run before the connection and
	 * continent setters, because they index the countries it creates. finishCreation then builds
	 * the agents and hands.
	 */
	public LuxWorld(GameController controlNew)
	{
		control = controlNew;
		userArmiesToPlace = 0;
		userSelectedCountry = -1;
		delay = (int)Prefs.getFloat("agentDelay", 400);
		board = new Board(this);
		rand = new Random();
		currentPlayer = 0;
		turnPhase = -1;
		gamePhase = -1;
		cardSequence = new CardSequence(control.ops.cardSequence);
	}

	/**
	 * Builds one card per country, of random type 0 to 2, then adds wild cards (code -1, type 3),
	 * one for each step of 15. For example, 42 countries give wilds at i = 0, 15 and 30, so three
	 * wilds.
	 */
	public void setNumCountries(int n)
	{
		countries = new Country[n];
		cardDeck = new Vector();
		for (int i=0; i<n; ++i)
		{
			// An owner of -1 marks a country as unowned, and the choosing phases search for that
			// value.
			countries[i] = new Country(i, -1, this);
			cardDeck.add(new Card(i, rand.nextInt(3)));
		}
		for (int i=0; i<n; i+=15) {
			//one wild card for every 15 countries
			cardDeck.add(new Card(-1, 3));
		}
	}

	/**
	 * Copies adjacency from a template array indexed the same way, looking each neighbour up by
	 * its code. This makes the links point at this world's own Country objects rather than the
	 * template's.
	 */
	public void setCountryConnections(Country[] copyCountries)
	{
		for (int i=0; i<countries.length; ++i)
		{
			Country[] neibors = copyCountries[i].getAdjoiningList();
			for (int n=0; n<neibors.length; ++n)
			{
				countries[i].addToAdjoiningList(countries[neibors[n].getCode()], this);
			}
		}
	}

	public void setCountryContinents(int[] contCodes)
	{
		for (int i=0; i<countries.length; ++i)
		{
			// Each country also gets the view manager here, and the board receives the finished
			// array.
			countries[i].setContinentCode(contCodes[i], this);
			countries[i].setViewManager(control.viewManager);
		}
		board.setCountries(countries);
	}

	public void addCountryAdjoining(int country, int adjoining)
	{
		countries[country].addToAdjoiningList(countries[adjoining], this);
	}

	public void setContBonusValues(int[] conts)
	{
		board.setContBonusValues(conts);
	}

	/**
	 * Creates one agent per configured player type, gives each agent its seat and the board,
	 * creates empty hands, and computes the initial army quota.
	 */
	public void finishCreation()
	{
		String[] agentTitles = control.ops.playerTypes;
		agents = new LuxAgent[agentTitles.length];
		guiControl = control.ops.guiControl;
		agentsCards = new Vector[agents.length];

		AgentLoader loader = new AgentLoader(new String[] { 
				"/Library/Application Support/Lux/Agents",
				LuxController.supportFolderPath() + "Agents" });

		for (int i=0; i<agents.length; ++i)
		{
			// "Human" and "BoringAgent" are built directly, and any other title is loaded as a
			// class by that name. name() is called inside the try, so a class that fails to load,
			// construct or answer is replaced by a Boring agent.
			if (agentTitles[i].equals("Human"))
			{
				agents[i] = new HumanAgent();
			} else if (agentTitles[i].equals("BoringAgent") ){
				agents[i] = new Boring();
			} else {
				control.luxView.setLoadText("waking " + agentTitles[i]);
				try
				{
					Class agentClass = loader.loadClass(agentTitles[i]);
					agents[i] = (LuxAgent)(agentClass.newInstance());
					agents[i].name();
				} catch (Throwable e) {
					//Could not load selected agent
					debug("Error in LuxWorld.initAgents() -> could not load agent '" + agentTitles[i] + "', using BoringAgent instead. 65445688");
					debug(e);
					agents[i] = new Boring();
				}
			}
			control.luxView.setLoadText("loading complete: starting the game");
		}
		control.luxView.setLoadText("briefing agents");
		board.setAgents(agents);
		board.finished();
		for (int i=0; i<agents.length; ++i)
		{
			// A kill during briefing returns at once, leaving later hands and the result arrays
			// unset.
			if (killed)
			{
				return;
			}			
			try {
				// The index passed here is the seat number that currentPlayer and the owner codes
				// use. An agent that throws here stays in the game.
				agents[i].setPrefs(i, board);
			} catch (Throwable e) {
				debug("There was an error setting prefs by " + agents[i].name() + ":");
				e.printStackTrace();
			}
			agentsCards[i] = new Vector();
		}
		// Integer division of the table below. For example, 5 players give 125 / 5 = 25 armies
		// each, and 3 players give 105 / 3 = 35.
		eachPlayerGetsArmies = getTotalStartingArmies(agents.length) / agents.length;

		finalRounds = new int[agents.length];
		finalPosition = new int[agents.length];
	}

	public String getPlayerName(int player)
	{
		return control.ops.playerNames[player];
	}

	public int getCurrentPlayer() {
		return currentPlayer;
	}

	/**
	 * Deals countries in turns: the i-th pick goes to player i % agents.length, and each pick
	 * draws random codes until it finds an unowned country. With all countries unowned at the
	 * start, every country gets an owner. With 4 players and 42 countries, players 0 and 1 get 11
	 * countries and players 2 and 3 get 10.
	 */
	public void chooseCountriesRandomly() {
		int temp;
		for (int i=0; (!killed) && (i<countries.length); ++i)
		{
			do {
				temp = rand.nextInt(countries.length);
			} while (countries[temp].getOwner() != -1);
			countries[temp].setOwner(i % agents.length, this);

			try
			{
				Thread.sleep(200);
			} catch (Throwable t) {}
		}
	}

	/**
	 * run calls this repeatedly while any country is unowned, and each call settles one pick for
	 * the current seat. An interface seat waits for chooseUserCountry and then advances with no
	 * delay. An agent seat on the master picks directly. Otherwise the wait ends when the current
	 * player is changed from outside.
	 */
	public void chooseInitialCountry()
	{
		gamePhase = 1;
		int choice;
		
		if (guiControl[currentPlayer]) {
			control.userChooseCountries();
			stasis();
			nextPlayer(0);
		} else {
			if ( !("Human".equals(agents[currentPlayer].name())) && control.masterControl) {
				choice = -1;
				try
				{
					choice = agents[currentPlayer].pickCountry();
				} catch (Throwable e) {
					debug("There was an error choosing countries by " + agents[currentPlayer].name() + ":");
					e.printStackTrace();
				}
				// A pick that is out of range or already owned is replaced by a random unowned
				// country. For example, 50 on a board of 42 countries is replaced.
				if (choice < 0 || choice >= board.getNumberOfCountries() || countries[choice].getOwner() != -1)
				{
					do {
						choice = rand.nextInt(countries.length);
					} while (countries[choice].getOwner() != -1);
				}
				countries[choice].setOwner(currentPlayer, this);
				nextPlayer();
			} else { 
				stasis();
			}
		}
	}

	public void chooseUserCountry(int c)
	{
		// A click on an owned country is ignored, so the wait continues until an unowned one is
		// chosen.
		if (countries[c].getOwner() == -1)
		{
			countries[c].setOwner(currentPlayer, this);
			stasisMode = false;
			worldThread.interrupt();
		}
	}

	/**
	 *@return The total number of armies initially placed in a game of 2-6 players,
	 *or -1 for any other number of players.
	 */
	public int getTotalStartingArmies(int numberOfPlayers)
	{
		// Dividing by the player count gives the per-player quota: 80 / 2 = 40, and 120 / 6 = 20.
		if (numberOfPlayers == 2)
		{
			return 80;
		} else if (numberOfPlayers == 3) {
			return 105;
		} else if (numberOfPlayers == 4) {
			return 120;
		} else if (numberOfPlayers == 5) {
			return 125;
		} else if (numberOfPlayers == 6) {
			return 120;
		} else {
			return -1;
		}
	}

	/**
	 * Cycles through the seats one army at a time. A seat already at its quota is skipped but
	 * still advances i, so the others keep going until every seat meets the quota.
	 */
	private void placeInitialArmiesRandomly()
	{
		int code;
		int i = 0;
		while ( (!killed) && (!initialArmiesGone()) )
		{
			int agent = i % agents.length;
			if (!killed && BoardHelper.getPlayerArmies(agent, countries) < eachPlayerGetsArmies)
			{
				do {
					code = rand.nextInt(countries.length);
				} while (countries[code].getOwner() != agent);
				countries[code].addArmy(this);
				try {
					Thread.sleep(35);
				} catch (Throwable e) {}
			}
			++i;
		}
	}

	/**
	 * Sweeps the countries in code order and adds one army to each country whose owner is still
	 * below quota. It repeats until a whole sweep places nothing, which spreads armies round-robin
	 * over each player's countries.
	 */
	private void placeInitialArmiesEvenly() {
		boolean placedArmy = true;
		while (placedArmy) {
			placedArmy = false;
			for (int i=0; ( !killed && i<countries.length); ++i)
			{
				if (BoardHelper.getPlayerArmies(countries[i].getOwner(), countries) < eachPlayerGetsArmies)
				{
					countries[i].addArmy(this);
					placedArmy = true;
					try {
						Thread.sleep(35);
					} catch (Throwable e) {}
				}
			}
		}
	}

	/**
	 * Returns <CODE>true</CODE> when each player has all of his or her initial armies.
	 */
	private boolean initialArmiesGone()
	{
		for (int i=0; i<agents.length; ++i)
		{
			if (BoardHelper.getPlayerArmies(i, countries) < eachPlayerGetsArmies) {
				return false;
			}
		}
		return true;
	}

	/**
	 * One call handles one seat's share, at most placeInitialPerCall armies, then passes play on.
	 * run keeps calling it until every player reaches the quota. For example, with a quota of 40
	 * and 38 already placed, toPlace is 2. A seat already at its quota just passes.
	 */
	public void placeInitialArmiesPoll()
	{
		if (guiControl[currentPlayer]) {
			int leftToPlace = eachPlayerGetsArmies - BoardHelper.getPlayerArmies(currentPlayer,countries);
			if (leftToPlace > 0) {
				int toPlace = Math.min(placeInitialPerCall, leftToPlace);
				armiesLeftToPlace = toPlace;
				control.bottomBarView.setFluxBox(toPlace);
				control.userPlaceInitialArmies();
				// Waits until placeInitialUserArmies uses up armiesLeftToPlace.
				stasis();
				nextPlayer(0);

			} else {
				nextPlayer();
			}
		} else {
			if ( !("Human".equals(agents[currentPlayer].name())) && control.masterControl) {
				int leftToPlace = eachPlayerGetsArmies - BoardHelper.getPlayerArmies(currentPlayer,countries);
				if (leftToPlace > 0) {
					int toPlace = Math.min(placeInitialPerCall, leftToPlace);

					try {
						armiesLeftToPlace = toPlace;
						agents[currentPlayer].placeInitialArmies(toPlace);
					} catch (Throwable e) {
						debug("There was an error placing armies by " + agents[currentPlayer].name() + ":");
						e.printStackTrace();
					}
				}
				nextPlayer();
			} else {
				stasis();
			}
		}
	}

	/**
	 * Clicks on the current player's own countries spend armiesLeftToPlace. Shift places
	 * everything, and otherwise numberSelected armies are placed. For example, with 4 left and 3
	 * selected, 1 remains and the wait goes on. The world thread is released only at exactly 0.
	 */
	public void placeInitialUserArmies(int country, boolean shiftPressed, int numberSelected)
	{
		if (countries[country].getOwner() == currentPlayer)
		{
			if (shiftPressed) {
				countries[country].setArmies( countries[country].getArmies() + armiesLeftToPlace, this);
				armiesLeftToPlace = 0;
				control.bottomBarView.setFluxBox(0);
			} else {
				countries[country].setArmies( countries[country].getArmies() + numberSelected, this);
				armiesLeftToPlace -= numberSelected;
				control.bottomBarView.setFluxBox(armiesLeftToPlace);
			}
			if (armiesLeftToPlace == 0) {
				stasisMode = false;
				worldThread.interrupt();
			}
		}
	}

	public boolean cardPhase()
	{
		if (turnPhase == 0)
		{
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Cashes in as many sets of the user's cards as possible.
	 *
	 *@param cards A Vector of Cards that the user has.
	 *@return True if any cards were cashed in.
	 */
	public boolean cashUserCards(Vector cards)
	{
		boolean cashed = false;
		// Each pass cashes the best set. The card value goes into the user's hand and the flux
		// box, and the three cards are removed from the caller's Vector by identity, so the next
		// pass sees only the cards that remain.
		while (cards.size() > 2) {
			Card[] arr = new Card[cards.size()];
			cards.copyInto(arr);
			if ( Card.containsASet(arr) ) {
					Card[] set = Card.getBestSet(arr, currentPlayer, countries);
					boolean success = cashCards(set[0], set[1], set[2]);
					if (success) {
						cashed = true;
						userArmiesToPlace += armiesFromCards;
						control.bottomBarView.setFluxBox(userArmiesToPlace);
						armiesFromCards = 0;
						for (int i=cards.size()-1; i>-1; --i)
						{
							if (cards.get(i) == set[0] || cards.get(i) == set[1] ||
									cards.get(i) == set[2] )
							{
								cards.removeElementAt(i);
							}
						}
					} else {
						// refused (outside the card phase with fewer than five cards): no more sets
						return cashed;
					}
			} else {
				return cashed;
			}
		}
		return cashed;
	}

	/**
	 * @return The number of armies this player would receive if they were to cash in
	 *			a set of 3 cards
	 */
	public int getNextCardSetValue()
	{
		return cardSequence.getNextCardSetValue();
	}

	/**
	 * @param card1 A card that currentPlayer has.
	 * @param card2 A card that currentPlayer has.
	 * @param card3 A card that currentPlayer has.
	 */
	public boolean cashCards(Card card1, Card card2, Card card3) {
		// Cashing is allowed in the cards phase, or in any phase while the hand holds five or more
		// cards.
		if ((agentsCards[currentPlayer].size() < 5) && (turnPhase != 0)) {
			//you are cashing in cards, but not in the right phase of your turn
			debug("oops. cashCards() was called outside of the cardsPhase.");
			return false;
		}
		if (!Card.isASet(card1, card2, card3))
		{
			debug("oops. cashCards() was called with cards that aren't a set.");
			return false;
		}
		if (!(agentsCards[currentPlayer].contains(card1) &&
				agentsCards[currentPlayer].contains(card2) &&
				agentsCards[currentPlayer].contains(card3)))
		{
			debug("i don't think so. " + agents[currentPlayer].name() +
					" called cashCards() with cards that he doesn't have.");
			debug(" - player wants to cash the cards " + card1 + ", " +
					card2 + ", " + card3);
			System.out.print(" - player has ");
			for (int i=0; i<agentsCards[currentPlayer].size(); ++i)
			{
				System.out.print(agentsCards[currentPlayer].get(i) + ", ");
			}
			System.out.println("");
			Thread.dumpStack();
			return false;
		}

		// The set value comes from cardSequence, which is then advanced so the next set cashed
		// gets the following value.
		armiesFromCards += cardSequence.getNextCardSetValue();
		cardSequence.incrementCardSetValue();
		networkCashCards(currentPlayer);

		// Each card naming a country the player owns adds two armies to that country, on top of
		// the set value. Wild cards, with code -1, name no country.
		if (card1.getCode() != -1) {
			if (countries[card1.getCode()].getOwner() == currentPlayer) {
				countries[card1.getCode()].addArmy(this);
				countries[card1.getCode()].addArmy(this);
			}
		}
		if (card2.getCode() != -1) {
			if (countries[card2.getCode()].getOwner() == currentPlayer) {
				countries[card2.getCode()].addArmy(this);
				countries[card2.getCode()].addArmy(this);
			}
		}
		if (card3.getCode() != -1) {
			if (countries[card3.getCode()].getOwner() == currentPlayer) {
				countries[card3.getCode()].addArmy(this);
				countries[card3.getCode()].addArmy(this);
			}
		}
		//remove the cards from player's hand
		for (int i=agentsCards[currentPlayer].size()-1; i>-1; --i)
		{
			if ( (agentsCards[currentPlayer].elementAt(i) == card1) || 
					(agentsCards[currentPlayer].elementAt(i) == card2) || 
					(agentsCards[currentPlayer].elementAt(i) == card3) ) {
				Card used = (Card)agentsCards[currentPlayer].remove(i);

				// The count stops at 3. A used wild card returns to the deck only when the deck
				// holds fewer than two wilds, and otherwise it is dropped.
				if (used.getCode() == -1) {
					int wildsInDeck = 0;
					for (int c=0; (c<cardDeck.size() && wildsInDeck < 3); ++c) {
						if ( ((Card)cardDeck.get(c)).getCode() == -1 ) {
							++wildsInDeck;
						}
					}
					if (wildsInDeck < 2)  {
						cardDeck.add(used);
					}

				} else {
					cardDeck.add(used);
				}
			}
		}
		return true;
	}

	/**
	 * Tells connected machines, through NetBoss when one exists, that this player cashed. A
	 * failure to send is only logged.
	 */
	void networkCashCards(int player)
	{
		try
		{
			NetBoss boss = control.netBoss;
			if ( boss != null ) {
				boss.sendToAll("playerCashedCards: " + player);
			}
		} catch (Throwable t) {
			debug("Lux -> in networkCashCards() " + t);
		}
	} 

	/**
	 * Adds a card to <CODE>agentsCards[player]</CODE> and removes a card from
	 * <CODE>cardDeck</CODE>. If <CODE>cardDeck</CODE> is empty, it adds a wild card.
	 *@param player An agent that has conquered a country that turn.
	 */
	void givePlayerCard(int player)
	{
		// When the seat differs from currentPlayer, currentPlayer is switched to that seat before
		// the card is dealt.
		if (player != currentPlayer) {
			debug("XXXX givePlayerCard: "+player+" != currentPlayer: " + currentPlayer + " ERROR CORRECTING ENABLED");
			if ( !guiControl[player] ) {
				control.bottomBarView.setFluxBox(0);
			}
			currentPlayer = player;
			Thread.dumpStack();
		}
		
		if (killed) {
			return;
		}
		
		// With cards turned off, no card is dealt. With cards on, the top of the deck is dealt, or
		// a fresh wild card when the deck is empty.
		if (control.ops.useCards == true) {
			if (cardDeck.size() > 0)
			{
				agentsCards[player].addElement(cardDeck.remove(0));
			} else {
				agentsCards[player].addElement(new Card(-1, 3));
			}
		}
	}
	
	void networkGivePlayerCard(int player)
	{
		// Sends the deal to connected machines only when cards are in use, matching
		// givePlayerCard.
		if (control.ops.useCards == true) {
			try
			{
				NetBoss boss = control.netBoss;
				if ( boss != null ) {
					boss.sendToAll("givePlayerCard: " + player);
				}
			} catch (Throwable t) {
				debug("Lux -> in networkGivePlayerCard() "+t);
			}
		}
	}

	/**
	 * @return An array of cards of the current player.
	 */
	public Card[] getCurrentPlayerCards() {
		// Returns a new array, so callers cannot change the hand through it.
		Card[] cards = new Card[agentsCards[currentPlayer].size()];
		agentsCards[currentPlayer].copyInto(cards);
		return cards;
	}
	
	public Card[] getPlayerCards(int player) {
		Card[] cards = new Card[agentsCards[player].size()];
		agentsCards[player].copyInto(cards);
		return cards;
	}

	/**
	 * Set when this machine takes over a seat in the middle of a turn. The next interface turn
	 * then skips income and cards and starts in the attack phase.
	 */
	boolean takingOverTurn = false;
	/**
	 * Counts rounds. It rises each time seat 0's turn begins, and it feeds finalRounds and the
	 * record-book totals.
	 */
	int gameRound;
	
	void takingOverTurn() {
		takingOverTurn = true;
	}

	/**
	 * Loops one turn per pass until the game is over or the world is killed. Interface turns wait
	 * in stasis, agent turns run directly on the master, and any other turn waits for a remote
	 * end.
	 */
	public void takeTurnsLoop()
	{
		if (control.masterControl) {
			resetPlayer();
		}
		gameRound = 0;
		while (!killed) {
			if (gameIsOver()) {
				gameOver();
				return;
			}
			if (control.masterControl) {
				control.doneInitialArmies();
			}
			// When the speedup is on, each round takes ten percent off the delay, rounded up: 400,
			// then 360, then 324, then 292.
			if (currentPlayer == 0) {
				++gameRound;
				if (noHumanSpeedupActive) {
					delay = (int)Math.ceil( delay*0.9 );
				}
			}
			if (guiControl[currentPlayer]) {
				if (BoardHelper.playerIsStillInTheGame(currentPlayer, countries)) {
					if (takingOverTurn) {
						takingOverTurn = false;
						control.bottomBarView.setFluxBox(0);
						turnPhase = 2;
						debug("Starting a turn with takingOverTurn=true, go directly to the attack phase");
					} else {
						// Income comes from the stats object. A value below 3 is logged and raised
						// to 3.
						userArmiesToPlace = calculateCurrentPlayerIncome();
						if (userArmiesToPlace < 3)
						{
							debug("Lux -> ERROR userArmiesToPlace should never be less then 3 at the start of a human's turn");
							Thread.dumpStack();
							userArmiesToPlace = 3;
						}
						control.bottomBarView.setFluxBox(userArmiesToPlace);
						turnPhase = 0;
					}
					armiesFromCards = 0;
					tookOverACountry = false;
					control.startUserTurn( getCurrentPlayerCards() );
					stasis();
					// If a released wait still leaves armies in hand, the thread waits again, so
					// the turn ends only with the hand empty or on kill.
					while ((!killed) && userArmiesToPlace != 0) {
						debug("Lux -> checkpoint 76532234");
						stasis();
					}
				}
				nextPlayer(0);
			} else {
				if ( !("Human".equals(agents[currentPlayer].name())) && control.masterControl) {
					// A seat with no countries is skipped, but play still passes on.
					if ( BoardHelper.playerIsStillInTheGame(currentPlayer, countries) ) {
						takeCurrentComputerPlayersTurn();
					}
					nextPlayer();
				} else {
					// this turn is played elsewhere; wait until it ends
					int networkPlayer = currentPlayer;
					stasis();
					
					// If this machine gained control of the seat during the wait, it must end the
					// turn itself, because nobody else will.
					if (guiControl[networkPlayer])
					{
						debug("End turn of a player that was controlled by someone else when this turn started but is now ours.");
						nextPlayer();
					}		
				}
			}
			// Cleared after every turn, so a takeover flag never carries over to the next seat.
			takingOverTurn = false;
		}
	}
	
	private void stasis() {
		int player = currentPlayer;
		stasisMode = true;
		// Polls every 500 ms. Other threads release the wait by clearing stasisMode, and the
		// interrupt they send cuts the current sleep short. A change of the current player ends
		// it too, for a change that releases nothing (resetPlayer) or whose release came before
		// this wait began.
		while (stasisMode && currentPlayer == player && (!killed) && (!gameIsOver()) ) {
			try {
				Thread.sleep(500);
			} catch (Throwable e) {}
		}
	}

	/**
	 * Runs the agent's phases in order: cards, placement, attack, then fortify. turnPhase is set
	 * before each phase so that the rule checks accept that phase's calls. The card for a conquest
	 * is dealt between attack and fortify.
	 */
	public void takeCurrentComputerPlayersTurn()
	{
		tookOverACountry = false;
		currentComputerPlayersCardsPhase();
		// Armies from cashed cards are added to the income. For example, an income of 5 plus a set
		// worth 6 gives a budget of 11 for placeArmies.
		armiesLeftToPlace = calculateCurrentPlayerIncome() + armiesFromCards;
		currentComputerPlayersPlacePhase();
		turnPhase = 2;
		try {
			agents[currentPlayer].attackPhase();
		} catch (Throwable e) {
			debug("There was an error in " + agents[currentPlayer] + "'s attackPhase():");
			e.printStackTrace();
		}
		if (tookOverACountry) {
			tookOverACountry = false;
			givePlayerCard(currentPlayer);
			networkGivePlayerCard(currentPlayer);
		}
		turnPhase = 3;
		setUpMoveableArmies();
		try {
			agents[currentPlayer].fortifyPhase();
		} catch (Throwable e) {
			debug("There was an error in " + agents[currentPlayer] + "'s fortifyPhase():");
			e.printStackTrace();
		}
	}

	private void currentComputerPlayersCardsPhase()
	{
		turnPhase = 0;
		armiesFromCards = 0;
		Card[] cards = new Card[agentsCards[currentPlayer].size()];
		agentsCards[currentPlayer].copyInto(cards);
		try
		{
			agents[currentPlayer].cardsPhase( cards );
		} catch (Throwable e) {
			debug("There was an error in " + agents[currentPlayer] + "'s cardsPhase():");
			e.printStackTrace();
		}

		// Any hand still above four cards after the agent's own cashing is cashed through the
		// board, best set first.
		while (agentsCards[currentPlayer].size() > 4)
		{
			Card[] bestSet = Card.getBestSet(getCurrentPlayerCards(), currentPlayer, countries);
			board.cashCards(bestSet[0], bestSet[1], bestSet[2]);
		}
	}

	private void currentComputerPlayersPlacePhase()
	{
		turnPhase = 1;
		try {
			agents[currentPlayer].placeArmies(armiesLeftToPlace);
		} catch (Throwable e) {
			debug("There was an error in " + agents[currentPlayer] + "'s placeArmies():");
			e.printStackTrace();
		}
		// Armies left over are only logged. They are not placed anywhere.
		if (armiesLeftToPlace > 0) {
			debug("agent " + agents[currentPlayer].name() + " didn't place all of his armies. what a bozo.");
			Thread.dumpStack();
		}
	}

	/**
	 * @return The number of armies that currentPlayer gets at the beginning of a turn.
	 */
	private int calculateCurrentPlayerIncome()
	{
		return control.stats.getIncome(currentPlayer);
	}

	public int calculatePlayerIncome(int player)
	{
		return control.stats.getIncome(player);
	}

	/**
	 * Puts every army still in hand on the selected country, or on a random country of the current
	 * player when nothing is selected, then empties the hand.
	 */
	public void forcePlaceFluxArmies() {
		int forcePlaceCountry;
		if (userSelectedCountry != -1) {
			forcePlaceCountry = userSelectedCountry;
		} else {
			do {
				forcePlaceCountry = rand.nextInt(countries.length);
			} while (countries[forcePlaceCountry].getOwner() != currentPlayer);
		}
		debug("Lux -> " + userArmiesToPlace + " armies were placed automatically");
		countries[forcePlaceCountry].setArmies( userArmiesToPlace + countries[forcePlaceCountry].getArmies(), this);
		userArmiesToPlace = 0;
		control.bottomBarView.setFluxBox(userArmiesToPlace);
	}
	
	
	/**
	 * Places at most armiesLeftToPlace armies. For example, asking for 10 with 6 left places 6.
	 * Any owned country returns true, even when nothing remains to place.
	 */
	public boolean placeArmies(int numberOfArmies, int countryCode)
	{
		if ( countries[countryCode].getOwner() != currentPlayer)
		{
			return false;
		} else {
			int toPlace = Math.min(numberOfArmies, armiesLeftToPlace);
			armiesLeftToPlace -= toPlace;
			countries[countryCode].setArmies( countries[countryCode].getArmies() + toPlace, this);
			return true;
		}
	}

	/**
	 * Plays a user attack from the origin country to the target and then settles a conquest.
	 * Settling means the army advance, a possible elimination or the end of the game.
	 */
	private void userAttack(int countryCodeAttacker, int countryCodeDefender) {
		userAttackedFrom = countryCodeAttacker;
		userAttackedTo = countryCodeDefender;
		int defendingPlayer =  countries[countryCodeDefender].getOwner();
		int temp = 0;
		// The options and the command key choose the mode. These are: rolling until a result when
		// attacking till dead without command, or attacking once with command; rolling until the
		// losses reach attackTillDeaths; or a single roll.
		if ( (LuxOptionsStatic.attackTillDead && !userAttackWasCommanded) || (LuxOptionsStatic.attackOnce && userAttackWasCommanded) ) {
			while (temp == 0) {
				temp = innerAttack(countryCodeAttacker, countryCodeDefender, getUserAttackDice());
			}
		} else if ( (!LuxOptionsStatic.attackOnce && !LuxOptionsStatic.attackTillDead && !userAttackWasCommanded) ) {
			int tillDeaths = LuxOptionsStatic.attackTillDeaths;
			int firstAttackerSize = countries[countryCodeAttacker].getArmies();
			int firstDefenderSize = countries[countryCodeDefender].getArmies();
			int deaths = 0;
			while (temp == 0 && deaths < tillDeaths) {
				temp = innerAttack(countryCodeAttacker, countryCodeDefender, getUserAttackDice());
				// Losses are counted on both sides since the first roll. For example, an attacker
				// going from 10 to 8 and a defender going from 5 to 4 give 3 deaths.
				deaths = (firstAttackerSize - countries[countryCodeAttacker].getArmies())
						+ (firstDefenderSize - countries[countryCodeDefender].getArmies());
			}
		} else {
			temp = innerAttack(countryCodeAttacker, countryCodeDefender, getUserAttackDice());
		}

		if (temp == 7)
		// TOOK_OVER
		{
			tookOverACountry = true;
			if (gameIsOver())
			{
				playerWasEliminated(defendingPlayer);
				return;
			}

			// The armyAdvancement preference and the shift key are combined so that exactly one of
			// the two blocks below runs. Here all armies but one move into the conquered country.
			if ((Prefs.getInt("armyAdvancement") == 1 && !userAttackWasShifted) ||
					(Prefs.getInt("armyAdvancement") != 1 && userAttackWasShifted) ) {
				countries[countryCodeDefender].setArmies(countries[countryCodeAttacker].getArmies() -1, this);
				countries[countryCodeAttacker].setArmies(1, this);
				if (countries[countryCodeDefender].getArmies() == 1) {
					control.viewManager.selectCountry(-1);
					userSelectedCountry = -1;
				} else {
					control.viewManager.selectCountry(countryCodeDefender);
					userSelectedCountry = countryCodeDefender;
				}
			}
			if ((Prefs.getInt("armyAdvancement") == 1 && userAttackWasShifted) ||
					(Prefs.getInt("armyAdvancement") != 1 && !userAttackWasShifted) ) {
				//Move in as many armies as attack dice, the user places the rest
				int movein = Math.min(getUserAttackDice(), countries[countryCodeAttacker].getArmies() -1);
				// For example, with 10 attacking armies and 3 dice, 3 move in and the attacker
				// keeps 1. The other 6 go into the hand, and turnPhase 22 lets the user place them
				// on either country.
				userArmiesToPlace = countries[countryCodeAttacker].getArmies() - (movein+1);
				control.bottomBarView.setFluxBox(userArmiesToPlace);
				countries[countryCodeDefender].setArmies(movein, this);
				countries[countryCodeAttacker].setArmies(1, this);
				if (userArmiesToPlace == 0) {
					control.viewManager.selectCountry(countryCodeDefender);
					userSelectedCountry = countryCodeDefender;
					turnPhase = 2;
				} else {
					control.userMoveInArmies();
					turnPhase = 22;
				}
			}
			// Checked after the armies move, so the elimination sees the final owners.
			if (!BoardHelper.playerIsStillInTheGame(defendingPlayer, countries) )
			{
				playerWasEliminated(defendingPlayer);
			}
		} else if (temp == 13) {
			// DEFENDER_CANNOT_RETREAT
			control.viewManager.selectCountry(-1);
			userSelectedCountry = -1;
		} else {
			// Any other result only tells the interface that the attack stopped without a
			// conquest.
			control.userAttackDraw();
		}
	}

	public boolean tookOverACountry() {
		return tookOverACountry;
	}

	/**
	 * Attacks from countryCodeAttacker to countryCodeDefender.
	 *
	 *@return 7 if the defender was taken over, 13 if the attacker has only one army left,
	 * 0 otherwise, or a negative number if the input was not valid.
	 */
	public int attack(int countryCodeAttacker, int countryCodeDefender, boolean attackTillDead, int numberOfDice) {	
		/*Checks for bad input*/
		if (countryCodeAttacker < 0 || countryCodeAttacker >= board.getNumberOfCountries()) {
			debug("oops. " + agents[currentPlayer].name() + " called attack() with a bad attacker parameter.");
			return -6;
		}
		if (countryCodeDefender < 0 || countryCodeDefender >= board.getNumberOfCountries()) {
			debug("oops. " + agents[currentPlayer].name() + " called attack() with a bad defender parameter.");
			return -7;
		}
		if (countries[countryCodeAttacker].getOwner() != currentPlayer) {
			debug("oops. " + agents[currentPlayer].name() + " called attack() with a attacker country that they don't own.");
			Thread.dumpStack();
			return -1;
		} else if (countries[countryCodeDefender].getOwner() == currentPlayer) {
			debug("oops. " + agents[currentPlayer].name() + " called attack() with a defender country that they own.");
			Thread.dumpStack();
			return -2;
		} else if (turnPhase != 2) {
			debug("oops. " + agents[currentPlayer].name() + " called attack() outside of their attack phase.");
			return -3;
		} else if (countries[countryCodeAttacker].getArmies() < 2) {
			debug("oops. " + agents[currentPlayer].name() + " called attack() from a country with only 1 army.");
			Thread.dumpStack();
			return -4;
		} else if (countries[countryCodeAttacker].canGoto(countryCodeDefender) == false) {
			debug("oops. " + agents[currentPlayer].name() + " called attack() with two countries that don't touch.");
			Thread.dumpStack();
			return -5;
		}

		if (countries[countryCodeDefender].getArmies() < 1) {
			debug("Lux ERROR -> it shouldn't be possible to attack a country that has less then one army in it. 3876435231");
		}
		int defendingPlayer = countries[countryCodeDefender].getOwner();
		int temp;

		// Always rolls at least once, and keeps rolling only when attackTillDead is set and the
		// result is 0.
		do {
			temp = innerAttack(countryCodeAttacker, countryCodeDefender, numberOfDice);
		} while (attackTillDead && temp == 0);
		if (temp == 7) {
			tookOverACountry = true;
			if ( !BoardHelper.playerIsStillInTheGame(defendingPlayer, countries) ) {
				playerWasEliminated(defendingPlayer);
			}
		}
		try {
			// The pause follows every call, valid or not, once the checks above have passed.
			Thread.sleep(delay);
		} catch (Throwable e) {}
		return temp;
	}

	/**
	 * Records the eliminated player's finishing place, and the winner's place too when this
	 * elimination ends the game. Otherwise the eliminated player's cards are handed on and the
	 * no-human speedup is checked.
	 */
	private void playerWasEliminated(int eliminatedPlayer)
	{
		if (gameIsOver()) {
			// Once the game is over, every country has the same owner, so country 0 names the
			// winner.
			int winner = countries[0].getOwner();
			addNewRecordBookStats(winner, 1);
			finalRounds[winner] = gameRound;
			finalPosition[winner] = 1;

		} else {
			if (control.ops.cardTransfer) {
				// The conqueror is the current player, so the whole hand of the eliminated player
				// moves to that seat.
				while (agentsCards[eliminatedPlayer].size() > 0) {
					agentsCards[currentPlayer].add( agentsCards[eliminatedPlayer].remove(0) );
				}
				if (guiControl[currentPlayer]) {
					control.updateCardButton(agentsCards[currentPlayer].size(),
							(agentsCards[currentPlayer].size() > 4 || Card.containsASet(getCurrentPlayerCards()) ) );
					control.userEliminatedPlayer();
				}
				// A hand of more than four cards must be cashed now. An interface player is sent
				// back to the cards phase. A computer player cashes and places the card armies at
				// once, and the attack phase is then restored.
				if (control.ops.immediateCardCash && agentsCards[currentPlayer].size() > 4) {
					if (guiControl[currentPlayer]) {
						turnPhase = 0;
						control.clickCards(this);
					} else if ( !("Human".equals(agents[currentPlayer].name())) && control.masterControl) {
						//only computer players should have those cards cashed like this
						int oldTurnPhase = turnPhase;
						currentComputerPlayersCardsPhase();
						armiesLeftToPlace = armiesFromCards;
						currentComputerPlayersPlacePhase();
						turnPhase = oldTurnPhase;
					}
				}
			} else {
				while (agentsCards[eliminatedPlayer].size() > 0) {
					cardDeck.add( agentsCards[eliminatedPlayer].remove(0) );
				}
			}
			// The player being eliminated is excluded from the search, since that player's
			// countries are already gone.
			if (Prefs.getBoolean("noHumanSpeedup", true)) {
				boolean aliveHuman = false;
				for (int i=0; i < control.ops.playerTypes.length; ++i) {
					if (i != eliminatedPlayer && "Human".equals(control.ops.playerTypes[i])
							&& BoardHelper.playerIsStillInTheGame(i, countries) ) {
						aliveHuman = true;
					}
				}
				if (!aliveHuman) {
					noHumanSpeedupActive = true;
				}
			}
		}
		// The place counts down from the player count. With 4 players, the first player out is
		// 4th, then 3rd, then 2nd, while the winner gets 1.
		addNewRecordBookStats(eliminatedPlayer, agents.length - playersEliminated);
		Prefs.sync();
		finalRounds[eliminatedPlayer] = gameRound;
		finalPosition[eliminatedPlayer] = agents.length - playersEliminated;
		++playersEliminated;
	}
	
	/**
	 * Adds rounds played, one game recorded and the finishing place to running totals. Each total
	 * is kept under the player's name and under the agent's name.
	 */
	private void addNewRecordBookStats(int player, int position) {
		int played = Prefs.getInt("nameRoundsTotal_" + control.ops.playerNames[player], 0);
		Prefs.putInt("nameRoundsTotal_" + control.ops.playerNames[player], played + gameRound);
		played = Prefs.getInt("agentRoundsTotal_" + agents[player].name(), 0);
		Prefs.putInt("agentRoundsTotal_" + agents[player].name(), played + gameRound);
		
		played = Prefs.getInt("nameNewStatsGamesRecorded_" + control.ops.playerNames[player], 0);
		Prefs.putInt("nameNewStatsGamesRecorded_" + control.ops.playerNames[player], played + 1);
		played = Prefs.getInt("agentNewStatsGamesRecorded_" + agents[player].name(), 0);
		Prefs.putInt("agentNewStatsGamesRecorded_" + agents[player].name(), played + 1);
		
		played = Prefs.getInt("namePlacementTotal_" + control.ops.playerNames[player], 0);
		Prefs.putInt("namePlacementTotal_" + control.ops.playerNames[player], played + position);
		played = Prefs.getInt("agentPlacementTotal_" + agents[player].name(), 0);
		Prefs.putInt("agentPlacementTotal_" + agents[player].name(), played + position);
	}


	
	/**
	 * Rolls a single exchange of dice, removes the losses, and on a conquest changes the owner and
	 * moves armies in. It returns 7 for a conquest, 13 when the attacker is left with one army,
	 * and 0 otherwise.
	 */
	private int innerAttack(int countryCodeAttacker, int countryCodeDefender, int numberOfDice){

		if (countries[countryCodeDefender].getArmies() < 1) {
			debug("Lux -> checkpoint 3876213752318");
		}

		int attackDice;

		// The requested count is used when it is 1 to 3 and below the attacker's armies. Otherwise
		// the attacker uses three dice, or one less than its armies. For example, 3 armies asking
		// for 3 dice roll 2, and 10 armies asking for 0 roll 3.
		if (countries[countryCodeAttacker].getArmies() > numberOfDice &&
				numberOfDice < 4 && numberOfDice > 0)
		{
			attackDice = numberOfDice;
		} else {
			if (countries[countryCodeAttacker].getArmies() > 3) {
				attackDice = 3;
			} else {
				attackDice = countries[countryCodeAttacker].getArmies() - 1;
			}
		}
		int defendDice;
		// A defender with one army rolls one die. Otherwise the owner's agent is asked, an
		// interface seat uses the defendDice preference instead, and the result is kept between 1
		// and 2.
		if (countries[countryCodeDefender].getArmies() == 1) {

			defendDice = 1;
		} else {
			defendDice = agents[countries[countryCodeDefender].getOwner()].
					howManyDefenceDice(countryCodeAttacker, countryCodeDefender);
			if (guiControl[countries[countryCodeDefender].getOwner()]) {
				defendDice = getUserDefendDice();
			}
			if (defendDice > 2) {
				defendDice = 2;
			}
			if (defendDice < 1) {
				defendDice = 1;
			}
		}

		int[] attackDiceArray = new int[attackDice];
		int[] defendDiceArray = new int[defendDice];
		for (int i=0; i<attackDice; ++i)
		{
			attackDiceArray[i] = rand.nextInt(6) + 1;
		}
		for (int i=0; i<defendDice; ++i)
		{
			defendDiceArray[i] = rand.nextInt(6) + 1;
		}       
		// Orders only the top two attack dice. After the first swap, a third die larger than the
		// second is moved into place. For example, 2,5,4 becomes 5,2,4 and then 5,4,2.
		if (attackDice > 1 && (attackDiceArray[0] < attackDiceArray[1]))
		{
			int temp = attackDiceArray[0];
			attackDiceArray[0] = attackDiceArray[1];
			attackDiceArray[1] = temp;
		}
		if (attackDice == 3 && (attackDiceArray[1] < attackDiceArray[2]) )
		{
			int temp = attackDiceArray[2];
			attackDiceArray[2] = attackDiceArray[1];
			if (attackDiceArray[0] < temp)
			{
				attackDiceArray[1] = attackDiceArray[0];
				attackDiceArray[0] = temp;
			} else {
				attackDiceArray[1] = temp;
			}
		}
		if (defendDice == 2 && (defendDiceArray[0] < defendDiceArray[1]))
		{
			int temp = defendDiceArray[0];
			defendDiceArray[0] = defendDiceArray[1];
			defendDiceArray[1] = temp;
		}
		int attackerLoses = 0;
		int defenderLoses = 0;
		// Ties go to the defender. A second comparison happens only when both sides rolled at
		// least two dice.
		if (attackDiceArray[0] > defendDiceArray[0])
		{
			defenderLoses++;
			control.viewManager.explode(countryCodeDefender);
		} else {
			attackerLoses++;
			control.viewManager.explode(countryCodeAttacker);
		}
		if (defendDice == 2 && attackDice > 1)
		{
			if (attackDiceArray[1] > defendDiceArray[1])
			{
				defenderLoses++;
				control.viewManager.explode(countryCodeDefender);
			} else {
				attackerLoses++;
				control.viewManager.explode(countryCodeAttacker);
			}
		}

		countries[countryCodeAttacker].setArmies(countries[countryCodeAttacker].getArmies() - attackerLoses, this);
		countries[countryCodeDefender].setArmies(countries[countryCodeDefender].getArmies() - defenderLoses, this);

		if (countries[countryCodeDefender].getArmies() == 0) { //TOOK_OVER
			countries[countryCodeDefender].setOwner( countries[countryCodeAttacker].getOwner(), this );
			int temp;
			// For an interface attacker, the conquered country is left with 0 armies, and
			// userAttack moves them in afterwards.
			if (guiControl[currentPlayer])
			{
				return 7;
			} else {
				temp = agents[countries[countryCodeAttacker].getOwner()].moveArmiesIn(countryCodeAttacker, countryCodeDefender);
				// The agent's answer is kept between the dice rolled and all but one of the
				// attacker's armies. For example, with 3 dice, an answer of 1 moves 3. With 10
				// armies, an answer of 20 moves 9.
				if (temp < attackDice) {
					temp = attackDice;
				} else if (temp > countries[countryCodeAttacker].getArmies() -1) {
					temp = countries[countryCodeAttacker].getArmies() -1;
				}
				countries[countryCodeDefender].setArmies(temp, this);
				countries[countryCodeAttacker].setArmies(countries[countryCodeAttacker].getArmies() - temp, this);
			}
			return 7;
			//NOTE: callers set tookOverACountry to true on this result
		} else if (countries[countryCodeAttacker].getArmies() == 1) { //DEFENDER_CANNOT_RETREAT
			return 13;
		} else {
			return 0; //The agent could check countries[countryCodeDefender].getArmies() for the remaining armies
		}
	}

	/**
	 * Called on entering the fortify phase. It resets each country's moveable count, which
	 * fortifyArmies and userFortifyTo then spend.
	 */
	private void setUpMoveableArmies()
	{
		for (int i=0; i<board.getNumberOfCountries(); ++i)
		{
			countries[i].copyMoveableArmies(this);
		}
	}

	/**
	 * Move armies from countryCodeOrigin to countryCodeDestination if it is possible to do so.
	 *
	 *@return 1 If the fortify was successful. A negative number otherwise, it is as follows:
	 * (-1)=non-positive number of armies, 
	 * (-2)=countryCodeOrigin is not owned by currentPlayer, 
	 * (-3)=countryCodeDestination is not owned by currentPlayer, 
	 * (-4)=countryCodeOrigin and countryCodeDestination don't touch, 
	 * (-5)=countryCodeOrigin has 0 moveable armies,
	 * (-6)=countryCodeOrigin is out of range,
	 * (-8)=countryCodeDestination is out of range
	 * (-10)= a turn fortify action was attempted when it's not the proper turn phase
	 */
	public int fortifyArmies(int numberOfArmies, int countryCodeOrigin, int countryCodeDestination)
	{
		
		// The checks run in this order, so an input with several faults returns the code of the
		// first check it fails.
		if (0 > countryCodeOrigin || countryCodeOrigin >= board.getNumberOfCountries()) {
			debug("oops. " + agents[currentPlayer] + " called fortifyArmies() with a bad origin country.");
			return -6;
		}
		if (0 > countryCodeDestination || countryCodeDestination >= board.getNumberOfCountries()) {
			debug("oops. " + agents[currentPlayer] + " called fortifyArmies() with a bad destination country.");
			return -8;
		}
		if (numberOfArmies < 1) {
			debug("oops. " + agents[currentPlayer] + " called fortifyArmies() with a non-positive number of armies.");
			Thread.dumpStack();
			return -1;
		}
		if (countries[countryCodeOrigin].getOwner() != currentPlayer) {
			debug("oops. " + agents[currentPlayer] + " called fortifyArmies() with an origin country they don't own.");
			Thread.dumpStack();
			return -2;
		}
		if (countries[countryCodeDestination].getOwner() != currentPlayer) {
			debug("oops. " + agents[currentPlayer] + " called fortifyArmies() with an destination country they don't own.");
			Thread.dumpStack();
			return -3;
		}
		if (!countries[countryCodeOrigin].canGoto(countryCodeDestination)) {
			debug("oops. " + agents[currentPlayer] + " called fortifyArmies() with a two countries that don't touch.");
			Thread.dumpStack();
			return -4;
		}
		if (countries[countryCodeOrigin].getMoveableArmies() == 0) {
			debug("oops. " + agents[currentPlayer] + " called fortifyArmies() with an origin country with 0 movable armies.");
			return -5;
		}
		if (turnPhase != 3) {
			debug("oops. " + agents[currentPlayer] + " called fortifyArmies() while outside of the fortifyPhase.");
			return -10;
		}

		int numberToMove;
		// If the request is not below the origin's armies, all but one army move instead: 5 armies
		// asked to move 5 move 4. No more than the origin's moveable armies move.
		if (countries[countryCodeOrigin].getArmies() > numberOfArmies) {
			numberToMove = numberOfArmies;
		} else {
			numberToMove = countries[countryCodeOrigin].getArmies() - 1;
		}
		numberToMove = Math.min(numberToMove, countries[countryCodeOrigin].getMoveableArmies());
		countries[countryCodeOrigin].setArmies(countries[countryCodeOrigin].getArmies() -numberToMove, this);
		countries[countryCodeOrigin].setMoveableArmies(countries[countryCodeOrigin].getMoveableArmies() -numberToMove, this);
		countries[countryCodeDestination].setArmies( countries[countryCodeDestination].getArmies() + numberToMove, this);
		return 1;
	}

	/**
	 * Moves an interface player from attacking to fortifying and clears the selection. Any other
	 * phase, or a seat not controlled here, is refused.
	 */
	public boolean userCanStartFortifyPhase()
	{
		if ( !guiControl[currentPlayer] ) {
			return false;
		} else if (turnPhase == 2) {
			userSelectedCountry = -1;
			control.viewManager.selectCountry(-1);
			turnPhase = 3;
			setUpMoveableArmies();
			return true;
		}
		return false;
	}

	/**
	 * Lifts the armies that may move off the chosen country into the hand, keeping at least one
	 * army there. For example, 6 armies with 4 moveable lift 4 and leave 2. Countries with nothing
	 * moveable are ignored.
	 */
	private void userStartFortify(int c)
	{
		if (countries[c].getMoveableArmies() > 0) {
			userSelectedCountry = c;
			control.viewManager.selectCountry(c);
			userArmiesToPlace = Math.min(countries[c].getMoveableArmies(),countries[c].getArmies()-1);
			control.bottomBarView.setFluxBox(userArmiesToPlace);
			countries[userSelectedCountry].setArmies( countries[c].getArmies() - userArmiesToPlace, this);
		}
	}

	/**
	 *@return 1 if successful. A negative number if something is wrong.
	 */
	private int userFortifyTo(int c, int numberOfArmies)
	{
		if (numberOfArmies < 1)
		{
			return -1;
		} else if (countries[c].getOwner() != currentPlayer) {
			return -3;
		} else if(!countries[userSelectedCountry].canGoto(c) && userSelectedCountry != c) {
			return -4;
		}
		// The amount is capped by the origin's remaining moveable armies. For example, 3 requested
		// with 4 moveable places 3, leaving 1 in hand and 1 moveable.
		numberOfArmies = Math.min(numberOfArmies, countries[userSelectedCountry].getMoveableArmies() );
		countries[c].setArmies( countries[c].getArmies() + numberOfArmies, this);
		userArmiesToPlace -= numberOfArmies;
		control.bottomBarView.setFluxBox(userArmiesToPlace);
		if (userSelectedCountry != c)
		{
			countries[userSelectedCountry].setMoveableArmies(
					countries[userSelectedCountry].getMoveableArmies() - numberOfArmies, this);
		}
		if (userArmiesToPlace == 0) {
			userSelectedCountry = -1;
			control.viewManager.selectCountry(-1);
		}
		return 1;
	}

	public void endUserTurn()
	{
		// A seat not controlled here can be ended only by the master with forceTurnEnd set.
		// Otherwise the request just beeps.
		if ( ! guiControl[currentPlayer] ) {
			if (control.masterControl && control.forceTurnEnd ) {
			} else { 
				LuxController.beep();
				return;
			}
		}

		//force placement of armies left...
		if (control.luxView.getFluxArmies() > 0)
		{
			forcePlaceFluxArmies();
		}
		control.killUserButtons((control.netBoss != null) );
		if (tookOverACountry) {
			tookOverACountry = false;
			givePlayerCard(currentPlayer);
			networkGivePlayerCard(currentPlayer);
			control.updateCardButton(agentsCards[currentPlayer].size(), false);
		}
		userSelectedCountry = -1;

		// Releasing stasis here lets takeTurnsLoop move on to the next seat.
		stasisMode = false;

		worldThread.interrupt();
	}

	public void nextPlayer() {
		nextPlayer( delay );
	}
	
	/**
	 * Advances only when the remote name matches the current seat's player, or the name recorded
	 * as having taken that seat over. Other requests are logged and ignored.
	 */
	void nextPlayer( String remotePlayerName ) {
	    if ( control.ops.playerNames[currentPlayer].equals(remotePlayerName) ) {
	    	nextPlayer( 0 );
	    } else if ( control.takenOverPlayerNames != null && remotePlayerName.equals( control.takenOverPlayerNames[currentPlayer] ) ) { 
			debug("the player that took over as a guest ended the turn");
	    	nextPlayer( 0 );
	    } else {
	    	debug("BLOCKED nextPlayer(" + remotePlayerName + ")");
	    }
	}

	void nextPlayerGotoPlayer(int gotoPlayer) {
		debug("got a nextPlayerGotoPlayer(" +gotoPlayer + " as an error correction");
		// Steps back one seat so that nextPlayer lands on gotoPlayer. For example, 2 sets seat 1
		// and nextPlayer moves to 2, and 0 gives -1, whose successor is 0.
		currentPlayer = (gotoPlayer -1) % agents.length;
		nextPlayer( 0 );
	}
	
	/**
	 * Synchronized, so two threads cannot both read and advance currentPlayer at once. The sleep
	 * gives the view time between turns.
	 */
	private synchronized void nextPlayer(int turnDelay) {
		gotoPlayer( (currentPlayer +1) % agents.length );
		Thread.yield();
		try {
			Thread.sleep(turnDelay);
		} catch (Throwable t) {}
	}

	/**
	 * Every new seat starts in turnPhase 0. Changing currentPlayer and clearing stasisMode end any
	 * wait that began for the previous seat.
	 */
	void gotoPlayer(int player) {
		if (currentPlayer != -1 && control.ops.guiControl[currentPlayer] && control.bottomBarView.getFluxArmies() > 0) {
			debug("should have error corrected the player to not have any flux armies");
		}
		turnPhase = 0;
		currentPlayer = player;
		if (!killed) {
			userSelectedCountry = -1;
			control.viewManager.selectCountry(-1);
			control.viewManager.gotoPlayer(currentPlayer);
		}
		stasisMode = false;
	}

	/**
	 * Puts play back at seat 0 without clearing stasisMode. stasis notices the change of player
	 * instead.
	 */
	public void resetPlayer() {
		currentPlayer = 0;
		if (!killed) {
			control.viewManager.resetPlayer();
		}
	}

	public Board getBoard() {
		return board;
	}

	public String getAgentName(int agentNumber)
	{
		return agents[agentNumber].name();
	}

	/**
	 * True only when every country has one owner and that owner is not -1. A killed world always
	 * reports false.
	 */
	private boolean gameIsOver()
	{
		if (killed) {
			return false;
		}
		int firstCountryOwner = countries[0].getOwner();
		if (firstCountryOwner == -1)
		{
			return false;
		}
		for (int i=1; i<board.getNumberOfCountries(); ++i)
		{
			if (countries[i].getOwner() != firstCountryOwner)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Handles board clicks only during an interface seat's wait. The click is dispatched on
	 * gamePhase and then on turnPhase, and numberSelected is raised to at least 1.
	 */
	public void countryClicked(int c, boolean shiftPressed, boolean commandPressed, int numberSelected) {
		if (!guiControl[currentPlayer]) {
			return;
		} else if (!stasisMode) {
			return;
		}
		//In case numberSelected hasn't been set.
		numberSelected = Math.max(numberSelected, 1);
		if (gamePhase == 1) {
			//initial choosing
			chooseUserCountry(c);
		} else if (gamePhase == 2) {
			//place initial armies
			placeInitialUserArmies(c, shiftPressed, numberSelected);
		} else if (gamePhase == 3) {
			//active turn should only happen in this phase
			if (turnPhase == 0) {
				//card moving phase
				turnPhase = 1;
				//run countryClicked again in the armies placing phase
				countryClicked(c, shiftPressed, commandPressed, numberSelected);
			} else if (turnPhase == 1) {
				//placing armies
				if (countries[c].getOwner() == currentPlayer) {
					// Shift places the whole hand, and otherwise numberSelected armies are placed.
					// A negative result is logged and set to 0. An empty hand moves the turn into
					// the attack phase with the clicked country selected.
					if (shiftPressed) {
						countries[c].setArmies( countries[c].getArmies() + userArmiesToPlace, this);
						userArmiesToPlace = 0;
					} else {
						countries[c].setArmies( countries[c].getArmies() + numberSelected, this);
						userArmiesToPlace -= numberSelected;
					}
					if (userArmiesToPlace < 0) {
						debug("Lux -> ERROR userArmiesToPlace should never be negative. Will compensate by setting it to 0. "
								+"numberSelected="+numberSelected +", shiftPressed="+ shiftPressed+", commandPressed=" + commandPressed);
						Thread.dumpStack();
						userArmiesToPlace = 0;
					}
					control.bottomBarView.setFluxBox(userArmiesToPlace);

					if (userArmiesToPlace == 0) {
						turnPhase = 2;
						userSelectedCountry = c;
						control.viewManager.selectCountry(c);
						control.userAttackPhase();
					}
				}
			} else if (turnPhase == 2) {
				//attacking
				if ((userSelectedCountry != -1 && countries[userSelectedCountry].getOwner() != currentPlayer)
						|| countries[c].getOwner() != currentPlayer || countries[c].getArmies() <= 1) {
					if (userSelectedCountry != -1) {
						userAttackWasShifted = shiftPressed;
						userAttackWasCommanded = commandPressed;
						if ( countries[userSelectedCountry].canGoto(c) &&
								countries[c].getOwner() != currentPlayer) {
							userAttack(userSelectedCountry, c);
						}
					}
				} else {
					userSelectedCountry = c;
					control.viewManager.selectCountry(c);
				}
			} else if (turnPhase == 22) {
				// Only the two countries of the latest conquest take the leftover armies. When the
				// hand is empty, the turn returns to attacking.
				if (c == userAttackedFrom || c == userAttackedTo) {
					if (shiftPressed) {
						countries[c].setArmies( countries[c].getArmies() + userArmiesToPlace, this);
						userArmiesToPlace = 0;
					} else {
						countries[c].setArmies( countries[c].getArmies() + numberSelected, this);
						userArmiesToPlace -= numberSelected;
					}
					control.bottomBarView.setFluxBox(userArmiesToPlace);
					if (userArmiesToPlace == 0) {
						turnPhase = 2;
						userSelectedCountry = c;
						control.viewManager.selectCountry(c);
						control.doneMovingIn();
					}
				}
			} else if (turnPhase == 3) {
				// With an origin chosen, clicks spend the lifted armies, and shift sends the whole
				// hand. Without an origin, the player's own country with more than one army
				// becomes the origin.
				if (userSelectedCountry != -1) {
					if (shiftPressed) {
						userFortifyTo(c, userArmiesToPlace);
					} else {
						userFortifyTo(c, numberSelected);
					}
				} else if (countries[c].getArmies() > 1 && countries[c].getOwner() == currentPlayer) {
					userStartFortify(c);
				}
			}
		}
	}

	/**
	 * Shows the winner on the master, adds one game played to every name and agent and a win to
	 * the winner, and on the master sends the rankings when a NetBoss exists.
	 */
	private void gameOver()
	{
		gamePhase = 4;
		//disable the board
		control.viewManager.selectCountry(-1);
		userSelectedCountry = -1;

		//display results
		int winner = countries[0].getOwner();
		if (control.masterControl) {
			String youWonText = null;
			try
			{
				// An agent whose youWon throws, or returns null, gets the default text below.
				youWonText = agents[winner].youWon();
			} catch (Throwable e) {
					debug("Wowser, " +
							agents[winner].name() + " is stooopid. " +
							"He threw an exception in youWon().");
			}

			if (youWonText == null)
			{
				youWonText = "bee!";
			}

			String winText;
			if (guiControl[winner])
			{
				winText = "The Winner...\n" +
					"\t\t" + control.ops.playerNames[winner] +
					"\n\"" + youWonText + "\"";
			} else {
				winText = "The Winner...\n" +
					"\t\t" + control.ops.playerNames[winner] +
					" (" + agents[winner].name() + ")\n\"" + youWonText + "\"";
			}


				control.viewManager.gameOver(winText);
		}
		for (int i=0; i<agents.length; ++i) {
			int played;
			played = Prefs.getInt("nameGamesPlayed_"+control.ops.playerNames[i], 0);
			Prefs.putInt("nameGamesPlayed_" + control.ops.playerNames[i], played + 1);
			
			played = Prefs.getInt("agentGamesPlayed_"+agents[i].name(), 0);
			Prefs.putInt("agentGamesPlayed_" + agents[i].name(), played + 1);
			
			if (i == winner) {
				int won = Prefs.getInt("agentGamesWon_" + agents[i].name(), 0);
				Prefs.putInt("agentGamesWon_" + agents[i].name(), won + 1);

				won = Prefs.getInt("nameGamesWon_" + control.ops.playerNames[i], 0);
				Prefs.putInt("nameGamesWon_" + control.ops.playerNames[i], won + 1);
			}
		}
		Prefs.sync();
		if (control.masterControl) {
			NetBoss boss = control.netBoss;
			if (boss != null) {
				boss.addRankings(finalRounds, finalPosition);
			}
		}
		
		control.gameOver();
	}

	/**
	 * Both the interface attacker and the interface defender take their dice counts from
	 * preferences, defaulting to 3 and 2.
	 */
	private int getUserAttackDice()
	{
		return Prefs.getInt("attackDice", 3);
	}

	private int getUserDefendDice()
	{
		return Prefs.getInt("defendDice", 2);
	}
	
	public static void setDelay( int newDelay ) {
		System.out.println("delay = " + newDelay);
		LuxWorld.delay = newDelay;
	}
	
	/**
	 * Applies an owner set from outside. If the previous owner now holds no country, it is
	 * eliminated, just as a conquest would do.
	 */
	public void setCountryOwner(int countryCode, int ownerCode) {
		int oldOwner = countries[countryCode].getOwner();
		countries[countryCode].setOwner( ownerCode, this );
		if (oldOwner != -1 && ! BoardHelper.playerIsStillInTheGame(oldOwner, countries) ) {
			playerWasEliminated( oldOwner );
		}
	}
	
	public void setCountryArmies(int countryCode, int armies) {		
		countries[countryCode].setArmies( armies, this );
	}

	// body of worldThread
	public void run()
	{
		debug("start()ing");
		try {
			worldThread = Thread.currentThread();
			worldThread.setPriority(Thread.MIN_PRIORITY);
			gamePhase = 1;
	
			if (killed) {
				return;
			}
	
			// With random initial countries, only the master deals them. Other machines poll until
			// no country is unowned.
			if (control.ops.initialCountries) {
				if (control.masterControl) {
					this.chooseCountriesRandomly();
				} else {
					while (!killed && BoardHelper.playerIsStillInTheGame(-1, countries)) {
						try {
							Thread.sleep(500);
						} catch (Throwable e) {}
					}
				}
			} else {
				while (!killed && BoardHelper.playerIsStillInTheGame(-1, countries)) {
					this.chooseInitialCountry();
				}
			}
			if (gamePhase == 1) {
				gamePhase = 2;
			} else {
				debug("gamePhase is " + gamePhase + " when all countries are owned");
			}
	
			if (killed) {
				return;
			}
	
			if (control.ops.initialArmies == 0 && control.masterControl) {
				// 0 == random
				this.placeInitialArmiesRandomly();
			} else if (control.ops.initialArmies == 1) {
				// 1 == poll
				while (!killed && !initialArmiesGone()) {
					this.placeInitialArmiesPoll();
				}
			} else if (control.ops.initialArmies == 2 && control.masterControl) {
				// 2 == even
				this.placeInitialArmiesEvenly();
			} else {
				// This also covers modes 0 and 2 on a machine that is not the master. It sleeps
				// until doneInitialArmies, or a kill, moves gamePhase past 2.
				while (!killed && gamePhase == 2) {
					//this will sleep til masterControl places armies.
					try {
						Thread.sleep(1000);
					} catch (Throwable e) {
						debug("Lux -> interupt recieved while waiting for initial armies");
					}
				}
			}
			gamePhase = 3;
	
			if (killed) {
				return;
			}
			this.takeTurnsLoop();
		} catch(Throwable t) {
			if (killed) {
				debug("Lux -> an exception was caught in a killed game thread. No need to worry about this.");
			} else {
				debug("Lux -> an exception was caught in game thread " + this + " when the world has not been killed yet.");
				t.printStackTrace();
			}
		}
		worldThread = null;
	}

	/**
	 * Lets an outside call end the wait for initial armies that run uses on machines that did not
	 * place them.
	 */
	void doneInitialArmies()
	{
		gamePhase = 3;
	}

	/**
	 * Releases any wait and interrupts the thread, then drops the controller and board. Later
	 * calls that reach them throw, and run reports those quietly once killed is set.
	 */
	public synchronized void kill()
	{
		killed = true;
		stasisMode = false;
		if (worldThread != null) {
			worldThread.interrupt();
		}
		control = null;
		board.kill(this);
		board = null;
		
		debug(" has been killed");
	}
	
	private void debug(Object text)
	{
		System.out.println(this + ": " + text);
		System.out.flush();
	}
	
	/**
	 * The fallback string is returned when control or guiControl is not yet set and the summary
	 * throws.
	 */
	public String toString()
	{
		try
		{
			StringBuffer bf = new StringBuffer("<"+super.toString() + ": mc="+
					control.masterControl +	", controls=");
			for (int i = 0; i < guiControl.length; i++)
			{
				if (guiControl[i])
				{
					bf.append(control.ops.playerNames[i] + ",");
				}
			}
			bf.append(" currentPlayer=" + currentPlayer);
			bf.append(", gamePhase=" + gamePhase);
			bf.append(", turnPhase=" + turnPhase);
			bf.append(">");
			return bf.toString();
		} catch (Exception e) {
			//called before the world is fully set up
			return "<LuxWorld infant (" + super.toString() + ")>";
		}
	}

	
	/**
	 * Returns the world to its state before the game: countries unowned, all hands back in the
	 * deck, counters and phases at -1, the delay reread from preferences, and the card sequence
	 * reset, so a new game can start on the same board.
	 */
	public void clearForReuse() {
		for (int i=0; i<countries.length; ++i) {
			// Each country goes back to unowned with 1 army, and every hand goes back to the deck.
			countries[i].setOwner(-1, this);
			countries[i].setArmies(1, this);
		}
		for (int i=0; i<agents.length; ++i) {
			cardDeck.addAll(agentsCards[i]);
			agentsCards[i] = new Vector();
		}
		userArmiesToPlace = 0;
		userSelectedCountry = -1;
		playersEliminated = 0;
		
		noHumanSpeedupActive = false;
		delay = (int)Prefs.getFloat("agentDelay", 400);
		
		rand = new Random();
		resetPlayer();
		turnPhase = -1;
		gamePhase = -1;
		cardSequence.reset();
	}

	/**
	 * Drops the armies the current user still has left to place.
	 */
	void giveUpCurrentPlayer()
	{
		// Emptying the hand lets the turn loop's wait for an interface turn finish once it is
		// released.
		userArmiesToPlace = 0;
	}


}

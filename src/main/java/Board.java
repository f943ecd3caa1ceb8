/**
 * What agents see of the game. Their actions are handed on to the LuxWorld, which checks them.
 * The world sets the board up; once finished() is called the setup calls are ignored.
 */
public class Board {
	private LuxWorld world;
	private Country[] countries;
	private int[] contBonus;
	private LuxAgent[] agents;
	/**
	 * This only ever becomes true, so the setup calls count only before finished().
	 */
	private boolean finished = false;

	public Board(LuxWorld world) {
		this.world = world;
	}

	void setCountries(Country[] countries) {
		if (!finished)
			this.countries = countries;
	}

	void setContBonusValues(int[] contBonus) {
		if (!finished)
			this.contBonus = contBonus;
	}

	void setAgents(LuxAgent[] agents) {
		if (!finished)
			this.agents = agents;
	}

	void finished() {
		finished = true;
	}

	/**
	 * Only the world that made the board can detach it. Afterwards the getters and actions have no
	 * world or countries to use and fail.
	 */
	void kill(LuxWorld key) {
		if (key != world)
			return;
		world = null;
		countries = null;
		contBonus = null;
		agents = null;
	}

	public int getNumberOfCountries() { return countries.length; }

	/** The world's own countries; only the world can change them. */
	public Country[] getCountries() { return countries; }

	public int getNumberOfContinents() { return contBonus.length; }

	/**
	 * cont runs from 0 to getNumberOfContinents()-1.
	 */
	public int getContinentBonus(int cont) { return contBonus[cont]; }

	public String getPlayerName(int player) { return world.getPlayerName(player); }

	/**
	 * The actions change nothing here; the world decides whether each one is allowed.
	 */
	public boolean placeArmies(int numberOfArmies, int countryCode) {
		return world.placeArmies(numberOfArmies, countryCode);
	}

	public int attack(int countryCodeAttacker, int countryCodeDefender, boolean attackTillDead, int numberOfDice) {
		return world.attack(countryCodeAttacker, countryCodeDefender, attackTillDead, numberOfDice);
	}

	public int fortifyArmies(int numberOfArmies, int countryCodeOrigin, int countryCodeDestination) {
		return world.fortifyArmies(numberOfArmies, countryCodeOrigin, countryCodeDestination);
	}

	public boolean cashCards(Card card1, Card card2, Card card3) {
		return world.cashCards(card1, card2, card3);
	}
}

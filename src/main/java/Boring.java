/**
 * The fallback agent: it places the armies it is given on its first country and does nothing
 * else. Choices it leaves open (-1 for a country) are made by the world.
 */
public class Boring implements LuxAgent {
	private Board board;
	private int ID;

	public String name() { return "Boring"; }

	public void setPrefs(int newID, Board theboard) {
		ID = newID;
		board = theboard;
	}

	public int pickCountry() { return -1; }

	public void placeInitialArmies(int numberOfArmies) {
		placeArmies(numberOfArmies);
	}

	public void cardsPhase(Card[] cards) {}

	/**
	 * Everything goes on the owned country with the lowest code. If it owns none, the armies are
	 * not placed by this agent.
	 */
	public void placeArmies(int numberOfArmies) {
		Country[] countries = board.getCountries();
		for (int i=0; i<countries.length; i++) {
			if (countries[i].getOwner() == ID) {
				board.placeArmies(numberOfArmies, i);
				return;
			}
		}
	}

	public void attackPhase() {}
	/**
	 * It never moves extra armies into a conquered country.
	 */
	public int moveArmiesIn(int countryCodeAttacker, int countryCodeDefender) { return 0; }
	public void fortifyPhase() {}
	/**
	 * It always asks for two dice, whatever the attack.
	 */
	public int howManyDefenceDice(int countryCodeAttacker, int countryCodeDefender) { return 2; }
	public String youWon() { return "Slow and steady."; }
}

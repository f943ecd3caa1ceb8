/**
 * A player of the game: the calls LuxWorld makes on a player. Agents act through the Board
 * that setPrefs gives them.
 */
public interface LuxAgent {
	public String name();
	public void setPrefs(int newID, Board theboard);
	/**
	 * Boring returns -1 here to leave the choice to the world.
	 */
	public int pickCountry();
	public void placeInitialArmies(int numberOfArmies);
	public void cardsPhase(Card[] cards);
	public void placeArmies(int numberOfArmies);
	public void attackPhase();
	public int moveArmiesIn(int countryCodeAttacker, int countryCodeDefender);
	public void fortifyPhase();
	/**
	 * Boring always answers 2.
	 */
	public int howManyDefenceDice(int countryCodeAttacker, int countryCodeDefender);
	public String youWon();
}

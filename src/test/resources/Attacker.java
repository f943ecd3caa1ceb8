// A test's plug-in agent, installed by a test into the support folder's Agents folder as a user
// installs one: it places its armies where an enemy is next door, attacks till it cannot, moves
// everything in and cashes the best set it holds.
public class Attacker implements LuxAgent {
	private Board board;
	private int ID;

	public String name() { return "Attacker"; }

	public void setPrefs(int newID, Board theboard) {
		ID = newID;
		board = theboard;
	}

	public int pickCountry() { return -1; }

	public void placeInitialArmies(int numberOfArmies) { placeArmies(numberOfArmies); }

	public void cardsPhase(Card[] cards) {
		Card[] set = Card.getBestSet(cards, ID, board.getCountries());
		if (set != null) board.cashCards(set[0], set[1], set[2]);
	}

	public void placeArmies(int numberOfArmies) {
		Country[] countries = board.getCountries();
		int target = -1;
		// Picks the last owned country with an enemy neighbour, otherwise the first owned one; if
		// it owns none, it places on -1.
		for (int i = 0; i < countries.length; i++)
			if (countries[i].getOwner() == ID && (target == -1 || enemyNext(countries[i])))
				target = i;
		board.placeArmies(numberOfArmies, target);
	}

	private boolean enemyNext(Country country) {
		Country[] next = country.getAdjoiningList();
		for (int i = 0; i < next.length; i++)
			if (next[i].getOwner() != ID) return true;
		return false;
	}

	public void attackPhase() {
		Country[] countries = board.getCountries();
		for (int i = 0; i < countries.length; i++) {
			Country[] next = countries[i].getAdjoiningList();
			for (int j = 0; j < next.length && countries[i].getOwner() == ID; j++)
				if (next[j].getOwner() != ID && countries[i].getArmies() > 1)
					board.attack(i, next[j].getCode(), true, Math.min(3, countries[i].getArmies() - 1));
		}
	}

	public int moveArmiesIn(int countryCodeAttacker, int countryCodeDefender) {
		// Everything but the one army that must stay moves in.
		return board.getCountries()[countryCodeAttacker].getArmies() - 1;
	}

	public void fortifyPhase() {}

	public int howManyDefenceDice(int countryCodeAttacker, int countryCodeDefender) { return 2; }

	public String youWon() { return "Attacker wins."; }
}

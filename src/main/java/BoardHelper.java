/** Questions about the players' standing on a set of countries. */
public class BoardHelper {
	/**
	 * Counts only countries the player owns, so a player with no countries gets 0.
	 */
	public static int getPlayerArmies(int player, Country[] countries) {
		int armies = 0;
		for (int i=0; i<countries.length; i++)
			if (countries[i].getOwner() == player)
				armies += countries[i].getArmies();
		return armies;
	}

	/** With player -1, true while any country is unowned. */
	public static boolean playerIsStillInTheGame(int player, Country[] countries) {
		for (int i=0; i<countries.length; i++)
			if (countries[i].getOwner() == player)
				return true;
		return false;
	}

	/**
	 * A continent code that no country has counts as owned, because nothing disproves it.
	 */
	public static boolean playerOwnsContinent(int player, int cont, Country[] countries) {
		for (int i=0; i<countries.length; i++)
			if (countries[i].getContinent() == cont && countries[i].getOwner() != player)
				return false;
		return true;
	}
}

/** Enumerates the countries that one player owns. */
public class PlayerEnumerator extends CountryEnumerator {
	int player;

	public PlayerEnumerator(int player, Country[] countries) {
		this.countries = countries;
		this.player = player;
		// Runs last, because isAHit reads countries and player.
		getNextReady();
	}

	protected boolean isAHit(int code) {
		return countries[code].getOwner() == player;
	}
}

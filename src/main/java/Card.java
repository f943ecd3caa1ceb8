/**
 * A country's card (symbols 0 to 2) or a wild card (code -1, symbol 3) that stands for any symbol.
 */
public class Card {
	private int code;
	private int symbol;

	public Card(int code, int symbol) {
		this.code = code;
		this.symbol = symbol;
	}

	public int getCode() { return code; }

	public int getSymbol() { return symbol; }

	public String toString() {
		return "(" + code + ", " + symbol + ")";
	}

	/**
	 * Three different cards make a set when their symbols are all alike or all different; a wild
	 * card makes any three a set.
	 */
	public static boolean isASet(Card card1, Card card2, Card card3) {
		// Compares references, so passing the same Card twice is never a set. Two separate Card
		// objects with equal codes are not compared.
		if (card1 == card2 || card2 == card3 || card1 == card3)
			return false;
		// A wild card is recognised by its code -1, not by its symbol.
		if (card1.getCode() == -1 || card2.getCode() == -1 || card3.getCode() == -1)
			return true;
		int s1 = card1.getSymbol(), s2 = card2.getSymbol(), s3 = card3.getSymbol();
		// For example, symbols 0,0,0 and 0,1,2 are sets, but 0,0,1 is not.
		return (s1 == s2 && s2 == s3) || (s1 != s2 && s2 != s3 && s1 != s3);
	}

	/**
	 * Tries every triple in index order. Fewer than three cards give false.
	 */
	public static boolean containsASet(Card[] cards) {
		for (int i=0; i<cards.length; i++)
			for (int j=i+1; j<cards.length; j++)
				for (int k=j+1; k<cards.length; k++)
					if (isASet(cards[i], cards[j], cards[k]))
						return true;
		return false;
	}

	/**
	 * @return The set with the most cards whose countries player owns (each gives 2 armies there
	 * when cashed), or null if cards holds no set.
	 */
	public static Card[] getBestSet(Card[] cards, int player, Country[] countries) {
		Card[] best = null;
		int bestOwned = -1;
		for (int i=0; i<cards.length; i++)
			for (int j=i+1; j<cards.length; j++)
				for (int k=j+1; k<cards.length; k++)
					if (isASet(cards[i], cards[j], cards[k])) {
						int owned = owned(cards[i], player, countries) + owned(cards[j], player, countries) + owned(cards[k], player, countries);
						// bestOwned starts at -1, so the first set is taken even when it owns
						// nothing. The strict > keeps the earliest set among equals.
						if (owned > bestOwned) {
							best = new Card[] { cards[i], cards[j], cards[k] };
							bestOwned = owned;
						}
					}
		return best;
	}

	private static int owned(Card card, int player, Country[] countries) {
		// A wild card counts 0 and is never looked up, since -1 is no index into countries.
		return (card.getCode() != -1 && countries[card.getCode()].getOwner() == player) ? 1 : 0;
	}
}

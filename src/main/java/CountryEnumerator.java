/**
 * Enumerates the countries whose codes isAHit accepts. A chained enumerator only looks at the
 * countries its chained enumerator yields, over the same countries array.
 */
public abstract class CountryEnumerator {
	Country[] countries;
	CountryEnumerator chained;
	private int nextCode = -1;	// index in countries of the next hit, or countries.length when none is left

	/** Moves on to the next hit. Subclasses call it once their fields are set. */
	protected void getNextReady() {
		if (chained == null) {
			do {
				nextCode++;
			} while (nextCode < countries.length && !isAHit(nextCode));
			return;
		}
		while (chained.hasNext()) {
			// Read the chained enumerator's current code before next() moves it on.
			int code = chained.nextCode;
			chained.next();
			if (isAHit(code)) {
				nextCode = code;
				return;
			}
		}
		// Reached only when the chained enumerator runs out, which marks this one as done too.
		nextCode = countries.length;
	}

	public boolean hasNext() {
		return nextCode < countries.length;
	}

	public Country next() {
		// Only valid after hasNext() returns true; at the end the index is past the array.
		Country next = countries[nextCode];
		getNextReady();
		return next;
	}

	protected abstract boolean isAHit(int code);
}

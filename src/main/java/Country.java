/**
 * A country of the board. Only the LuxWorld that made it may change it: each setter takes that
 * world as its key and ignores any other. Owner and army changes are told to the ViewManager.
 */
public class Country {
	private int code;
	/**
	 * -1 means unowned, which is what playerIsStillInTheGame(-1, ...) looks for.
	 */
	private int owner = -1;
	private int armies = 1;
	private int continent;
	private int moveableArmies = 0;
	private Country[] adjoining = new Country[0];
	private LuxWorld key;
	private ViewManager viewManager;

	public Country(int code, int continent, LuxWorld key) {
		this.code = code;
		this.continent = continent;
		this.key = key;
	}

	public int getCode() { return code; }
	public int getOwner() { return owner; }
	public int getArmies() { return armies; }
	public int getContinent() { return continent; }
	public int getMoveableArmies() { return moveableArmies; }

	public Country[] getAdjoiningList() {
		// Callers get a copy of the array, so they cannot change this list. The Country objects in
		// it are shared.
		return adjoining.clone();
	}

	/**
	 * Links are stored one way: this only finds countries added to this country's own list.
	 */
	public boolean canGoto(int countryCode) {
		for (int i=0; i<adjoining.length; i++)
			if (adjoining[i].getCode() == countryCode)
				return true;
		return false;
	}

	public boolean canGoto(Country country) {
		return canGoto(country.getCode());
	}

	void setViewManager(ViewManager viewManager) {
		this.viewManager = viewManager;
	}

	public void setOwner(int newOwner, LuxWorld key) {
		// The key is compared by reference, so only the very world given to the constructor can
		// change the country.
		if (key != this.key)
			return;
		owner = newOwner;
		// Until a ViewManager is set, changes are not reported to any view.
		if (viewManager != null)
			viewManager.setCountryOwner(code, owner);
	}

	public void setArmies(int newArmies, LuxWorld key) {
		if (key != this.key)
			return;
		armies = newArmies;
		if (viewManager != null)
			viewManager.setCountryArmies(code, armies);
	}

	public void addArmy(LuxWorld key) {
		// Goes through setArmies so the key check and the view update apply here too.
		setArmies(armies + 1, key);
	}

	public void setContinentCode(int newContinent, LuxWorld key) {
		if (key == this.key)
			continent = newContinent;
	}

	public void addToAdjoiningList(Country country, LuxWorld key) {
		if (key != this.key)
			return;
		// Grows by one element per call. Duplicates are not checked, so a country added twice is
		// listed twice.
		Country[] longer = new Country[adjoining.length + 1];
		System.arraycopy(adjoining, 0, longer, 0, adjoining.length);
		longer[adjoining.length] = country;
		adjoining = longer;
	}

	public void setMoveableArmies(int newMoveable, LuxWorld key) {
		if (key == this.key)
			moveableArmies = newMoveable;
	}

	/** At the start of a fortify phase every army may move once. */
	public void copyMoveableArmies(LuxWorld key) {
		setMoveableArmies(armies, key);
	}
}

/** Stats tracks per-player statistics from the observer calls.
	This version tracks player armies, countries owned and incomes
	(including continent bonuses), and reports cards held */

public class Stats implements LuxObserver {
	GameController control;
	/**
	 * Per-player flags; a true entry makes getArmies re-sum that player's armies on its next call.
	 */
	private boolean[] armiesDirty;
	/**
	 * One flag for all players, because counts and incomes are rebuilt for every player at once
	 * when read.
	 */
	private boolean ownedDirty;
	private boolean incomesDirty;
	private int[] armies;
	private int[] owned;
	private int[] incomes;

	public Stats(GameController control){
		this.control = control;
		// Arrays are sized for six players, so every player code must be below 6.
		int players = 6;
		this.armiesDirty = new boolean[players];
		for(int i=0; i<players; i++) this.armiesDirty[i] = true;
		this.ownedDirty = true;
		this.incomesDirty = true;
		this.armies = new int[players];
		this.owned = new int[players];
		this.incomes = new int[players];

		// Registers for the observer callbacks that set the dirty flags.
		control.viewManager.addObserver(this);
	}
	public synchronized void setCountryOwner(int countryCode, int ownerCode){
		this.ownedDirty = true;
		this.incomesDirty = true;
		// An owner of -1 marks an unowned country, so no army total is marked stale.
		if(ownerCode == -1) return;
		// The new owner's army total is marked stale only when the country holds exactly one army.
		if(control.world.countries[countryCode].getArmies() == 1)
			this.armiesDirty[ownerCode] = true;
	}
	public synchronized void setCountryArmies(int countryCode, int army){
		int owner = control.world.countries[countryCode].getOwner();
		if(owner == -1) return;
		this.armiesDirty[owner] = true;
	}
	public void gotoPlayer(int player){}
	/**
	 * Marks every player's army sum stale so each is recomputed on the next read.
	 */
	public synchronized void resetPlayer(){
		for(int i=0; i<armies.length; i++)
			this.armiesDirty[i] = true;
	}
	public void gameOver(String endText){}
	public void selectCountry(int countryCode){}
	public void explode(int countryCode){}
	public synchronized int getArmies(int player){
		if(this.armiesDirty[player]){
			armies[player] = 0;
			CountryEnumerator owned = new PlayerEnumerator(player,control.world.countries);
			while (owned.hasNext()) armies[player] += owned.next().getArmies();
			armiesDirty[player] = false;
		}
		return armies[player];
	}
	public synchronized int getOwned(int player){
		if(ownedDirty) countOwned();
		return owned[player];
	}
	/**
	 * Recounts countries per owner in one pass over the board, skipping unowned (-1) entries.
	 */
	private void countOwned(){
		ownedDirty = true;
		for (int p=0; p<owned.length; p++)
			owned[p] = 0;
		Country[] countries = control.world.countries;
		for (int i=0; i<countries.length; i++){
			int owner = countries[i].getOwner();
			if (owner != -1)
				owned[owner]++;
		}
		ownedDirty = false;
	}
	public synchronized int getIncome(int player){
		if(incomesDirty){
			// Income depends on the owned counts, so those are refreshed first.
			if(ownedDirty) countOwned();
			// a third of the countries owned, at least 3
			Country[] countries = control.world.countries;
			Board board = control.world.getBoard();
			for(int p=0; p<incomes.length; p++)
				if(owned[p] < 1 )
					incomes[p] = 0;
				else {
					// Example: 14 countries give 4, while 7 give 2, which is raised to the minimum
					// of 3.
					incomes[p] = owned[p]/3;
					incomes[p] = Math.max(incomes[p],3);
					// add continent bonuses
					for(int i=0; i<board.getNumberOfContinents(); i++)
					if(BoardHelper.playerOwnsContinent(p,i,countries))
						incomes[p] += board.getContinentBonus(i);
				}
			incomesDirty = false;
		}
		return incomes[player];
	}
	public synchronized int getCards(int player){
		// Reads the size of the player's card list on every call; nothing is cached.
		return control.world.agentsCards[player].size();
	}
	/**
	 * Unregisters from the view manager, if there is one, before dropping all references.
	 */
	void kill(){
		if(control.viewManager != null){
			control.viewManager.removeObserver(this);
		}
		this.control = null;
		this.owned = null;
		this.armies = null;
		this.incomes = null;
		this.armiesDirty = null;
	}
}

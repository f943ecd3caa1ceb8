/*
 * Passes each LuxObserver event on to every registered observer, in the order they were added.
 * Because it is a LuxObserver itself, it can stand wherever one is expected. Observers are kept
 * once each in a Vector, and kill empties it.
 */
import java.util.Vector;

public class ViewManager implements LuxObserver {
	private Vector list;
	
	public ViewManager() {
		list = new Vector();
	}
	
	public void addObserver(LuxObserver ob) {
		// contains compares with equals, so adding the same observer twice keeps one entry.
		if (! list.contains(ob))
			list.add(ob);
	}
	
	public boolean removeObserver(LuxObserver ob) {
		// Returns false when the observer was not registered.
		return list.remove(ob);
	}
	
	public void setCountryOwner(int country, int owner) {
		for (int i = 0; i < list.size(); i++) {
			((LuxObserver)list.get(i)).setCountryOwner(country, owner);
		}
	}
	
	public void setCountryArmies(int country, int armies) {
		for (int i = 0; i < list.size(); i++) {
			((LuxObserver)list.get(i)).setCountryArmies(country, armies);
		}
	}
	
	public void gotoPlayer(int playerNo) {
		for (int i = 0; i < list.size(); i++) {
			((LuxObserver)list.get(i)).gotoPlayer(playerNo);
		}
	}
	
	public void resetPlayer() {
		for (int i = 0; i < list.size(); i++) {
			((LuxObserver)list.get(i)).resetPlayer();
		}
	}
	
	public void gameOver(String howEnded) {
		for (int i = 0; i < list.size(); i++) {
			((LuxObserver)list.get(i)).gameOver(howEnded);
		}
	}
	
	public void selectCountry(int countryCode) {
		for (int i = 0; i < list.size(); i++) {
			((LuxObserver)list.get(i)).selectCountry(countryCode);
		}
	}
	
	public void explode(int countryCode) {
		for (int i = 0; i < list.size(); i++) {
			((LuxObserver)list.get(i)).explode(countryCode);
		}
	}
	
	public void kill() {
		while (list.size() > 0) {
			list.remove(0);
		}
	}
}

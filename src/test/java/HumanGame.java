import static org.junit.jupiter.api.Assertions.assertEquals;

import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSWindow;

/**
 * Test helper for jobs 3, 4 and 6: a game on the tiny board with a human in slot 0 and the given
 * kinds after it, played by the humans' clicks (countries picked, initial armies shift-clicked onto
 * one country next to an enemy) up to the start of the first human turn; me is that human.
 */
final class HumanGame {
	static GameController game;
	static Country[] c;
	static int me;

	static GameController start(String... kinds) throws Exception {
		LuxController lux = Program.lux;
		Program.onMain(() -> {
			for (int k = 0; k < 6; k++) Program.player(k, k == 0 ? "Human" : k <= kinds.length ? kinds[k - 1] : "<no player>");
			Program.popUp(lux, "boardSize").selectItemWithTitle("tiny");
			lux.boardNumber.setStringValue("5");
		});
		game = Program.newGame();
		c = game.world.getBoard().getCountries();
		while (true) {
			Program.waitFor(HumanGame::humansTurn, 60, "a human's turn");
			int p = game.world.currentPlayer, pick = 0;
			if (game.world.gamePhase == 3) break;
			if (game.world.gamePhase == 1)
				while (c[pick].getOwner() != -1) pick++;
			else
				for (pick = c.length - 1; pick > 0 && !(c[pick].getOwner() == p && weakest(pick) != -1); pick--) ;
			Program.click(game, pick, game.world.gamePhase == 1 ? 0 : NSEvent.ShiftKeyMask);
		}
		me = game.world.currentPlayer;
		assertEquals(0, game.world.turnPhase);
		return game;
	}

	/** The world waits for a human's click. */
	static boolean humansTurn() {
		try {
			return game.ops.guiControl[game.world.currentPlayer] && (Boolean) Program.field(game.world, "stasisMode");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The enemy neighbour of country with the fewest armies, or -1. */
	static int weakest(int country) {
		int best = -1;
		for (Country n : c[country].getAdjoiningList())
			if (n.getOwner() != c[country].getOwner() && (best == -1 || n.getArmies() < c[best].getArmies())) best = n.getCode();
		return best;
	}

	/** The current player's country with most armies next to a one-army enemy, and that enemy. */
	static int[] pair() {
		int from = -1;
		for (Country o : c)
			if (o.getOwner() == game.world.currentPlayer && weakest(o.getCode()) != -1 && c[weakest(o.getCode())].getArmies() == 1 && (from == -1 || o.getArmies() > c[from].getArmies())) from = o.getCode();
		return new int[] {from, weakest(from)};
	}

	/** The current player places all its armies on pair()'s country and attacks till it conquers (shift: all but one move in). */
	static int conquer() throws Exception {
		int[] p = pair();
		Program.click(game, p[0], flux() > 0 ? NSEvent.ShiftKeyMask : 0);
		while (c[p[1]].getOwner() != game.world.currentPlayer && c[p[0]].getArmies() > 1) Program.click(game, p[1], NSEvent.ShiftKeyMask);
		assertEquals(game.world.currentPlayer, c[p[1]].getOwner());
		return p[1];
	}

	static void endTurn() throws Exception {
		Program.onMain(() -> game.clickEndTurn(null));
		Program.waitFor(HumanGame::humansTurn, 60, "a human's next turn");
	}

	/** A country that is neither a nor b. */
	static int other(int a, int b) {
		int o = 0;
		while (o == a || o == b) o++;
		return o;
	}

	static int flux() {
		return game.bottomBarView.getFluxArmies();
	}

	/** The Preferences window's controller, opened from the menu. */
	static PrefsController prefs() throws Exception {
		Program.onMain(() -> Program.lux.showPreferences(null));
		for (Object w : Program.lux.windows)
			if (w instanceof NSWindow && ((NSWindow) w).delegate() instanceof PrefsController) return (PrefsController) ((NSWindow) w).delegate();
		throw new AssertionError("no Preferences window");
	}
}

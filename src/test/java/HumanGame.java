import static org.junit.jupiter.api.Assertions.assertEquals;

import com.apple.cocoa.application.NSEvent;

/**
 * Test helper for jobs 3, 4 and 6: a game on the trial's medium board with a human in slot 0 and the given
 * kinds after it, played by the humans' clicks (countries picked, initial armies shift-clicked onto
 * one country next to an enemy) up to the start of the first human turn; me is that human.
 */
final class HumanGame {
	/**
	 * Shared by all the helpers, so only one game is played at a time.
	 */
	static GameController game;
	static Country[] c;
	static int me;

	static GameController start(String... kinds) throws Exception {
		LuxController lux = Program.lux;
		Program.onMain(() -> {
			String[] slots = new String[kinds.length + 1];
			slots[0] = "Human";
			System.arraycopy(kinds, 0, slots, 1, kinds.length);
			Program.players(slots);
			lux.boardNumber.setStringValue("5");
		});
		game = Program.newGame();
		c = game.world.getBoard().getCountries();
		// The country each player (up to six) shift-clicks its initial armies onto, kept so every
		// round goes to the same one.
		int[] stack = {-1, -1, -1, -1, -1, -1};
		while (true) {
			Program.waitFor(() -> Program.waiting(game), 60, "a human's turn");
			int p = game.world.currentPlayer, pick = 0;
			// Phase 3 means the setup is over and the first human turn is up.
			if (game.world.gamePhase == 3) break;
			if (game.world.gamePhase == 1)
				while (c[pick].getOwner() != -1) pick++;
			else
				pick = stack[p] = stack[p] != -1 ? stack[p] : border(p);
			// Picking takes a plain click. Placing takes a shift-click, which puts all armies on
			// the country.
			Program.click(game, pick, game.world.gamePhase == 1 ? 0 : NSEvent.ShiftKeyMask);
		}
		me = game.world.currentPlayer;
		assertEquals(0, game.world.turnPhase);
		return game;
	}

	/** The player's country with the most enemy neighbours that are not the first country of their owner (where Boring piles its armies). */
	static int border(int p) {
		int pick = -1, most = -1;
		for (Country o : c) {
			int enemies = 0;
			for (Country n : o.getAdjoiningList()) {
				int first = 0;
				while (c[first].getOwner() != n.getOwner()) first++;
				// An enemy on its owner's first country is not counted.
				if (n.getOwner() != p && first != n.getCode()) enemies++;
			}
			if (o.getOwner() == p && enemies > most) {
				pick = o.getCode();
				most = enemies;
			}
		}
		return pick;
	}

	/** The world waits for a human's click. */
	/** The current player's country with the most armies. */
	static int strongest() {
		int s = -1;
		for (Country o : c)
			if (o.getOwner() == game.world.currentPlayer && (s == -1 || o.getArmies() > c[s].getArmies())) s = o.getCode();
		return s;
	}

	/** A one-army enemy next to country, with the most one-army enemies next to it, or -1. */
	static int target(int country) {
		int t = -1, best = -1;
		for (Country n : c[country].getAdjoiningList()) {
			int behind = 0;
			for (Country b : n.getAdjoiningList())
				if (b.getOwner() != c[country].getOwner() && b.getArmies() == 1) behind++;
			if (n.getOwner() != c[country].getOwner() && n.getArmies() == 1 && behind > best) {
				t = n.getCode();
				best = behind;
			}
		}
		return t;
	}

	/** The current player's armies all on its strongest country, then attacks till it takes target(strongest) (shift: all but one move in). */
	static int conquer() throws Exception {
		int s = strongest(), t = target(s);
		// Shift-click places all armies left to place here. With none left, the click is plain.
		Program.click(game, s, flux() > 0 ? NSEvent.ShiftKeyMask : 0);
		while (c[t].getOwner() != game.world.currentPlayer && c[s].getArmies() > 1) Program.click(game, t, NSEvent.ShiftKeyMask);
		// Fails when the attacker ran out before the capture.
		assertEquals(game.world.currentPlayer, c[t].getOwner());
		return t;
	}

	/** Fortifies the strongest country's armies one step along the player's countries towards a one-army enemy. */
	static void advance() throws Exception {
		int s = strongest(), p = game.world.currentPlayer;
		int[] from = new int[c.length];
		java.util.Arrays.fill(from, -1);
		java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<>(java.util.List.of(s));
		// from[] holds each reached country's predecessor. The start is its own predecessor, and
		// -1 marks a country not reached.
		from[s] = s;
		int n = s;
		// Breadth-first over the player's own countries until one has a target. Throws
		// NoSuchElementException when none is reachable.
		while (target(n = queue.remove()) == -1)
			for (Country o : c[n].getAdjoiningList())
				if (o.getOwner() == p && from[o.getCode()] == -1) {
					from[o.getCode()] = n;
					queue.add(o.getCode());
				}
		while (from[n] != s) n = from[n];
		Program.onMain(() -> game.clickFortify(null));
		Program.click(game, s, 0);
		Program.click(game, n, NSEvent.ShiftKeyMask);
	}

	static void endTurn() throws Exception {
		// All armies must be placed before the turn can end.
		assertEquals(0, flux());
		Program.onMain(() -> game.clickEndTurn(null));
		Program.waitFor(() -> Program.waiting(game), 60, "a human's next turn");
	}

	static int flux() {
		return game.bottomBarView.getFluxArmies();
	}
}

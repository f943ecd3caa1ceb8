import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSEvent;

/** Test helper: the Preferences window and a human player's clicks on the board, as a user makes them. */
final class Human {
	/** Sets per-attack click, move-in and cards in the Preferences window and closes it. */
	static void prefs(int perAttack, int advance, boolean cards) throws Exception {
		Program.prefs(p -> {
			// The matrix row picks the option, and each option has one column.
			p.perAttackClick.selectCellAtLocation(perAttack, 0);
			p.armyAdvancement.selectCellAtLocation(advance, 0);
			p.useCards.setState(cards ? 1 : 0);
		});
	}

	/** A new game of these kinds (the other slots empty) on the trial's board: medium, selected countries, placed armies. */
	static GameController game(String... kinds) throws Exception {
		Program.onMain(() -> Program.players(kinds));
		return Program.newGame();
	}

	/** Aborts a running game (its sheet answered Yes) or closes a finished one: back to the game options. */
	static void close(GameController g) throws Exception {
		Program.onMain(() -> g.clickGameOptions(null));
		// A finished game's board window is gone after the click. A running one keeps it while its
		// sheet asks, answered here with Yes (1).
		if (g.boardWindow != null) Program.onMain(() -> g.dismissSheet(null, 1, null));
	}

	/** Waits until the program's main run loop has stopped. */
	static void ended() {
		// Done when no daemon thread named main is left, the thread that runs the program's loop.
		Program.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("main") && t.isDaemon()), 20, "the program's end");
	}

	/** Waits until a human player is to click (or the game is over). */
	static void await(GameController g) {
		Program.waitFor(() -> g.gameIsOver || Program.waiting(g), 60, "a human's move");
	}

	/** The tutorial box's text when the human is to click. */
	static String tip(GameController g) throws Exception {
		await(g);
		return (String) Program.field(g.luxView, "helperText");
	}

	/** The current human's move: pick the first free country, place all (shift) or attack where strongest, else end the turn. */
	static void move(GameController g) throws Exception {
		await(g);
		if (g.gameIsOver) return;
		LuxWorld w = g.world;
		Country[] c = w.countries;
		int me = w.currentPlayer;
		if (w.gamePhase == 1) {
			// Picking phase: one click claims the first unowned country.
			for (int i = 0; i < c.length; i++)
				if (c[i].getOwner() == -1) {
					Program.click(g, i, 0);
					return;
				}
		}
		int from = -1, to = -1;
		for (int i = 0; i < c.length; i++)
			for (Country n : c[i].getAdjoiningList())
				if (c[i].getOwner() == me && n.getOwner() != me && (from == -1 || c[i].getArmies() - n.getArmies() > c[from].getArmies() - c[to].getArmies())) {
					from = i;
					to = n.getCode();
				}
		// No enemy neighbour left means this player owns every country.
		if (from == -1) Program.waitFor(() -> g.gameIsOver, 30, "the game's end");
		else if (w.gamePhase == 2 || g.luxView.getFluxArmies() > 0) Program.click(g, from, NSEvent.ShiftKeyMask);
		else if (c[from].getArmies() > c[to].getArmies() + 1) {
			Program.click(g, from, 0);
			Program.click(g, to, 0);
		} else Program.onMain(() -> g.clickEndTurn(null));
	}

	static void playToTheEnd(GameController g) throws Exception {
		// A two-minute cap, after which the assertion reports a game that did not end.
		long end = System.currentTimeMillis() + 120000;
		while (!g.gameIsOver && System.currentTimeMillis() < end) move(g);
		assertTrue(g.gameIsOver, "the game ends");
	}
}

/*
 * One game, played once by played(), supplies the state that all three tests check: the agent list
 * in the kinds pop-up, the play and win counts kept in Prefs, the rankings window built from those
 * counts, and the log file. The game is cached in a static field behind a synchronized method, so
 * whichever test runs first plays it and the others reuse it. rankingsSortReverseSwitchAndClear
 * clears the name rankings, so no other test may read name-based Prefs.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSWindow;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

// Job 20: plug-in agents in the Agents folder are listed under "-- Other --", loaded and played; a
// name that does not load plays as Boring. Job 12: the rankings of that game by agent and by name,
// sorted by a column, reversed, switched and cleared. Job 21: the output goes to log.txt in the
// support folder.
class AgentsIT {
	private static GameController game;

	/** Ann and Cy (Attacker, a plug-in) and Bob (Ghost, one that does not load) play a game to the end. */
	static synchronized GameController played() throws Exception {
		// The cached game is returned at once, so the Agents folder and the game are set up only
		// once per run.
		if (game != null) return game;
		File agents = new File(System.getProperty("user.dir"), "AgentsIT/Lux Support/Agents");
		agents.mkdirs();
		// These three bytes are not a class file, so loading Ghost fails with the ClassFormatError
		// that theOutputGoesToTheLogFile looks for in the log.
		Files.write(new File(agents, "Ghost.class").toPath(), new byte[] {1, 2, 3});
		LuxController lux = Program.start("AgentsIT", 0, "Attacker");
		Human.prefs(0, 0, true);
		Program.onMain(() -> {
			// Players 0 to 2 are named here; the name rankings and the nameGamesPlayed_ keys later
			// read back are keyed by these names.
			for (int k = 0; k < 3; k++) lux.names[k].setStringValue(new String[] {"Ann", "Bob", "Cy"}[k]);
		});
		game = Human.game("Attacker", "Ghost", "Attacker");
		Program.waitFor(() -> game.gameIsOver, 120, "the game's end");
		return game;
	}

	@Test
	void pluginAgentsAreListedLoadedAndPlayed() throws Exception {
		GameController game = played();
		NSPopUpButton kind = ((NSPopUpButton[]) Program.field(Program.lux, "kinds"))[5];
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < kind.numberOfItems(); i++) titles.add(kind.itemAtIndex(i).title());
		int other = titles.indexOf("-- Other --");
		assertTrue(other > titles.indexOf("-- Hard --"));
		// Sorting makes the check hold whatever order the two plug-ins are listed in.
		assertEquals(List.of("Attacker", "Ghost"), titles.subList(other + 1, other + 3).stream().sorted().toList());
		assertEquals(List.of("<random>", "<no player>"), titles.subList(other + 3, titles.size()));
		assertTrue(Program.printed().contains("could not load agent 'Ghost', using BoringAgent instead"));
		// At the game's end the test takes the owner of country 0 as the winner.
		int winner = game.world.countries[0].getOwner();
		assertEquals("Attacker", game.ops.playerTypes[winner]);
		// Ann and Cy both play Attacker, so Attacker has 2 games and 1 win, while Bob's failed
		// Ghost is counted under Boring and never under Ghost.
		assertEquals("2", Prefs.get("agentGamesPlayed_Attacker"));
		assertEquals("1", Prefs.get("agentGamesWon_Attacker"));
		assertEquals("1", Prefs.get("agentGamesPlayed_Boring"));
		assertNull(Prefs.get("agentGamesPlayed_Ghost"));
	}

	@Test
	void rankingsSortReverseSwitchAndClear() throws Exception {
		played();
		Program.onMain(() -> Program.lux.showRankings(null));
		RankingController r = (RankingController) Program.field(RankingController.class, "singleton");
		NSTableView table = (NSTableView) Program.field(r, "rankingsTableView");
		assertTrue(((NSWindow) Program.field(r, "rankingsWindow")).isVisible());
		assertEquals("View By Name", title(r, "switchButton"));
		assertEquals(List.of("Attacker", "Boring"), rows(r, table, 0));
		// Column 4 is derived from the counts above: Attacker won 1 of 2 games, giving 50, and
		// Boring won 0 of 1, giving 0.
		assertEquals(List.of("50", "0"), rows(r, table, 4));
		sortBy(r, table, 1);
		assertEquals(List.of("2", "1"), rows(r, table, 1));
		// Sorting again by the same column reverses the order.
		sortBy(r, table, 1);
		assertEquals(List.of("1", "2"), rows(r, table, 1));

		Program.onMain(() -> r.switchRankings(null));
		assertEquals("View By Agent", title(r, "switchButton"));
		assertEquals("Clear Name Rankings", title(r, "clearButton"));
		sortBy(r, table, 0);
		assertEquals(List.of("Ann", "Bob", "Cy"), rows(r, table, 0));
		sortBy(r, table, 0);
		assertEquals(List.of("Cy", "Bob", "Ann"), rows(r, table, 0));

		// Asking to clear only shows the sheet; nothing is cleared until sheetDidEnd.
		Program.printedDuring(() -> r.clearRankings(null), "sheet \"Clear Rankings\": Are you sure you want to clear all name-based rankings?");
		// Return code 0 leaves all three name rows; only code 1 clears them.
		Program.onMain(() -> r.sheetDidEnd(null, 0, null));
		assertEquals(3, rows(r, table, 0).size());
		Program.onMain(() -> r.sheetDidEnd(null, 1, null));
		assertEquals(0, rows(r, table, 0).size());
		assertNull(Prefs.get("nameGamesPlayed_Ann"));
		Program.onMain(() -> r.switchRankings(null));
		// Clearing the name rankings leaves the agent rankings in place.
		assertEquals(List.of("Attacker", "Boring"), rows(r, table, 0));
	}

	@Test
	void theOutputGoesToTheLogFile() throws Exception {
		played();
		String log = LuxOutputStream.fileToString(Program.work + "/Lux Support/log.txt");
		assertTrue(log.startsWith("Lux version 3.93 is now starting"));
		assertTrue(log.contains("could not load agent 'Ghost', using BoringAgent instead"));
		assertTrue(log.contains("java.lang.ClassFormatError"));
	}

	private static String title(Object owner, String button) throws Exception {
		return ((NSButton) Program.field(owner, button)).title();
	}

	/**
	 * reorder sorts by the table's selected column, so the column is selected first.
	 */
	private static void sortBy(RankingController r, NSTableView table, int column) throws Exception {
		Program.onMain(() -> {
			table.selectColumn(column, false);
			r.reorder(null);
		});
	}

	/** The table's column as the window shows it, row by row. */
	private static List<String> rows(RankingController r, NSTableView table, int column) {
		// Values are read through the data-source methods, the same calls the window makes to draw
		// its rows.
		NSTableColumn c = (NSTableColumn) table.tableColumns().objectAtIndex(column);
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < r.numberOfRowsInTableView(table); i++) values.add((String) r.tableViewObjectValueForLocation(table, c, i));
		return values;
	}
}

/*
 * Drives the real controller to play a Human against an Attacker on random boards, checking the
 * board files LoadBoard writes and the way the game treats them. One LuxController, started by the
 * first call to play, is shared by both tests; each later game only changes its board number. The
 * first test checks a loaded board against its file, then the country counts and connectivity for
 * every size, then that regenerating a board gives the same file. The second writes a broken file
 * to check that the game refuses it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSWindow;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

// LoadBoard: a random board is made for its size and number on first use and loads through the game's
// BoardFile; the same size and number make the same file; a bad board file is refused with the Map Error alert.
class BoardsIT {
	static LuxController lux;

	static GameController play(String number) throws Exception {
		// Only the first call starts the controller; every call then sets the board number and
		// starts a new game.
		if (lux == null) lux = Games.start("BoardsIT", number, "Human", "Attacker");
		Program.onMain(() -> lux.boardNumber.setStringValue(number));
		return Program.newGame();
	}

	static void close(GameController game) throws Exception {
		Program.onMain(() -> game.clickGameOptions(null));
	}

	static String file(String name) throws Exception {
		return Files.readString(Path.of(Program.work, "Lux Support/Boards/Random", name + ".luxb"));
	}

	/** The countries that country 0 reaches through the adjoining lists of a board file. */
	static int reached(String board) {
		// Breadth-first search: reached.add returns false for a country already seen, so each
		// country is queued at most once.
		Set<Integer> reached = new HashSet<>(Arrays.asList(0));
		ArrayDeque<Integer> next = new ArrayDeque<>(Arrays.asList(0));
		while (!next.isEmpty()) {
			int code = next.poll();
			// For each country taken from the queue, every country entry is scanned to find the
			// one with that id.
			for (int i = 0; i < XML.count("country", board); i++)
				if (Integer.parseInt(XML.extract("id", XML.extract("country", board, i))) == code)
					for (String n : XML.extract("adjoining", XML.extract("country", board, i)).split(","))
						if (reached.add(Integer.parseInt(n.trim()))) next.add(Integer.parseInt(n.trim()));
		}
		return reached.size();
	}

	@Test
	void generatedBoardsLoadAndEveryCountryReachesEveryOther() throws Exception {
		GameController game = play("42");
		Country[] countries = game.world.countries;
		assertEquals(XML.count("country", file("medium42")), countries.length);
		assertEquals(LuxOptionsStatic.boardWidth("medium"), (int) game.luxView.bounds().width());
		for (Country c : countries) {
			// Adjacency must be symmetric: any country listed as adjoining c must list c in turn.
			for (Country n : c.getAdjoiningList()) assertTrue(n.canGoto(c));
			Program.pointOf(game, c.getCode());
		}
		close(game);
		String[] sizes = {"tiny", "small", "medium", "large", "huge"};
		for (int s = 0; s < sizes.length; s++) {
			LoadBoard.saveRandomBoard(sizes[s], 42);
			int count = XML.count("country", file(sizes[s] + "42"));
			// The generator picks numCountries plus a value from -2 to 2, so medium gives 28 to 32
			// countries.
			assertTrue(Math.abs(count - new int[] {13, 20, 30, 40, 50}[s]) <= 2, sizes[s]);
			// Every country being reachable from country 0 means the board is one connected land.
			assertEquals(count, reached(file(sizes[s] + "42")), sizes[s]);
		}
		String board = file("medium42");
		// With the file deleted, playing board 42 again must regenerate it; the same contents show
		// that size and number alone decide the board.
		Files.delete(Path.of(Program.work, "Lux Support/Boards/Random/medium42.luxb"));
		close(play("42"));
		assertEquals(board, file("medium42"));
		close(play("43"));
		assertNotEquals(board, file("medium43"));
	}

	@Test
	void aBadBoardFileIsRefused() throws Exception {
		close(play("12"));
		Path bad = Path.of(Program.work, "Lux Support/Boards/Random/medium13.luxb");
		// The width is not a number, so loading this board must fail.
		Files.writeString(bad, "<luxboard>\n<width>wide</width>\n<height>200</height>\n</luxboard>\n");
		String printed = Program.printedDuring(() -> {
			lux.boardNumber.setStringValue("13");
			lux.createNewGame(null);
		}, "alert \"Map Error\"");
		assertTrue(printed.contains("Error in <width> or <height>"), printed);
		Program.waitFor(() -> Program.game() == null, 20, "the board window's close");
		assertTrue(printed.contains("NSWindow: closed \"Lux (medium ID#13)\""));
		assertTrue(((NSWindow) Program.field(lux, "newGameWindow")).isVisible());
		// The refused board file has been removed.
		assertFalse(Files.exists(bad));
	}
}

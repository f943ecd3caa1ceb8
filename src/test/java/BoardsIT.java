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

	static GameController play(String size, String number) throws Exception {
		if (lux == null) lux = Games.start("BoardsIT", size, number, "Human", "Attacker");
		Program.onMain(() -> {
			Program.popUp(lux, "boardSize").selectItemWithTitle(size);
			lux.boardNumber.setStringValue(number);
		});
		return Program.newGame();
	}

	static void close(GameController game) throws Exception {
		Program.onMain(() -> game.clickGameOptions(null));
	}

	static String file(String name) throws Exception {
		return Files.readString(Path.of(Program.work, "Lux Support/Boards/Random", name + ".luxb"));
	}

	@Test
	void generatedBoardsLoadAndEveryCountryReachesEveryOther() throws Exception {
		String[] sizes = {"tiny", "small", "medium", "large", "huge"};
		for (int s = 0; s < sizes.length; s++) {
			GameController game = play(sizes[s], "42");
			Country[] countries = game.world.countries;
			assertEquals(XML.count("country", file(sizes[s] + "42")), countries.length);
			assertTrue(Math.abs(countries.length - new int[] {13, 20, 30, 40, 50}[s]) <= 2, sizes[s]);
			assertEquals(LuxOptionsStatic.boardWidth(sizes[s]), (int) game.luxView.bounds().width());
			Set<Integer> reached = new HashSet<>(Arrays.asList(0));
			for (ArrayDeque<Country> next = new ArrayDeque<>(Arrays.asList(countries[0])); !next.isEmpty();)
				for (Country n : next.poll().getAdjoiningList())
					if (reached.add(n.getCode())) next.add(n);
			assertEquals(countries.length, reached.size(), sizes[s]);
			for (Country c : countries) {
				for (Country n : c.getAdjoiningList()) assertTrue(n.canGoto(c));
				Program.pointOf(game, c.getCode());
			}
			close(game);
		}
		String board = file("tiny42");
		Files.delete(Path.of(Program.work, "Lux Support/Boards/Random/tiny42.luxb"));
		close(play("tiny", "42"));
		assertEquals(board, file("tiny42"));
		close(play("tiny", "43"));
		assertNotEquals(board, file("tiny43"));
	}

	@Test
	void aBadBoardFileIsRefused() throws Exception {
		close(play("tiny", "12"));
		Path bad = Path.of(Program.work, "Lux Support/Boards/Random/tiny13.luxb");
		Files.writeString(bad, "<luxboard>\n<width>wide</width>\n<height>200</height>\n</luxboard>\n");
		String printed = Program.printedDuring(() -> {
			try {
				Program.onMain(() -> {
					lux.boardNumber.setStringValue("13");
					lux.createNewGame(null);
				});
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, "alert \"Map Error\"");
		assertTrue(printed.contains("Error in <width> or <height>"), printed);
		Program.waitFor(() -> Program.game() == null, 20, "the board window's close");
		assertTrue(printed.contains("NSWindow: closed \"Lux (tiny ID#13)\""));
		assertTrue(((NSWindow) Program.field(lux, "newGameWindow")).isVisible());
		assertFalse(Files.exists(bad));
	}
}

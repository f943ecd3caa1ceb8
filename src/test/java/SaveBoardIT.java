/*
 * Saves the board of a game in play as a custom board through the save sheet, then saves a
 * half-size copy through the resize sheet. Bad names and numbers must raise alerts and keep the
 * sheet open. The saved file must match the random board file the game came from, and the copy's
 * width, height and polygon coordinates must be halved. Finally the copy is chosen as the custom
 * board for a new game with the same number of countries.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

// Job 7: the board in play saved as a custom board and as a resized copy; bad names and numbers are refused.
class SaveBoardIT {
	@Test
	void saveAndResizeTheBoardInPlay() throws Exception {
		LuxController lux = Games.start("SaveBoardIT", "5", "Human", "Attacker");
		GameController game = Program.newGame();
		Path saved = Path.of(Program.work, "Lux Support/Boards/Saved");
		// The game in play was built from this random board, as the proposed name medium5
		// confirms.
		String board = Files.readString(Path.of(Program.work, "Lux Support/Boards/Random/medium5.luxb"));

		Program.onMain(() -> game.saveBoard(null));
		assertTrue(game.saveSheet.isVisible());
		assertEquals("medium5", game.saveTextField.stringValue());
		NSButton save = Games.button(game.saveSheet, "Save");
		// A blank name and one starting with a dot each bring a Name Error alert; Games.during
		// returns what was printed while its action ran.
		for (String bad : new String[] {" ", ".hidden"}) {
			assertTrue(Games.during(() -> {
				game.saveTextField.setStringValue(bad);
				game.endSaveSheet(save);
			}).contains("alert \"Name Error\""), bad);
			assertTrue(game.saveSheet.isVisible());
		}
		Program.onMain(() -> {
			game.saveTextField.setStringValue("kept");
			game.endSaveSheet(save);
		});
		assertFalse(game.saveSheet.isVisible());
		// The saved file is the source text unchanged.
		assertEquals(board, Files.readString(saved.resolve("kept.luxb")));
		assertEquals("kept", Program.popUp(lux, "customBoard").titleOfSelectedItem());

		Program.onMain(() -> game.resizeBoard(null));
		assertEquals("resized medium5", game.resizeNameField.stringValue());
		NSButton resize = Games.button(game.resizeSheet, "Save");
		assertTrue(Games.during(() -> {
			game.resizeNumberField.setStringValue("half");
			game.endResizeSheet(resize);
		}).contains("alert \"Number Error\""));
		assertTrue(Games.during(() -> {
			// With a valid number, an empty name still gives a Name Error; the sheet stays open
			// after both refusals.
			game.resizeNumberField.setStringValue("50");
			game.resizeNameField.setStringValue("");
			game.endResizeSheet(resize);
		}).contains("alert \"Name Error\""));
		assertTrue(game.resizeSheet.isVisible());
		Program.onMain(() -> {
			game.resizeNameField.setStringValue("half");
			game.endResizeSheet(resize);
		});
		assertFalse(game.resizeSheet.isVisible());
		String half = Files.readString(saved.resolve("half.luxb"));
		assertEquals("" + LuxOptionsStatic.boardWidth("medium") / 2, XML.extract("width", half));
		assertEquals("" + LuxOptionsStatic.boardHeight("medium") / 2, XML.extract("height", half));
		// Coordinates are split on spaces and commas; each must be the original halved with
		// integer division, e.g. 125 becomes 62.
		String[] from = XML.extract("polygon", board).trim().split("[ ,]"), to = XML.extract("polygon", half).trim().split("[ ,]");
		for (int i = 0; i < from.length; i++) assertEquals(Integer.parseInt(from[i]) / 2, Integer.parseInt(to[i]));

		// the resized copy plays as a custom board of the same countries
		int countries = game.world.countries.length;
		// The switch's state is set before its action runs, then the saved copy is picked from the
		// custom board list.
		Program.onMain(() -> {
			game.clickGameOptions(null);
			lux.customBoardSwitch.setState(NSCell.OnState);
			lux.customBoardSwitch(null);
			Program.popUp(lux, "customBoard").selectItemWithTitle("half");
		});
		GameController copy = Program.newGame();
		assertEquals("Lux (half)", copy.boardWindow.title());
		assertEquals(countries, copy.world.countries.length);
	}
}

/*
 * Starts three Attacker plug-ins on medium board number 7 and checks the board window, its title
 * and the generated board saved under Random. It then waits up to 120 seconds for the game's end.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import org.junit.jupiter.api.Test;

// Job 2: a local game between plug-in computer players runs on a generated board until one owns every country.
class LocalGameIT {
	@Test
	void computerPlayersPlayARandomBoardToTheEnd() throws Exception {
		LuxController lux = Program.start("LocalGameIT", 0, "Attacker");
		Program.onMain(() -> {
			Program.players("Attacker", "Attacker", "Attacker");
			lux.boardNumber.setStringValue("7");
		});
		GameController game = Program.newGame();
		assertTrue(game.boardWindow.isVisible());
		assertEquals("Lux (medium ID#7)", game.boardWindow.title());
		assertTrue(new File(Program.work, "Lux Support/Boards/Random/medium7.luxb").isFile());
		Program.waitFor(() -> game.gameIsOver, 120, "the game's end");
		Country[] countries = game.world.getBoard().getCountries();
		int winner = countries[0].getOwner();
		// Every country must have the first country's owner, so a single player has taken the
		// whole board.
		for (Country c : countries) assertEquals(winner, c.getOwner());
	}
}

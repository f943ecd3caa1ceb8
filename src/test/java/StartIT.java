/*
 * Starts the program and checks the new-game window: the trial count at zero, six kind pop-ups
 * with their names and colour wells, the medium board chosen and the version line printed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSColorWell;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import org.junit.jupiter.api.Test;

// Job 1: the program starts on the new-game window with six player slots and the trial notice.
class StartIT {
	@Test
	void startShowsTheNewGameWindowAndTheTrialNotice() throws Exception {
		LuxController lux = Program.start("StartIT", 0);
		// The notice's printed line is waited for, within a limit of 20, rather than checked at
		// once.
		Program.waitFor(() -> Program.printed().contains("NSWindow: shown \"Trial Version\""), 20, "the trial notice");
		assertTrue(((NSWindow) Program.field(lux, "newGameWindow")).isVisible());
		assertEquals("0 / 20 games.", ((NSTextField) Program.field(lux, "sharewareGamesPlayedField")).stringValue());
		NSPopUpButton[] kinds = (NSPopUpButton[]) Program.field(lux, "kinds");
		assertEquals(6, kinds.length);
		assertTrue(kinds[0].numberOfItems() > 10);
		assertEquals(6, lux.names.length);
		for (NSColorWell well : lux.colors) assertTrue(well.color() != null);
		assertEquals("medium", Program.popUp(lux, "boardSize").titleOfSelectedItem());
		assertTrue(Program.printed().contains("Lux version 3.93 is now starting"));
	}
}

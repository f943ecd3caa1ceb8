/*
 * Plays a human's first turn against one Angry player by clicks and checks the counts after each
 * step. A click on the enemy target is ignored while placing, one plain click places one army, and
 * a shift-click places the rest. Attacks with the chosen dice count lose exactly one army per
 * click. Move-in, one fortify phase and the end of the turn follow in order.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSEvent;
import org.junit.jupiter.api.Test;

// Job 3: a human's turn by clicks: place armies (shift: all), attack with the dice menu's count,
// move in, fortify once, end the turn; wrong clicks are refused.
class HumanTurnIT {
	@Test
	void humanPlacesAttacksMovesInFortifiesAndEndsTheTurn() throws Exception {
		LuxController lux = Program.start("HumanTurnIT", 0);
		GameController game = HumanGame.start("Angry");
		Country[] c = HumanGame.c;
		int me = HumanGame.me, income = HumanGame.flux(), from = HumanGame.strongest(), to = HumanGame.target(from), a = c[from].getArmies(), other = 0;
		// The dice choice is made by calling the menu's action with its attackDice2 item, as a
		// selection would.
		Program.onMain(() -> lux.attackDiceChange(Program.field(lux, "attackDice2")));

		Program.click(game, to, 0);
		assertEquals(income, HumanGame.flux());
		// Placing on the one-army enemy target does nothing: the flux and its army are unchanged.
		assertEquals(1, c[to].getArmies());
		Program.click(game, from, 0);
		assertEquals(a + 1, c[from].getArmies());
		assertEquals(income - 1, HumanGame.flux());
		Program.click(game, from, NSEvent.ShiftKeyMask);
		assertEquals(a + income, c[from].getArmies());
		assertEquals(0, HumanGame.flux());
		assertEquals(2, game.world.turnPhase);

		while (c[to].getOwner() != me && c[from].getArmies() > 1) {
			int before = c[from].getArmies() + c[to].getArmies();
			Program.click(game, to, 0);
			// The flux is subtracted because on the taking click the armies moving in leave both
			// countries for the flux.
			int lost = before - c[from].getArmies() - c[to].getArmies() - HumanGame.flux();
			assertTrue(lost == 1, "one battle per click, one defence die");
		}
		int rest = HumanGame.flux();
		// After the conquest the taken country holds 2 and the attacker 1, and the rest waits in
		// the flux to move in.
		assertEquals(2, c[to].getArmies());
		assertEquals(1, c[from].getArmies());
		assertTrue(rest > 0);
		while (other == from || other == to) other++;
		Program.click(game, other, NSEvent.ShiftKeyMask);
		assertEquals(rest, HumanGame.flux());
		Program.click(game, to, NSEvent.ShiftKeyMask);
		assertEquals(0, HumanGame.flux());
		assertEquals(2 + rest, c[to].getArmies());

		Program.onMain(() -> game.clickFortify(null));
		// Clicking the taken country in fortify lifts all but one of its armies into the flux: 1 +
		// rest.
		Program.click(game, to, 0);
		assertEquals(1 + rest, HumanGame.flux());
		assertEquals(1, c[to].getArmies());
		Program.click(game, from, 0);
		Program.click(game, from, NSEvent.ShiftKeyMask);
		assertEquals(0, HumanGame.flux());
		assertEquals(2 + rest, c[from].getArmies());
		// Armies that arrived this turn cannot move again, so only the one that was already there
		// is lifted.
		Program.click(game, from, 0);
		assertEquals(1, HumanGame.flux(), "armies moved this turn stay");
		Program.click(game, to, 0);
		Program.click(game, from, 0);
		assertEquals(0, HumanGame.flux());
		assertEquals(1 + rest, c[from].getArmies());
		String printed = Program.printed();
		Program.onMain(() -> game.clickFortify(null));
		// A second fortify in the same turn is refused with a beep.
		assertTrue(Program.printed().substring(printed.length()).contains("beep"), "one fortify phase a turn");

		HumanGame.endTurn();
		// The conquest earned one card, and with one opponent the next human wait is again me.
		assertEquals("Cards (1)", game.buttonCards.title());
		assertEquals(me, game.world.currentPlayer);
	}
}

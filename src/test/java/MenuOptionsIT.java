import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSMenuItem;
import org.junit.jupiter.api.Test;

// Job 14: the Options menu: autoplay starts the next map after a game; the attack and defence dice
// decide how many armies a battle costs.
class MenuOptionsIT {
	/**
	 * Program.start runs once per JVM, so the agent and the zero computer speed given here hold
	 * for every test in this class.
	 */
	@Test
	void autoplayStartsTheNextMapAfterAGame() throws Exception {
		LuxController lux = Program.start("MenuOptionsIT", 0, "Attacker");
		Human.prefs(0, 0, true);
		NSMenuItem autoplay = new NSMenuItem("Autoplay", null, "");
		Program.onMain(() -> lux.toggleAutoplay(autoplay));
		assertEquals(NSCell.OnState, autoplay.state());
		assertEquals("true", Prefs.get("autoplay"));
		GameController game = Human.game("Attacker", "Attacker");
		LuxWorld first = game.world;
		Program.waitFor(() -> game.gameIsOver, 120, "the first map's end");
		// Autoplay reuses the same controller with a new world, so the check compares against the
		// first world and not only the gameIsOver flag.
		Program.waitFor(() -> game.world != first && game.world != null && !game.gameIsOver, 30, "the next map");
		Program.onMain(() -> lux.toggleAutoplay(autoplay));
		assertEquals(NSCell.OffState, autoplay.state());
		assertEquals("false", Prefs.get("autoplay"));
		Human.close(game);
	}

	@Test
	void theDiceMenusSetTheDiceOfHumanBattles() throws Exception {
		LuxController lux = Program.start("MenuOptionsIT", 0, "Attacker");
		Human.prefs(0, 0, true);
		GameController game = Human.game("Human", "Human");
		// Phase 1 is the pick of countries; each Human.move plays one pick of the seat whose turn
		// it is.
		for (Human.await(game); game.world.gamePhase == 1; Human.await(game)) Human.move(game);
		Country[] c = game.world.countries;
		int x = 0;
		while (c[x].getAdjoiningList()[0].getOwner() == c[x].getOwner()) x++;
		int y = c[x].getAdjoiningList()[0].getCode();
		// each player places all initial armies on one of the two neighbours, then on its turn attacks the other
		for (; game.world.gamePhase == 2; Human.await(game))
			Program.click(game, c[x].getOwner() == game.world.currentPlayer ? x : y, NSEvent.ShiftKeyMask);
		// to is the other country of the pair: from x gives y, from y gives x.
		int from = c[x].getOwner() == game.world.currentPlayer ? x : y, to = x + y - from;
		Program.click(game, from, NSEvent.ShiftKeyMask);
		// The shift click puts the turn's armies on from, as in setup. The plain click then picks
		// from, so the click on to in lost attacks.
		Program.click(game, from, 0);
		// With the default dice a battle costs two armies between both sides.
		assertEquals(2, lost(game, from, to));
		// One defence die brings the cost of a battle down to one army.
		Program.onMain(() -> lux.defendDiceChange(lux.defendDice1));
		assertEquals("1", Prefs.get("defendDice"));
		assertEquals(1, lost(game, from, to));
		Program.onMain(() -> {
			lux.defendDiceChange(lux.defendDice2);
			lux.attackDiceChange(lux.attackDice1);
		});
		assertEquals(NSCell.OnState, lux.attackDice1.state());
		assertEquals(NSCell.OffState, lux.attackDice3.state());
		// One attack die against two defence dice also costs one army.
		assertEquals(1, lost(game, from, to));
		assertFalse(game.gameIsOver);
		Human.close(game);
	}

	/** Armies both sides lose in one battle of a click on the neighbour. */
	private static int lost(GameController game, int from, int to) throws Exception {
		Country[] c = game.world.countries;
		int before = c[from].getArmies() + c[to].getArmies();
		Program.click(game, to, 0);
		return before - c[from].getArmies() - c[to].getArmies();
	}
}

/*
 * Plays a human's game against two Angry players until it holds five cards, then checks that the
 * cards view forces a cash. The first turn only places on the strongest country and makes no
 * conquest, so no card is dealt. Later turns conquer a one-army neighbour when there is one, or
 * else fortify a step towards one. Before cashing, the test records the armies each card's country
 * should end with, then checks the flux rise and the next set's value.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSTextField;
import org.junit.jupiter.api.Test;

// Job 4: one card per turn with a conquest; at five cards the cards view opens and a set must be
// cashed, worth the card sequence chosen in the preferences plus 2 on each owned card's country.
class CardsIT {
	@Test
	void conquestsDealOneCardATurnAndFiveCardsAreCashedByTheChosenSequence() throws Exception {
		Program.start("CardsIT", 0);
		// With the "4, 6, 8..." sequence the first set is worth 4 and the next 6, as the last
		// asserts check.
		Program.prefs(prefs -> Program.popUp(prefs, "cardSequence").selectItemWithTitle("4, 6, 8..."));
		GameController game = HumanGame.start("Angry", "Angry");
		int me = HumanGame.me;
		// A shift-click places the whole flux, and ending the turn without a conquest must leave
		// the button at zero cards.
		Program.click(game, HumanGame.strongest(), NSEvent.ShiftKeyMask);
		HumanGame.endTurn();
		assertEquals("Cards (0)", game.buttonCards.title());
		// Two conquests in one turn still deal a single card, as "Cards (1)" shows.
		HumanGame.conquer();
		HumanGame.conquer();
		HumanGame.endTurn();
		assertEquals("Cards (1)", game.buttonCards.title());
		// k counts the cards held and rises only on a turn with a conquest; a turn with no
		// one-army target fortifies instead, so that a later turn finds one.
		for (int k = 1; k < 5; ) {
			assertFalse(game.luxView.cardsMode());
			if (HumanGame.target(HumanGame.strongest()) == -1) {
				Program.click(game, HumanGame.strongest(), NSEvent.ShiftKeyMask);
				HumanGame.advance();
			} else {
				HumanGame.conquer();
				k++;
			}
			HumanGame.endTurn();
			assertEquals(k, game.world.getPlayerCards(me).length);
		}
		// At five cards the view is held in cards mode and its button is disabled.
		assertTrue(game.luxView.cardsMode());
		assertFalse(game.buttonCards.isEnabled());
		assertEquals("The next card set is worth 4 armies.", ((NSTextField) Program.field(game.bottomBarView, "fieldNextSetValue")).stringValue());
		String printed = Program.printed();
		// With five cards, ending the turn or leaving the cards view is refused with a beep, and
		// cards mode stays on.
		Program.onMain(() -> game.clickEndTurn(null));
		Program.onMain(() -> game.clickCards(null));
		assertTrue(game.luxView.cardsMode());
		assertTrue(Program.printed().substring(printed.length()).contains("beep"));

		Card[] set = Card.getBestSet(game.world.getPlayerCards(me), me, HumanGame.c);
		int income = HumanGame.flux();
		int[] armies = new int[3];
		// A card with code -1 has no country and expects nothing; otherwise the country gains 2
		// only when me owns it, so an owned 3-army country must show 5 after the cash.
		for (int i = 0; i < 3; i++) armies[i] = set[i].getCode() == -1 ? 0 : HumanGame.c[set[i].getCode()].getArmies() + (HumanGame.c[set[i].getCode()].getOwner() == me ? 2 : 0);
		Program.onMain(() -> game.clickCashCards(null));
		for (int i = 0; i < 3; i++)
			if (set[i].getCode() != -1) assertEquals(armies[i], HumanGame.c[set[i].getCode()].getArmies());
		assertFalse(game.luxView.cardsMode());
		// Three of the five cards are spent, leaving two.
		assertEquals("Cards (2)", game.buttonCards.title());
		assertEquals(income + 4, HumanGame.flux());
		assertEquals(6, game.world.getNextCardSetValue());
	}
}

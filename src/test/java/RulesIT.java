/*
 * Each test except the card-sequence one first calls start, which launches the program, resets the
 * preferences with the fastest computers, sets the dice through the Options menu actions and
 * begins a game through HumanGame. start then caches the world, the country array and the slot
 * numbers. The tests rig the board directly on the world and act through Program.click and
 * controller actions run on the main thread. They then compare army losses, pending armies from
 * HumanGame.flux, incomes and card hands with the rules.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSMatrix;
import org.junit.jupiter.api.Test;

// The rules jobs 3, 4 and 6 rest on, in games of the human in slot 0 (me) against a second human
// or Boring (the unknown name Angry) and Boring: dice, move-in, fortify limits, incomes,
// eliminations, card sequences. Positions are set up with the world's setCountryOwner and
// setCountryArmies.
class RulesIT {
	LuxController lux;
	GameController game;
	LuxWorld w;
	/**
	 * Indexed by country code, so codes from enemyNext and HumanGame index it directly.
	 */
	Country[] c;
	/**
	 * Filled by start: human is the last other slot under GUI control and computer the last other
	 * one that is not; a field with no matching slot keeps 0.
	 */
	int me, human, computer;

	/**
	 * Must run before anything reads the fields. The dice menus are set after the preference reset
	 * and before the game begins, so every game opens with three attack and two defence dice.
	 */
	void start(String... kinds) throws Exception {
		lux = Program.start("RulesIT", 0);
		Program.prefs(prefs -> { // the defaults, but the fastest computers
			prefs.restoreDefaultsPrefs(null);
			prefs.computerSpeed.setFloatValue(0);
			prefs.sliderComputerSpeed(prefs.computerSpeed);
		});
		menu("attackDice3");
		menu("defendDice2");
		game = HumanGame.start(kinds);
		w = game.world;
		c = HumanGame.c;
		me = HumanGame.me;
		for (int i = 0; i < game.ops.guiControl.length; i++)
			if (i != me) if (game.ops.guiControl[i]) human = i; else computer = i;
	}

	/** Sends the Options menu item's action, e.g. attackDice1 or defendDice2. */
	void menu(String item) throws Exception {
		// Anything not starting with attack goes to the defence handler; Program.field looks the
		// item up as a controller field of exactly that name.
		Program.onMain(() -> {
			if (item.startsWith("attack")) lux.attackDiceChange(Program.field(lux, item));
			else lux.defendDiceChange(Program.field(lux, item));
		});
	}

	/** An enemy neighbour of country. */
	int enemyNext(int country) {
		// Returns the first neighbour, in adjoining-list order, whose owner differs, and fails the
		// test when every neighbour shares the owner.
		for (Country n : c[country].getAdjoiningList())
			if (n.getOwner() != c[country].getOwner()) return n.getCode();
		throw new AssertionError("no enemy next to " + country);
	}

	@Test
	void diceCountsFollowTheMenusAndArmiesAndTiesGoToTheDefender() throws Exception {
		start("Human", "Angry");
		int s = HumanGame.strongest(), t = enemyNext(s);
		// The shift-click on s comes before the rigging; the plain clicks on t below then count as
		// attacks from s, as the losses checked on both countries show.
		Program.click(game, s, NSEvent.ShiftKeyMask);
		// While the computer owns t, each attack meets two defence dice, as the check of min(dice,
		// 2) losses per click assumes.
		w.setCountryOwner(t, computer);
		// With 1000 armies on each side, the 800 counted rolls leave both far above the counts at
		// which fewer dice would be rolled.
		w.setCountryArmies(s, 1000);
		w.setCountryArmies(t, 1000);
		// Indexed by dice count; only entries 1 and 3 are used.
		int[] won = new int[4];
		for (int dice = 1; dice <= 3; dice += 2) {
			menu("attackDice" + dice);
			for (int k = 0; k < 400; k++) {
				int a = c[s].getArmies(), d = c[t].getArmies();
				Program.click(game, t, 0);
				// Each roll removes as many armies as the smaller dice count: 1 for one die
				// against two, 2 for three against two.
				assertEquals(Math.min(dice, 2), a - c[s].getArmies() + d - c[t].getArmies(), "dice " + dice + " against 2");
				// With one die, a win is the defender's single loss. With three dice, the
				// attacker's loss halved by integer division is 1 only when it lost both, e.g. a
				// loss of 1 gives 0.
				won[dice] += dice == 1 ? d - c[t].getArmies() : (a - c[s].getArmies()) / 2;
			}
		}
		// one die against two wins 55 of 216 rolls; three against two lose two 2275 of 7776
		assertTrue(won[1] > 70 && won[1] < 135, won[1] + " of 400 won with one die");
		// Ties going to the defender give expected counts near 400 * 55 / 216 = 102 and 400 * 2275
		// / 7776 = 117, which both ranges contain.
		assertTrue(won[3] > 85 && won[3] < 150, won[3] + " of 400 lost two with three dice");

		// Once the other human owns t, its defence dice come from the menu, so three dice against
		// one cost exactly one army per click.
		menu("defendDice1");
		w.setCountryOwner(t, human);
		for (int k = 0; k < 20; k++) {
			int before = c[s].getArmies() + c[t].getArmies();
			Program.click(game, t, 0);
			assertEquals(1, before - c[s].getArmies() - c[t].getArmies(), "a human defends with the menu's one die");
		}
		// After row 1 of the per-attack-click preference is selected, the single click below must
		// cost five armies in total.
		Program.prefs(prefs -> ((NSMatrix) Program.field(prefs, "perAttackClick")).selectCellAtLocation(1, 0));
		int before = c[s].getArmies() + c[t].getArmies();
		Program.click(game, t, 0);
		assertEquals(5, before - c[s].getArmies() - c[t].getArmies(), "attack until 5 armies are lost");
	}

	@Test
	void conquestsMoveInAllButOneWithShiftOrThePreference() throws Exception {
		start("Human", "Angry");
		int s = HumanGame.strongest(), t = enemyNext(s);
		Program.click(game, s, NSEvent.ShiftKeyMask);
		// Twenty against one lets the shift-clicks below take t within a few rolls.
		w.setCountryArmies(s, 20);
		w.setCountryArmies(t, 1);
		while (c[t].getOwner() != me) Program.click(game, t, NSEvent.ShiftKeyMask);
		assertEquals(1, c[s].getArmies());
		assertTrue(c[t].getArmies() > 1);
		assertEquals(0, HumanGame.flux());
		assertEquals(2, w.turnPhase);

		// Row 1 of the army-advancement preference must give the same all-but-one move-in on a
		// plain click, checked by attacking back from t into s once the other human owns s.
		Program.prefs(prefs -> ((NSMatrix) Program.field(prefs, "armyAdvancement")).selectCellAtLocation(1, 0));
		w.setCountryOwner(s, human);
		while (c[s].getOwner() != me) Program.click(game, s, 0);
		assertEquals(1, c[t].getArmies());
		assertTrue(c[s].getArmies() > 1);
		assertEquals(0, HumanGame.flux());
	}

	@Test
	void fortifyMovesOnlyArmiesThatHaveNotMovedThisTurn() throws Exception {
		start("Angry", "Angry");
		Board board = w.getBoard();
		// a is the army count of the country HumanGame.conquer returns, taken before any
		// fortifying between it and s.
		int s = HumanGame.strongest(), t = HumanGame.conquer(), a = c[t].getArmies();
		assertTrue(board.fortifyArmies(1, t, s) < 0, "not in the attack phase");
		Program.onMain(() -> game.clickFortify(null));
		// Asking for 1000 leaves one army on t and brings s up to a, so the request is capped by
		// what t can spare.
		assertEquals(1, board.fortifyArmies(1000, t, s));
		assertEquals(1, c[t].getArmies(), "all but one move");
		assertEquals(a, c[s].getArmies());
		// Sent back, again asking for 1000, only one army moves: the armies that arrived from t
		// this turn stay on s, and a further move of one is refused with -5.
		assertEquals(1, board.fortifyArmies(1000, s, t));
		assertEquals(2, c[t].getArmies(), "only the army that had not moved");
		assertEquals(-5, board.fortifyArmies(1, s, t));
	}

	/** A third of the countries, at least 3, plus the bonus of each whole continent. */
	int income(int p) {
		Board board = w.getBoard();
		int owned = 0, income;
		for (Country o : c) if (o.getOwner() == p) owned++;
		// Zero countries gives 0, not the minimum of 3; otherwise 10 countries give max(3, 3) = 3
		// and 14 give 4.
		income = owned == 0 ? 0 : Math.max(3, owned / 3);
		for (int k = 0; k < board.getNumberOfContinents(); k++)
			if (BoardHelper.playerOwnsContinent(p, k, c)) income += board.getContinentBonus(k);
		return income;
	}

	@Test
	void incomesAreAThirdOfTheCountriesAtLeastThreePlusWholeContinents() throws Exception {
		start("Angry", "Angry");
		// At the start, the armies still to place equal my income on the dealt board.
		assertEquals(income(me), HumanGame.flux());
		int[] kept = new int[3];
		// Each other player keeps one country of c[0]'s continent, found by scanning upward from
		// code 0; next++ makes the two picks differ.
		for (int p = 0, next = 0; p < 3; p++)
			if (p != me) {
				while (c[next].getContinent() != c[0].getContinent()) next++;
				w.setCountryOwner(next, p);
				kept[p] = next++;
			}
		for (Country o : c)
			if (o.getOwner() != me && o.getCode() != kept[o.getOwner()]) w.setCountryOwner(o.getCode(), me);
		assertTrue(income(me) > 3 + 3, "with whole continents");
		// The game's statistics must agree with income for all three players after the rigging.
		for (int p = 0; p < 3; p++) assertEquals(income(p), game.stats.getIncome(p));
		// Placing at the strongest country and ending the turn lets the computers play; my new
		// pending armies must then match income for the board as it stands.
		Program.click(game, HumanGame.strongest(), NSEvent.ShiftKeyMask);
		HumanGame.endTurn();
		assertEquals(income(me), HumanGame.flux());
	}

	@Test
	void anEliminatedPlayersCardsGoToItsConqueror() throws Exception {
		start("Human", "Angry");
		// Turns go round until the other human holds a card and it is my turn. conquer runs only
		// on the other human's turns while its hand is empty; every other turn shift-clicks the
		// strongest country.
		while (w.getPlayerCards(human).length == 0 || w.currentPlayer != me) {
			if (w.currentPlayer == human && w.getPlayerCards(human).length == 0) HumanGame.conquer();
			else Program.click(game, HumanGame.strongest(), NSEvent.ShiftKeyMask);
			HumanGame.endTurn();
		}
		// The expected hand is one more than mine now.
		int s = HumanGame.strongest(), t = enemyNext(s), cards = w.getPlayerCards(me).length + 1;
		Program.click(game, s, NSEvent.ShiftKeyMask);
		// t becomes the other human's last country, with one army, so taking it eliminates that
		// player.
		w.setCountryOwner(t, human);
		for (Country o : c)
			if (o.getOwner() == human && o.getCode() != t) w.setCountryOwner(o.getCode(), me);
		w.setCountryArmies(t, 1);
		while (c[t].getOwner() != me) Program.click(game, t, NSEvent.ShiftKeyMask);
		assertEquals(0, w.getPlayerCards(human).length);
		assertEquals(cards, w.getPlayerCards(me).length);
		// The Cards button title shows the new count.
		assertEquals("Cards (" + cards + ")", game.buttonCards.title());
	}

	@Test
	void outsideTheCardPhaseASelectionOfTwoSetsCashesOnlyTheFirst() throws Exception {
		start("Angry", "Angry");
		Program.click(game, HumanGame.strongest(), NSEvent.ShiftKeyMask);
		// Cashing is allowed outside the card phase here, after the shift-click on the strongest
		// country.
		game.ops.immediateCardCash = true;
		// My hand is reached by reflection through the world's agentsCards vectors. k / 3 is 0 for
		// k 0 to 2 and 1 for 3 to 5, giving two groups of three.
		java.util.Vector hand = ((java.util.Vector[]) Program.field(w, "agentsCards"))[me];
		for (int k = 0; k < 6; k++) hand.add(new Card(k, k / 3));
		Program.onMain(() -> game.clickCards(null));
		// Every card is highlighted, so the selection spans both groups; one cash leaves three.
		java.util.Arrays.fill((boolean[]) Program.field(game.luxView, "cardHighlight"), true);
		Program.onMain(() -> game.clickCashCards(null));
		assertEquals(3, w.getPlayerCards(me).length, "three cards are too few to cash outside the card phase");
	}

	@Test
	void cardSetsAreWorthTheValuesOfTheirSequence() {
		String[] values = {"5 5 5 5 5 5 5 5 5 5 ", "4 5 6 7 8 9 10 11 12 13 ", "4 6 8 10 12 14 16 18 20 22 ", "4 4 6 6 6 8 8 8 8 10 ",
				"4 6 8 10 15 20 25 30 35 40 ", "5 10 15 20 25 30 35 40 45 50 ", "4 6 8 10 15 20 25 10 10 10 "};
		for (int i = 0; i < values.length; i++) {
			CardSequence sequence = new CardSequence(i);
			String cashed = "";
			// Each value is read before the increment, ten times, and joined with a trailing
			// space; the assertion message is the sequence's entry in CardSequence.sequences.
			for (int k = 0; k < 10; k++, sequence.incrementCardSetValue()) cashed += sequence.getNextCardSetValue() + " ";
			assertEquals(values[i], cashed, CardSequence.sequences[i]);
		}
	}
}

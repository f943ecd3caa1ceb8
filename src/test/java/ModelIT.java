import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

// The rules of the model classes the jobs rest on: card sets, XML reading, the country enumerators
// and the board helpers, over a real board of a game between two humans at their first turn.
class ModelIT {
	private static GameController game;

	/**
	 * One game is shared by every test of the class and built on the first call. Synchronized so
	 * that two tests running at once never start two games.
	 */
	static synchronized GameController game() throws Exception {
		if (game != null) return game;
		Program.start("ModelIT", 0);
		game = Human.game("Human", "Human");
		// Plays the setup until phase 3, so every country has an owner and armies.
		for (Human.await(game); game.world.gamePhase < 3; Human.await(game)) Human.move(game);
		return game;
	}

	@Test
	void cardSets() throws Exception {
		Country[] c = game().world.countries;
		// new Card(country, symbol), with the wild card built as new Card(-1, 3).
		Card wild = new Card(-1, 3), a = new Card(0, 0), b = new Card(1, 0), d = new Card(2, 1), e = new Card(3, 2);
		// A set is three cards of one symbol or of three different symbols, and a wild card fills
		// either. Checks 100 and 102 show that mixed symbols and the same card twice are not sets.
		assertTrue(Card.isASet(a, b, new Card(4, 0)));
		assertTrue(Card.isASet(a, d, e));
		assertFalse(Card.isASet(a, b, d));
		assertTrue(Card.isASet(a, d, wild));
		assertFalse(Card.isASet(a, a, b));
		assertFalse(Card.containsASet(new Card[] {a, b, d, new Card(5, 1)}));
		assertTrue(Card.containsASet(new Card[] {a, b, d, e}));
		// A hand without a set gives null.
		assertNull(Card.getBestSet(new Card[] {a, b, d}, 0, c));
		// the set on the player's own countries is preferred to an equal set on the other's
		List<Card> mine = new ArrayList<Card>(), theirs = new ArrayList<Card>();
		// Player 0's cards get symbol 1 and the other's symbol 2. With only two symbols, the sets
		// in the hand lie wholly on one owner's countries. Each player needs at least three
		// countries.
		for (int i = 0; i < c.length; i++)
			(c[i].getOwner() == 0 ? mine : theirs).add(new Card(i, c[i].getOwner() == 0 ? 1 : 2));
		// The two owners' cards are interleaved, so order in the hand cannot decide the pick.
		Card[] hand = {theirs.get(0), theirs.get(1), mine.get(0), theirs.get(2), mine.get(1), mine.get(2)};
		assertEquals(Arrays.asList(mine.get(0), mine.get(1), mine.get(2)), Arrays.asList(Card.getBestSet(hand, 0, c)));
	}

	@Test
	void xmlExtractsTheNthTagAndCounts() throws Exception {
		String text = "<continent><continentname>North</continentname><bonus>3</bonus><country><name>Ay</name><id>0</id></country>"
				+ "<country><name>Bee</name><id>1</id></country></continent>";
		assertEquals("Ay", XML.extract("name", text));
		assertEquals("North", XML.extract("continentname", text));
		// The index counts from 0; the third name, index 2, is absent and gives null.
		assertEquals("Bee", XML.extract("name", text, 1));
		assertNull(XML.extract("name", text, 2));
		// extract returns the inner text of the tag.
		assertEquals("<name>Bee</name><id>1</id>", XML.extract("country", text, 1));
		assertEquals(2, XML.count("name", text));
		assertEquals(1, XML.count("continentname", text));
		// The board file named by the game's board number holds one country tag per country of the
		// world.
		String board = LuxOutputStream.fileToString(Program.work + "/Lux Support/Boards/Random/medium" + game().ops.boardNumber + ".luxb");
		assertEquals(game().world.countries.length, XML.count("country", board));
	}

	@Test
	void enumeratorsAndHelpersAnswerForTheBoard() throws Exception {
		Country[] c = game().world.countries;
		for (int p = 0; p < 2; p++) {
			List<Integer> owned = new ArrayList<Integer>();
			for (Country x : c) if (x.getOwner() == p) owned.add(x.getCode());
			assertEquals(owned, codes(new PlayerEnumerator(p, c)));
		}
		for (Country x : c) {
			List<Integer> next = new ArrayList<Integer>(), nextOwned = new ArrayList<Integer>();
			for (Country n : x.getAdjoiningList()) next.add(n.getCode());
			assertEquals(next, codes(new NeiborEnumerator(x)));
			// The code form and the country-with-array form list neighbours by ascending code. The
			// country-only form keeps the order of the adjoining list.
			next.sort(null);
			assertEquals(next, codes(new NeiborEnumerator(x.getCode(), c)));
			assertEquals(next, codes(new NeiborEnumerator(x, c)));
			for (int n : next) if (c[n].getOwner() == 1) nextOwned.add(n);
			assertEquals(nextOwned, codes(new NeiborEnumerator(x.getCode(), new PlayerEnumerator(1, c))));
		}
		Board board = game().world.getBoard();
		int armies = 0;
		for (Country x : c) if (x.getOwner() == 1) armies += x.getArmies();
		assertEquals(armies, BoardHelper.getPlayerArmies(1, c));
		assertTrue(BoardHelper.playerIsStillInTheGame(1, c));
		// -1 marks an unowned country, and 2 is no seat in a two-player game; neither is in the
		// game.
		assertFalse(BoardHelper.playerIsStillInTheGame(-1, c));
		assertFalse(BoardHelper.playerIsStillInTheGame(2, c));
		for (int p = 0; p < 2; p++)
			for (int cont = 0; cont < board.getNumberOfContinents(); cont++) {
				boolean all = true;
				// A player owns a continent when no country in it has another owner.
				for (Country x : c) all &= x.getContinent() != cont || x.getOwner() == p;
				assertEquals(all, BoardHelper.playerOwnsContinent(p, cont, c));
			}
	}

	private static List<Integer> codes(CountryEnumerator e) {
		List<Integer> codes = new ArrayList<Integer>();
		while (e.hasNext()) codes.add(e.next().getCode());
		return codes;
	}
}

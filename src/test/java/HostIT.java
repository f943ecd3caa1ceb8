import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSCell;
import org.junit.jupiter.api.Test;

// Job 16: a host with network players allowed runs the server and the chat; a client joins, plays a
// human seat after /start, sees the host's board, votes for the next map; the host ends the game.
class HostIT {
	@Test
	void aClientJoinsPlaysAHumanSeatAndVotesForTheNextMap() throws Exception {
		Program.start("HostIT", 100); // computers at a user's pace: at full speed their old game floods the client as /start comes
		GameController host = Net.host(false, "Angry", "Bot1", "Angry", "Bot2");
		NetBoss server = host.netBoss;
		Net.waitText(server, "[The LuxServer is listening for network players in the background]");
		Net.chat(server, "/help");
		Net.waitText(server, "/turnfix");
		NetBoss client = Net.join("Guest", "127.0.0.1");
		Net.waitText(server, "<< Guest has joined from 127.0.0.1 >>");
		Net.chat(server, "/users");
		Net.waitText(server, "<< Guest - 127.0.0.1 (guest) >>");
		Net.watching(client);
		Net.chat(server, "/start");
		GameController game = Net.seated(client);
		// After /start the client's seat is a human one under the client's name on the host.
		assertEquals("Human", host.ops.playerTypes[game.ID]);
		assertEquals("Guest", host.ops.playerNames[game.ID]);
		int seat = game.ID;
		Net.playTurn(host, game);
		// back at the client's turn, which a lost message took from the client: /turnfix brings it back
		Program.waitFor(() -> game.world.currentPlayer == seat && host.world.currentPlayer == seat && game.buttonEndTurn.isEnabled(), 30, "the client's turn");
		// Puts the client's world on another player's turn, as a lost message would. Only the
		// host's /turnfix sets it back.
		game.world.currentPlayer = 1 - seat;
		Net.chat(server, "/turnfix");
		Program.waitFor(() -> game.world.currentPlayer == seat, 30, "the turn fixed");
		// the host's board reached the client, the client's armies the host
		for (Country c : host.world.countries) {
			assertEquals(c.getOwner(), game.world.countries[c.getCode()].getOwner());
			assertEquals(c.getArmies(), game.world.countries[c.getCode()].getArmies());
		}
		Net.playTurn(host, game);
		Net.chat(server, "/cards");
		Net.chat(server, "/debug");
		Net.chat(server, "/log");
		Net.waitText(server, " -- END LOG FILE -- ");
		assertTrue(Net.text(server).contains(" Cards go up at "));
		// The debug dump starts with the host controller's own text.
		assertTrue(Net.text(server).contains(" -- DEBUG INFO -- \n" + host));
		game.buttonVoteNextMap.setState(NSCell.OnState);
		Program.onMain(() -> game.clickVote(game.buttonVoteNextMap));
		Net.waitText(client, "<< Players have voted for the next map >>\n[Loading the next world]");
		Net.chat(server, "/end");
		Net.waitText(client, "[The game was ended by the server]");
		// After /end neither side keeps a game controller.
		assertTrue(client.control == null && server.control == null);
		Net.chat(server, "/turnfix");
		// With no game, /turnfix only reports that there is none.
		Net.waitText(server, " There is no game.");
	}
}

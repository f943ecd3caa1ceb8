import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSCell;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

// The rules the network jobs rest on: two trial clients share a game, the vote count for the next
// map, and a lost client's nation given to a guest, taken over by the host, given back to the
// returning player, or a new game started.
class LostClientIT {
	@Test
	void votesAndLostClientsNations() throws Exception {
		Program.start("LostClientIT", 0);
		GameController host = Net.host(false, "Human", "Hostess", "Angry", "Bot1", "Angry", "Bot2");
		NetBoss server = host.netBoss;
		NetBoss a = Net.join("Ann", "127.0.0.1");
		Net.waitText(server, "<< Ann has joined from 127.0.0.1 >>");
		NetBoss b = Net.join("Bob", "127.0.0.1");
		Net.waitText(server, "<< Bob has joined from 127.0.0.1 >>");
		Net.watching(a);
		Net.watching(b);
		Net.chat(server, "/start");
		GameController ann = Net.seated(a), bob = Net.seated(b);
		// three humans: one vote is not enough, a withdrawn vote does not count, two are
		vote(a, ann, true);
		vote(a, ann, false);
		vote(b, bob, true);
		assertFalse(Net.text(server).contains("voted"));
		// the host's vote passes; Ann's, coming as the next map loads (its loading holds the game), starts no other map
		Program.onMain(() -> {
			// The host's click and the late vote run together on the main thread while holding the
			// host's lock.
			synchronized (host) {
				host.buttonVoteNextMap.setState(NSCell.OnState);
				host.clickVote(host.buttonVoteNextMap);
				host.recieveVote(true);
			}
		});
		Net.waitText(a, "<< Players have voted for the next map >>\n[Loading the next world]");
		Program.waitFor(() -> turns(host) && turns(a.control) && turns(b.control), 60, "the next map's turns");
		// The split gives two parts, so the vote was announced exactly once.
		assertEquals(2, Net.text(a).split("voted for the next map").length);
		// The next map gives both clients new game controllers.
		ann = Net.seated(a);
		bob = Net.seated(b);
		NetBoss c = Net.join("Cy", "127.0.0.1");
		Net.waitText(c, "Cy has guest status");
		// Seats are found by name while both players are still in the game.
		int annSeat = Arrays.asList(host.ops.playerNames).indexOf("Ann"), bobSeat = Arrays.asList(host.ops.playerNames).indexOf("Bob");
		// a lost player's nation goes to the guest
		leave(ann, "The client 'Ann' has exited the game.");
		// Answer 1 with a controller: the lost nation goes to the guest.
		Program.onMain(() -> host.dismissClientLostSheet(null, 1, host));
		Net.waitText(c, "[You have been given control of player 'Ann']");
		assertTrue(c.control.ops.guiControl[annSeat]);
		assertEquals("Cy", host.takenOverPlayerNames[annSeat]);
		// with no guest left the host takes it over
		leave(bob, "The client 'Bob' has exited the game.");
		// Answer 1 with no guest: the host controls the lost nation.
		Program.onMain(() -> host.dismissClientLostSheet(null, 1, null));
		Net.waitText(server, "<< 'Hostess' is now controlling player 'Bob' >>");
		assertTrue(host.ops.guiControl[bobSeat]);
		// the lost player comes back and gets the nation again
		NetBoss back = Net.join("Bob", "127.0.0.1");
		Net.waitText(back, "[You have been given control of player 'Bob']");
		Net.waitText(server, "[You have lost control of player 'Bob']");
		assertFalse(host.ops.guiControl[bobSeat]);
		// or a new game starts
		leave(c.control, "The client 'Cy' has exited the game.");
		// Answer 0 starts a new game.
		Program.onMain(() -> host.dismissClientLostSheet(null, 0, null));
		Program.waitFor(() -> !Arrays.asList(host.ops.playerNames).contains("Ann") && host.doneCreation, 30, "the new game");
		// The new game has one computer seat and two human seats.
		assertEquals(Arrays.asList("Angry", "Human", "Human"), Arrays.asList(host.ops.playerTypes).stream().sorted().toList());
	}

	/** The game's setup is over and its turns are on. */
	static boolean turns(GameController game) {
		return game != null && game.world != null && game.world.gamePhase == 3;
	}

	/** The client's vote button pressed (or released); waits until the host has counted it. */
	static void vote(NetBoss client, GameController game, boolean on) throws Exception {
		// Counts the player lists seen so far. One more means the host has answered the /users
		// sent after the vote.
		int lists = Net.text(client).split("<< Player List >>").length;
		game.buttonVoteNextMap.setState(on ? NSCell.OnState : NSCell.OffState);
		Program.onMain(() -> game.clickVote(game.buttonVoteNextMap));
		Net.chat(client, "/users");
		Program.waitFor(() -> {
			try {
				// A read that fails is tried again on the next poll.
				return Net.text(client).split("<< Player List >>").length > lists;
			} catch (Exception e) {
				return false;
			}
		}, 30, "the host's answer");
	}

	/** The client closes its board window and confirms; waits for the host's sheet. */
	static void leave(GameController game, String sheet) throws Exception {
		Program.printedDuring(() -> {
			game.boardWindow.performClose(null);
			game.dismissSheet(null, 1, null);
		}, "NSAlertPanel: sheet \"Client Lost\": " + sheet);
	}
}

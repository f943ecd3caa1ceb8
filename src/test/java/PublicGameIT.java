import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.Test;

// Job 18: a public host registers with the tracker, updates its player count when a client joins,
// sends the rankings after the network game and leaves the tracker when it shuts down.
class PublicGameIT {
	@Test
	void aPublicGameRegistersCountsItsPlayersAndSendsTheRankings() throws Exception {
		WebStandIn web = WebStandIn.start(0, "3.94");
		UpdatesIT.proxy(web);
		Program.start("PublicGameIT", 0, "Attacker");
		GameController host = Net.host(true, "Attacker", "Killer", "Attacker", "Slayer");
		NetBoss server = host.netBoss;
		// Registration is confirmed in the host's chat before the tracker entry is read.
		Net.waitText(server, "[Registered successfully with LuxTracker from address 127.0.0.1]");
		Map<String, String> entry = web.games.get("127.0.0.1");
		assertEquals(System.getProperty("user.name"), entry.get("name"));
		assertEquals("1", entry.get("numberOfPlayers"));
		assertEquals("medium", entry.get("boardSize"));
		// The host starts before the client joins; the join then raises the tracker's player count
		// to 2.
		Net.chat(server, "/start");
		NetBoss client = Net.join("Guest", "127.0.0.1");
		Program.waitFor(() -> "2".equals(web.games.get("127.0.0.1").get("numberOfPlayers")), 30, "the new player count");
		Program.waitFor(() -> host.gameIsOver, 120, "the game's end");
		// Both sides show the tracker's record of two players.
		Net.waitText(client, "<< Recorded 2 players for game ");
		assertEquals(2, web.rankings.size());
		assertEquals("Attacker", web.rankings.get(0)[1]);
		Net.waitText(server, "<< Recorded 2 players for game ");
		// closing the host's game shuts the server down and takes the game off the tracker
		Program.onMain(() -> {
			// Closing the board window raises a sheet, and answering it with 1 closes the game and
			// the server.
			host.boardWindow.performClose(null);
			host.dismissSheet(null, 1, null);
		});
		Program.waitFor(() -> web.games.isEmpty(), 30, "the game taken off the tracker");
	}
}

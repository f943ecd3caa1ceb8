import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Job 16: a host with network players allowed serves a client who plays a human seat.
class HostIT {
	@Test
	void aClientJoinsAndPlaysAHumanSeat() throws Exception {
		Program.start("HostIT", 0);
		GameController host = Net.host(false, "Angry", "Bot1", "Angry", "Bot2");
		NetBoss server = host.netBoss;
		Net.waitText(server, "listening for network players");
		NetBoss client = Net.join("Guest", "127.0.0.1");
		Net.waitText(server, "Guest has joined");
		Net.chat(server, "/users");
		Net.waitText(server, "(guest)");
		Net.chat(server, "/start");
		Net.waitText(client, "[Loading the next world]");
		Program.waitFor(() -> client.control != null && client.control.doneCreation && client.control.ID >= 0 && client.control.ops.guiControl[client.control.ID], 30, "client game");
		GameController game = client.control;
		int seat = game.ID;
		System.out.println("SEAT " + seat + " " + java.util.Arrays.toString(game.ops.playerNames));
		Program.waitFor(() -> game.world.gamePhase == 3 && game.world.currentPlayer == seat && game.buttonEndTurn.isEnabled(), 60, "client's turn");
		int own = -1;
		for (Country c : game.world.countries) if (c.getOwner() == seat) own = c.getCode();
		int before = host.world.countries[own].getArmies();
		Program.click(game, own, com.apple.cocoa.application.NSEvent.ShiftKeyMask);
		Program.onMain(() -> game.clickEndTurn(null));
		final int o = own;
		Program.waitFor(() -> host.world.countries[o].getArmies() > before, 30, "armies at host");
		Program.waitFor(() -> host.world.currentPlayer != seat, 30, "host next player");
		System.out.println("HOSTTEXT\n" + Net.text(server));
		System.out.println("CLIENTTEXT\n" + Net.text(client));
	}
}

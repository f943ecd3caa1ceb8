import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSTextField;

/** Test helper for the network jobs: the host's new-game window, the join window and the chat field. */
final class Net {
	/** Starts a host from the new-game window: network players allowed, public or not, the players given (kind, name). */
	static GameController host(boolean publicGame, String... players) throws Exception {
		// players holds pairs of kind and name, so the seats are players.length / 2, and an odd
		// last entry is ignored.
		LuxController lux = Program.lux;
		Program.onMain(() -> {
			((NSButton) Program.field(lux, "allowNetworkPlayers")).setState(NSCell.OnState);
			((NSButton) Program.field(lux, "internetPublic")).setState(publicGame ? NSCell.OnState : NSCell.OffState);
			for (int k = 0; k < 6; k++) {
				Program.player(k, k < players.length / 2 ? players[2 * k] : "<no player>");
				if (k < players.length / 2) lux.names[k].setStringValue(players[2 * k + 1]);
			}
		});
		// Human seats of the host pick and place through the background setup thread.
		Program.setUpHumansInBackground();
		return Program.newGame();
	}

	/** Joins the host at address with the nick through the join window; returns the client's network boss. */
	static NetBoss join(String nick, String address) throws Exception {
		JoinGame join = JoinGame.shared();
		// Snapshot of the windows before joining: the client's chat is the ChatArea window not in
		// it, searched newest first.
		java.util.List<Object> before = new java.util.ArrayList<Object>(Program.lux.windows);
		Program.onMain(() -> {
			((NSTextField) Program.field(join, "nickField")).setStringValue(nick);
			((NSTextField) Program.field(join, "ipField")).setStringValue(address);
			join.joinSelectedGame(null);
		});
		for (int i = Program.lux.windows.size() - 1; i >= 0; i--)
			if (Program.lux.windows.get(i) instanceof ChatArea && !before.contains(Program.lux.windows.get(i))) return (NetBoss) Program.field(Program.lux.windows.get(i), "netBoss");
		// Null when joining opened no new chat window.
		return null;
	}

	/** Waits until the client shows the host's running game, as its user sees the board before typing /start. */
	static void watching(NetBoss client) {
		Program.waitFor(() -> client.control != null && client.control.world != null && client.control.world.gamePhase == 3, 30, "the host's game on the client");
	}

	/** Waits for the client's game after /start and the seat it plays. */
	static GameController seated(NetBoss client) {
		// guiControl[ID] is true for the seat this client plays through its window.
		Program.waitFor(() -> client.control != null && client.control.doneCreation && client.control.ops.guiControl[client.control.ID], 30, "the client's seat");
		return client.control;
	}

	/**
	 * Plays the seat's next turn as its user does, at a user's pace: once the host waits for it too
	 * (a client's first turn can begin before the host's turns do), all armies on one own country
	 * (shift), then End Turn.
	 */
	static void playTurn(GameController host, GameController game) throws Exception {
		int seat = game.ID;
		// The host must also be on this seat and waiting. A client's first turn can begin before
		// the host's turns do, and ending it early would act out of step.
		Program.waitFor(() -> game.world.gamePhase == 3 && game.world.currentPlayer == seat && game.buttonEndTurn.isEnabled() && Program.waiting(game)
				&& host.world.currentPlayer == seat && hostWaits(host), 60, "the seat's turn");
		int own = 0;
		while (game.world.countries[own].getOwner() != seat) own++;
		Program.click(game, own, NSEvent.ShiftKeyMask);
		Program.onMain(() -> game.clickEndTurn(null));
		// Waits out the turn, so the next call sees a new turn and not this one.
		Program.waitFor(() -> game.world.currentPlayer != seat, 30, "the turn's end");
	}

	static boolean hostWaits(GameController host) {
		try {
			return (Boolean) Program.field(host.world, "stasisMode");
		} catch (Exception e) {
			// Wrapped unchecked so the condition lambda given to waitFor can call it.
			throw new RuntimeException(e);
		}
	}

	/** Types a line into the chat field of the boss's chat and sends it as the return key does. */
	static void chat(NetBoss boss, String line) throws Exception {
		ChatArea chat = (ChatArea) Program.field(boss, "chatArea");
		Program.onMain(() -> {
			chat.chatField.setStringValue(line);
			chat.chat(null);
		});
	}

	/** What the boss's chat area shows. */
	static String text(NetBoss boss) throws Exception {
		return ((ChatArea) Program.field(boss, "chatArea")).textView.string();
	}

	/** Waits until the boss's chat area shows expected. */
	static void waitText(NetBoss boss, String expected) throws Exception {
		ChatArea chat = (ChatArea) Program.field(boss, "chatArea");
		// Polls every 20 ms for up to 30 seconds; the failure shows the chat's whole text.
		for (long end = System.currentTimeMillis() + 30000; !chat.textView.string().contains(expected); Thread.sleep(20))
			if (System.currentTimeMillis() > end) throw new AssertionError("the chat shows no\n" + expected + "\nbut\n" + chat.textView.string());
	}
}

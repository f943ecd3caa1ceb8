import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;

// The rules the network jobs rest on: the handshake and its version check on both ends, a name
// already in use, the commands only the host may use.
class HandshakeIT {
	@Test
	void theHandshakeChecksVersionsAndNamesAndTheHostKeepsItsCommands() throws Exception {
		Program.start("HandshakeIT", 0);
		// a client meets hosts that are too old or not hosts at all
		assertTrue(fakeHost("LUXCONNECT-0.5:Ancient", "The host is using an older version of Lux that is not compatible"));
		assertTrue(fakeHost("SSH-2.0-OpenSSH", "[Bad negotiation: Aborting connection]"));
		GameController host = Net.host(false, "Human", "Hostess", "Angry", "Bot");
		NetBoss server = host.netBoss;
		Net.waitText(server, "[The LuxServer is listening for network players in the background]");
		// An older client gets the host's greeting in the old protocol and the notice, and is not
		// let in.
		assertEquals("LUXCONNECT-0.5:Hostess\n<< You are using an old version of Lux. >>\n<< Please go to http://www.game-site.example to download a new version. >>\n",
				talk("LUXCONNECT-0.5:Oldie", "userKey: "));
		// A tracker's ping is answered with verify.
		assertEquals("LUXTRACKER-0.1:verify\n", talk("LUXTRACKER-0.1:ping"));
		// A greeting of no known kind gets no answer at all.
		assertEquals("", talk("GET / HTTP/1.0"));
		// A newer client is answered in the host's own protocol and joins, with a warning on the
		// host.
		assertTrue(talk("LUXCONNECT-1.5:Future", "userKey: ").startsWith("LUXCONNECT-1.0:Hostess\n<< Future has joined >>\n"));
		Net.waitText(server, "[Warning: Client 'Future' is using a version of Lux with a more recent network protocol]");
		// game options from a peer are read as options only: an object of another class is refused unread
		try (Socket s = new Socket("127.0.0.1", 6619)) {
			// OPS: announces serialized game options. An ArrayList is rejected by the stream's
			// class filter before it is read.
			s.getOutputStream().write("LUXCONNECT-1.0:Sender\nuserKey: \nOPS:\n".getBytes());
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(new ArrayList<String>());
			out.flush();
			Net.waitText(server, "[ERROR recieving game options]");
			assertTrue(Program.printed().contains("java.io.InvalidClassException: filter status: REJECTED"));
		}
		// The refused old client never showed up in the host's chat.
		assertFalse(Net.text(server).contains("Oldie"));
		// names in use: the host's and a connected player's
		Net.waitText(Net.join("Hostess", "127.0.0.1"), "<< Somebody is already using the name 'Hostess' >>");
		NetBoss guest = Net.join("Guest", "127.0.0.1");
		Net.waitText(server, "<< Guest has joined from 127.0.0.1 >>");
		Net.waitText(Net.join("Guest", "127.0.0.1"), "<< Somebody is already using the name 'Guest' >>");
		// commands only the host may use
		for (String command : new String[] {"/start", "/end", "/turnfix"}) Net.chat(guest, command);
		Net.chat(guest, "/users");
		// Each host-only command from the guest is refused, while /users is answered.
		for (String refused : new String[] {"start the game", "end the game", "use turnfix"}) Net.waitText(guest, "[Only the server can " + refused + "]\n");
		Net.waitText(guest, "<< Player List >>\n<< Hostess >>\n<< Guest (guest) >>\n");
		// The guest's /start loaded no world.
		assertFalse(Net.text(server).contains("[Loading the next world]"));
	}

	/** Joins a stand-in host on the game's port that answers the greeting with reply; true when the client shows expected. */
	static boolean fakeHost(String reply, String expected) throws Exception {
		try (ServerSocket fake = new ServerSocket(6619)) {
			new Thread(() -> {
				try (Socket s = fake.accept()) {
					// Reads the client's greeting, up to 100 bytes, before answering.
					s.getInputStream().read(new byte[100]);
					s.getOutputStream().write((reply + "\n").getBytes());
					// Keeps the connection open for a second so the client reads the reply before
					// the hang-up.
					Thread.sleep(1000);
				} catch (Exception e) {
					// the client hung up
				}
			}).start();
			Net.waitText(Net.join("Guest", "127.0.0.1"), expected);
			return true;
		}
	}

	/** Sends lines to the host's port as another program would and returns what it answers within a second. */
	static String talk(String... lines) throws Exception {
		try (Socket s = new Socket("127.0.0.1", 6619)) {
			// transferTo returns only when the host closes. Otherwise the one-second timeout ends
			// the read, and what already arrived stays in got.
			s.setSoTimeout(1000);
			for (String line : lines) s.getOutputStream().write((line + "\n").getBytes());
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			try {
				s.getInputStream().transferTo(got);
			} catch (SocketTimeoutException e) {
				// the host keeps the connection
			}
			return got.toString();
		}
	}
}

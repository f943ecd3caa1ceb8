/*
 * Keeps a game host registered with a remote tracker by re-sending its details from a background
 * thread every ten minutes, and also fetches the tracker's host list. The constructor starts a
 * thread running run(), which builds a query from the name, player count, a stored client cookie
 * and, once boss.control exists, the game options. It then reads the reply and passes any network
 * key to boss. The static fields regThread and registering are shared by every instance, so only
 * the newest thread keeps looping. setNumberOfPlayers wakes it to re-register early, and stop()
 * asks the tracker to drop the host and ends the loop.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Random;

public class LuxTracker implements Runnable {
	static final String trackerAddress = "http://tracker.example/lux/";
	private static Thread regThread;
	private static boolean initialRun;
	private static boolean registering;
	
	private NetBoss boss;
	private String name;
	private int numberOfPlayers;

	public LuxTracker(NetBoss boss, String name, int numberOfPlayers) {
		this.boss = boss;
		this.name = name;
		this.numberOfPlayers = numberOfPlayers;
		// initialRun is static, so each new tracker's first pass prints progress messages again,
		// even if an earlier tracker already ran.
		initialRun = true;
		(new Thread(this)).start();
	}

	public void setNumberOfPlayers(int newNum) {
		this.numberOfPlayers = newNum;
		if (regThread != null)
			regThread.interrupt();
	}

	public void run() {
		// Claiming regThread here makes any earlier tracker thread fail the loop check and exit on
		// its next pass.
		regThread = Thread.currentThread();
		registering = true;
		String contents = "";
		// A thread that a newer tracker replaced leaves the loop and clears nothing of the new one.
		while (registering && regThread == Thread.currentThread()) {
			try {
				if (initialRun)
					boss.print("[Registering with the LuxTracker...]");
				String requestString = trackerAddress + "host.php?version=3.93&name=" + URLEncoder.encode(name) + "&numberOfPlayers=" + numberOfPlayers + "&" + cookie();
				// Without a controller there is one five-second pause, and the options are added
				// only if the controller has appeared by then; otherwise the request is sent
				// without them.
				if (boss.control == null) {
					// wait a while so the controller can be assigned
					try {
						Thread.sleep(5000);
					} catch (Throwable t) {
						debug(t);
					}
				}
				try {
					if (boss.control != null) {
						if ("custom".equals(boss.control.ops.boardSize))
							requestString += "&boardSize=" + URLEncoder.encode(boss.control.ops.boardName);
						else
							requestString += "&boardSize=" + boss.control.ops.boardSize;
						
						requestString += "&initialCountries=" + boss.control.ops.initialCountries;
						requestString += "&initialArmies=" + boss.control.ops.initialArmies;

						if (boss.control.ops.useTurnTimer)
							requestString += "&turnTimerLength=" + (boss.control.ops.turnTimerLength / 60) + URLEncoder.encode(" min");
						else
							requestString += "&turnTimerLength=--";

						if (boss.control.ops.useCards)
							requestString += "&cardSequence=" + URLEncoder.encode(CardSequence.sequences[boss.control.ops.cardSequence]);
						else
							requestString += "&cardSequence=off";
					}
				} catch (Throwable t) {
					debug(t);
				}
				// This is checked again because stop() or a newer tracker may have acted during
				// the pause or while the options were being built.
				if (registering && regThread == Thread.currentThread()) {
					URL url = new URL(requestString);
					URLConnection conn = url.openConnection();
					conn.setRequestProperty("User-agent", "Lux v 3.93");
					conn.connect();
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String input;
					contents = "";
					try {
						while ((input = in.readLine()) != null)
							contents += input;
					} finally {
						in.close();
					}
					
					// Did it work?
					input = XML.extract("ip", contents);
					// The reply lines are joined with their line breaks dropped. Success is judged
					// only by an ip element; otherwise the error element is shown, or "Unknown
					// error" if there is none.
					if (input != null) {
						if (initialRun) {
							boss.print("[Registered successfully with LuxTracker from address " + input + "]");
						}
						boss.setNetworkKey(XML.extract("networkKey", contents));
					} else {
						input = XML.extract("error", contents);
						if (input == null)
							input = "Unknown error";
						boss.print("[ERROR connecting to the LuxTracker: " + input + "]");
						LuxController.beep();
						debug("Lux -> Error connecting to the LuxTracker: " + input);
					}
				}
			} catch (UnknownHostException e) {
				boss.print("[Error connecting to the LuxTracker: Either you are not connected to the internet or the LuxTracker is currently offline]");
				debug("Lux -> Couldn't connect to the LuxTracker: " + e);
			} catch (Throwable e) {
				boss.print("[Error connecting to the LuxTracker]");
				debug("Lux -> Couldn't connect to the LuxTracker: ");			
				e.printStackTrace();
			}
			// Only progress messages are silenced after the first pass; errors still print on
			// every pass.
			initialRun = false;
			try {
				// An interrupt from setNumberOfPlayers or stop() cuts this ten-minute wait short,
				// and the loop then re-checks registering.
				Thread.sleep(600000);
			} catch (Throwable e) {
			}
		}
		if (regThread == Thread.currentThread()) {
			registering = false;
			regThread = null;
		}
		boss = null;
	}

	static public void stop() {
		// This is cleared before the remove request, so a running pass sends no further
		// registration; the interrupt below wakes the sleeping thread so it exits at once.
		registering = false;
		if (regThread != null) {
			try {
				debug("Lux -> Stopping the LuxTracker");
				URL url = new URL(trackerAddress + "host_remove.php");
				URLConnection conn = url.openConnection();
				conn.setRequestProperty("User-agent", "Lux v 3.93");
				conn.connect();
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String input;
				String contents = "";
				try {
					while ((input = in.readLine()) != null)
						contents += input;
				} finally {
					in.close();
				}
			} catch (Exception e) {
				debug("Lux -> Error stopping the LuxTracker: " + e);
			}
			if (regThread != null)
				regThread.interrupt();
		}
	}

	static private String cookie() {
		int clientID = Prefs.getInt("clientID", 0);
		// A stored 0 means no ID yet. nextInt(1000000)+1 gives a value from 1 to 1000000, which is
		// never 0, so the ID is created once and reused by every later request.
		if (clientID == 0) {
			clientID = (new Random()).nextInt(1000000) + 1;
			Prefs.putInt("clientID", clientID);
		}
		return "regCode=" + URLEncoder.encode(Prefs.get("regCode", "trial")) + "&id=" + clientID;
	}

	static public String getHostList() throws MalformedURLException, IOException {
		String input;
		String contents = "";

		// The raw list.php reply is returned with its line breaks dropped; unlike registration,
		// failures propagate to the caller.
		URL url = new URL(trackerAddress + "list.php?" + cookie());
		URLConnection conn = url.openConnection();
		conn.setRequestProperty("User-agent", "Lux v 3.93");
		conn.connect();
		BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		try {
			while ((input = in.readLine()) != null)
				contents += input;
		} finally {
			in.close();
		}
		return contents;
	}

	static void debug(Object text) {
		System.out.println(text);
		System.out.flush();
	}

}

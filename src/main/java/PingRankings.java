import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/** This class reports the results of a finished game to the master rankings server
  * and relays any message the server sends back.
 */

public class PingRankings extends Thread {
	
	String[] nick;
	int[] finalPosition;
	int[] finalRounds;
	String[] userKey;
	String networkKey;
	NetBoss boss;
	
	/**
	 * Positions and rounds are zero-filled until addRankings replaces them.
	 */
	PingRankings(String[] nick, String[] userKey) {
		this.nick = nick;
		this.userKey = userKey;
		finalPosition = new int[nick.length];
		finalRounds = new int[nick.length];
	}
	
	/** The networkKey is the key that both clients (or the server)
	  * can share so it knows that everyone supplied the same key.
	 */
	void addRankings(int[] finalPosition, int[] finalRounds, String networkKey, NetBoss boss) {
		this.finalPosition = finalPosition;
		this.finalRounds = finalRounds;
		this.networkKey = networkKey;
		this.boss = boss;
		// This starts the upload thread. A Thread can only be started once, so addRankings must be
		// called only once per instance.
		start();
	}

	
	public void run() {
		try {
			// first we need to permutate the arrays so that they are given to us in order of finish.
			for (int i=0; i<nick.length; i++) {
				// This reorders all four arrays together by finalPosition, which is expected to
				// run 1..n. For example, positions [2,1,3] become [1,2,3] after one swap. A
				// missing position leaves its slot unchanged.
				if ((i+1) != finalPosition[i]) { 
					// then we need to move a score from somewhere else
					for (int j=0; j<nick.length; j++) {
						if ((i+1) == finalPosition[j]) {
							String temp = nick[i];
							nick[i] = nick[j];
							nick[j] = temp;
							 temp = userKey[i];
							userKey[i] = userKey[j];
							userKey[j] = temp;
							int tempInt = finalPosition[i];
							finalPosition[i] = finalPosition[j];
							finalPosition[j] = tempInt;
							 tempInt = finalRounds[i];
							finalRounds[i] = finalRounds[j];
							finalRounds[j] = tempInt;
						}
					}
				}
			}
			
			StringBuffer varlist = new StringBuffer("version=3.93&networkKey="+networkKey);
			for (int i=0; i<nick.length; i++) {
				// Players without a key are reported under the nick "Unregistered".
				if ("".equals(userKey[i])) nick[i] = "Unregistered";
				varlist.append("&"+
								URLEncoder.encode("nick[]")+"="+URLEncoder.encode(nick[i])+"&"+
								URLEncoder.encode("rounds[]")+"="+finalRounds[i]+"&"+
								URLEncoder.encode("userKey[]")+"="+URLEncoder.encode(userKey[i])
								);
			}
			String urlstring = "http://www.game-site.example/lux/addranking.php?"+varlist.toString();
		    URL url = new URL(urlstring);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("User-agent", "Lux v 3.93");
			conn.connect();
			
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String input;
			StringBuffer contents = new StringBuffer();
			try {
				while ((input = in.readLine()) != null) {
					contents.append(input);
				}
			} finally {
				in.close();
			}
			
			// Only a non-blank "message" element is shown, both locally and to every connection.
			input = XML.extract("message",contents.toString());
			if (input!=null && !"".equals(input.trim())) {
				input = input.replace('~','\n');	// '~' marks line breaks in the server's message
				boss.print(input);
				boss.sendToAll(input);
			}

		}
		catch (Throwable t) {
			// Failures are only printed, and nothing is retried.
			System.out.println("Lux -> Error adding internet record info: ");
			t.printStackTrace();
		}

	}

}

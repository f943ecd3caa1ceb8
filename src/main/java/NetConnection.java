import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/* This object represents a connection to another copy of Lux on the network. It needs to serve two functions...
 * 
 * Observe the view-level and relay all stimulous back to the NetBoss so that it can send it to the other side.
 * Give the NetBoss a way to recieve input commands and apply them.
*/
// Any call to setCountryOwner can be assumed to be a change made from this side.
// Any call to setCountryOwner from within this thread represents a change FROM the network.
public class NetConnection extends Thread  implements LuxObserver {
	/**
	 * Protocol version sent in the greeting. The server refuses clients below it and only warns
	 * about clients above it.
	 */
	private static final float networkVersion=1.00f;

	private Socket sock; // The socket connection to our partner
	private OutputStream out;
	private InputStream in;
	private NetBoss netBoss; // The boss that needs to know about the changes done on this side
	private GameController control; // The control that maintains the game
	private boolean server; // Are we the server?
	private Thread listenThread; // The thread to ignore commands from.
	private boolean killed = false; // Are we killed?
	private String remoteName;
	private String remoteUserKey;
	
	// NOTE: should we have the netConnection tie to a games view, or tie to the controller. Right now we are
	//			tying to the view, thus the weird mehtod that has to be called when creating a new net game.
	
	public NetConnection(Socket s, NetBoss netBoss, boolean server) {
		this.sock = s;
		this.netBoss = netBoss;
		this.server = server;
		// The listener thread starts at once, so sock, netBoss and server must be assigned before
		// this call.
		start();
	}
		
	public String name() {
		return remoteName;
	}
	
	public String ip() {
		return sock.getInetAddress().getHostAddress();
	}
	
	public void run() {
		// The observer methods compare against this thread so that changes applied from network
		// input are not sent back to the partner.
		listenThread = Thread.currentThread();
		try {
			String input;
			in = sock.getInputStream();
			out = sock.getOutputStream();
			
			if (server) {
				// The client speaks first, so the server's first step is to read the greeting.
				String greeting = readLine();
				// Brief protocol
				// Client                  Server
				//   ------------------------>
				//   LUXCONNECT-1.2:gameName  (You can list your protocol version here)
				//   <------------------------
				//   LUXCONNECT-1.2:gameName
				//   ------------------------>
				//   userKey: secretKey
				
				if (greeting != null && greeting.startsWith("LUXCONNECT-")) {
					// It is a Lux Connect request
					float remoteVersion = Float.parseFloat(greeting.substring(11, greeting.indexOf(":")));
					// "LUXCONNECT-" is 11 characters, so "LUXCONNECT-1.0:Bob" yields version 1.0
					// and name "Bob". A greeting with no ':' throws and ends in the outer catch.
					if (remoteVersion < networkVersion) {
						// Uh oh, the remote client is behind the times. Send a response (that will not appear as a name) and die
						encodeln("LUXCONNECT-"+remoteVersion+":"+netBoss.name());
						encodeln("<< You are using an old version of Lux. >>");
						encodeln("<< Please go to http://www.game-site.example to download a new version. >>");
						sock.close();  // make extra sure it happens
						return;
					}
					else {
						// regular case
						encodeln("LUXCONNECT-"+networkVersion+":"+netBoss.name());
					}
					
					// we got a name after all
					remoteName = greeting.substring(greeting.indexOf(":")+1);
					// A null here (closed stream) or a line shorter than "userKey: " throws, and
					// the outer catch handles it.
					String userKey = readLine();
					remoteUserKey = userKey.substring("userKey: ".length());
					netBoss.registerConnection(this, remoteUserKey);  // the boss will request that we kill if we should be killed
					
					// Only newer clients get here. Older ones returned above.
					if (networkVersion < remoteVersion) {
						// you are supposed to see this
						netBoss.print("[Warning: Client '"+remoteName+"' is using a version of Lux with a more recent network protocol]");
						netBoss.print("[To update to the latest version go to http://www.game-site.example]");
						debug("Lux -> Warning: Client '"+remoteName+"' is using a more recent networkVersion. They have "+remoteVersion+" and we have "+networkVersion);
					}
					
					
				}
				else if (greeting != null && greeting.startsWith("LUXTRACKER-")) {
					// This is the tracker requesting info. Let's give it to her.
					encodeln("LUXTRACKER-0.1:verify");
					// A tracker probe gets one verify line and is closed without registering.
					sock.close();
					return;
				}
				else {
					// not a lux connection call at all. Put the connection to rest.
					sock.close();
					return;
				}
			}
			
			else {	// we are the client. the opposite but the same.
				// The client opens with its own greeting, then waits for the server's.
				encodeln("LUXCONNECT-"+networkVersion+":"+netBoss.name());
				input = readLine();
				if (input == null || !input.startsWith("LUXCONNECT-")) {
					// They probably hung up on us, this is the tell tale sign that another copy of lux is not on the other side.
					netBoss.print("[Bad negotiation: Aborting connection]");
					sock.close();
					return;
				}
	
				// It is a Lux Connect request
				remoteName = input.substring(input.indexOf(":")+1);
				// Registration comes before the version check so that kill() below reports to a
				// boss that already holds this connection.
				netBoss.registerConnection(this);
				float remoteVersion = Float.parseFloat(input.substring(11, input.indexOf(":")));
				if (remoteVersion < networkVersion) {
					// the host is too old to talk to, so give up
					netBoss.print("The host is using an older version of Lux that is not compatible");
					// kill() sets killed, so the message loop below does not run.
					kill();
				}
				else if (remoteVersion != networkVersion) {
					debug("Lux -> Warning: '"+remoteName+"' is using a different networkVersion. They have "+remoteVersion+" and we have "+networkVersion);
				}
	
				// if you are using shareware version, no need to tell variable name vs. "" since they won't match anyway
				String key;
				// Shareware copies send an empty key.
				if (LuxController.shared().sharewareVersion)
					key = ""; // should have a better way of doing this though... oh well.
				else
					key = Prefs.get("regName", "");
				encodeln("userKey: "+key);
			}
			// Ok, the handshaking is done, time to insert into the regular message flow.
			

			
			// NOTE: we don't handle kill() methods that well with server on yet!
			while (!killed) {
				input = readLine();
				// readLine returns null both at end of stream and on any read error.
				if (input == null) kill();  // must be end of stream (happens from clients because they just close the connection on us)
				else {
					// The per-message catch keeps one bad message from ending the connection.
					try
					{
						decode(input);
					} // we catch out here, just a litle bit so that it won't be
					// invoked recursivly.
					catch (Throwable t)
					{
						debug("decode failed with input of (" + input + "): " + t);
						t.printStackTrace();
					}
				}
			}

			in.close();
			out.close();
			sock.close();
		}
		catch (Throwable e) {
			debug("netConnection.run caught an exception");
			e.printStackTrace();
			netBoss.print("[Connection error]");
		}
		// we should nullify references here, and get ready die.
		kill(); // make sure we die.
		netBoss = null;
		try {
		sock.close();
		}
		catch (Exception e) {}
		sock = null;
		listenThread = null;
		control = null;
		killed = true;
	}

	
	
	// What to do when someone calls to us.
	// Decides what type of action it was, and then calls the approprite sub method
	public void decode(String text) {
		// array[0] is the command tag including its trailing colon. Arguments are space-separated
		// integers. An empty line, such as the second half of a CRLF, has 0 tokens.
		StringTokenizer tok = new StringTokenizer(text, " ");
		int tokens = tok.countTokens();
		if (tokens == 0) {
			debug("Lux -> decode was called with 0 tokens");
			return;
		}
		String[] array = new String[tokens];
		for (int x=0; x<array.length; x++)
			array[x] = tok.nextToken();
		
		if (array[0].equals("CHAT:")) {
			// Offset 6 skips "CHAT: ".
			netBoss.recieveChat(text.substring(6), this);
		}
		else if (array[0].equals("setCountryOwner:")) {
			// This runs on the listener thread, so the observer call it triggers is not echoed
			// back.
			control.world.setCountryOwner(Integer.parseInt(array[1]), Integer.parseInt(array[2]));
		}
		else if (array[0].equals("setCountryArmies:")) {
			control.world.setCountryArmies(Integer.parseInt(array[1]), Integer.parseInt(array[2]));
		}
		else if (array[0].equals("selectCountry:")) {
			control.viewManager.selectCountry(Integer.parseInt(array[1]));
		}
		else if (array[0].equals("explode:")) {
			control.viewManager.explode(Integer.parseInt(array[1]));
		}
		else if (array[0].equals("gotoPlayer:")) {
			// The master advances the turn itself and passes the sender's name. Other copies
			// follow the index they are sent.
			if (control.masterControl) {
				control.world.nextPlayer(remoteName);	// clients set the current player index.
			}
			else {
				int gotoPlayer = Integer.parseInt(array[1]);
				// With 4 players and currentPlayer 3, the expected next index is 0. Any other
				// index except the current one is jumped to directly.
				if (gotoPlayer != (control.world.currentPlayer + 1) % control.ops.playerTypes.length) {	// if it's not the next player after me!
					debug("got a go to player "+array[1]+" when currentPlayer = "+control.world.currentPlayer);
					if (gotoPlayer == control.world.currentPlayer) {
						debug("ignoring it");
						return;	// hey, it's OK!
					}
					control.world.gotoPlayer(gotoPlayer);
				}
				else if (control.ops.guiControl[control.world.currentPlayer]) {
					// got a message from our partner who is trying to end his turn it seems.
					debug("client thinks that master is ending his turn");
					control.world.endUserTurn();	// this will lead to a gotoPlayer message
					Thread.yield();	// allow the endTurn to take place.
				}
				else {
					control.world.nextPlayer();
				}
			}
		}
		else if (array[0].equals("resetPlayer:")) {
			control.world.resetPlayer();
		}
		else if (array[0].equals("gameOver:")) {
			try {
			    // The serialized payload follows the "gameOver:" line on the same stream. readLine
			    // reads single unbuffered bytes, so nothing past the newline has been consumed.
			    // The filter admits only String.
			    ObjectInputStream p = new ObjectInputStream(in);
			    p.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
		    	String gameOverText = (String)p.readObject();
				control.viewManager.gameOver(gameOverText);
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
		else if (array[0].equals("OPS:")) {
			// an Options message. Read the options and wait for the world to be created.
			try {
			    ObjectInputStream p = new ObjectInputStream(in);
			    // only the options, their board file and their strings and arrays are read
			    p.setObjectInputFilter(ObjectInputFilter.Config.createFilter("LuxOptions;BoardFile;java.lang.String;!*"));
		    	LuxOptions options = (LuxOptions)p.readObject();
		    	if (options.boardFile==null) {
		    		debug("Lux -> netConnection got some ops with a null boardFile");
		    	}
		    	// The first OPS creates the controller. Later ones replace its options.
		    	if (control == null) {
		    		control = new GameController(options, false, netBoss);
		    	}
		    	else {
		    		control.takeNewOps(options);
		    	}
		    	netBoss.setControl(control);			// give the control to the netBoss to remember her sins (for later play options stuff)
				control.viewManager.addObserver(this);	// set ourselves up as an observer
				// This blocks the listener thread, so no further messages are read until the world
				// reports doneCreation.
				waitForWorldCreation();	// we should do this now instead of wait until we need to send the map.
			}
			catch (Throwable e) {
				netBoss.print("[ERROR recieving game options]");
				debug("[ERROR recieving game options]");
				e.printStackTrace(System.out);
			}
		}
		else if (array[0].equals("KILL:")) {
			kill();	// kill off the partnership (note, this method will not be called if this copy was told to kill)
		}
		else if (array[0].equals("PASSVOTE:")) {
			control.recieveVote("true".equals(array[1]));
		}
		else if (array[0].equals("PLAYERLIST:")) {
				netBoss.sendPlayerList(this);
		}
		else if (array[0].equals("ENDGAME:")) {
			netBoss.endGame();  // the netBoss will in tern call our for the endGame()
			// Dropping control means any further world message throws, and the per-message catch
			// logs it.
			control = null;
		}
		else if (array[0].equals("setGamePhase:")) {
			// what??!? You are supposed to be client for us!
			control.world.gamePhase = Integer.parseInt(array[1]);
		}
		else if (array[0].equals("setTurnPhase:")) {
			// what??!? You are supposed to be client for us!
			// but, the check for server will happen up at the gotoPlayer message.
			debug(text);
			// A turnPhase above 1 clears the flux box.
			control.world.turnPhase = Integer.parseInt(array[1]);
			// handle resetDataForTurn.. yuck!
			if (control.world.turnPhase > 1)
				control.bottomBarView.setFluxBox(0);
		}
		else if (text.startsWith("<")) {				// a message to display
			netBoss.print(text);
			if (text.endsWith(" has joined >>") && LuxOptionsStatic.useSound) {
				debug("playing sound for client");
				NetBoss.joinSound.play();
			}
		}
		else if (array[0].equals("takeOverPlayer:")) {
			// we have been told that we are now control a new player, get ready.
			int playerIndex = Integer.parseInt(array[1]);
			control.takeOverPlayer(playerIndex);
			netBoss.print("[You have been given control of player '" + control.ops.playerNames[playerIndex] + "']");
		}
		else if (array[0].equals("giveUpPlayer:")) {
			// we have been told that we have lost control of a player.
			int playerIndex = Integer.parseInt(array[1]);
			control.giveUpPlayer(playerIndex);
		}
		else if (array[0].equals("playerCashedCards:")) {
			// presumably the other client has sent this via his askPlayerToCashCards stuff
			try
			{
				int player = Integer.parseInt(array[1]);
				// This assumes the cashed set is the first three cards. If the removal fails it is
				// swallowed, and the set value is still incremented.
				Vector cards = control.world.agentsCards[player];
				// we need to remove these cards from the appropriate set. 
				// we will just use rely upon the fact that they will be the first three in the array.
				cards.remove(0); cards.remove(0); cards.remove(0);
			}
			catch (Exception e) {	}	// no biggie, I guess we'll just increment the number.
			control.world.cardSequence.incrementCardSetValue();
			// Only the server relays to the other connections, so clients never re-echo.
			if (server) {
				netBoss.echoToOthers(this, text);
			}
		}
		else if (array[0].equals("givePlayerCard:")) {
			int player = Integer.parseInt(array[1]);
			control.world.givePlayerCard(player);
			if (server) {
				netBoss.echoToOthers(this, text);
			}
		}
		else if (array[0].equals("userKey:")) {
			// not expected after the handshake; just remember the key it carries.
			debug("Lux -> oopsy daisy, this line should never get called. in NetConnection 918723447");
			remoteUserKey = text.substring("userKey: ".length());
		}
		else {
			debug("Lux -> Unknown network command: "+text);
		}
	}
	
	void endGame() {
		encodeln("ENDGAME:");// tell the partner he is bein relieved of his world control duties
		control = null;
	}
	
	/* sendBoardState()
	 * This method loops through the list of countries and relays them to the other side.
	 * There are three numbers associated with each country.
	 * CountryCode
	 * Owner
	 * Armies
	 * We will send them sepperated by spaces like that
	*/
	public synchronized void sendBoardState() {
		Country[] countries = control.world.countries;
		for (int x=0; x<countries.length; x++) {
			encodeln("setCountryOwner: "+x+" "+countries[x].getOwner());
			encodeln("setCountryArmies: "+x+" "+countries[x].getArmies());
		}
		encodeln("gotoPlayer: "+control.world.currentPlayer);	// send them the current player too
		encodeln("setGamePhase: "+control.world.gamePhase);
		encodeln("setTurnPhase: "+control.world.turnPhase);
		// There should also be a repeat of cash cards to make sure the cards we already gave are there too.
	}
		
	private void waitForWorldCreation() {
		// This polls every 500 ms with no time limit.
		while (!control.doneCreation) {
			try {Thread.sleep(500);}
			catch (Throwable e) {
				debug("While waiting for LuxWorld to finish creation: "+e);
			}
		}
	}
	
	//////////////
	// Observer //
	//////////////
	public void setCountryOwner(int countryCode, int ownerCode) {
		if (Thread.currentThread() != listenThread)
			encodeln("setCountryOwner: "+countryCode+" "+ownerCode);
	}
	public void setCountryArmies(int countryCode, int armies) {
		if (Thread.currentThread() != listenThread)	// if it's not from our thread.
			encodeln("setCountryArmies: "+countryCode+" "+armies);
	}
	public void selectCountry(int code) {
		if (Thread.currentThread() != listenThread)	// if it's not from our thread.
			encodeln("selectCountry: "+code);
	}
	/**
	 * This sends the world's currentPlayer, not the argument.
	 */
	public void gotoPlayer(int player) {
		if (Thread.currentThread() != listenThread)	// if it's not from our thread.
			encodeln("gotoPlayer: "+control.world.currentPlayer);
	}
	public void resetPlayer() {
		if (Thread.currentThread() != listenThread)	// if it's not from our thread.
			encodeln("resetPlayer:");
	}
	/**
	 * Being synchronized keeps any other encodeln from landing between the header and the object.
	 * The receiver switches to object reading right after the header.
	 */
	public synchronized void gameOver(String endText) {
		if (Thread.currentThread() != listenThread) { // if it's not from our thread.
			encodeln("gameOver:");
			try {
			 // write out the object, too.
	        ObjectOutputStream p = new ObjectOutputStream(out);
            p.writeObject(endText);
            p.flush();
			}
			catch (Throwable e) { e.printStackTrace();}
		}
	}
	public void explode(int code) {
		if (Thread.currentThread() != listenThread)	// if it's not from our thread.
			encodeln("explode: "+code);
	}
	
	public synchronized void startGame(GameController control, LuxOptions ops) {
		if (!server) {
			debug("Lux -> A client tried to start a game!");
			Thread.dumpStack();
		}
		try {
			if (ops.boardFile==null) {
				// this probably means we sent over ops without bothering to send the board file first. We'll have to fix that.
				debug("sending ops with null boardfile");
			}
			// The header must precede the object for the receiving decode to expect it.
			encodeln("OPS:");	// Options are about to follow.
	        ObjectOutputStream p = new ObjectOutputStream(out);
            p.writeObject(ops);
            p.flush();
		}
		catch (Throwable e) { e.printStackTrace();}
		
		// control is set only after the options are written.
		this.control = control;									// set the control
		control.viewManager.addObserver(this);	// set ourselves up as an observer
	}
	
	/* When an inbound NetConnection dies it nullifies all it's references and then tells the NetBoss, who then
	 * nullifies HIS references and nulls the boss in the controller, leaving it dead too.
	*/
	public synchronized void kill() {
		// kill() can be reached from several paths (end of stream, write failure, KILL: message,
		// run cleanup), so it must be idempotent.
		if (killed) return;	// this is bad, don't call twice!
		killed = true;
		//in Lux.close, we null the viewManager before we kill the netConnection, which is bad. don't allow crashes.
		if (control != null && control.viewManager != null)
			control.viewManager.removeObserver(this);
		// If this write fails, encodeln does not call kill again.
		encodeln("KILL:");
		if (netBoss != null) { // we can assume that if we were killed remotely, the boss should already know.
			netBoss.connectionLost(this);
			netBoss = null;
		}
		try {
			sock.close();
		}
		catch (Exception e) {}
		listenThread = null;
	}
	
	// tool to encode commands and send them to the other side
	synchronized void encodeln(String message) {
		try {
			out.write((message + "\n").getBytes());
			out.flush();
		}
		catch (Throwable e) {
			// well this is a bit of a pickel. If we get an error on out, then we should kill ourselves
			// but it can be that we get told to kill by the other side, beit remotely or locally, then
			// we end up getting signaled that we can't talk to em. But we are already dead, so don't worry.
			debug("Lux -> caught ("+e+") in encodeln("+message+")");
			if (!"KILL:".equals(message))
				kill();	// make sure that we are in a sane state.
		}
	}
	
	/**
	 * This reads byte by byte. Either '\r' or '\n' ends a line. Each byte becomes one char, so
	 * multi-byte characters are split. Any exception returns null, the same as end of stream.
	 */
	private String readLine() {
		try {
			StringBuffer buf = new StringBuffer();
			char n;
			boolean done=false;
			while (!done) {
				int next = in.read();
				if (next == -1) {
					debug("Lux -> read() got a -1 (EOS) buf="+buf);
					return null;
				}
				n = (char)next;
				if (n == '\r' || n == '\n') {
					done = true;
				} else {
					buf.append(n);
				}
			}
			return buf.toString();
		}
		catch (Throwable t) {
			return null;
		}
	}
	
	public String toString() {
		if (server)
			return "<NetCon - Server-side of player "+remoteName+">";
		return "<NetCon - Client-side of player "+(netBoss == null ? null : netBoss.name())+">";
	}
	
	String userKey() {
		return remoteUserKey;
	}
	
	void debug(Object o) {
		System.out.println(this+" "+o);
		System.out.flush();
	}
}

import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.Vector;

/** This class handles the management of Lux's
    network interaction. It operates in three
   modes.<p>
  <ol>
  <li> Server mode.
  <li> Client mode, connected to a server mode.
  <li> Solo mode.
  </ol>
 */
public class NetBoss implements Runnable{

  GameController control;
  private Vector connections = new Vector();
  private Vector playingConnections = new Vector();
  private static final int port = 6619;
  private String hostAddress;
  private String userName;
  private boolean server = false;
  private ChatArea chatArea;
  private boolean ignoreNextKill = false;
  private boolean killed = false;
  private boolean internetPublic;
  private Thread serverThread = null;
  private ServerSocket sock;
  private LuxTracker luxTracker;
  private PingRankings pingRankings;
  private static SoundPlayer chatSound = new SoundPlayer("Bottle");
  static SoundPlayer joinSound = new SoundPlayer("Purr");
  
  /** Creates a client NetBoss connected
      to the server at the given address */
  public NetBoss(String address, String joinName){
    debug("new netboss client");
    server = false;
    hostAddress = address;
    userName = joinName;
    chatArea = new ChatArea(this);
    // Unlike the server constructor, the client shows the solo chat immediately; the connection
    // itself is made on the new thread in run().
    chatArea.goSolo(userName);
    new Thread(this).start();
  }
  
  /** Creates a new server NetBoss, and if so
      specified, a tracking object to register
      the server with the package's tracker. */
  public NetBoss(boolean internetPublic){
    server = true;
    this.internetPublic = internetPublic;
    userName = LuxController.shared().userName();
    chatArea = new ChatArea(this);
    new Thread(this).start();
  }
  
  /** Sets the GameController which this server
      is serving */
  void setControl(GameController con){
    control = con;
  }
  
  /** Returns this computer's nickname */
  String name(){
    return userName;
  }
  
  /** Main method for network interaction */
  public void run(){
    if (!server){ // if client
      connectToServer();
      return;
    }
    // server code:
    serverThread = Thread.currentThread();
    try{
      print("[Starting LuxServer at " 
        + InetAddress.getLocalHost().getHostAddress() 
        + " port " + port + "...]");
      // A second server on the same port fails here with BindException, reported below as only one
      // server allowed.
      sock = new ServerSocket(port); 
      print("[The LuxServer is listening for network players in the background]");
      print("[Type '/help' for a list of commands]");
      if (internetPublic){
        luxTracker = new LuxTracker(this, userName, 1);
      }
      // Loops until kill() sets killed; a failed accept leaves incoming null and simply retries.
      while (!killed){
        Socket incoming = null;
        try{
          incoming = sock.accept();
        }catch(SocketException e){
          // thrown when the socket is closed by kill()
        }catch(Throwable t){
          t.printStackTrace();
        }
        if (incoming != null){
          incoming.setKeepAlive(true);
          new NetConnection(incoming, this, true);
        }
      }  
    }catch(BindException e){
      print("[Only one LuxServer may be active at a time]");
    }catch(Throwable e){
      e.printStackTrace();
    }
    print("[The LuxServer has shutdown]");
    serverThread = null;
    if (luxTracker != null){
      LuxTracker.stop();
      luxTracker = null;
    }
  }
  
  /** Registers a connection  */
  synchronized void registerConnection(NetConnection n){
    connections.add(n);
  }

  /** Registers a connection after checking for name
      and registration conflicts */
  synchronized void registerConnection(NetConnection n, String userKey) {
    if (!server){
      debug("the client hit the server method in NetConnection 12365412384");
    }
    boolean nameConflict = false;
    boolean regConflict = false;
    // The host's own name counts as taken, since the host is not in connections.
    if (userName.equals(n.name())) nameConflict = true;
    // An empty key (a trial copy) never conflicts with a registration.
    if (!userKey.equals("") && userKey.equals(Prefs.get("regName", ""))) {
      debug("matched against server ");
      regConflict = true;
    }
    // Stops scanning as soon as a name conflict is found, so a registration conflict with a later
    // connection may go unnoticed; that is harmless because a name conflict already rejects the
    // join.
    for (int i=0;!nameConflict && i<connections.size();i++){
      NetConnection next = (NetConnection)connections.get(i);
      if (next.name().equals(n.name())) nameConflict = true;
      if (!userKey.equals("") && next.userKey().equals(userKey)) {
	debug("matched against client ");
	regConflict = true;
      }
    }
    if (nameConflict){
      n.encodeln("<< Somebody is already using the name '" 
		 + n.name() + "' >>");
      n.kill();
      return;
    }
    // A name conflict is checked first, so a rejected joiner gets only the name message.
    if (regConflict && !userKey.equals("Pat Example")){
      n.encodeln("<< ************************************ >>");
      n.encodeln("<< Your registration account is already playing in this game! >>");
      n.encodeln("<< ************************************ >>");
      n.kill();
      return;
    }
    connections.add(n);
    if (luxTracker != null){
      // The count includes the host, hence the +1.
      luxTracker.setNumberOfPlayers(connections.size() + 1);
    }
    joinSound.play();
    print("<< " + n.name() + " has joined from " + n.ip() + " >>");
    sendToAll("<< " + n.name() + " has joined >>");
    debug(n.name() + " has joined");
 
    if (control != null){
      print("<< There is a game in progress, " + n.name() 
        + " has guest status until the next game starts >>");
      sendToAll("<< There is a game in progress, " + n.name() 
        + " has guest status until the next game starts >>");
      // A joiner during a game gets a copy of the options with GUI control for the empty name, so
      // it watches as a guest until the next start.
      n.startGame(control, control.ops.copyWithGuiControlFor(""));
      n.sendBoardState();
      if (pingRankings != null){
	// A joiner whose key and nick both match a seat recorded at game start is treated as a
	// returning lost player; a failure there is only logged so the join itself still stands.
	for (int i=0;i<pingRankings.userKey.length;i++){
	  if (pingRankings.userKey[i].equals(n.userKey())
	      && pingRankings.nick[i].equals(n.name())){
	    debug("Lost player " + n.name() + " has rejoined");
	    try{
	      control.playerRejoined(n);
	    }catch(Exception e){
	      debug(e);
	    }
	  }
	}
	
      }
    }
  }
  
  /** Connects this NetBoss to the server specified on
  construction. */
  void connectToServer(){
    try{
      print("[Connecting to Lux server at "+hostAddress+" port "+port+"...]");
      InetAddress host = InetAddress.getByName(hostAddress);
      Socket outgoing = new Socket(host, port);
      outgoing.setKeepAlive(true);
      new NetConnection(outgoing, this, false);
    }catch(ConnectException e){
      print("[Connection refused]");
    }catch(UnknownHostException e){
      print("[Unknown host: "+hostAddress+"]");
    }catch(Throwable e){
      print("[Error: "+e+"]");
      e.printStackTrace();
    }
  }
  
  
  /** Broadcasts the given command to all connections
      except sender */
  void echoToOthers(NetConnection sender, String command){
    for(int i=0;i<connections.size();i++){
      NetConnection n = (NetConnection)connections.get(i);
      if (n != sender) n.encodeln(command);
    }
  }
  
  /** Performs the actions implied by the given message:
      a chat or a command. A message without a leading
      slash is sent as a chat.
   */

  void dealWithCommand(String command){
    if (LuxOptionsStatic.useSound){
      chatSound.play();
    }
    if (command.startsWith("/") || command.startsWith("\\")){ // command
      // Drops the single leading '/' or '\'; the subcommand is then matched by prefix, so
      // "/startx" also starts a game.
      command = command.substring(1);
      if (command.startsWith("help")){
        print("Commands available to everyone:");
        print("  /help       -    show this list");
        print("  /users     -    show a list of connected people");
        print("  /cards     -    display current card options");
        print("  /debug   -    print some debugging information");
        print("  /log         -    print the log-file for this launch of Lux");
        print("Commands only available to the host:");
        print("  /start       -    start a new game");
        print("  /end        -    stop the game (go to chat only)");
	print("  /turnfix        -    get clients back in sync");

      }else if (command.startsWith("start")){
        if (!server){
          print("[Only the server can start the game]");
          return;
        }
        startGame();
      }else if (command.startsWith("end")){
        if (!server){
          print("[Only the server can end the game]");
          return;
        }
        if (control == null){
          print("[There is no game going on to end]");
          return;
        }
        // forward the message to the clients
        for(int i=0;i<connections.size();i++){
          NetConnection n = (NetConnection)connections.get(i);
          n.endGame();
        }
        // end game locally
        endGame();
      }else if (command.startsWith("users")){
        if (server){
          print("<< Player List >>");
          print("<< " + userName + " >>");
          for(int i=0;i<connections.size();i++){
            NetConnection n = (NetConnection)connections.get(i);
            if (playingConnections.contains(n))
              print("<< " + n.name() + " - " + n.ip() + " >>");
            else
              print("<< " + n.name() + " - " + n.ip() + " (guest) >>");
          }
        }else{ // not a server
          // A client's only connection is the server, at index 0.
          if (connections == null || connections.size() == 0)
            print(" There is no game.");
          else
            ((NetConnection)connections.get(0)).encodeln("PLAYERLIST:");
        }
      }else if (command.startsWith("turnfix")){
        if (server && control == null){
          print(" There is no game.");
        }else if (server){
          sendToAll("gotoPlayer: " + control.world.currentPlayer);
          sendToAll("setGamePhase: " + control.world.gamePhase);
        }else{
          print("[Only the server can use turnfix]");
        }
      }else if (command.startsWith("turnfuck")){
        if (server && control == null){
          print(" There is no game.");
        }else if (server){
          // Picks a random player index in 0..playerNames.length-1.
          sendToAll("gotoPlayer: " + new Random().nextInt(
            control.ops.playerNames.length));
        }else{
          print("[Only the server can use turnfuck]");
        }
      }else if (command.startsWith("debug")){
        print(" -- DEBUG INFO -- ");
        if (control == null) print(" There is no game.");
        else{
          print(control.toString());
          print(control.luxView.toString());
          print(control.ops.toString());
          print(control.world.toString());
        }
        print(" -- END DEBUG INFO -- ");
      }else if (command.startsWith("log")){
        print(" -- LOG FILE -- ");
        print(LuxOutputStream.getLog());
        print(" -- END LOG FILE -- ");
        
      }else if (command.startsWith("cards")){
        if (control == null) print(" There is no game.");
        else{
          if (control.ops.useCards){
            StringBuffer sb = new StringBuffer(" Cards go up at "
            + CardSequence.sequences[control.ops.cardSequence]
            + " transfer cards on conquer is ");
            if (control.ops.cardTransfer){
              sb.append("ON, immediate cash is ");
              if (control.ops.immediateCardCash) sb.append("ON");
              else sb.append("OFF");
            }else{
              sb.append("OFF");
            }
            print(sb.toString());
          }
          else{
            print(" Cards are OFF");
          }
        }
      }else{
        print("[Unknown command: "+command+"]");
      }
    }else{ // not a command
      print(userName+": "+command);
      sendToAll("CHAT: "+userName+": "+command);
    }
  }
  
  
  /** Ends the game locally and returns to the solo chat */
  void endGame(){
    ignoreNextKill = true;
    control.kill(this);
    control = null;
    chatArea.goSolo(userName);  
    print("[The game was ended by the server]");
  }
  
  /** Send Player List to given NetConnection */
  void sendPlayerList(NetConnection n){
    n.encodeln("<< Player List >>");
    n.encodeln("<< "+userName+" >>");
    for(int i=0;i<connections.size();i++){
      NetConnection next = (NetConnection)connections.get(i);
      if (playingConnections.contains(next))
        n.encodeln("<< "+next.name()+" >>");
      else
        n.encodeln("<< "+next.name()+" (guest) >>");
    }
  }
  
  /** Recieves the given chat string and prints it
      to the chat area. Echoes the chat
      to all connections except from */
  void recieveChat(String text, NetConnection from){
    print(text);
    if (LuxOptionsStatic.useSound){
      chatSound.play();
    }
    echoToOthers(from, "CHAT: "+text);
  }

  /** Sends the given string to all connections */
  void sendToAll(String command){
    for(int i=0;i<connections.size();i++){
      NetConnection n = (NetConnection)connections.get(i);
      n.encodeln(command);
    }
  }
    
  
  /** Prints the given String to the chat text area */
  void print(String text){
    chatArea.print(text);
  }
  
  /** Shifts the focus of the user to the chat field */
  void focusChatField(){
    chatArea.focusChatField();
  }

  
  /** Creates the options for a net game */
  private LuxOptions getNetOps() throws Exception{
    LuxController lux = LuxController.shared();
    LuxOptions ops = lux.currentOptions();
    // first, fill the AIs with humans
    int replace = ops.getNextAIIndex();
    // Each AI slot, in index order, is given to the next connection; stops when AI slots or
    // connections run out, so extra connections stay guests.
    for (int i=1;replace != -1 && i <= connections.size();
      replace = ops.getNextAIIndex(), i++){
      ops.playerTypes[replace] = "Human";
      ops.playerNames[replace] = ((NetConnection)(connections.get(i-1))).name();
    }
    // re-order the players so the right people play
    ops.ensureProperOrder();
    // try and keep the board map the same
    // don't use == since it might be a copy
    if (control != null && control.ops.boardFile != null
       && control.ops.boardName().equals(ops.boardName())){ 
      ops.boardFile = control.ops.boardFile;
    }
    ops.ensureBoardFile();
    return ops;
  }

  
  
  /** Starts the game:
      1) create and set up a new GameControler with the proper Ops
      2) give each connection a LuxGuiControl
      3) tell them game has started
   */
  synchronized void startGame(){
    if (!server){
      debug("a client netboss tried to start a game!");
      Thread.dumpStack();
    }
    LuxOptions ops;
    try{
      ops = getNetOps();
    }catch(Throwable t){
      print("[Error creating the NetOps boardfile for transmission."
        + " Please try again]");
      t.printStackTrace();
      return;
    }
    // The first start creates the controller; later starts reuse it with new options.
    if (control == null){
      control = new GameController(ops, true, this);
    }else{
      control.takeNewOps(ops);
    }
    // A connection that got a seat becomes a player on start; with no free AI slot for it, it
    // stays a guest.
    playingConnections = new Vector();
    for (int c=0;c<connections.size();c++){
      NetConnection net = (NetConnection)connections.get(c);
      net.startGame(control, ops.copyWithGuiControlFor(net.name()));
      if (java.util.Arrays.asList(ops.playerNames).contains(net.name()))
        playingConnections.add(net);
    }
    String[] nicks = new String[ops.playerNames.length];
    String[] userKeys = new String[nicks.length];
    for (int i=0;i<nicks.length;i++){
      nicks[i] = control.ops.playerTypes[i];
      // Human seats default to the host's key (or empty in shareware) and are overwritten by the
      // key of the connection with the same name; non-human seats get the fixed key "666".
      if ("Human".equals(nicks[i])){
        nicks[i] = control.ops.playerNames[i];
	if (LuxController.shared().sharewareVersion){
	  userKeys[i] = "";
	}
	else{
	  userKeys[i] = Prefs.get("regName", "");
	}
        // find matching connection:
        for (int n=0;n<connections.size();n++){
          NetConnection net = (NetConnection)(connections.get(n));
          if (net.name().equals(nicks[i]))
            userKeys[i] = net.userKey();
        }
      }else{
        userKeys[i] = "666";
      }
    }
    pingRankings = new PingRankings(nicks, userKeys);
  }
  
  /** Passes the given vote to the first connection. */ 
  void passVote(boolean voteFor){
    // Votes go to connection 0, which for a client is the server.
    NetConnection net = connections.size() == 0 ? null
      : (NetConnection)(connections.get(0));
    if (net == null){
      debug("oops, net is null in NetBoss.passVote");
      return;
    }
    net.encodeln("PASSVOTE: "+voteFor);
  }
  
  /** Deal with a disconnection. If this is a server, then
      handle the death of a client. If this is a client, then
      handle the death of a server. Guests do not cause problems. */
  void connectionLost(NetConnection n){
    // A connection already removed returns here, so a second loss report for the same connection
    // is ignored.
    if (!connections.remove(n)){
      // the connection was previously dropped.
      return; 
    }
    if (server){
      if (luxTracker != null){
        luxTracker.setNumberOfPlayers(connections.size() + 1);
      }
      print("<< " + n.name() + " has exited >>");
      sendToAll("<< " + n.name() + " has exited >>");
      // Only a lost player, not a guest, needs a replacement; freeGuests tells the controller
      // whether a guest can take over the seat.
      if (playingConnections.remove(n)){
        if (control != null){
        // server floating a free player
          boolean freeGuests = false;
          for(int i=0;i<connections.size();i++){
            if (! playingConnections.contains(connections.get(i))){
              // there are free guests left
              freeGuests = true;
            }
          }
          control.lostClient(n.name(), freeGuests);
          debug("a player disconnected, freeGuests=" + freeGuests);
        }
      }
      else{
        debug("a guest disconnected");
      }
    }
    // A client has only the server connection, so an empty list means the server is gone.
    if (!server && connections.size() == 0){
      // terminating the game if we're the client
      print("[Connection terminated by remote host]");
      if (control != null){
        control.lostServer();
      }
    }
  }

  /** Returns the connected name of a guest who takes
      control of the player at playerIndex. Returns
      null if there are no available guests. */
  synchronized String giveGuestPlayer(int playerIndex){
    debug("giveGuestPlayer hit");
    for (int i=0;i<connections.size();i++){
      NetConnection net = (NetConnection)connections.get(i);
      // The first connection not already playing takes the seat, and is marked as playing at once
      // so it is not picked twice.
      if (!playingConnections.contains(net)){
        // found an available guest
        net.encodeln("takeOverPlayer: " + playerIndex);
        net.encodeln("setGamePhase: " + control.world.gamePhase);
        playingConnections.add(net);
        return net.name();
      }
    }
    return null;
  }
  
  /**
     Restores control of a player who was previously lost at playerIndex.
  */
  void restoreLostPlayer(NetConnection n, int playerIndex){
    // All clients release the seat before the returning player takes it back; the guest who was
    // covering it then loses playing status.
    sendToAll("giveUpPlayer: "+playerIndex);
    n.encodeln("takeOverPlayer: "+playerIndex);
    n.encodeln("setGamePhase: "+control.world.gamePhase);
    playingConnections.add(n);
    playingConnections.remove(connectionFromName(
       control.takenOverPlayerNames[playerIndex]));
  }
  
  NetConnection connectionFromName(String connectionName){
    for(int i=0;i<connections.size();i++){
      NetConnection net = (NetConnection)connections.get(i);
      if (net.name().equals(connectionName))
        return net;
    }
    debug("connectionFromName(" + connectionName + ") returned nothing");
    return null;
  }
  
  /** True if there are any playing connections remaining */
  boolean hasPlayingConnections(){
    return (playingConnections != null && playingConnections.size() != 0);
  }
  
   /** True if there are any connections remaining */
  boolean hasConnections(){
    return connections.size() != 0;
  }
  
  /** Prepares the chat area for returning to the
      drawer tab of the main console. */
  void prepForDrawer(){
    activeSoloWindow = false;
    chatArea.prepForDrawer();
  }
  
  /** Makes the program display the network window */
  void goSolo(){
    activeSoloWindow = true;
    chatArea.goSolo(userName);
  }
  
  /** True if the network window has been activated */
  private boolean activeSoloWindow = false;
  boolean activeSoloWindow(){
    return activeSoloWindow;
  }
  
  /** Kills this NetBoss, closing all connections and,
      if this is a server, the server socket. */
  void kill(){
    // endGame() sets this flag before killing the controller, so the kill that follows a normal
    // game end is swallowed once and the network stays up; any later kill shuts everything down.
    if (ignoreNextKill){
      ignoreNextKill = false;
      return;
    }
    control = null;
    print("[Shutting down network]");
    for(int i=0;i<connections.size();i++){
      ((NetConnection)connections.get(i)).kill();
    }
    if (server){
      killed = true;
      try{
        // try and kick it loose
        sock.close();
      } catch (Throwable e){
        e.printStackTrace();
      }
      if (serverThread != null){
        serverThread.interrupt();
      }
      serverThread = null;
    }
    // After this the connection lists are null, so any method that walks connections will throw;
    // hasPlayingConnections checks for null but hasConnections does not.
    connections = null;
    playingConnections = null;
    if (activeSoloWindow){
      activeSoloWindow = false;
      chatArea.prepForDrawer();
    }
  }
  
  /** Sends the clients important updates after the
      initial armies have been distributed */
  void doneInitialArmies(){
    sendToAll("setGamePhase: " + control.world.gamePhase);
  }
  
  
  /** gets the view for the chatArea */
  Object getChatView(){
    return chatArea.getView();
  }

  /* The following methods decode the network key
     used when submitting rankings. */
  
  private String networkKey = null;
  
  /**
   * Decodes one character per position using the key character at the same index, so the cipher
   * string must be no longer than keytext or charAt throws.
   */
  void setNetworkKey(String cypherstring){
    StringBuffer plaintext = new StringBuffer();
    for (int i=0;i<cypherstring.length();i++){
      plaintext.append(decodechar(cypherstring.charAt(i), keytext.charAt(i)));
    }
    networkKey = plaintext.toString();
  }
  
  char[] letterarray = new char[]{
    'a','b','c','d','e','f','g','h',
    'i','j','k','l','m','n','o','p',
    'q','r','s','t','u','v','w','x',
    'y','z'
    };
  
  String keytext = "networkkeyplaceholdernetworkkeyplaceholdernetworkkeyplaceholder";
  
  char decodechar(char cyphered, char key){
    // Vigenère-style shift on the 26 lowercase letters: adding 26 before the modulo keeps the
    // result in 0..25 when the key letter is later than the cipher letter, e.g. cipher 'c'(2), key
    // 'e'(4) gives (26+2-4)%26 = 24, 'y'.
    return getchar((26+getint(cyphered)-getint(key)) % 26);
  }
  
  char getchar(int pos){
    return letterarray[pos];
  }
  
  int getint(char achar){
    for(int i=0;i<26;i++){
      if (letterarray[i]==achar) return i;
    }
    // Any character outside 'a'..'z' maps to 0, the same as 'a', so it decodes as if it were 'a'.
    return 0;
  }
  
  void addRankings(int[] finalRounds, int[] finalPosition){
    // Rankings are sent only after a game has started on this side and a network key has been set.
    if (pingRankings == null || networkKey == null){
      return;
    }
    pingRankings.addRankings(finalPosition, finalRounds,networkKey,this);
  }

  void debug(Object o){
    System.out.println(this + " server=" + server + ": " + o);
    System.out.flush();
  }
}

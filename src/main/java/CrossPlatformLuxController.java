/*
 * Sets up the shared desktop controller for Lux and leaves the platform-specific windows to
 * subclasses through abstract methods. The constructor sends System.out and System.err into a log
 * stream, logs system details, fills the easy, medium and hard AI name pools, and builds the
 * support folder with its Themes and Boards directories, copying bundled boards in. The shareware
 * count comes from a file and from Java Preferences through setInitialSharewareCount, goes up
 * through upSharewareCount, and is checked by isSharewareLocked. The windows vector tracks open
 * windows so that closing the last one puts up a new-game or join-game window.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Random;
import java.util.Vector;
import java.util.prefs.Preferences;

/**
 * Subclasses supply the four abstract window and board-folder methods, and the constructor calls
 * the two board-folder ones, so they must work before subclass fields are set.
 */
abstract class CrossPlatformLuxController {

    public static final float luxVersion = 3.93F;
    
    public static final String luxServer = "http://gamemaker.example/"; 
    
    protected static final String sharewareFilename = "/Library/Preferences/.com.hoopy.cnt";
     
	public Thread mainThread;

	protected boolean sharewareVersion;

	protected int sharewareCount;
		   
	/**
	 * Once set, killMe only drops windows from the list and opens no replacement.
	 */
	protected boolean killed = false;
    
	/**
	 * Holds each open window at most once (see addMe), so killMe's single remove takes it out
	 * fully.
	 */
	protected Vector windows = new Vector();
	
	protected static LuxController sharedController;
	
	protected Random rand;
	
	protected Vector allAgents, easyAgents, mediumAgents, hardAgents, moreAgents;
	
	public static LuxController shared() {
		return sharedController;
	}
	
	public CrossPlatformLuxController() {
		
	    try{
	        new File(supportFolderPath()).mkdirs(); // the log lives in the support folder
	        // route both System.out and System.err through the Lux output stream,
	        // which wraps the original System.out
	        PrintStream luxStream = new LuxOutputStream(System.out);
	        
		    System.setOut(luxStream);	
		    System.setErr(luxStream);	


		}catch(Exception e){
		    System.out.println("Lux -> Unable to redirect System.out");
		    e.printStackTrace();
		}
		
		// -------- Systems Info (neat to see in a log) ---
		System.out.println("Lux version "+luxVersion+" is now starting under user "+System.getProperty("user.name"));
		System.out.println("  -> OS: "+System.getProperty("os.name")+" "+System.getProperty("os.version")+" "+System.getProperty("os.arch"));
		System.out.println("  -> VM: "+System.getProperty("java.version")+" / "+System.getProperty("java.class.version"));
		System.out.println("  -> MRJ: "+System.getProperty("mrj.version"));
		System.out.println("  -> home: "+System.getProperty("user.home"));
		System.out.println("  -> working: "+System.getProperty("user.dir"));
		System.out.println("  -> support: "+supportFolderPath());
		// The class is loaded from a jar, so the URL reads
		// "jar:file:/path/app.jar!/LuxController.class"; cutting 9 characters ("jar:file:") up to
		// the '!' leaves just the jar path. From a class folder there is no '!' and the URL is kept.
		String classLocation = this.getClass().getResource(this.getClass().getName()+".class").toString();
		if (classLocation.lastIndexOf('!') != -1)
			classLocation = classLocation.substring(9, classLocation.lastIndexOf('!'));
		System.out.println("  -> jar: "+classLocation);
		
		// -------------------------------------------------

		rand = new Random();
                mainThread = Thread.currentThread();
   
		allAgents = new Vector();
		easyAgents = new Vector();
		mediumAgents = new Vector();
		hardAgents = new Vector();

		easyAgents.add("Angry");
		easyAgents.add("Communist");
		easyAgents.add("Stinky");
		mediumAgents.add("Cluster");
		mediumAgents.add("Pixie");
		mediumAgents.add("Shaft");
		mediumAgents.add("Yakool");
		hardAgents.add("Bort");
		hardAgents.add("Boscoe");
		hardAgents.add("EvilPixie");
		hardAgents.add("Quo");

		try {
			new File(LuxController.supportFolderPath()+"Themes").mkdirs(); // make themes directory

			File randomBoardDir = new File(LuxController.supportFolderPath()+"Boards"+File.separator+"Random");
			randomBoardDir.mkdirs(); // make boards/random directory
		
			File savedBoardDir = new File(LuxController.supportFolderPath()+"Boards"+File.separator+"Saved");
			boolean savedDirCreated = savedBoardDir.mkdirs(); // make boards/saved directory
			
			// on first run, refresh the random board files
			if (savedDirCreated) {
				System.out.println("Lux -> copying board files over");
	
				// remove all files already in the Random boards folder
				File[] theBoards = randomBoardDir.listFiles();
				// If a board folder is missing, listFiles returns null, and the exception that
				// follows is caught by the Throwable handler at the end of this block and logged.
				for (int i=0; i<theBoards.length; i++)
					theBoards[i].delete();
					
				// copy all files in the bundled 'random' board folder to the user's support folder
				File bundleBoardDir = new File(firstRunRandomBoardFileLocation());
				theBoards = bundleBoardDir.listFiles();
				for (int i=0; i<theBoards.length; i++)
					copyFile(theBoards[i].getPath(), randomBoardDir.getPath()+File.separator+theBoards[i].getName());		
			}
			
			// copy in the bundled 'Saved' boards
			File bundleBoardDir = new File(firstRunSavedBoardFileLocation());
			File[] theBoards = bundleBoardDir.listFiles();
			// A bundled saved board is copied only if no file of that name exists and no earlier
			// run has recorded copying it. The flag is set even when the copy is skipped, so a
			// board the user deletes is not copied back later.
			for (int i=0; i<theBoards.length; i++) {
				// needs: not already exists, not copied last time
				if (!(new File(savedBoardDir.getPath()+File.separator+theBoards[i].getName())).exists()  &&
				    !Prefs.getBoolean("savedBoardCopied"+theBoards[i].getName(), false))
					copyFile(
						theBoards[i].getPath(),
						savedBoardDir.getPath()+File.separator+theBoards[i].getName()
					);
				// remember that we copied this one this time around
				Prefs.putBoolean("savedBoardCopied"+theBoards[i].getName(), true);
			}
		}
		catch (Throwable t) {debug("Lux -> error copying over initial boards: "+t);}

	}
	
	
	abstract void showSharewareOverWindow();
	abstract void showNewGameWindow(Object controller);
		
	// locations of the bundled board folders, copied into the support folder
	abstract String firstRunRandomBoardFileLocation();
	abstract String firstRunSavedBoardFileLocation();
	
	/**
	 * Takes the largest of the current count, the number on the first line of sharewareFilename
	 * and the Preferences value under "regCount5". A missing file or a non-numeric line leaves the
	 * count as it was.
	 */
	void setInitialSharewareCount() {
		try {
			BufferedReader in = new BufferedReader(new FileReader(sharewareFilename));
			String input = in.readLine();
			in.close();	
			sharewareCount = Math.max(Integer.parseInt(input), sharewareCount);
		}
		catch (Throwable e0) { // files not found, etc
		}
		
		// class version 48 (Java 1.4) and up has the Preferences API;
		// keep the larger of the two stored counts
		try{
			if (Float.parseFloat(System.getProperty("java.class.version")) >= 48.0f) {
			
			sharewareCount = Math.max(
				  sharewareCount
				, Preferences.userNodeForPackage(luxControllerClass == null?(luxControllerClass = classForName("LuxController")):luxControllerClass).getInt("regCount5", 0)
			);
			}
		}
		catch (Throwable e) {
			System.out.println(e);
		}
		// A negative result becomes 20, which isSharewareLocked treats as used up.
		if(sharewareCount<0)
			sharewareCount = 20;
	}


	/**
	 * Codes 1, 3 and 5 draw from one pool, while 2 and 4 draw one index over two pools joined end
	 * to end, so each name in either pool is equally likely. Any other code logs an error and
	 * returns null.
	 */
	String getRandomAI(int diffcode) {
		switch(diffcode) {
			case 0:
				return (String)allAgents.get(rand.nextInt(allAgents.size()));

			case 1:
				return (String)easyAgents.get(rand.nextInt(easyAgents.size()));
			case 2:
				// With 3 easy and 4 medium names, pos runs 0..6; pos 5 is past the easy pool and
				// maps to medium index 2, "Shaft".
				int pos = rand.nextInt(easyAgents.size() + mediumAgents.size());
				if(pos<easyAgents.size())
					return (String)easyAgents.get(pos);
				else
					return (String)mediumAgents.get(pos - easyAgents.size());
			case 3:
				return (String)mediumAgents.get(rand.nextInt(mediumAgents.size()));
			case 4:
				// With 4 hard and 4 medium names, pos2 runs 0..7; pos2 6 maps to medium index 2.
				int pos2 = rand.nextInt(hardAgents.size() + mediumAgents.size());
				if(pos2<hardAgents.size())
					return (String)hardAgents.get(pos2);
				else
					return (String)mediumAgents.get(pos2 - hardAgents.size());
			case 5:
				return (String)hardAgents.get(rand.nextInt(hardAgents.size()));
			default:
				System.out.println("Lux -> ERROR in getRandomAI(). bad diffcode ("+diffcode+").");
		}
		return null;
	}
	

	/**
	 * Clears the same set of tutorial flags that restartTutorial sets. The flags are written
	 * before reloadTutorial so that the reload reads the new values.
	 */
	public void stopTutorial(Object sender)
	{
		//end the tutorial
		Prefs.putBoolean("tutorialStart", false);
		Prefs.putBoolean("tutorialStart2", false);
		Prefs.putBoolean("tutorialStart3", false);
		Prefs.putBoolean("tutorialPlaceInitialArmies", false);
		Prefs.putBoolean("tutorialAttackDraw", false);
		Prefs.putBoolean("tutorialTookCountry", false);
		Prefs.putBoolean("tutorialEliminatedPlayer", false);
		Prefs.putBoolean("tutorialAttackPhase", false);
		Prefs.putBoolean("tutorialStartTurn", false);
		Prefs.putBoolean("tutorialStartTurnWithSet", false);
		Prefs.putBoolean("tutorialFirstCard", false);
		Prefs.putBoolean("tutorialFirstFortifyPhase", false);
		Prefs.putBoolean("tutorialPlaceInitialArmiesAll", false);
		Prefs.putBoolean("tutorialMoveInArmies", false);
		Prefs.putBoolean("tutorialShowCards", false);
		Prefs.putBoolean("tutorialCashCards", false);
		Prefs.putBoolean("tutorialIncomes", false);
		Prefs.putBoolean("tutorialDoneMovingIn", false);
		GameController.reloadTutorial();
	}


	public void restartTutorial(Object sender)
	{
		Prefs.putBoolean("tutorialStart", true);
		Prefs.putBoolean("tutorialStart2", true);
		Prefs.putBoolean("tutorialStart3", true);
		Prefs.putBoolean("tutorialPlaceInitialArmies", true);
		Prefs.putBoolean("tutorialAttackDraw", true);
		Prefs.putBoolean("tutorialTookCountry", true);
		Prefs.putBoolean("tutorialEliminatedPlayer", true);
		Prefs.putBoolean("tutorialAttackPhase", true);
		Prefs.putBoolean("tutorialStartTurn", true);
		Prefs.putBoolean("tutorialStartTurnWithSet", true);
		Prefs.putBoolean("tutorialFirstCard", true);
		Prefs.putBoolean("tutorialFirstFortifyPhase", true);
		Prefs.putBoolean("tutorialPlaceInitialArmiesAll", true);
		Prefs.putBoolean("tutorialMoveInArmies", true);
		Prefs.putBoolean("tutorialShowCards", true);
		Prefs.putBoolean("tutorialCashCards", true);
		Prefs.putBoolean("tutorialIncomes", true);
		Prefs.putBoolean("tutorialDoneMovingIn", true);
		GameController.reloadTutorial();
	}

	public void showRankings(Object sender) {
		RankingController.show();
	}

	public void showPreferences(Object sender) {
		PrefsController.show();
	}
	
	/**
	 * The count is stored under the same "regCount5" key that setInitialSharewareCount reads, and
	 * sync writes it out at once so a quit right after still keeps it.
	 */
	public void upSharewareCount(){
	    sharewareCount++;
		Prefs.putInt("regCount5", sharewareCount);
		Prefs.sync(); // write it out now
	}
	
	public int getSharewareCount(){ return sharewareCount;}

	/**
	 * Only shareware builds lock. For example, a count of 20 shows the expired window, beeps and
	 * returns true, while 19 returns false.
	 */
	boolean isSharewareLocked() {
		if (sharewareVersion && sharewareCount >= 20) {
            showSharewareOverWindow();
            LuxController.beep();
            return true;
		}
		return false;		
	}


	public void addMe(Object window) {
	    if(!windows.contains(window)) 
	        windows.add(window);
	}

	/**
	 * When the last window closes, a closing ChatArea brings up the join-game window and any other
	 * window brings up the new-game window. A null argument also falls through to the new-game
	 * window.
	 */
	public void killMe(Object dead) {
	    windows.remove(dead);
	    if(killed)
	        return;
		if( windows.size() == 0) {
			if(dead != null && dead.getClass() == ChatArea.class) {
				//put up a joingamewindow
				JoinGame.show();
			} else {
				showNewGameWindow(this);
			}
	    }
	}
	
	/**
	 * Copies in 512-byte chunks until read signals end of stream. Both streams are closed by
	 * try-with-resources, and any error is logged and turned into a false result.
	 */
	boolean copyFile(String from, String to) { 
		byte[] buf = new byte[512];
		try (FileInputStream in = new FileInputStream(from);
			FileOutputStream out = new FileOutputStream(to)) {
			for (int numRead = in.read(buf);numRead > 0; numRead = in.read(buf))
				out.write(buf, 0, numRead);
			return true;
		}
		catch (java.lang.Throwable e) {System.out.println("Error copying file "+from+" to "+to+": "+e); return false;}
	}

		
	/**
	 * A set mrj.version property selects the Mac layout under the home Library folder; otherwise
	 * "Lux Support" sits in the working directory. Both paths end in a separator, so callers
	 * append names such as "Themes" directly.
	 */
	static String supportFolderPath() { 
		if (System.getProperty("mrj.version") == null)
			// win32/linux etc, return to correct dir.
			return System.getProperty("user.dir", "noWorkingDirectory")+File.separator+"Lux Support"+File.separator;

		return 
			System.getProperty("user.home", "noHomeDirectory")+File.separator+	// /Users/username
			"Library"+File.separator+											// Library
			"Application Support"+File.separator+								// Application Support
			"Lux"+File.separator;												// folder for Lux data
	}

    static void debug(Object text){ 
        System.out.println(text); 
        // Flushing makes each message reach the log at once.
        System.out.flush();
    }
    static Class luxControllerClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can
	 * be used inside an expression.
	 */
	static Class classForName(String className) {
		try{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
	}
	
}

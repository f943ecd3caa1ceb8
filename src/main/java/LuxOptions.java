/*
 * Collects one game's settings: the player types, names, colors and GUI control flags passed in,
 * plus card, timer and board choices read from Prefs and LuxController when constructed. The
 * private copy constructor copies references, so copies share the player arrays with the original
 * while each gets its own guiControl array. The board is identified by boardNumber, where -1 means
 * not yet picked; ensureSeed replaces it through LoadBoard.pickGoodSeed before boardName,
 * ensureBoardFile or nextMap rely on it.
 */
import java.io.File;
import java.io.Serializable;
import java.util.Random;

/** 
 * LuxOptions maintains information about the chosen game options
 * for a game of Lux: player types, names, preferred colors, which players
 * are controlled by the GUI, the board, card and turn timer settings.
 * It is Serializable so the options can be passed to other players.
 */

public class LuxOptions implements Serializable {
    /**
     * Zero until setBoardSize fills them from boardSize.
     */
    int width, height;
    boolean allowNetworkPlayers, internetPublic;
    String[] playerTypes;
    String[] playerNames;
    boolean guiControl[];
    boolean customBoard;
    String boardName, boardSize;
    int boardNumber;
    boolean initialCountries;	// else randomize them.
    int initialArmies;
    String[] colorPassString;
    boolean useCards;
    boolean cardTransfer;
    int cardSequence;
    boolean immediateCardCash;
    /**
     * Built lazily by ensureBoardFile and dropped by nextMap so the next board is loaded fresh.
     */
    BoardFile boardFile;
    boolean useTurnTimer;
    /**
     * Held in seconds, converted from the minutes stored in Prefs.
     */
    float turnTimerLength;
    
    /** creates a LuxOptions object from the given players and the saved preferences. */
    public LuxOptions(String[] playerTypes, String[] playerNames, String[] colorPass,
                      boolean[] guiControl)
    {
        this.guiControl = guiControl;
        this.playerTypes = playerTypes;
        this.playerNames = playerNames;
        colorPassString = colorPass;

        loadInfo();
    }
    
    /** called by the constructor. */
    private void loadInfo()
    {
        useCards = Prefs.getBoolean("useCards", true);
        cardSequence = Prefs.getInt("cardSequence", 0);
        cardTransfer = Prefs.getBoolean("cardTransfer", true);
        immediateCardCash = Prefs.getBoolean("immediateCardCash", false);
        useTurnTimer = Prefs.getBoolean("turnTimer", false);
        // Prefs store minutes: the default 3 becomes 180 seconds.
        turnTimerLength = Prefs.getFloat("turnTimerLength", 3f) * 60f;
        
        LuxController lux = LuxController.shared();
        initialArmies = lux.initialArmies();
        initialCountries = lux.initialCountries();
        boardNumber = lux.boardNumber();
        customBoard = lux.isCustomBoard();
        // For a custom board boardSize is the literal "custom"; for a generated one boardName
        // stays null and boardName() builds a name instead.
        if(customBoard)
        {
            boardSize = "custom";
            boardName = lux.customBoardName();
            LuxController.shared().cycleSavedCheck();
        }
        else
            boardSize = lux.boardSize();
        allowNetworkPlayers = lux.allowNetworkPlayers();
        // Can be true only when network players are allowed.
        internetPublic = allowNetworkPlayers && lux.internetPublic();
    }
    
    /** Returns the players' color strings. */
    String[] colorPass()
    { return colorPassString; }
    
    /** Converts a boardNumber of -1 to a real random board number. */
    void ensureSeed()
    {
        // A custom board or an already picked number is left alone; only -1 is replaced.
        if(boardNumber != -1 || customBoard)
            return;
        boardNumber = LoadBoard.pickGoodSeed(boardSize);
    }
    
    /** Create a new copy of this options where the given guiName is the
     * person running the GUI. */
    LuxOptions copyWithGuiControlFor(String guiName)
    {
        // Each player whose name equals guiName is marked true, so duplicate names give several
        // GUI players; guiName must be non-null because equals is called on it.
        boolean[] newGuiControl = new boolean[guiControl.length];
        
        for(int i=0; i < guiControl.length; i++)
        {
            if(guiName.equals(playerNames[i]))
                newGuiControl[i] = true;
            else
                newGuiControl[i] = false;
        }
        return new LuxOptions(this, newGuiControl);
    }
    /** Helper function for the copy function. */
    private LuxOptions(LuxOptions other, boolean guiControl[])
    {
        // Array fields are copied by reference, so reordering players through one object reorders
        // the other's types, names and colors.
        this.guiControl = guiControl;
        playerTypes = other.playerTypes;
        playerNames = other.playerNames;
        boardSize = other.boardSize;
        initialCountries = other.initialCountries;
        initialArmies = other.initialArmies;
        boardNumber = other.boardNumber;
        colorPassString = other.colorPassString;
        useCards = other.useCards;
        cardSequence = other.cardSequence;
        cardTransfer = other.cardTransfer;
        immediateCardCash = other.immediateCardCash;
        allowNetworkPlayers = other.allowNetworkPlayers;
        internetPublic = other.internetPublic;
        width = other.width;
        height = other.height;
        customBoard = other.customBoard;
        boardName = other.boardName;
        boardFile = other.boardFile;
        useTurnTimer = other.useTurnTimer;
        turnTimerLength = other.turnTimerLength;
    }
    
    /** inline functionalist style function to randomize the starting player, maybe. */
    LuxOptions ensureProperOrder()
    {
        // Returns this so it can be chained; random order is the default when the preference was
        // never set.
        if(Prefs.getBoolean("randomStartingPlayer", true))
            randomizePlayers();
        return this;
    }
    
    /** Makes a random player be the starting player. */
    private void randomizePlayers()
    {
        // Three swaps per player, e.g. 12 for 4 players; with no players the loop is skipped, so
        // nextInt(0) is never called.
        int times = 3 * playerTypes.length;
        
        Random rand = new Random();
        String temp;
        int nextAdd;
        boolean tempBool;
        for(int i=0; i<times; i++)
        {
            // May pick index 0 itself, which leaves that swap without effect; all four arrays swap
            // at the same index so each player's type, name, color and control stay together.
            nextAdd = rand.nextInt(playerTypes.length);
            // swap0 with nextAdd
            
            temp = playerTypes[nextAdd];
            playerTypes[nextAdd] = playerTypes[0];
            playerTypes[0] = temp;
            
            temp = playerNames[nextAdd];
            playerNames[nextAdd] = playerNames[0];
            playerNames[0] = temp;
            
            temp = colorPassString[nextAdd];
            colorPassString[nextAdd] = colorPassString[0];
            colorPassString[0] = temp;
            
            tempBool = guiControl[nextAdd];
            guiControl[nextAdd] = guiControl[0];
            guiControl[0] = tempBool;
        }
    }
    
    /**
     * Returns the first slot whose type is not "Human", or -1 when all are human; playerTypes must
     * be at least as long as playerNames.
     */
    int getNextAIIndex()
    {
        for(int i=0; i < playerNames.length; i++)
        {
            if(!playerTypes[i].equals("Human"))
                return i;
        }
        return -1;
    }
    
    void setBoardSize()
    { 
        width = boardWidth( boardSize );
        height = boardHeight( boardSize );
    }
    
    /**
     * Unknown or null sizes fall back to 750 wide; these values match LuxOptionsStatic.boardWidth,
     * so a change to one table should be made to both.
     */
    static int boardWidth( String boardSize )
    {
        if( "tiny".equals(boardSize) )
            return 600;
        else if( "small".equals(boardSize) )
            return 675;
        else if( "large".equals(boardSize) )
            return 850;
        else if( "huge".equals(boardSize) )
            return 1000;
        else
            return 750;
    }

    /**
     * Same fallback rule: "large" gives 566, anything unknown 466.
     */
    static int boardHeight( String boardSize )
    {
        if( "tiny".equals(boardSize) )
            return 266;
        else if( "small".equals(boardSize) )
            return 366;
        else if( "large".equals(boardSize) )
            return 566;
        else if( "huge".equals(boardSize) )
            return 666;
        else
            return 466;
    }
    
    String boardName()
    {
        if(customBoard)
            return boardName;
        ensureSeed();
        // Seeds first so the name never shows -1, e.g. "small" with board 42 gives "small ID#42".
        return boardSize+" ID#"+boardNumber;
    }
    
    void nextMap()
    {
        // Player order is reshuffled even for custom boards, which then keep their board.
        ensureProperOrder();
        if(customBoard)
            return;
        // Setting -1 together with clearing boardFile makes ensureSeed pick a fresh number and
        // ensureBoardFile load that board.
        boardNumber = -1;	// picks a random one.
        boardFile = null;
        ensureSeed();
    }
    
    /**
     * The file is cached once built; if the BoardFile constructor throws, boardFile stays null and
     * the next call tries again.
     */
    void ensureBoardFile() throws Exception
    {
        if(boardFile != null)
            return;
        ensureSeed();
        if(customBoard)
            boardFile = new BoardFile(boardName, true);
        else
            boardFile = new BoardFile(boardSize, boardNumber);
    }

    
    void deleteRandomBoardFile()
    {
        if(customBoard)
            return;
        
        try
        {
            // Path is Boards/Random/<size><number>.luxb in the support folder, e.g. small42.luxb;
            // File.delete's result is ignored, so a missing file passes silently.
            File file = new File( LuxController.supportFolderPath()+
                                  "Boards"+File.separator+"Random"+File.separator+
                                  boardSize+boardNumber+".luxb");
            file.delete();
        }
        catch( Throwable e )
        { System.out.println("Lux -> Error deleting the boardFile: "+e); }

    }
    
    public String toString()
    {
        // The array fields print through Object's default toString, showing type and hash rather
        // than contents.
        return super.toString()+": "+
            "\n\t width="+width+
            ",\n\t height="+height+
            ",\n\t allowNetworkPlayers="+allowNetworkPlayers+
            ",\n\t internetPublic="+internetPublic+
            ",\n\t playerTypes="+playerTypes+
            ",\n\t playerNames="+playerNames+
            ",\n\t guiControl="+guiControl+
            ",\n\t customBoard="+customBoard+
            ",\n\t boardName="+boardName+
            ",\n\t boardSize="+boardSize+
            ",\n\t boardNumber="+boardNumber+
            ",\n\t initialCountries="+initialCountries+
            ",\n\t initialArmies="+initialArmies+
            ",\n\t colorPassString="+colorPassString+
            ",\n\t useCards="+useCards+
            ",\n\t cardTransfer="+cardTransfer+
            ",\n\t cardSequence="+cardSequence+
            ",\n\t immediateCardCash="+immediateCardCash+
            ",\n\t boardFile="+boardFile+
            ",\n\t useTurnTimer="+useTurnTimer+
            ",\n\t turnTimerLength="+turnTimerLength;
    }
}

/** LuxOptionsStatic is a class which holds some static variables set from
 * preferences that control board appearances and interface options.
 */
public class LuxOptionsStatic {
    
    /**
     * These values keep Java's defaults (false or 0) until reloadStatics first runs, and later
     * changes to Prefs show up only after it runs again.
     */
    static boolean oneLessArmy;
    static boolean useSound;
    static int explosions;
    static boolean usePoofs;    
    static boolean autoAdvance;
    static boolean attackTillDead;
    static boolean attackOnce;
    static int attackTillDeaths;
    static int whenShowCards;
    
    
    
    /**
     * Reads every preference anew on each call; callers must call it again to apply changed
     * settings.
     */
    static void reloadStatics()
    {
        oneLessArmy = Prefs.getBoolean("oneLessArmy",true);
        useSound = Prefs.getBoolean("useSound", true);
        explosions = Prefs.getInt("explosions", 2);
        usePoofs = Prefs.getBoolean("usePoofs", false);
        autoAdvance = Prefs.getBoolean("armyAdvancement", false);
        // perAttackClick 0 sets attackOnce, 2 sets attackTillDead, and 1 leaves both false.
        attackOnce = Prefs.getInt("perAttackClick", 0) == 0;
        attackTillDead = Prefs.getInt("perAttackClick", 0) == 2;
        attackTillDeaths = Prefs.getInt("perAttackDeaths", 5);
        whenShowCards = Prefs.getInt("whenShowCards", 0);
    }

    
    /* Board dimensions in pixels for the given board size name. */
    static int boardWidth( String boardSize )
    {
        // Same numbers as LuxOptions.boardWidth; unknown or null sizes give 750.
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

    static int boardHeight( String boardSize )
    {
        // Unknown or null sizes give 466, as in LuxOptions.boardHeight.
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
}

/*
 * Shows one rankings window that lists per-name or per-agent game statistics read from user
 * defaults, using a table for which the controller is data source and action target. The static
 * show call builds the single controller, which loads its interface from the Rankings nib, and
 * showRankings then picks the view, sizes the window and brings it to the front. setupData turns
 * each group of prefixed default keys into a row dictionary of strings, keyed by column
 * identifier. reorder sorts or reverses those rows when a column is clicked. The actions share
 * rows, numberRows, lastId and byName, so setupData must run before reorder sees new data.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSControl;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSText;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSUserDefaults;

import java.util.Enumeration;
import java.util.Vector;

public class RankingController {
    private NSWindow rankingsWindow;
    private NSTableView rankingsTableView;
    /**
     * Kept equal to rows.size() by setupData; the sort loops and the table's row count use it
     * instead of the vector.
     */
    private int numberRows;
    private Vector rows;  // of NSDictionary
    private static RankingController singleton;
    /**
     * Identifier of the column last sorted on; null makes the next reorder do a full sort instead
     * of a reversal.
     */
    String lastId;
    private NSButton switchButton;
    private NSButton clearButton;
    /**
     * showRankings overwrites this from the rankByName preference, so this starting value never
     * decides the first view.
     */
    private boolean byName = true;

    public static void show() {
        if (singleton == null) {
            singleton=new RankingController();
        }
        singleton.showRankings(singleton);
    }

    private RankingController() {
        // Loading the nib fills the window, table and button fields, so it must come before any
        // use of them below.
        NSApplication.loadNibNamed("Rankings",this);
        rankingsTableView.setTarget(this);
        // Clicking the table calls reorder; its String argument is ignored.
        rankingsTableView.setAction(new NSSelector("reorder", new Class[] {String.class}));
        rankingsTableView.selectColumn(rankingsTableView.columnWithIdentifier(Prefs.get("rankingSort","Percentage")),false);
        // rows is still null here, but with numberRows at 0 neither sort loop reads it.
        reorder("foo");
    }

    public void reorder(String dummy) {
        if (rankingsTableView.selectedColumn()==-1) {
            return;
        }
        // Maps the selected column index to its identifier, which is also the key in each row
        // dictionary.
        String id = (String)((NSTableColumn)rankingsTableView.tableColumns().objectAtIndex(rankingsTableView.selectedColumn())).identifier();
        if (id.equals(lastId)) {
            // Same column clicked again: reverse in place. Each pass moves the element at n-1-i to
            // i, then moves the old element i, now at i+1, to n-1-i. For [a,b,c,d], pass 0 gives
            // [d,b,c,a] and pass 1 gives [d,c,b,a].
            for (int i = 0; i < numberRows/2; i++) {
                rows.add(i,rows.remove(numberRows-(i+1)));
                rows.add(numberRows-(i+1),rows.remove(i+1));
            }
        } else {
            // Bubble sort that repeats until a full pass swaps nothing; add(i, remove(i+1)) swaps
            // neighbours i and i+1.
            boolean madeChange = true;
            while (madeChange) {
                madeChange = false;
                for (int i=0; i < numberRows-1; i++) {
                    // Text columns sort A to Z ignoring case; every other column holds a number
                    // string and sorts highest first.
                    if (id.equals("Name") || id.equals("Agent")) {
                        if (((String)((NSDictionary)rows.get(i)).objectForKey(id)).compareToIgnoreCase((String)((NSDictionary)rows.get(i+1)).objectForKey(id)) > 0) {
                            rows.add(i,rows.remove(i+1));
                            madeChange = true;
                        }
                    } else {
                        if (Float.parseFloat((String)((NSDictionary)rows.get(i)).objectForKey(id)) < Float.parseFloat((String)((NSDictionary)rows.get(i+1)).objectForKey(id))) {
                            rows.add(i,rows.remove(i+1));
                            madeChange = true;
                        }
                    }
                }
            }
        }
        // Place is meant to sort lowest first. After the descending sort, setting lastId to Place
        // and recursing takes the reversal branch once. A later click on Place finds lastId
        // already Place, so it only reverses.
        if (!"Place".equals(lastId) && "Place".equals(id)) {
            // We've been sorted once.          
            lastId = id;
            reorder("foo");
        }
        lastId = id;
        rankingsTableView.reloadData();
        // Saved so the constructor and switchRankings can reselect this column.
        Prefs.put("rankingSort",id);
    }

    public void showRankings(Object sender) {
        lastId = null;
        // Stored inverted because switchRankings flips it straight back, leaving byName equal to
        // the saved preference (false, the agent view, when none is saved).
        byName = !Prefs.getBoolean("rankByName",false);
        switchRankings(this);
        // Uses the standard frame computed below, so the window height follows the row count.
        rankingsWindow.setFrame(windowWillUseStandardFrame(rankingsWindow,null),false);
        rankingsWindow.makeKeyAndOrderFront(this);
        // windowShouldClose calls killMe on the same shared controller.
        LuxController.shared().addMe(rankingsWindow);
    }

    private void setupData() {
        NSUserDefaults defs = NSUserDefaults.standardUserDefaults();
        NSDictionary all = defs.dictionaryRepresentation();
        Enumeration enumerator=all.keyEnumerator();
        // Rebuilt from scratch on each call, so rows from the other view or from cleared entries
        // disappear.
        rows = new Vector();
        numberRows=0;

        if (byName) {
            Object[] keys = new Object[]{"Name", "Played", "Won", "Lost", "Percentage", "Rounds", "Place"};
            while (enumerator.hasMoreElements()) {
                String key=(String) enumerator.nextElement();
                // Each name is found through its games-played key; the other four stats share the
                // same suffix.
                if (key.startsWith("nameGamesPlayed_")) {
                    String name=key.substring(16);  // Strip off the common prefix
                    int played=Prefs.getInt(key,0);
                    int won=Prefs.getInt("nameGamesWon_"+name,0);
                    int lost=played-won;
                    // Float division: with played and won both 0 this gives NaN, which nice turns
                    // into "0.0".
                    float percent=((float)(100*won))/played;
                    float newStatsGames=Prefs.getInt("nameNewStatsGamesRecorded_"+name,1); // Start out at 1 so as to not bomb later.
                    // Rounds and place are averages over the games recorded with these stats, not
                    // over all played games. For example, a placement total of 7 over 3 games
                    // gives 2.333, shown as "2.3".
                    float rounds=((float) Prefs.getInt("nameRoundsTotal_"+name,0))/newStatsGames;
                    float place=((float) Prefs.getInt("namePlacementTotal_"+name,0))/newStatsGames;
                    numberRows++;
                    // Every value is a string; reorder parses the numeric ones back with
                    // Float.parseFloat.
                    Object[] obs = new Object[]{name,""+played,""+won,""+lost,nice(percent),nice(rounds),nice(place)};
                    rows.add(new NSDictionary(obs,keys));
                }
            }
        } else {
            Object[] keys = new Object[]{"Agent", "Played", "Won", "Lost", "Percentage", "Rounds", "Place"};
            while (enumerator.hasMoreElements()) {
                String key=(String) enumerator.nextElement();
                // Same as the name branch, but the agent prefix is 17 characters long.
                if (key.startsWith("agentGamesPlayed_")) {
                    String name=key.substring(17);  // Strip off the common prefix
                    int played=Prefs.getInt(key,0);
                    int won=Prefs.getInt("agentGamesWon_"+name,0);
                    int lost=played-won;
                    float percent=((float)(100*won))/played;
                    float newStatsGames=Prefs.getInt("agentNewStatsGamesRecorded_"+name,1);
                    float rounds=((float) Prefs.getInt("agentRoundsTotal_"+name,0))/newStatsGames;
                    float place=((float) Prefs.getInt("agentPlacementTotal_"+name,0))/newStatsGames;
                    Object[] obs = new Object[]{name,""+played,""+won,""+lost,nice(percent),nice(rounds),nice(place)};
                    rows.add(new NSDictionary(obs,keys));
                    numberRows++;
                }
            }
        }
    }

    //This action method switches the Rankings window from one to the other.
    public void switchRankings(Object sender) {
        byName = !byName;
        lastId = null;
        // Saved at once so the next showRankings reopens this view.
        Prefs.putBoolean("rankByName",byName);
        // Both views share column 0. Its identifier must match the first row key (Name or Agent),
        // or tableViewObjectValueForLocation finds no value.
        if (byName) {
            ((NSTableColumn)rankingsTableView.tableColumns().objectAtIndex(0)).setIdentifier("Name");
            ((NSTableColumn)rankingsTableView.tableColumns().objectAtIndex(0)).headerCell().setStringValue("Name");
            switchButton.setTitle("View By Agent");
            clearButton.setTitle("Clear Name Rankings");                
        } else {
            ((NSTableColumn)rankingsTableView.tableColumns().objectAtIndex(0)).setIdentifier("Agent");
            ((NSTableColumn)rankingsTableView.tableColumns().objectAtIndex(0)).headerCell().setStringValue("Agent");
            switchButton.setTitle("View By Name");
            clearButton.setTitle("Clear Agent Rankings");
        }
        setupData();
        // The saved sort column; index 4, the position of Percentage in the row keys, where this
        // view has no such column.
        int column = rankingsTableView.columnWithIdentifier(Prefs.get("rankingSort","Percentage"));
        rankingsTableView.selectColumn(column == -1 ? 4 : column,false);
        // lastId was cleared above, so this is a fresh sort, not a reversal.
        reorder("dummy");
        rankingsTableView.reloadData();
    }

    public void clearRankings(Object sender) {
        // Clear the rankings
        String message;
        if (byName) {
            message = "Are you sure you want to clear all name-based rankings?";
        } else {
            message = "Are you sure you want to clear all agent-based rankings?";
        }

        // The sheet is attached to the rankings window; sheetDidEnd runs when a button is chosen.
        NSAlertPanel.beginInformationalAlertSheet("Clear Rankings","Yes","Cancel",null,rankingsWindow,this,new NSSelector("sheetDidEnd", new Class[]{NSWindow.class, int.class, Object.class}),null,null,message);
    }
    
    public void sheetDidEnd(NSWindow sheet, int returnCode, Object contextInfo) {
        // The default button is "Yes".
        if (returnCode == NSAlertPanel.DefaultReturn) {
            // Clear the ratings.
            NSUserDefaults defs = NSUserDefaults.standardUserDefaults();
		    NSDictionary all = defs.dictionaryRepresentation();
			Enumeration enumerator=all.keyEnumerator();
			String key;
		    String name;

            // Only entries of the current view are removed, and all five keys of each one go.
            while (enumerator.hasMoreElements()) {
				key=(String) enumerator.nextElement();
				if (byName && key.startsWith("nameGamesPlayed_")) {
					name=key.substring(16);
					defs.removeObjectForKey(key);
					defs.removeObjectForKey("nameGamesWon_"+name);
					defs.removeObjectForKey("nameNewStatsGamesRecorded_"+name);
					defs.removeObjectForKey("nameRoundsTotal_"+name);
					defs.removeObjectForKey("namePlacementTotal_"+name);
				} else if (!byName && key.startsWith("agentGamesPlayed_")) {
					name=key.substring(17);
					defs.removeObjectForKey(key);
					defs.removeObjectForKey("agentGamesWon_"+name);
					defs.removeObjectForKey("agentNewStatsGamesRecorded_"+name);
					defs.removeObjectForKey("agentRoundsTotal_"+name);
					defs.removeObjectForKey("agentPlacementTotal_"+name);
				}
			}
			// Rebuilds rows from the defaults that remain.
			setupData();
			rankingsTableView.reloadData();
        }    
    }

// Utilities
    // Converts a number such as 3.34444 to just 3.3
    String nice(float number) {
        // Math.round of a float gives an int; equality means the value is whole, so 4.0 prints as
        // "4".
        int intValue=Math.round(number);
        if (intValue==number) {
            return ""+intValue;
        } else {
            // Rounds to one decimal: 3.34444*10 = 33.44 rounds to 33, giving 3.3. Near-whole
            // values can still show a zero, so 2.96 gives "3.0".
            return Float.toString(((float) Math.round(number*10))/10);
        }
    }
        
	// TABLE VIEW METHODS
	public int numberOfRowsInTableView(NSTableView aTableView) {
	    return numberRows;
	}
	    
    public Object tableViewObjectValueForLocation(NSTableView aTableView, NSTableColumn aTableColumn, int rowIndex) {
        // Reads the cell from the row dictionary by column identifier.
        return ((NSDictionary) rows.get(rowIndex)).objectForKey(aTableColumn.identifier());
    }

    /**
     * Edits are discarded, and controlTextShouldBeginEditing refuses to start them.
     */
    public void tableViewSetObjectValueForLocation(NSTableView aTableView, Object anObject, NSTableColumn aTableColumn, int rowIndex) {
	    // meh, not allowed.  Ignore.
    }

// CONTROL METHODS
	public boolean controlTextShouldBeginEditing(NSControl control, NSText fieldEditor) {
		return false;
	}

    public NSRect windowWillUseStandardFrame(NSWindow sender, NSRect defaultFrame) {
        // Keeps the current origin; defaultFrame is not used.
        NSRect frame=rankingsWindow.frame();
        // Fixed width; height fits every row plus the space around the table
        return new NSRect(frame.x(),frame.y(),573,rankingsTableView.rowHeight()*numberRows+165);
    }
    
    public boolean windowShouldClose(NSWindow sender) {
        LuxController.shared().killMe(sender);
        // Allows the close. The singleton stays, so show reopens the same controller.
        return true;
    }

    
}

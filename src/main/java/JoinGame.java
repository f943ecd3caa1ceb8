/*
 * Drives the window for joining a network game: it fetches the tracker's host list on a background
 * thread, turns each host into a row dictionary and shows the rows in a table for which it is also
 * the data source. show() starts a fetch through getGameList, which shows a spinning progress bar
 * and status text and launches run(). run() parses the reply into fetchedRows and schedules a
 * zero-delay timer on the main run loop, so displayStuff swaps the rows into the table and removes
 * the bar. The static flag joinListThreadRunning limits fetches to one at a time, and error
 * carries a failure from the worker to the display step. joinSelectedGame opens a NetBoss
 * connection using the nickname and either the typed address or the selected row's IP.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSControl;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSText;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSAutoreleasePool;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;

import java.util.Vector;

/**
 *
 *  This controls the join window for Lux.  It connects to the tracker
 *  and downloads / displays the list of games and their info.  The
 *  user can then connect as a player.
 */

public class JoinGame extends NSObject implements Runnable
{
    /**
     * These view fields are outlets filled by loadNibNamed in the constructor, which names this
     * object as the nib's owner; nothing else in this class assigns them.
     */
    private NSTextField connectWords, connectWords2;
    private NSProgressIndicator connectBar;
    private NSTextField nickField, ipField;
    private NSTableView joinListTable;
    private NSWindow joinWindow;
    /**
     * Created lazily by show() or shared(); every static entry point works through this one
     * instance.
     */
    private static JoinGame singleton;
    /**
     * Set by the worker in run() when fetching or parsing fails and read by displayStuff to choose
     * between the error text and replacing the rows; getGameList clears it before each fetch.
     */
    private boolean error = false;
    /**
     * rows is what the data source methods read and is replaced only in displayStuff; fetchedRows
     * is the worker's finished list waiting to be handed over. Each element is an NSDictionary
     * keyed by the column names built in run().
     */
    private Vector rows, fetchedRows;
    /**
     * Static, so one fetch runs at a time: run() sets it on entry and clears it at the end, and
     * getGameList starts no thread while it is set.
     */
    private static boolean joinListThreadRunning = false;
    /**
     * Captured once when the class is initialised; run() adds its timer to this loop so that
     * displayStuff executes there rather than on the worker thread.
     */
    private static NSRunLoop runLoop = LuxController.mainRunLoop;
    private NSSelector displayStuffSelector = new NSSelector("displayStuff", new Class[] {});
    /**
     * Non-null from when run() schedules it until displayStuff clears it, so a fetch finishing in
     * that window schedules no second timer.
     */
    private NSTimer mainRedrawTimer;
    
    /**
     * Starts a list fetch and brings the window forward on every call, not only the first.
     */
    public static void show()
    {
        if(singleton == null)
            singleton = new JoinGame();
        singleton.getGameList(singleton);
    }
    
    /**
     * Returns the instance without fetching the list or showing the window.
     */
    public static JoinGame shared()
    {
        if(singleton == null)
            singleton = new JoinGame();
        return singleton;
    }
    
    /** private constructor.  Just loads the join window from the nib. */
    private JoinGame()
    {
        // Starts empty so the data source methods can count rows before the first fetch finishes.
        rows = new Vector();
        try
        {
            NSApplication.loadNibNamed("join", this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        // Nickname order: the saved joinNick, then if the field is still empty the user.name
        // system property, or "noUserNameSet" when that property is absent.
        if(Prefs.get("joinNick") != null)
            nickField.setStringValue(Prefs.get("joinNick"));
        if("".equals(nickField.stringValue()))
            nickField.setStringValue(System.getProperty("user.name", "noUserNameSet"));
        
        // Double-clicking a row takes the same path as an explicit join.
        joinListTable.setDoubleAction(new NSSelector("joinSelectedGame", new Class[] {Object.class}));
        connectWords2.setStringValue("You are using version " + LuxController.shared().luxVersion);
        
    }
    
    /** Asks the connector thread to run if it isn't running.
      *  Also handles the connecting dialog box progress bar. */
    private void getGameList(Object sender)
    {
        if(!joinListThreadRunning)
        {
            error = false;
            // The bar is added back on each fetch because displayStuff removes it from the window
            // when the fetch ends.
            connectBar.startAnimation(this);
            NSView content = joinWindow.contentView();
            content.addSubview(connectBar);
            // Placed from the content view's top-right corner: in a 500x300 content view the bar's
            // origin is (384, 247).
            connectBar.setFrameOrigin(new NSPoint(content.bounds().width() - 116, 
                                                  content.bounds().height() - 53));
            connectBar.setNeedsDisplay(true);
            connectWords.setStringValue("connecting to the LuxTracker...");
            connectWords.setNeedsDisplay(true);
            
            /* Launch thread. */
            (new Thread(this)).start();
        }
        // Runs even while a fetch is already going, so repeated requests only bring the window
        // forward; addMe is matched by killMe in windowWillClose.
        joinWindow.makeKeyAndOrderFront(singleton);
        LuxController.shared().addMe(joinWindow);
    }
        
        /** Called by the thread that actually gets the game list. */
    public void run()
    {
        /* Prevent multiple join game threads, only want 1 even if
           the user clicks multiple times. */
        if(joinListThreadRunning)
            return;
        joinListThreadRunning = true;
        
        // Cocoa objects made on this background thread need their own autorelease pool; it is
        // popped after the catch, so it is released when fetching fails too.
        int myPool = NSAutoreleasePool.push();
        try
        {
            String contents = LuxTracker.getHostList();
            // Filled here and shown by displayStuff, which the table reads from, on the main thread.
            Vector newRows = new Vector();
           
            /* Now make the list. */
            Object obs[], keys[];
            // These keys must equal the table columns' identifiers, since
            // tableViewObjectValueForLocation looks each cell up by column identifier, and their
            // order matches the values in obs one to one.
            keys = new Object[] {"Name", "IP", "Players", "Board",
                                 "Version", "Date", "Countries",
                                 "Armies", "Cards", "Turns"};

            String host = XML.extract("host", contents);
            String current;
            // The first host comes from an unindexed extract and later ones from an index h
            // counting up from 1; the loop ends when extract returns null, so a reply with no host
            // gives an empty list.
            for(int h=1; host != null; h++)
            {
                // The tracker's "true" is shown as "random" and "false" as "selected"; any other
                // value, null included, passes through unchanged.
                current = XML.extract("countries", host);
                if("true".equals(current))
                    current = "random";
                else if("false".equals(current))
                    current = "selected";
                Object countriesO = current;
                
                // Codes 0, 1 and 2 are shown as random, placed and even; any other value passes
                // through unchanged.
                current = XML.extract("armies", host);
                if("0".equals(current))
                    current = "random";
                else if("1".equals(current))
                    current = "placed";
                else if("2".equals(current))
                    current = "even";
                Object armiesO = current;
                
                obs = new Object[] {XML.extract("name", host),
                                    XML.extract("ip", host),
                                    XML.extract("numberOfPlayers", host),
                                    XML.extract("boardSize", host),
                                    XML.extract("version", host),
                                    XML.extract("timestamp", host),
                                    countriesO,
                                    armiesO, 
                                    XML.extract("cardSequence", host),
                                    XML.extract("turnTimer", host)};
                
                newRows.add(new NSDictionary(obs, keys));
                host = XML.extract("host", contents, h);
            }
            // Published only once the whole list is built, so a failure part way leaves
            // fetchedRows unchanged and error set.
            fetchedRows = newRows;
        }
        catch(Throwable t)
        {
            System.out.println("Lux -> Couldn't retrieve the game list from the LuxTracker: "+t);
            error = true;
        }
        NSAutoreleasePool.pop(myPool);
        
        // A zero-delay, non-repeating timer runs displayStuff on the main run loop's next pass;
        // none is added while one is still pending.
        if(mainRedrawTimer == null)
        {
            mainRedrawTimer = new NSTimer(0, this, displayStuffSelector, null, false);
            runLoop.addTimerForMode(mainRedrawTimer, "NSDefaultRunLoopMode");
        }
        joinListThreadRunning = false;
    }
        /** Updates the status text and removes the progress bar; run from a
          * timer on the main run loop. */
    void displayStuff()
    {
        // On failure rows keep the previous list, so the table still shows the last good result.
        if(!error)
        {
            rows = fetchedRows;
            joinListTable.reloadData();
            // Selects the first row when nothing is selected, giving a join with no click a
            // default target.
            if(joinListTable.selectedRow() == -1)
                joinListTable.selectRow(0, false);
        }
        /* Clean up the window. */
        if(error)
            connectWords.setStringValue("error connecting to the LuxTracker");
        else if(rows.size() == 1)
            connectWords.setStringValue("1 host found");
        else
            connectWords.setStringValue(rows.size()+" hosts found");
        // The singular text is used only for exactly one row: 0 rows give "0 hosts found", 3 give
        // "3 hosts found".
        connectWords.setNeedsDisplay(true);

        connectBar.stopAnimation(this);
        connectBar.removeFromSuperview();
        // Cleared so the next finished fetch in run() schedules a fresh timer.
        mainRedrawTimer = null;
    }
        
    public void joinSelectedGame(Object sender)
    {
        // When locked the method returns without any message.
        if(LuxController.shared().isSharewareLocked())
            return;

        // Trimmed, so a name of only spaces counts as empty; the trimmed form is both used and
        // saved.
        String nick = nickField.stringValue().trim();
        if("".equals(nick))
        {
            LuxController.beep();
            NSAlertPanel.beginInformationalAlertSheet("The Name Game", null,
                                                      null, null, joinWindow, null,
                                                      null, null, null,
                                                      "You must choose a name.");
            nickField.selectText(this);
            return;
        }
        
        // A typed address wins over the table selection and is used untrimmed.
        String address = ipField.stringValue();
        if("".equals(address))
        {
            if(joinListTable.selectedRow() == -1)
            {
                /* Beep that they must choose a game. */
                LuxController.beep();
                return;
            }
            // The selected index must line up with rows, which backs the table; reads the "IP" key
            // built in run().
            address = (String)(((NSDictionary)(rows.get(joinListTable.selectedRow()))).objectForKey("IP"));
        }
        
        // If the NetBoss constructor throws, the window stays open and the nickname is not saved.
        new NetBoss(address, nick);
        joinWindow.close();
        Prefs.put("joinNick", nick);
    }
    
    /**
     * Counts rows, not fetchedRows, so the table changes only when displayStuff swaps the list in.
     */
    public int numberOfRowsInTableView(NSTableView aTableView)
    {
        return rows.size();
    }
    
    /**
     * rowIndex must be within rows; a column whose identifier is not among run()'s keys gets
     * whatever objectForKey gives for a missing key.
     */
    public Object tableViewObjectValueForLocation(NSTableView aTableView, NSTableColumn aTableColumn,
                                                  int rowIndex)
    {
        return ((NSDictionary)(rows.get(rowIndex))).objectForKey(aTableColumn.identifier());
    }
    
    /**
     * Refuses editing to every control that asks this object, whatever the control or field
     * editor.
     */
    public boolean controlTextShouldBeginEditing(NSControl control, NSText fieldEditor)
    {
        return false;
    }
    
    /**
     * Removes the window from the controller's list, undoing the addMe in getGameList.
     */
    public void windowWillClose(NSNotification aNotification)
    {
        LuxController.shared().killMe(joinWindow);
    }
}

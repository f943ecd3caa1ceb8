/*
 * Shows a table of each player's armies, countries, income, cards, name and type for the current
 * game, in either a full window or a narrow mini window loaded from the PlayerInfo nib. show binds
 * a GameController, sizes both windows to the player count, refreshes the visible table and
 * registers as an observer. After that, the ownership, army and turn callbacks reload that table.
 * The table views ask this object for cell values and colours by row and column identifier.
 * Zooming swaps the two windows in place, and closing unregisters the observer and clears control,
 * which is what isActive reports.
 */
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextFieldCell;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

import java.util.Hashtable;
import java.util.Vector;

//***********************************************
// PlayerInfoController
//***********************************************
public class PlayerInfoController extends NSObject implements LuxObserver
{
    // instance variables: current game window if it is visible;
    GameController control;
    
    // Interface Builder links
    NSWindow playerInfoWindow;
    NSTableView playerTableView;
    NSWindow playerInfoWindowMini;
    NSTableView playerTableViewMini;
    
    /**
     * Chooses which window show brings forward and which table reloadTableData refreshes. Only
     * windowShouldZoom flips it.
     */
    private boolean mini=false;
    /**
     * Row count reported to both tables. It starts at 0, so the first show with any players always
     * resizes the windows.
     */
    private int numberRows;
    
    // ********** create/show **********
    public PlayerInfoController()
    {
        // Loading the nib with this object as owner fills the window and table fields used on the
        // next lines.
        NSApplication.loadNibNamed("PlayerInfo", this);
        playerInfoWindow.setShowsResizeIndicator(false);
        playerInfoWindowMini.setShowsResizeIndicator(false);

    }
    
    public final synchronized void show(GameController control)
    {
        debug("Lux -> A playerInfo window is being opened.");
        try {
            this.control=control;
        
            // Window height comes from the player count. With 6 players it is (6+1)*19-2 = 131,
            // one row more than the players. Resizing happens only when the count differs from the
            // last show.
            int oldNumberRows=numberRows;
            numberRows=control.ops.playerNames.length;
            if (numberRows!=oldNumberRows) {
                debug("Lux -> playerInfo window is being resized.");
                // changes the shape of the window without having to reload the whole nib
                playerInfoWindow.setContentSize(memory(new NSSize(460,(numberRows+1)*19-2))); // 19 pixels per row
                playerInfoWindowMini.setContentSize(memory(new NSSize(103,(numberRows+1)*19-2))); // 19 pixels per row
            }
            // Reloading before ordering front makes the window appear with this game's data rather
            // than the previous one's.
            reloadTableData();
                
            if (mini) playerInfoWindowMini.orderFront(this);
            else playerInfoWindow.orderFront(this);
        
            control.viewManager.addObserver(this); // add *after* we orderFront the window!
        } catch (Throwable t) {
            // Failures are only printed, and control stays set from the first step even when a
            // later step threw.
            debug("Lux -> playerInfo.show() caught an exception: "+t);
        }
    }
    
    final synchronized boolean isActive()
    {
        // True from show until windowShouldClose or kill clears control.
        return (control!=null);
    }
    
    // ********** table view delegate methods **********
    
    public final synchronized int numberOfRowsInTableView(NSTableView aTableView)
    {
        return numberRows;
    }

    
    /**
     * Shared by every instance: each value handed to the tables is stored here keyed by itself, so
     * it stays referenced.
     */
    static Hashtable values=new Hashtable();
    final static String emptyString="";
    final static String color="Color";
    final static String player="Player";
    final static String type="Type";
    final static String countries="Countries";
    final static String armies="Armies";
    final static String income="Income";
    final static String cards="Cards";
    final static NSColor black=NSColor.blackColor();
    final static NSColor grey=NSColor.lightGrayColor();

    
    /**
     * Picks the value by the column's identifier string. The four statistics come from
     * control.stats as ints and go out as strings through memory(int); for example, 12 armies
     * becomes "12".
     */
    public final synchronized Object tableViewObjectValueForLocation(NSTableView aTableView,NSTableColumn aTableColumn,int rowIndex)
    {
        String id;
        try {
            id=(String)aTableColumn.identifier();
            
            if (armies.equals(id))          return memory(control.stats.getArmies(rowIndex));
            else if (countries.equals(id))  return memory(control.stats.getOwned(rowIndex));
            else if (income.equals(id))     return memory(control.stats.getIncome(rowIndex));
            else if (cards.equals(id))      return memory(control.stats.getCards(rowIndex));
            else if (color.equals(id))      return emptyString; // the colour is drawn as the cell background
            else if (player.equals(id))     return memory(control.ops.playerNames[rowIndex]);
            else if (type.equals(id))       return memory(control.ops.playerTypes[rowIndex]);
        } catch (Throwable t) {
            // An exception, such as control being null after the window closed, yields an empty
            // cell instead of breaking the table draw.
            debug("Lux -> playerInfo caught an exception: "+t);
            return emptyString;
        }
        // Reached when the identifier matches none of the names above, including a null
        // identifier.
        debug("Lux -> Unknown column identifier: "+id);
        return emptyString;
    }
    
    
    // Zooming switches between the full and the mini window at the same position.
    public final synchronized boolean windowShouldZoom(NSWindow sender, NSRect newFrame)
    {
        debug("Lux -> A playerInfo window is being zoomed.");
        try {
      	 	// The other window is moved to the current one's origin before it is shown, so the
      	 	// swap happens in place. Only the origin is copied, so each window keeps its own size.
      	 	if (mini) {
				playerInfoWindowMini.orderOut(this);
                
				playerInfoWindow.setFrameOrigin(memory(playerInfoWindowMini.frame().origin()));
				playerInfoWindow.orderFront(this);
			} else {
				playerInfoWindow.orderOut(this);
                
				playerInfoWindowMini.setFrameOrigin(memory(playerInfoWindow.frame().origin()));
				playerInfoWindowMini.orderFront(this);
			}
			// Flipped after the swap so reloadTableData refreshes the table that is now visible.
			mini=!mini;
            reloadTableData();
        } catch (Throwable t) {
            debug("Lux -> playerInfo windowShouldZoom caught an exception: "+t);
        }
		// Returning false stops the standard zoom resize, so the window swap above is the whole
		// effect.
		return false;
    }
    
    public final synchronized boolean windowShouldClose(Object sender)
    {
        // Observer callbacks are stopped before control is dropped. Both null checks allow a close
        // that happens before any show.
        if (control!=null && control.viewManager!=null) control.viewManager.removeObserver(this);
        control=null;
        debug("Lux -> A playerInfo window has been closed.");
        return true;
    }
    
    public final synchronized void tableViewWillDisplayCell(NSTableView aTableView, NSTextFieldCell aCell, NSTableColumn aTableColumn, int rowIndex)
    {
        if (control!=null) {
            try {
                // Cells in the Color column get the player's colour from luxView as their
                // background. Other cells draw grey text for a player who owns no countries and
                // black text otherwise.
                if (color.equals(aTableColumn.identifier())) {
                    aCell.setBackgroundColor(memory(control.luxView.getColor(rowIndex)));
                    aCell.setDrawsBackground(true);
                } else {
                    if (control.stats.getOwned(rowIndex)==0) aCell.setTextColor(grey);
                    else aCell.setTextColor(black);
                }
            } catch (Throwable t) {
                debug("Lux -> playerInfo displayCell caught an exception: "+t);
            }
        }
    }
    
    // ********** miscellaneous methods **********
    
    private final void reloadTableData()
    {
        try {
            // Only the visible table is refreshed. The hidden one is refreshed when zooming makes
            // it visible.
            if (mini) playerTableViewMini.reloadData();
            else playerTableView.reloadData();
        } catch (Throwable t) {
            debug("Lux -> playerInfo window caught an exception in reloadTableData(): "+t);
        }
    }
        
    final synchronized void kill()
    {
        // Closes both windows and drops every reference. After this, a later show only prints the
        // exception from the null windows.
        playerInfoWindow.performClose(this);
        playerInfoWindowMini.performClose(this);
        
        playerInfoWindow=null;
        playerInfoWindowMini=null;
        playerTableView=null;
        playerTableViewMini=null;
        control=null;
    }
    
    // ********** methods implementing LuxObserver **********
    
    public void resetPlayer() { } // do nothing
    /**
     * Any ownership, army or turn change reloads the visible table, which asks again for every
     * statistic.
     */
    public final synchronized void setCountryOwner(int countryCode,int ownerCode) { reloadTableData(); }
    public final synchronized void setCountryArmies(int countryCode,int armies) { reloadTableData(); }
    public final synchronized void gotoPlayer(int player) { reloadTableData(); }
    public void selectCountry(int code) { } // do nothing
    public void explode(int code) { } // do nothing
    public void gameOver(String endText) { } // do nothing
    

    
    // ********** "memory" methods **********

    // keep references to the values handed out so they are not collected
    
    static Object memory(int number)
    {
        // Ints reach the tables as strings, and the string is what gets kept.
        return memory(String.valueOf(number));
    }
    
    static Object memory(Object v)
    {
        // Hashtable.contains checks values. Because each value is its own key, an equal value
        // already stored is not added again, but the argument itself is returned.
        if (!values.contains(v)) values.put(v,v);
        return v;
    }
    
    static NSColor memory(NSColor v)
    {
        if (!values.contains(v)) values.put(v,v);
        return v;
    }

    static Vector nsMemory=new Vector();	// linear search, only fast for very few objects
    
    static NSSize memory(NSSize v)
    {
        // Sizes and points go to a separate Vector and are matched by equals.
        if (!nsMemory.contains(v)) nsMemory.add(v);
        return v;
    }
    
    static NSPoint memory(NSPoint v)
    {
        if (!nsMemory.contains(v)) nsMemory.add(v);
        return v;
    }
    
    // debugging
    
    private void debug(Object text) { System.out.println(text);System.out.flush(); }
}//end of PlayerInfoController class

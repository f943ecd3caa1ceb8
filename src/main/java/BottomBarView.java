/*
 * Draws a black bar that shows either a turn box or a card summary, plus a row of clickable army
 * tokens. Once setColors has been called, the turn box splits a fixed width into one colored
 * segment per player, scaled by armies, owned count or income and starting at the current player.
 * setFluxBox breaks an army count into 100/50/10/5/1 tokens and sizes the selection flags that the
 * mouse handlers and getNumberSelectedArmies read. showCards swaps in two text labels and hides
 * the bars and tokens. Redraw requests made off the main thread go to the main run loop through a
 * zero-delay timer.
 */
import com.apple.cocoa.application.NSBezierPath;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;

public class BottomBarView extends NSView {

	/////////////////////////////////////////////////////////////
	// STATIC VARIABLES
	/////////////////////////////////////////////////////////////
	private static Thread mainThread = LuxController.shared().mainThread;
	/**
	 * Run loop that receives redraw timers scheduled from background threads.
	 */
	private static NSRunLoop runLoop = LuxController.mainRunLoop;
    /**
     * Static, so every view shares one text style, and each constructor rebuilds it.
     */
    private static NSDictionary smallWhiteText;
	
	/////////////////////////////////////////////////////////////
	// SCALAR INSTANCE VARIABLES
	/////////////////////////////////////////////////////////////
	private int bottomBarHeight;
	private boolean colorsAreSet; // have colors been set?
	private float useableTurnBoxWidth;
	private int currentPlayer;
	/**
	 * Static and shared by all instances: 0 scales by armies, 1 by owned count and 2 by income;
	 * any other value leaves every width at zero.
	 */
	private static int turnBoxMode;
	/**
	 * One entry per player color, refilled by calculateWidths on every draw.
	 */
	private float[] widths;
	private NSColor[] colors;
	private int fluxArmies;
	private NSImage oneDude;
	private NSImage fiveDude;
	private NSImage tenDude;
	private NSImage fiftyDude;
	private NSImage hundredDude;
	private NSImage shine;
	/**
	 * One flag per token slot, indexed left to right in the same order drawRect draws the tokens.
	 */
	private boolean[] fluxSelected;
	/**
	 * Pixel width of each token slot, used for both drawing and hit-testing clicks.
	 */
	private int dudeWidth = 32;

	private boolean cardsMode;
	private int numCards;
	private int nextSetValue;
	private NSTextField fieldNumberOfCards;
	private NSTextField fieldNextSetValue;

	private GameController control;

	private NSTimer mainRedrawTimer;

	/////////////////////////////////////////////////////////////
	// INIT METHODS
	/////////////////////////////////////////////////////////////
	public BottomBarView(NSRect frame, GameController control) {
		super(frame);
		this.control = control;
		// Read once here, so a later resize does not change the bar height used for drawing.
		bottomBarHeight = (int)bounds().height();
		colorsAreSet = false;
		currentPlayer = 0;

		useableTurnBoxWidth = 300f;
		
		turnBoxMode = Prefs.getInt("turnBoxMode", 0);
		
		cardsMode = false;
		nextSetValue = -1;
		this.fluxArmies = 0;

		oneDude = NSImage.imageNamed("token_1.png");
		fiveDude = NSImage.imageNamed("token_5.png");
		tenDude = NSImage.imageNamed("token_10.png");
		fiftyDude = NSImage.imageNamed("token_50.png");
		hundredDude = NSImage.imageNamed("token_100.png");
		shine = NSImage.imageNamed("shine.png");

		// NSDictionary takes the values array first and the keys array second.
		Object[] atts = { NSAttributedString.FontAttributeName, NSAttributedString.ForegroundColorAttributeName };
		Object[] vals = { NSFont.systemFontOfSize(11), NSColor.whiteColor() };
		smallWhiteText = new NSDictionary(vals, atts);

		fieldNumberOfCards = new NSTextField(new NSRect(8, 17, 150, 14));
		fieldNumberOfCards.setSelectable(false);
		fieldNumberOfCards.setBordered(false);
		fieldNumberOfCards.setDrawsBackground(false);
		fieldNumberOfCards.setAttributedStringValue(new NSAttributedString("", smallWhiteText));
		addSubview(fieldNumberOfCards, 1, null);

		fieldNextSetValue = new NSTextField(new NSRect(8, 3, 200, 14));
		fieldNextSetValue.setSelectable(false);
		fieldNextSetValue.setBordered(false);
		fieldNextSetValue.setDrawsBackground(false);
		fieldNextSetValue.setAttributedStringValue(new NSAttributedString("", smallWhiteText));
		addSubview(fieldNextSetValue, 1, null);
	}

	/////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	/////////////////////////////////////////////////////////////

	// set colors
	public void setColors(NSColor[] colors) {
		this.colors = colors;
		colorsAreSet = true;
		// The array is sized to match colors, so index i is both a color and the player index
		// passed to the stats.
		widths = new float[colors.length];
	}

	// OVERRIDE -- draw this view
	public void drawRect(NSRect aRect) {
		NSColor.blackColor().set();
		NSBezierPath.fillRect(aRect);
		// In cards mode only the black background and the text fields show, and both the bars and
		// the tokens are skipped.
		if (cardsMode) return;
		if (colorsAreSet) {
			calculateWidths();

			float x = 3;
			for (int i=0; i<widths.length; i++) {
				// Rotates the order so the current player comes first; with 4 players and
				// currentPlayer 2, the boxes draw as 2, 3, 0, 1.
				int drawBox = (i+currentPlayer)%widths.length;
				colors[drawBox].set();
				NSBezierPath.fillRect(new NSRect(x, 2, widths[drawBox], bottomBarHeight-4));
				if (widths[drawBox] != 0)
					x = x + widths[drawBox];
			}
			// Float scaling can leave a gap before the right edge, which is filled in the last
			// drawn player's color because that color is still set; the gap is left alone if
			// nothing advanced x.
			if (x != 3 && x < useableTurnBoxWidth+3)
				NSBezierPath.fillRect(new NSRect(x, 2, useableTurnBoxWidth+3-x, bottomBarHeight-4));

			// Tiles the shine image every 4 pixels across the whole turn box.
			for (int i=3; i<useableTurnBoxWidth+3; i += 4)
				shine.compositeToPoint(new NSPoint(i, 1), 2);

		}
		if (fluxArmies != 0) {
			int x = 0;
			int toDraw = this.fluxArmies;
			// Each slot takes the largest token that still fits; 163 armies gives 100, 50, 10, 1,
			// 1, 1 in six slots.
			for (int n=0; n<fluxSelected.length; n++) {
				if (fluxSelected[n]) {
					NSColor.selectedTextBackgroundColor().set();
				}
				else {
					// Unselected slots get a half-transparent white, taken from white converted to
					// calibrated RGB so its components can be read.
					NSColor color = NSColor.whiteColor().colorUsingColorSpaceName("NSCalibratedRGBColorSpace");
					color = NSColor.colorWithCalibratedRGB(color.redComponent(), color.greenComponent(), color.blueComponent(), color.alphaComponent()*.5f);
					color.set();
				}
				NSBezierPath.fillRect(new NSRect(x, 0, dudeWidth, bottomBarHeight));
				if (toDraw > 99) {
					hundredDude.compositeToPoint(new NSPoint(x, 1), 2);
					toDraw -= 100;
				} else if (toDraw > 49) {
					fiftyDude.compositeToPoint(new NSPoint(x, 1), 2);
					toDraw -= 50;
				} else if (toDraw > 9) {
					tenDude.compositeToPoint(new NSPoint(x, 1), 2);
					toDraw -= 10;
				} else if (toDraw > 4) {
					fiveDude.compositeToPoint(new NSPoint(x, 1), 2);
					toDraw -= 5;
				} else if (toDraw > 0) {
					oneDude.compositeToPoint(new NSPoint(x, 1), 2);
					toDraw -= 1;
				}
				x += dudeWidth;
			}
		}
	}

	/**
	 * Each width becomes a share of the usable width; armies of 30 and 10 across 300 give 225 and
	 * 75. Math.max keeps an all-zero total from dividing by zero, so every width stays 0.
	 */
	private void calculateWidths() {
		for (int i=0; i<widths.length; i++)
			widths[i] = 0;
		int divideBy = 0;
		if (turnBoxMode == 0) {
			for (int i=0; i<widths.length; i++) {
				widths[i] = control.stats.getArmies(i);
				divideBy += widths[i];
			}
		}
		else if (turnBoxMode == 1) {
			for (int i=0; i<widths.length; i++) {
				widths[i] = control.stats.getOwned(i);
				divideBy += widths[i];
			}
		}
		else if (turnBoxMode == 2) {
			for (int i=0; i<widths.length; i++) {
				widths[i] = control.stats.getIncome(i);
				divideBy += widths[i];
			}
		}
		for (int i=0; i<widths.length; i++)
			widths[i] *= useableTurnBoxWidth / Math.max(1, divideBy);
	}

	public void gotoPlayer(int player) {
		currentPlayer = player;
		setNeedsDisplay(true);
	}

	public void resetPlayer() {
		currentPlayer = 0;
		setNeedsDisplay(true);
	}

	/**
	 * Bars stay hidden until setColors runs again, and tokens and clicks stop because fluxArmies
	 * is 0.
	 */
	public void clearView() {
		colorsAreSet = false;
		fluxArmies = 0;
		currentPlayer = 0;
		cardsMode = false;
		fieldNumberOfCards.setStringValue("");
		fieldNextSetValue.setStringValue("");
		setNeedsDisplay(true);
	}

	// takes number of flux armies to draw
	public void setFluxBox(int armies) {
		fluxArmies = armies;
		// Counts the slots the way drawRect fills them: 163 gives 1 + 1 + 1 + 0 + 3 = 6.
		int numPictures = fluxArmies/100;
		numPictures += (fluxArmies%100)/50;
		numPictures += (fluxArmies%50)/10;
		numPictures += (fluxArmies%10)/5;
		numPictures += fluxArmies%5;
		if (numPictures < 0)
			System.out.println("Lux -> ERROR. setFluxBox("+armies+")");
		// A new array also drops any earlier selection.
		fluxSelected = new boolean[numPictures];
		for (int f=0; f<fluxSelected.length; f++)
			fluxSelected[f] = false;
		setNeedsDisplay(true);
	}

	public int getFluxArmies() {
		return fluxArmies;
	}

	public void rightMouseDown(NSEvent e) {
		mouseAction(e, true);
	}

	public void mouseDown(NSEvent e) {
		// shift or control held: add to the current selection
		if ((e.modifierFlags() & NSEvent.ShiftKeyMask) == 0 && (e.modifierFlags() & NSEvent.ControlKeyMask) == 0)
			mouseAction(e, false);
		else
			mouseAction(e, true);
	}

	/**
	 * Finds the first slot whose right edge is at or past the click; with x = 40 and width 32 that
	 * is slot 1. A click past the last slot leaves inPict at -1, so a plain click just clears the
	 * selection.
	 */
	private void mouseAction(NSEvent e, boolean shifted) {
		if (fluxArmies <= 0) return;
		NSPoint loc = convertPointFromView(e.locationInWindow(), null);
		int inPict = -1;
		for (int n=0; n<fluxSelected.length; n++) {
			if (loc.x() <= dudeWidth*(n+1)) {
				inPict = n;
				break;
			}
		}
		for (int n=0; n<fluxSelected.length; n++) {
			// Without the modifier every other slot is cleared, so the clicked slot toggles alone;
			// with it the other flags are kept.
			if (!shifted) {
				fluxSelected[n] = false;
			}
			if (n == inPict) {
				fluxSelected[n] = !fluxSelected[n];
			}
		}
		setNeedsDisplay(true);
	}

	/**
	 * Replays drawRect's largest-first breakdown so slot n maps to the same token value; with 163
	 * armies, selecting slots 0 and 3 returns 101.
	 */
	public int getNumberSelectedArmies() {
		if (fluxArmies <= 0) return 0;
		int number = 0;
		int toDraw = this.fluxArmies;
		for (int n=0; n<fluxSelected.length; n++) {
			if (toDraw > 99) {
				if (fluxSelected[n])
					number += 100;
				toDraw -= 100;
			} else if (toDraw > 49) {
				if (fluxSelected[n])
					number += 50;
				toDraw -= 50;
			} else if (toDraw > 9) {
				if (fluxSelected[n])
					number += 10;
				toDraw -= 10;
			} else if (toDraw > 4) {
				if (fluxSelected[n])
					number += 5;
				toDraw -= 5;
			} else if (toDraw > 0) {
				if (fluxSelected[n])
					number += 1;
				toDraw -= 1;
			}
		}
		return number;
	}

	/**
	 * Sets cardsMode and fills both labels; drawRect then stops before the bars and tokens.
	 */
	public void showCards(int numCards, int nextSetValue) {
		cardsMode = true;
		this.numCards = numCards;
		this.nextSetValue = nextSetValue;
		if (numCards == 1)
			fieldNumberOfCards.setAttributedStringValue(new NSAttributedString("You have 1 card.", smallWhiteText));
		else
			fieldNumberOfCards.setAttributedStringValue(new NSAttributedString("You have "+numCards+" cards.", smallWhiteText));
		fieldNextSetValue.setAttributedStringValue(new NSAttributedString("The next card set is worth "+Integer.toString(nextSetValue)+" armies.", smallWhiteText));
		setNeedsDisplay(true);
	}

	public void hideCards() {
		cardsMode = false;
		fieldNumberOfCards.setStringValue("");
		fieldNextSetValue.setStringValue("");
		setNeedsDisplay(true);
	}

	/**
	 * Only changes the shared mode, with no redisplay asked for; views pick it up on their next
	 * draw.
	 */
	public static void setTurnBoxMode(int newTurnBoxMode) {
		turnBoxMode = newTurnBoxMode;
	}

	void kill() {
		control = null;
	}

	public boolean isOpaque() { return true; }

	/**
	 * Selector for redraw, run by the main-thread timers below.
	 */
	private NSSelector setNeedsDisplayRectSelector = new NSSelector("redraw", new Class[] {});

	/**
	 * On the main thread the request goes straight to NSView. Elsewhere a zero-delay timer calls
	 * redraw on the main run loop, and a still-valid pending timer is reused, so a burst of
	 * requests yields one redraw.
	 */
	public void setNeedsDisplay(boolean flag) {
		if (Thread.currentThread() == mainThread) {
			super.setNeedsDisplay(flag);
		}
		else {
			//makes sure that only one flag is sent
			if (mainRedrawTimer == null || !mainRedrawTimer.isValid()) {
				mainRedrawTimer = new NSTimer(0, this, setNeedsDisplayRectSelector, null, false);
				runLoop.addTimerForMode(mainRedrawTimer, "NSDefaultRunLoopMode");
			}
		}
	}

	/**
	 * Off the main thread the rectangle is dropped, because redraw marks the whole view.
	 */
	public void setNeedsDisplay(NSRect rect) {
		if (Thread.currentThread() == mainThread) {
			super.setNeedsDisplay(rect);
		}
		else {
			//makes sure that only one flag is sent
			if (mainRedrawTimer == null || !mainRedrawTimer.isValid()) {
				mainRedrawTimer = new NSTimer(0, this, setNeedsDisplayRectSelector, null, false);
				runLoop.addTimerForMode(mainRedrawTimer, "NSDefaultRunLoopMode");
			}
		}
	}

	public void redraw() {
		setNeedsDisplay(true);
	}

}

/*
 * Draws and drives the game map: country shapes, continent borders, connection lines, army counts,
 * themed images, a helper text box with an optional turn countdown, a card-selection mode, a
 * continent-bonus mode, and explosion effects. The controller configures it in stages:
 * setNumCountries and setNumContinents size the per-country and per-continent arrays, and the
 * setters that follow fill them. Mouse and key events are turned into calls back on the
 * GameController. Redraws requested off the main thread go into a queue of dirty rectangles. A
 * zero-delay timer on the main run loop drains that queue, and several one-shot timers chain
 * themselves to run the flash, turn-timer and explosion sequences.
 */
import com.apple.cocoa.application.NSBezierPath;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSGraphics;
import com.apple.cocoa.application.NSGraphicsContext;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSMutableParagraphStyle;
import com.apple.cocoa.application.NSParagraphStyle;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;
import com.apple.cocoa.foundation.NSTimer;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
 * A Cocoa view that also registers itself with the controller's view manager as an observer. All
 * per-country arrays are indexed by country code, and all per-continent arrays by continent code.
 */
public class LuxView extends NSView implements LuxObserver {
    private String currentTheme;
	
     /**
      * Captured once when the class loads and compared by setNeedsDisplay(NSRect) to decide
      * whether the redraw request can be made directly.
      */
     private static Thread mainThread = LuxController.shared().mainThread;
     /**
      * Selector fired by the flash timer; the timer passes the view itself as the String-typed
      * argument, which flash ignores.
      */
     private NSSelector flashMessage = new NSSelector("flash", new Class[] { String.class });
     private static NSRunLoop runLoop = LuxController.mainRunLoop;
     private static NSColor transWhite = GraphicsTool.transparent(NSColor.whiteColor(), 0.75f);

     private String helperText=null;
		private NSDictionary helperTextStyle;
		private NSDictionary centeredText;
		private NSDictionary bigText;
		private NSDictionary redText;
		private NSMutableParagraphStyle centeredParagraphStyle;
		
     /**
      * Cached copy of bounds(), refreshed by setFrame and used for every layout and image-scaling
      * computation.
      */
     private NSRect bounds;
     private NSBezierPath shapes[];
     private NSRect shapeBounds[];
     /**
      * Maps each country code to its continent code, the index into contColors, contBounds and
      * contName.
      */
     private int contCodes[];
     /**
      * Owner player index per country, or -1 for an unowned country, which is filled with
      * transWhite instead of a player colour.
      */
     private int ownerCode[];
     private int armies[];
     private String countryNames[];
     private NSPoint armyLocation[];
     private NSColor colors[];
     private NSDictionary playerText[];
     
     GameController control;

     private NSImage background;
     private NSImage foreground;
     private NSColor linesColor;

     private String gameOverText;

     private boolean cardsMode;
     private boolean inCardsPhase;
     private int cardPlus;
     private Card cards[];
     private NSAttributedString cardName[];
     private NSPoint cardPoint[];
     private NSRect cardRect[];
     private boolean cardHighlight[];
     private boolean wildCard[];
     private NSImage normalCards[];
     private NSImage hilightedCards[];

     /**
      * Country code being flashed, or -1 when nothing is selected; -1 stops the flash timer chain.
      */
     private int selectedCountry;
     private NSTimer nstimer;

     private int whiteTime;
     /**
      * Milliseconds between flashes of the selected country; flash reschedules itself with this
      * delay.
      */
     private int otherTime;
     /**
      * While true, drawRect paints only the selected shape in solid white and returns, which
      * produces the flash frame.
      */
     private boolean selectedIsWhite;

     /**
      * Wall-clock milliseconds when the current turn began, or -1 before any turn; drawHelperText
      * shows the countdown only once this is set.
      */
     private long turnTimerStart=-1;
     
     private NSColor contColors[];
     private NSColor contBorderColor;
     private NSRect contBounds[];
     private String contName[];
     private NSPoint contLabelLocation[];
     private boolean miniContinentLabels=false;
     
     private boolean continentMode=false;
     private NSMenuItem continentModeMenu;
     
     private String loadText;

     /**
      * Box sizes for army labels of one, two and three or more digits; drawArmyBoxes picks one by
      * the shown number.
      */
     private final static NSSize oneDigitSize = new NSSize(10,13);
     private final static NSSize twoDigitSize = new NSSize(17,13);
     private final static NSSize threeDigitSize = new NSSize(24,13);
     
     private static float shapeAlpha = 0.71f;
     private static float borderAlpha = 0.77f;
     private static float outlineAlpha = 0.44f;
     
     /**
      * Static, so one preference value and any later setBorderWidth call apply to every LuxView at
      * once.
      */
     private static int borderWidth = Prefs.getInt("countryBorderWidth",7);
     /**
      * Outline is drawn under the border and kept about 10/7 as wide, so it shows as a halo; the
      * default 7 gives (int)10.0 = 10.
      */
     private static int outlineWidth = (int)(borderWidth * (10.0/7.0));
     
     /**
      * ExtraLine objects drawn under the country shapes; aboveLines are drawn after the shape
      * fills, so they stay visible over them.
      */
     private Vector lines;
     private Vector aboveLines;

     private NSImage[] fillerImages;
     /**
      * False until placeFillerImages has run for the current layout; drawFillerImages places the
      * images on its next pass.
      */
     private boolean placedFiller;
     private NSPoint[] fillerPoints;
     private Random rand;
     
     private NSMenuItem themesMenu;
     private NSMenuItem usePicturesMenuItem;
     
     /**
      * True while a turnTimerTick chain is running, so clearView does not start a second
      * one-second tick chain.
      */
     private boolean ticking = false;
     private int turnSecondsLeft;
     private NSAttributedString timerAttString;
     private int timerAttStringWidth;
     private static final SoundPlayer turnExpiredSound = new SoundPlayer("Morse");
     private NSSelector turnTimerMessage = new NSSelector("turnTimerTick", new Class[] { });
     
     private AnimationView aniView;
     private NSSelector explodeSelector = new NSSelector("explodeOther", new Class[] { NSTimer.class });
     /**
      * Counts down the remaining random explosions started by gameOver; randomExplosion stops
      * rescheduling at zero.
      */
     private int explosionsLeft;
     private NSSelector randomExplosion;
     private static final SoundPlayer gameOverSound = new SoundPlayer("gameOver");
     
     // game name maker
     private static final String preModifiers[] = new String[]{"New ","Old ","Upper ","Lower ","Republic of ","United ","East ", "West ", "North ", "South ", "Free ", "Greater ", "Lesser ", "Dominion of ", "Far ", "Near ", "Sad ", "Ché ", "Cape", "Sud ", "Van ", "Teth ", "Gamma ", "Zu ", "Ach ", "Llu ", "Funky "};
     /**
      * Name fragments that shapeName and continentName join at random to invent names for
      * countries and continents that have none.
      */
     private static final String starts[] = new String[]   {"Uz" ,"Cyp" ,"Can" ,"Lat" ,"Russ" ,"Mex" ,"Per" ,"Braz" ,"Slov" ,"Chin" ,"Jap" ,"Cauc" ,"Green" ,"Is" ,"Proc" ,"Ken" ,"Con" ,"Afr" ,"Aus" ,"Ore" ,"Ark" ,"Flon" ,"Vir" ,"Québ" ,"Rüt" ,"Sør" ,"Ital" ,"Spok" ,"Khaz" ,"Djib" ,"Chech" ,"Kol" ,"Mus" ,"Cthon" ,"Q" ,"El"};
     private static final String ends[] = new String[]    {"ica" ,"aq" ,"ane" ,"é" ,"ubi" ,"go" ,"an" ,"a" ,"il" ,"land" ,"ya" ,"ia" ,"ico" ,"stan" ,"istan" ,"ada" ,"u" ,"us" ,"isis" ,"alia" ,"øn" ,"ük" ,"egon" ,"ypt" ,"emnos" ,"éc"};
     private static final String postModifiers[] = new String[]{" Kingdom"," Duchy"," Proper"," Vale"," Valley"," Heights"," Minor"," Knell"," Ojo"};
     
     /**
      * Builds the view for one game controller. Text attribute dictionaries, card images, the
      * animation subview and the theme must all exist before the first drawRect or setFrame call.
      */
     public LuxView(NSRect frame, GameController con) {
          super(frame);
          control = con;
          bounds = bounds();

          rand = new Random();
          
          selectedCountry = -1;
          selectedIsWhite = false;
          cardsMode = false;
          whiteTime = 50;
          otherTime = 1000;

          normalCards = new NSImage[4];
          hilightedCards = new NSImage[4];
          normalCards[0] = NSImage.imageNamed("card_soldier.png");
          hilightedCards[0] = NSImage.imageNamed("card_soldier_over.png");
          normalCards[1] = NSImage.imageNamed("card_tank.png");
          hilightedCards[1] = NSImage.imageNamed("card_tank_over.png");
          normalCards[2] = NSImage.imageNamed("card_jet.png");
          hilightedCards[2] = NSImage.imageNamed("card_jet_over.png");
          normalCards[3] = NSImage.imageNamed("card_wild.png");
          hilightedCards[3] = NSImage.imageNamed("card_wild_over.png");

          lines = new Vector();
          aboveLines = new Vector();
          
				// A non-null loadText makes drawRect show only the loading message, and makes
				// loadTheme skip filler placement until setLoadText(null).
				loadText = "Creating The Game...";

				// Small attributed text for the helper box
				Object[] atts = { NSAttributedString.FontAttributeName };
				Object[] vals = { NSFont.systemFontOfSize(12) };
				helperTextStyle = new NSDictionary(vals,atts);
				
				centeredParagraphStyle = new NSMutableParagraphStyle();				
				centeredParagraphStyle.setParagraphStyle(NSParagraphStyle.defaultParagraphStyle());
				centeredParagraphStyle.setAlignment(2);				
				centeredText = new NSDictionary(centeredParagraphStyle, NSAttributedString.ParagraphStyleAttributeName);
				
				// Use large attributed text for map text
				atts = new Object[] { NSAttributedString.FontAttributeName, NSAttributedString.ForegroundColorAttributeName, NSAttributedString.ParagraphStyleAttributeName };
				vals = new Object[] { NSFont.systemFontOfSize(32), NSColor.whiteColor(), centeredParagraphStyle };
				bigText = new NSDictionary(vals,atts);

				// red attributed text for the turn timer
				atts = new Object[] { NSAttributedString.FontAttributeName, NSAttributedString.ForegroundColorAttributeName };
				vals = new Object[] { NSFont.systemFontOfSize(12), NSColor.redColor() };
				redText = new NSDictionary(vals,atts);

				// Must run before setFrame below, because setFrame resizes foreground without a
				// null check.
				setForeground();
				
				linesColor = NSColor.whiteColor();

				randomExplosion = new NSSelector("randomExplosion", new Class[] { String.class });
				
				// The animation subview is created before setFrame, because setFrame resizes it to
				// the view's bounds.
				aniView = new AnimationView(bounds);
				addSubview(aniView);
				setFrame(frame);
                   
				// Falls back to "Ocean" when no theme preference is stored. Because currentTheme
				// is still null here, the early-return check in loadTheme cannot skip this first
				// load.
				loadTheme(Prefs.get("theme","Ocean"));
				
				// Registers for LuxObserver callbacks such as gotoPlayer, resetPlayer and gameOver
				// from the view manager.
				control.viewManager.addObserver(this);
				
				debug("Lux -> creating LuxView. useTT = " + control.ops.useTurnTimer);
				// Starts the one-second tick chain right away when the game options enable a turn
				// timer.
				if (control.ops.useTurnTimer)
					turnTimerTick();
        }
     
        /**
         * Picks one of five stock land images (land1.jpg to land5.jpg) at random and scales it to
         * the current bounds; this is also the fallback when a theme has no foreground file.
         */
        private void setForeground()
     	{
				int foregroundChoice = rand.nextInt(5)+1;
				foreground = NSImage.imageNamed("land"+foregroundChoice+".jpg");
				foreground.setScalesWhenResized(true);
				foreground.setSize(bounds.size());
     	}		

/**
 * Returning true tells Cocoa that drawRect paints every pixel of the dirty rect, which the
 * background image or the white fill always does.
 */
public final boolean isOpaque() {
	return true;
}

        String getTheme() {
	return currentTheme;
}
	
	/**
	 * Works as a radio group: every item in the sender's menu is switched off, then the sender is
	 * switched on. Its title is loaded as the theme and saved as the preference.
	 */
	void changeTheme(NSMenuItem sender)
	{
		NSMenu menu = sender.menu();
		for (int i=0; i<menu.numberOfItems(); i++)
			menu.itemAtIndex(i).setState(NSCell.OffState);
		sender.setState(NSCell.OnState);
		loadTheme(sender.title());
		Prefs.put("theme",sender.title());
		Prefs.sync();
	}
	
	/**
	 * Loads a theme folder by name. Each regular file becomes the background, the foreground, a
	 * black-lines marker, or a filler picture. Null means "Ocean", and reloading the current theme
	 * does nothing.
	 */
	void loadTheme(String named)
	{
		if (named == null)
			named = "Ocean";
		// Besides saving work, this early return ends the fallback recursion: a second
		// loadTheme("Ocean") while currentTheme is already "Ocean" returns here.
		if (named.equals(currentTheme))
			return;
		currentTheme = named;
		
		// Both images are cleared so a theme lacking them does not keep the previous theme's
		// pictures.
		background = null;
		foreground = null;
			
		linesColor = NSColor.whiteColor();
		bigText = new NSDictionary(new Object[] { NSFont.systemFontOfSize(32), NSColor.whiteColor(), centeredParagraphStyle}, new Object[] { NSAttributedString.FontAttributeName, NSAttributedString.ForegroundColorAttributeName, NSAttributedString.ParagraphStyleAttributeName });

		// All three locations are scanned in order: bundle, system support folder, user support
		// folder. A later folder's background or foreground replaces an earlier one, while filler
		// pictures from every folder are collected.
		String themeLocations[] = new String[]{
			NSBundle.mainBundle().bundlePath() + "/Contents/Resources/Themes/" + named,
			"/Library/Application Support/Lux/Themes" + File.separator + named,
			LuxController.supportFolderPath() + "Themes" + File.separator + named
		};
		Vector fillerPicts = new Vector();
		boolean foundTheme = false;
		for (int l=0; l<themeLocations.length; l++)
			try
			{
				File themeDir = new File(themeLocations[l]);
				if (themeDir == null || !themeDir.isDirectory())
					continue;
				foundTheme = true;
				// Any file not recognized by name is offered as a filler picture; a file that
				// cannot be made into an NSImage is logged and skipped.
				File[] themeFiles = themeDir.listFiles();
				for (int i=0; i<themeFiles.length; i++)
					if (themeFiles[i].getName().equalsIgnoreCase("black.color"))
					{
						linesColor = NSColor.blackColor();
						bigText = new NSDictionary(new Object[] { NSFont.systemFontOfSize(32), linesColor, centeredParagraphStyle}, new Object[] { NSAttributedString.FontAttributeName, NSAttributedString.ForegroundColorAttributeName, NSAttributedString.ParagraphStyleAttributeName });				
					}
					else if (themeFiles[i].getName().startsWith("background."))
					{
						background = new NSImage(themeFiles[i].getPath(),false);
						background.setScalesWhenResized(true);
						background.setSize(bounds.size());
					}
					else if (themeFiles[i].getName().startsWith("foreground."))
					{
						foreground = new NSImage(themeFiles[i].getPath(),false);
						foreground.setScalesWhenResized(true);
						foreground.setSize(bounds.size());
					}
					else try {
						fillerPicts.add(new NSImage(themeFiles[i].getPath(),true));
					} catch (Throwable e) {
						debug(themeFiles[i].getName()+" could not be loaded as an image file");
					}
			} catch (Exception e) {
			}
		
		// When no location has a folder of that name, the method retries with "Ocean".
		// currentTheme already holds the unknown name at this point, so the retry is not blocked
		// by the equality check.
		if (!foundTheme)
		{
			debug("Lux -> Couldn't find the specified theme.");
			loadTheme("Ocean");
			return;
		}

		// A theme without its own foreground still gets one of the stock land images.
		if (foreground == null)
			setForeground();

		// Filler positions are reset to null, so no picture shows until placeFillerImages chooses
		// a spot.
		fillerPoints = new NSPoint[fillerPicts.size()];
		fillerImages = new NSImage[fillerPicts.size()];
		for (int i=0; i<fillerPicts.size(); i++)
		{
			fillerImages[i] = (NSImage)fillerPicts.get(i);
			fillerPoints[i] = null;
		}
		placedFiller = false;
		
		// During loading, placement is left to the first real drawRect. Afterwards the theme
		// change is shown at once.
		if (loadText == null)
		{
			placeFillerImages();
			setNeedsDisplay(true);
		}
}			

		/**
		 * Toggles filler pictures. Turning off clears every placement. Turning on clears
		 * placedFiller and runs placeFillerImages immediately. In both cases the new menu state is
		 * written to the "usePictures" preference.
		 */
		void togglePictures(Object sender)
		{
			if (((NSMenuItem)sender).state() == NSCell.OnState)
			{
				((NSMenuItem)sender).setState(NSCell.OffState);
				for (int i=0; i<fillerPoints.length; i++)
					fillerPoints[i] = null;
			}
			else
			{
				((NSMenuItem)sender).setState(NSCell.OnState);
				placedFiller = false;
				Prefs.putInt("usePictures",((NSMenuItem)sender).state());
				placeFillerImages();
			}
			setNeedsDisplay(true);
			Prefs.putInt("usePictures",((NSMenuItem)sender).state());
		}
		
     /**
      * Builds one translucent colour per player at shapeAlpha, plus a centered text style in that
      * colour used for card names. It passes the colours on to the bottom bar as well.
      */
     void setColors(String[] newColors) {
		colors = new NSColor[newColors.length];
		playerText = new NSDictionary[newColors.length];
		NSMutableParagraphStyle para = new NSMutableParagraphStyle();
		para.setParagraphStyle(NSParagraphStyle.defaultParagraphStyle());
		para.setAlignment(2);
		for (int i=0; i<newColors.length; i++)
		{
			colors[i] = GraphicsTool.transparent(LuxController.colorFromString(newColors[i]),shapeAlpha);
            Object[] atts = { NSAttributedString.ForegroundColorAttributeName, NSAttributedString.ParagraphStyleAttributeName};
            Object[] vals = { colors[i], para };
			playerText[i] = new NSDictionary(vals,atts);
		}
		control.bottomBarView.setColors(colors);

	}

     /**
      * Player colours are stored translucent; this returns the opaque form, for callers that need
      * the solid colour.
      */
     NSColor getColor(int player) {return GraphicsTool.solid(colors[player]);}

     void setCountryContinents(int[] codes) {this.contCodes = codes;}

     /**
      * Sizes the per-continent arrays and gives each continent a border colour. The same board
      * number always yields the same colour order.
      */
     void setNumContinents(int numContinents)
     {
     		contBorderColor = GraphicsTool.transparent(NSColor.cyanColor(),outlineAlpha);
          contColors = new NSColor[numContinents];
          contBounds = new NSRect[numContinents];
          contName = new String[numContinents];
          contLabelLocation = new NSPoint[numContinents];
          
          // random lineup for the continent colors
          NSColor possibleContColors1[] = new NSColor[]{	NSColor.colorWithCalibratedRGB((float)0.50,(float)0.00,(float)0.00,borderAlpha),
          												NSColor.colorWithCalibratedRGB((float)0.00,(float)0.50,(float)0.00,borderAlpha),
          												NSColor.colorWithCalibratedRGB((float)0.00,(float)0.00,(float)0.50,borderAlpha),
          												NSColor.colorWithCalibratedRGB((float)1.00,(float)1.00,(float)0.00,borderAlpha),
          												NSColor.colorWithCalibratedRGB((float)1.00,(float)0.00,(float)0.75,borderAlpha),
          												NSColor.colorWithCalibratedRGB((float)0.00,(float)0.75,(float)1.00,borderAlpha),
          												NSColor.colorWithCalibratedRGB((float)0.50,(float)0.00,(float)0.50,borderAlpha),
          												NSColor.colorWithCalibratedRGB((float)1.00,(float)0.50,(float)0.00,borderAlpha),
          												NSColor.colorWithCalibratedRGB((float)0.00,(float)0.00,(float)0.00,borderAlpha),
          												NSColor.colorWithCalibratedRGB((float)1.00,(float)1.00,(float)1.00,borderAlpha)
          												};
          // overflow color array for games bigger than our set of possible colors
          NSColor possibleContColors2[] = new NSColor[]{	NSColor.colorWithCalibratedRGB((float)1.00,(float)0.00,(float)0.00,borderAlpha),
          												NSColor.colorWithCalibratedRGB((float)0.00,(float)1.00,(float)0.00,borderAlpha),
          												NSColor.colorWithCalibratedRGB((float)0.00,(float)0.00,(float)1.00,borderAlpha),
          												GraphicsTool.transparent(NSColor.darkGrayColor(),borderAlpha),
          												GraphicsTool.transparent(NSColor.lightGrayColor(),borderAlpha),
          												GraphicsTool.transparent(NSColor.brownColor(),borderAlpha)
          												};
          // Reseeds the shared field rand, so later random choices such as foreground, filler and
          // wild-card placement also follow from the board number.
          rand.setSeed(control.ops.boardNumber);
          int i;
          // Draws without repeats from the first ten colours by nulling each one taken and
          // redrawing on a null hit. For example, 12 continents take all ten here and two more
          // from the overflow set.
          for (i=0; i<contColors.length && i<possibleContColors1.length; i++)
          {
        	  int choice;  
        	  do
        		  choice = rand.nextInt(possibleContColors1.length);
        	  while (possibleContColors1[choice]==null);
          	contColors[i] = possibleContColors1[choice];
          	possibleContColors1[choice] = null;
          }
          // Continents beyond the sixteen colours of both sets all share translucent black.
          for (; i<contColors.length; i++)
        	  if (i >= possibleContColors1.length+possibleContColors2.length)
        	  {
              	contColors[i] = GraphicsTool.transparent(NSColor.blackColor(),borderAlpha);
              	debug("LuxView.setContColors() -> not enough colors. using black.");
        	  }
        	  else
        	  {
        		  int choice;  
        		  do
        			  choice = rand.nextInt(possibleContColors2.length);
        		  while (possibleContColors2[choice]==null);
        		  contColors[i] = possibleContColors2[choice];
        		  possibleContColors2[choice] = null;
        	  }          
     }

     /**
      * A null colour leaves the randomly assigned continent colour in place; otherwise the colour
      * is applied at borderAlpha.
      */
     void setContinentColor(int code, NSColor col) {
	    if (col != null)
	         contColors[code] = GraphicsTool.transparent(col,borderAlpha);
     }

     /**
      * Must be called before setShapes or setShape, which write into shapeBounds. Every country
      * starts unowned (-1) with 1 army.
      */
     void setNumCountries(int n)
     {
          shapes = new NSBezierPath[n];
          shapeBounds = new NSRect[n];
          ownerCode = new int[n];
          armies = new int[n];
          countryNames = new String[n];
          armyLocation = new NSPoint[n];
          for (int i=0; i<n; i++)
          {
			ownerCode[i] = -1;
			armies[i] = 1;
          }
     }

     /**
      * Replaces the shape array and caches each path's bounds, which the drawing and hit tests use
      * as a quick reject. Expects shapeBounds to be at least as long as the new array.
      */
     void setShapes(NSBezierPath[] newshapes)
     {
          shapes = newshapes;
          for (int i=0; i<shapes.length; i++)
               shapeBounds[i] = shapes[i].bounds();
     }
     /**
      * Converts AWT paths to Cocoa paths, then caches their bounds as the other overload does.
      */
     void setShapes(GeneralPath[] newshapes)
     {
          shapes = new NSBezierPath[newshapes.length];
          for (int i=0; i<shapes.length; i++)
          {
               shapes[i] = GraphicsTool.generalPathToBezierPath(newshapes[i]);
               shapeBounds[i] = shapes[i].bounds();
          }
     }

     /**
      * Accepts either Line2D objects, which are converted to ExtraLine with coordinates truncated
      * to int, or a vector already holding ExtraLine objects. The cast on element 0 decides which.
      * Lines drawn above the shapes are discarded.
      */
     void setLines(Vector linesNew)
     {
        try
        {
            Line2D castTest = (Line2D)linesNew.get(0);
            lines = new Vector();
            for (int i=0; i<linesNew.size(); i++)
    		{
			Line2D line = (Line2D)linesNew.get(i);
			lines.add(new ExtraLine(new NSPoint((int)line.getP1().getX(),(int)line.getP1().getY()),new NSPoint((int)line.getP2().getX(),(int)line.getP2().getY())));
    		}
          }
          catch (ClassCastException e)
          {
			lines = linesNew;
          }
          aboveLines = new Vector();
     }
     
     /**
      * Resets per-game visual state. This includes a fresh cardPlus, so invented country names
      * differ from the previous game, and a fresh random foreground. It also restarts the turn
      * timer if its chain has stopped.
      */
     void clearView() {
		lines = new Vector();
		aboveLines = new Vector();
		cardsMode = false;
		cardPlus = new Random().nextInt();
		gameOverText = null;
		placedFiller = false;
		helperText = null;
		selectCountry(-1);
		control.bottomBarView.clearView();
		setForeground();
		if (control.ops.useTurnTimer && !ticking)
		{
			turnTimerTick();
			debug("start ticking");
		}
     }
     
     /**
      * Lighter reset than clearView: lines, names, cardPlus, selection and foreground are kept.
      */
     void clearViewForReuse() {
     	debug("clearViewForReuse");
		cardsMode = false;
		gameOverText = null;
		placedFiller = false;
		helperText = null;
		setNeedsDisplay(true);
     }

     /**
      * Keeps the cached bounds, the animation subview and both scaled images in step with the new
      * frame. The foreground must already exist when this runs.
      */
     public void setFrame(NSRect frameRect) {
          super.setFrame(frameRect);
     		bounds = bounds();
     		aniView.setFrame(bounds);
        	if (background != null)
         	 	background.setSize(bounds.size());
	 		foreground.setSize(bounds.size());
          setNeedsDisplay(true);
     }


     void setShape(int j, NSBezierPath shape) {
          shapes[j] = shape;
          shapeBounds[j] = shape.bounds();
     }
     void setShape(int j, GeneralPath shape) {
          shapes[j] = GraphicsTool.generalPathToBezierPath(shape);
          shapeBounds[j] = shapes[j].bounds();
     }
     /**
      * Parses "x,y" and shifts it 5 left and 7 down to place the army box. For example, "100,200"
      * gives (95,193). A string without a comma makes substring throw.
      */
     void setArmyLocation(int code, String loc)
     {
          if (loc==null) return;
          int commaLoc = loc.indexOf(",");
          armyLocation[code] = new NSPoint(Integer.parseInt(loc.substring(0,commaLoc))-5, Integer.parseInt(loc.substring(commaLoc+1))-7);
     }
     void addLineBetweenPoints(NSPoint p1, NSPoint p2)
     { 
          lines.addElement(new ExtraLine(p1, p2));
     }

     void addLineBetweenPoints(Point2D p1, Point2D p2)
     { 
          lines.addElement(new ExtraLine(new NSPoint((int)p1.getX(),(int)p1.getY()),new NSPoint((int)p2.getX(),(int)p2.getY())));
     }
          
     /**
      * Routes a prepared line by its above flag, so it is drawn either before or after the country
      * fills.
      */
     void addLineBetweenPoints(ExtraLine line)
     {
     	if (line.above)
			aboveLines.add(line);
		else
			lines.add(line);
     }

     void setCountryName(int code, String name)
     {
          if (name==null) return;
          countryNames[code] = name;
     }
     
     /**
      * Returns the continent's stored name, or invents and caches one. Half the time it has a
      * pre-modifier, such as "Upper " + "Braz" + "il". An unseeded Random is used, so the invented
      * name varies between runs.
      */
     private String continentName(int cont)
     {
		if (contName[cont] == null)
		{
		     Random rand = new Random();
		     String name = null;
		     int format = rand.nextInt(100);
		     if (format < 50)
		          name = preModifiers[rand.nextInt(preModifiers.length)]+starts[rand.nextInt(starts.length)]+ends[rand.nextInt(ends.length)];
		     else
		          name = starts[rand.nextInt(starts.length)]+ends[rand.nextInt(ends.length)];
		     contName[cont] = name;
		}
		return contName[cont];
	}
     
     void setContinentName(int cont, String name)
     {
          if (name==null) return;
          contName[cont] = name;
     }
     
     /**
      * Same "x,y" parsing and (-5,-7) offset as setArmyLocation. A location set here replaces the
      * centered default computed in drawRect.
      */
     void setContinentLabelLocation(int cont, String loc)
     {
          if (loc==null) return;
          int commaLoc = loc.indexOf(",");
          contLabelLocation[cont] = new NSPoint(Integer.parseInt(loc.substring(0,commaLoc))-5, Integer.parseInt(loc.substring(commaLoc+1))-7);
     }

     /**
      * Returns the country's name, or a made-up one seeded by index+cardPlus so a country keeps
      * the same name all game. Draws under 30 add a pre-modifier, 30 to 44 add a post-modifier,
      * and the rest are plain. Index -1 is a wild card.
      */
     private String shapeName(int index)
     {     	
         if (index == -1)
              return "Wild Card";		
	     if (countryNames[index]!=null)
     		return countryNames[index];
     	Random rand = new Random(index+cardPlus);
     	String name = null;
     	int format;
     	format = rand.nextInt(100);
     	if (format < 30)
     		name = preModifiers[rand.nextInt(preModifiers.length)]+starts[rand.nextInt(starts.length)]+ends[rand.nextInt(ends.length)];
     	else if (format < 45)
     		name = starts[rand.nextInt(starts.length)]+ends[rand.nextInt(ends.length)]+postModifiers[rand.nextInt(postModifiers.length)];
     	else
     		name = starts[rand.nextInt(starts.length)]+ends[rand.nextInt(ends.length)];
		countryNames[index] = name;
		return name;
     }
     
	/**
	 * Switching between loading and playing forces the continent labels to be rebuilt on their
	 * next draw.
	 */
	void setLoadText(String text)	{
		if ((loadText!=null && text==null) || (loadText==null && text!=null))
			initConts = false;
		loadText = text;
		setNeedsDisplay(true);
	}
	
	/**
	 * Null means "<player>'s turn" for the current player. Only the strip at y=9 is redrawn, 17
	 * points per line of whichever text is longer, plus 2. For example, going from 1 to 3 lines
	 * dirties a height of 53.
	 */
	void setHelperText(String text)	{
		if (text == null)
			text = control.ops.playerNames[control.world.currentPlayer] + "'s turn";
		if (!text.equals(helperText))
		{
			setNeedsDisplay(new NSRect(0,9,bounds.width(),2+17*Math.max(GraphicsTool.countLines(text),GraphicsTool.countLines(helperText))));
			helperText = text;
		}
	}
	
	/**
	 * Appends on a new line. The dirty rect covers 17 points per line of the combined text.
	 */
	void addHelperText(String text) {
		if (helperText == null)
			helperText = text;
		else
			helperText += "\n"+text;
		setNeedsDisplay(new NSRect(10,10,bounds.width(),17*GraphicsTool.countLines(helperText)));
	}

	/**
	 * initConts is true once contLabel and contRect have been built for continent mode;
	 * setLoadText and showContinentBonuses clear it to force a rebuild.
	 */
	boolean initConts=false;
	boolean arrangedConts = false;
	NSAttributedString contLabel[];
	NSRect contRect[];

     /**
      * Paints in layers, back to front: background, foreground clipped to land, lines, filler
      * pictures, then (outside card mode) outlines, borders, fills, upper lines and labels. Any
      * Throwable is printed rather than thrown out of the Cocoa draw call.
      */
     public void drawRect(NSRect aRect) {
     		try {
        	// Flash frame: only the selected shape is painted white, on top of whatever is already
        	// on screen, and the rest of the layers are skipped.
        	if ((selectedCountry != -1) && selectedIsWhite) {
            NSColor.whiteColor().set();
            shapes[selectedCountry].fill();
            return;
          }
          
          // While loading, only the message is drawn, at one third of the width and half the
          // height.
          if (loadText!=null) {
          		NSColor.whiteColor().set();
          		NSBezierPath.fillRect(aRect);
                NSAttributedString str = new NSAttributedString(loadText);
                NSPoint drawAt = new NSPoint(bounds.width()/3,bounds.height()/2);
                NSGraphics.drawAttributedString(str,drawAt);
          		return;
          }

	  	  if (background != null)
	  	  	background.compositeToPointFromRect(aRect.origin(),aRect,2);
	  	  else {
	  	  		NSColor.whiteColor().set();
	  	  		NSBezierPath.fillRect(aRect);
	  	  }

		  drawForeground(aRect);
		  drawLines(lines);
		  drawFillerImages();

          // Card mode replaces all the normal map layers above the filler pictures, unless the
          // game has ended.
          if (cardsMode && gameOverText==null) {
               drawCardsMode();
               drawHelperText();
               return;
          }

         // Widened by 4 on every side, so shapes whose thick strokes spill past their path bounds
         // into the dirty area are still redrawn.
         NSRect interRect = aRect.rectByInsettingRect(-4,-4);
          
          // First pass draws the wide translucent outline of every affected shape, so the narrower
          // continent borders drawn next sit on top of it.
          for (int i=0; i<shapes.length; i++) {
               if (shapeBounds[i].intersectsRect(interRect)) {
                    shapes[i].setLineJoinStyle(NSBezierPath.RoundLineJoinStyle);
                    contBorderColor.set();
                    shapes[i].setLineWidth(outlineWidth);
                    shapes[i].stroke();
               }
          }
          // Second pass draws the continent-coloured border at borderWidth; contCodes must give a
          // valid continent for every country.
          for (int i=0; i<shapes.length; i++) {
               if (shapeBounds[i].intersectsRect(interRect)) {
                    contColors[contCodes[i]].set();
                    shapes[i].setLineWidth(borderWidth);
                    shapes[i].stroke();
               }
          }
          // Fills use the exact dirty rect. In continent mode each country takes its continent
          // colour; otherwise it takes its owner's colour, or transWhite when unowned.
          for (int i=0; i<shapes.length; i++) {
               if (shapeBounds[i].intersectsRect(aRect)) {
               		if (continentMode)
					{
						contColors[contCodes[i]].set();
						shapes[i].fill();
					}
					else
					{
                    	if (ownerCode[i] != -1)
                         	colors[ownerCode[i]].set();
                    	else
                    		transWhite.set();
                         shapes[i].fill();
                    }
               }
          }

		  drawLines(aboveLines);

          // After game over, the end text in large centered type replaces the army boxes and
          // helper text.
          if (gameOverText != null)
          {
          		NSGraphics.drawAttributedString(new NSAttributedString(gameOverText,bigText),new NSRect(40, 0, bounds().width()-80,bounds().height()*3/4));
          		return;
          }
          
          if (continentMode)
          {
               // Label text, size and starting rectangle are built once per continent-mode
               // session; later draws keep the rectangles where arrangeRects has moved them.
               if (!initConts)
               {
	               initConts=true;
	               contLabel = new NSAttributedString[contColors.length];
	               contRect = new NSRect[contColors.length];
	               for (int cont=0; cont < contColors.length; cont++ )
				{			
	               		Object[] atts = { NSAttributedString.FontAttributeName, NSAttributedString.ForegroundColorAttributeName, NSAttributedString.ParagraphStyleAttributeName };     
				   		Object[] vals = { NSFont.systemFontOfSize(32), NSColor.whiteColor(), centeredParagraphStyle };
						NSDictionary contText = new NSDictionary(vals,atts);
	             		if (miniContinentLabels)
	                        contLabel[cont] = new NSAttributedString(continentName(cont)+": "+control.world.getBoard().getContinentBonus(cont),contText);
					else
	                        contLabel[cont] = new NSAttributedString(continentName(cont)+"\nvalue: "+control.world.getBoard().getContinentBonus(cont),contText);

		               NSSize strSize = NSGraphics.sizeOfAttributedString(contLabel[cont]);
	               		// The default label sits at the continent's centre, with its
	               		// 40-point-wider box centered there. For example, midX 300 with text width
	               		// 100 gives x = 300-20-50 = 230 and a box 140 wide centered on 300.
	               		if (contLabelLocation[cont] == null)
	                    	contLabelLocation[cont] = new NSPoint(continentBounds(cont).midX() - 20 - strSize.width()/2, continentBounds(cont).midY() - strSize.height()/2);
		                contRect[cont] = new NSRect(contLabelLocation[cont], new NSSize(strSize.width()+40,strSize.height()));
				}				
               }		
	             // Label text is rebuilt on every draw so it shows the board's current continent
	             // bonus, but it is placed in the existing contRect.
	             for (int cont=0; cont < contColors.length; cont++ )
	             {			
               		Object[] atts = { NSAttributedString.FontAttributeName, NSAttributedString.ForegroundColorAttributeName, NSAttributedString.ParagraphStyleAttributeName };     
			   		Object[] vals = { NSFont.systemFontOfSize(32), NSColor.whiteColor(), centeredParagraphStyle };
					NSDictionary contText = new NSDictionary(vals,atts);
             		if (miniContinentLabels)
                            contLabel[cont] = new NSAttributedString(continentName(cont)+": "+control.world.getBoard().getContinentBonus(cont),contText);
				else
                            contLabel[cont] = new NSAttributedString(continentName(cont)+"\nvalue: "+control.world.getBoard().getContinentBonus(cont),contText);
	
                 		// Each label gets a translucent backing in a colour contrasting with its
                 		// continent colour, framed in the continent colour itself.
                 		GraphicsTool.transparent(GraphicsTool.contrastingColor(contColors[cont]),(float)0.40).set();
                        NSBezierPath.fillRect(contRect[cont]);
                 		contColors[cont].set();
                        NSBezierPath.strokeRect(contRect[cont]);
			           	NSGraphics.drawAttributedString(contLabel[cont],contRect[cont]);
	              }
	              
               // When arrangeRects returns true, the whole view is queued as dirty and a
               // zero-delay timer redraws it after this pass, so the labels keep shifting step by
               // step. Otherwise one more full redraw is requested.
               if (GraphicsTool.arrangeRects(contRect,bounds,2))
               {
				addDirtyRect(bounds);
                 	if (mainRedrawTimer==null || !mainRedrawTimer.isValid())
					{
						mainRedrawTimer = new NSTimer(0,this,setNeedsDisplayRectSelector,null,false);
						runLoop.addTimerForMode(mainRedrawTimer,"NSDefaultRunLoopMode");
					}
               }
               else
                    	setNeedsDisplay(true);

			drawHelperText();
			return;
          }

		  // Army boxes and the helper box are drawn last, so they sit above every shape and line.
		  drawArmyBoxes();
          drawHelperText();
     	} catch (Throwable e) {e.printStackTrace();}
     }



		/**
		 * Timer target that drains the dirty-rect queue on the main thread; mainRedrawTimer is
		 * reused while it is still pending, so at most one drain is scheduled at a time.
		 */
		private NSSelector setNeedsDisplayRectSelector = new NSSelector("drawDirtyRects",new Class[0]);
		private NSTimer mainRedrawTimer;
     
     /**
      * Places the filler pictures lazily on the first draw after a reset, then composites only
      * those that found a spot.
      */
     private void drawFillerImages()
     {
		if (fillerPoints==null) return;

		if (!placedFiller)
		{
			placeFillerImages();
		    placedFiller = true;
		}
		for (int f=0; f<fillerPoints.length; f++)
			if (fillerPoints[f] != null)
		         fillerImages[f].compositeToPoint(fillerPoints[f],2);
     }

     /**
      * Dims the whole map to half alpha, repaints only the countries named on the cards at full
      * owner colour, then draws each card with its name above the picture.
      */
     private void drawCardsMode() {
          dimmedShapes(0.5f);

          for (int i=0; i<cards.length; i++)
          {
               int code = cards[i].getCode();
               if (code == -1) continue;

               colors[ownerCode[code]].set();
               shapes[code].fill();
          }
          for (int i=0; i<cards.length; i++)
          {
               int code = cards[i].getCode();
               int symbol = cards[i].getSymbol();
               // Symbol -1 selects index 3, the wild-card picture.
               if (symbol == -1) symbol=3;
               if (cardHighlight[i])
                    hilightedCards[symbol].compositeToPoint(cardRect[i].origin(),2);
               else
                    normalCards[symbol].compositeToPoint(cardRect[i].origin(),2);
               if (wildCard[i])
                    cardName[i] = new NSAttributedString("Wild Card",centeredText);
               else
                    cardName[i] = new NSAttributedString(shapeName(cards[i].getCode()),playerText[ownerCode[cards[i].getCode()]]);
               NSRect drawInRect = new NSRect(cardRect[i].origin().x(), cardRect[i].origin().y()+82, 170, 16);
               NSGraphics.drawAttributedString(cardName[i],drawInRect);

		    	// With animation on, each call that moves the cards queues a full redraw through
		    	// the timer, so the cards slide apart over several frames.
		    	if (Prefs.getBoolean("animateCards",true) && GraphicsTool.arrangeRects(cardRect,bounds,2))
		    	{
					addDirtyRect(bounds);
		         	if (mainRedrawTimer==null || !mainRedrawTimer.isValid())
					{
						mainRedrawTimer = new NSTimer(0,this,setNeedsDisplayRectSelector,null,false);
						runLoop.addTimerForMode(mainRedrawTimer,"NSDefaultRunLoopMode");
					}
		    	}
          }
     }


     /**
      * Draws a white numbered box per country. With oneLessArmy each count is shown minus one, so
      * a country holding exactly 1 army shows no box.
      */
     private void drawArmyBoxes() {
          NSBezierPath.setDefaultLineWidth(1);
          for (int i=0; i<shapes.length; i++) {
               // Outside oneLessArmy, any country with at least one army gets a box; a country
               // with 0 armies never does.
               if (armies[i] > 1 || (armies[i] > 0 && !LuxOptionsStatic.oneLessArmy))
               {
                    NSPoint centerOf;
                    if (armyLocation[i]==null) centerOf = getCenterOf(i);
                    else centerOf = armyLocation[i];
                    int showNum;
                    if (LuxOptionsStatic.oneLessArmy) showNum = armies[i]-1;
                    else showNum = armies[i];
                    NSRect textBox;
                    // Wider counts get a wider box shifted left, and the text start is moved left
                    // to match. For example, 42 uses the 17-wide box at x-5 with the text at x-3.
                    if (showNum < 10)
                    {
                    	NSPoint textBoxPoint = new NSPoint(centerOf.x()-2,centerOf.y()+1);
                    	textBox = new NSRect(textBoxPoint,oneDigitSize);                
                    }
                    else if (showNum < 100)
                    {
                    	NSPoint textBoxPoint = new NSPoint(centerOf.x()-5,centerOf.y()+1);
                    	centerOf = new NSPoint(centerOf.x()-3,centerOf.y());
                    	textBox = new NSRect(textBoxPoint,twoDigitSize);                
                    }
                    else
                    {
                    	NSPoint textBoxPoint = new NSPoint(centerOf.x()-9,centerOf.y()+1);
                    	centerOf = new NSPoint(centerOf.x()-7,centerOf.y());
                    	textBox = new NSRect(textBoxPoint,threeDigitSize);
                    }
                    NSColor.blackColor().set();
                    NSBezierPath.strokeRect(textBox);
                    NSColor.whiteColor().set();
                    NSBezierPath.fillRect(textBox);
                    NSAttributedString str = new NSAttributedString(""+showNum);
                    NSGraphics.drawAttributedString(str,centerOf);
               }
          }
     }

     /**
      * Lazily unions the bounds of every country in the continent and caches the result; the cache
      * is never cleared by this view.
      */
     private final NSRect continentBounds(int cont)
     {
          if (contBounds[cont] == null)
          {
               NSRect result = new NSRect();
               for (int i=0; i<contCodes.length; i++)
                    if (contCodes[i] == cont)
                         result = result.rectByUnioningRect(shapeBounds[i]);
               contBounds[cont] = result;    
          }
          return contBounds[cont];
     }
     
     /**
      * For each shape touching the dirty rect, clips to that shape, paints white and then the
      * foreground. The graphics state is restored each time, so the clip does not carry over to
      * the next shape or layer.
      */
     private final void drawForeground(NSRect aRect)
     {
	    if (foreground == null) return;

          for (int i=0; i<shapes.length; i++)
          {
               if (shapeBounds[i].intersectsRect(aRect))
               {
                    NSGraphicsContext.currentContext().saveGraphicsState();
                    shapes[i].addClip();
                    NSColor.whiteColor().set();
                    NSBezierPath.fillRect(aRect);
					foreground.compositeToPointFromRect(aRect.origin(),aRect,2);
                    NSGraphicsContext.currentContext().restoreGraphicsState();
               }
          }
     }
     
     /**
      * A line with its own colour uses it; otherwise it uses the theme's linesColor, white by
      * default or black when the theme has a black.color file.
      */
     private final void drawLines(Vector lines)
     {
          for (int i=0; i<lines.size(); i++)
          {
          	ExtraLine line = (ExtraLine)lines.get(i);
          	if (line.color != null)
          		line.color.set();
          	else
          		linesColor.set();
          	line.draw();
          }
     }

     /**
      * Draws the helper text in a translucent box at (10,10). When the turn timer applies, a red
      * countdown is added at the box's right end and the box is widened to fit it.
      */
     private final void drawHelperText()
     {
		if (helperText == null) return;

		String timerString = null;
		timerAttStringWidth=0;
		// The countdown shows only with the timer option on, with gamePhase equal to 3, and after
		// a turn start time has been recorded.
		if (control.ops.useTurnTimer && 3 == control.world.gamePhase && turnTimerStart != -1)
		{
			// Under a minute it shows plain seconds, with negatives shown as "0s". Otherwise it
			// shows m:ss, so 75 becomes "1:15s" and 65 becomes "1:05s".
			if (turnSecondsLeft < 60)
				if (turnSecondsLeft < 0)
					timerString="0s";
				else
					timerString = turnSecondsLeft+"s";
			else
			{
				String sec = ""+(turnSecondsLeft%60);
				if (sec.length()==1)
					sec = "0"+sec;
				timerString = (turnSecondsLeft/60)+":"+sec+"s";
			}
			timerAttString = new NSAttributedString(timerString,redText);
			timerAttStringWidth = (int)NSGraphics.sizeOfAttributedString(timerAttString).width()+10;
		}
				
		NSAttributedString helper = new NSAttributedString(helperText,helperTextStyle);
		int numlines = GraphicsTool.countLines(helperText);
		// Width is text width plus timer width (which already includes 10 of padding) plus 10
		// more; height is 17 points per line.
		NSRect helperBox = new NSRect(10,10,NSGraphics.sizeOfAttributedString(helper).width()+timerAttStringWidth+10,17*numlines);
		NSColor.blackColor().set();
		NSBezierPath.strokeRect(helperBox);
		transWhite.set();
		NSBezierPath.fillRect(helperBox);
		NSPoint drawAt = new NSPoint(15,12);
		NSGraphics.drawAttributedString(helper,drawAt);
		if (null != timerString)
			NSGraphics.drawAttributedString(timerAttString,new NSPoint(helperBox.maxX()-timerAttStringWidth,12));
     }








     /**
      * Same three passes as drawRect (outline, border, fill), but every colour is scaled to the
      * given alpha and every shape is drawn whatever the dirty rect.
      */
     private final void dimmedShapes(float dimmedAlpha)
     {
          for (int i=0; i<shapes.length; i++)
          {
			GraphicsTool.transparent(contBorderColor,dimmedAlpha).set();
               shapes[i].setLineWidth(outlineWidth);
               shapes[i].stroke();
          }
          for (int i=0; i<shapes.length; i++)
          {
			GraphicsTool.transparent(contColors[contCodes[i]],dimmedAlpha).set();
               shapes[i].setLineWidth(borderWidth);
               shapes[i].stroke();
          }
          for (int i=0; i<shapes.length; i++)
          {
               if (ownerCode[i] != -1)
                    GraphicsTool.transparent(colors[ownerCode[i]],dimmedAlpha).set();
               else
                    GraphicsTool.transparent(NSColor.whiteColor(),dimmedAlpha).set();
               shapes[i].fill();
          }
     }







     /**
      * Changing selection redraws the previous country normally and starts a flash chain for the
      * new one. Selecting the current country again or -1 only clears the old highlight.
      */
     public synchronized void selectCountry(int country) {
          if (selectedCountry==country) return;
          if (selectedCountry != -1)
               setNeedsDisplay(shapeBounds[selectedCountry]);
          selectedCountry = country;
          if (selectedCountry != -1) {
               selectedIsWhite = false;
               scheduleFlash(0);
          }
     }
     /**
      * One-shot timer on the main run loop; the delay is converted from milliseconds to the
      * seconds NSTimer expects.
      */
     private void scheduleFlash(int delayInMillis) {
          nstimer = new NSTimer(delayInMillis/1000.0, this, flashMessage, this, false);
          runLoop.addTimerForMode(nstimer,"NSDefaultRunLoopMode");
     }
     /**
      * Paints one flash synchronously, white then normal, through displayRect, then schedules the
      * next flash after otherTime. Each tick repeats this while a country stays selected; in card
      * mode the timer keeps running but nothing flashes.
      */
     synchronized void flash(String dummy) {
          if (selectedCountry != -1) {
               if (!cardsMode)
               {
                    selectedIsWhite = true;
                    displayRect(shapeBounds[selectedCountry]);
                    selectedIsWhite = false;
                    displayRect(shapeBounds[selectedCountry]);
               }
               nstimer.invalidate();
               scheduleFlash(otherTime);
          }
     }
     
     
     /**
      * Runs once a second by scheduling itself. It updates the remaining seconds, signals expiry,
      * plays warning sounds and redraws the helper strip. After kill() sets control to null, the
      * next tick ends the chain.
      */
     final void turnTimerTick()
     {     	
		if(null != control){
			ticking=true;
			if(control.world != null && control.ops.useTurnTimer && 3 == control.world.gamePhase){
				// Remaining seconds are the timer length minus elapsed time, truncated. For
				// example, a 60-second limit after 45.6 seconds gives (int)14.4 = 14.
				turnSecondsLeft = (int)(control.ops.turnTimerLength - (new Date().getTime()-turnTimerStart)/1000.0);
				// Expiry is signalled only on the tick that computes exactly 0; ticks at 1 to 3
				// seconds left play the warning sound.
				if (turnSecondsLeft==0)
					control.turnTimerExpired();
				else if (turnSecondsLeft < 4 && turnSecondsLeft > 0)
				{
					if (LuxOptionsStatic.useSound)
						turnExpiredSound.play();
				}
			}

			// Redraws only the bottom strip that holds the helper box, which is 20 points tall at
			// y=9.
			setNeedsDisplay(new NSRect(10,9,bounds.width(),20));
			runLoop.addTimerForMode(new NSTimer(1.0,this,turnTimerMessage,this,false),"NSDefaultRunLoopMode");
		}else{
			debug("stop tock");
			ticking = false;
		}
     }
     
     /**
      * Starting a player's turn restarts the countdown, updates the bottom bar and resets the
      * helper text to "<player>'s turn".
      */
     public final void gotoPlayer(int player) {
		if (control.ops.useTurnTimer)
		{
			turnTimerStart = new Date().getTime();
		}
		control.bottomBarView.gotoPlayer(player);
		setHelperText(null);
     }
     
     /**
      * Same restart as gotoPlayer for the current player, used through the bottom bar's
      * resetPlayer.
      */
     public final void resetPlayer() {
		if (control.ops.useTurnTimer)
		{
     		turnTimerStart = new Date().getTime();
     		debug("reset set start time: "+turnTimerStart);
		}
		control.bottomBarView.resetPlayer();
		setHelperText(null);
     }

     /**
      * Tries the centre offset by (-3,-7), then the left, right, lower and upper quarter points.
      * The first that lies inside the shape is the army-box anchor; if none does, the offset
      * centre is used anyway.
      */
     private final NSPoint getCenterOf(int s) {
          NSRect bounds = shapeBounds[s];
          NSPoint center = new NSPoint(bounds.x() + bounds.width()/2 -3, bounds.y() + bounds.height()/2 -7);
          if (shapes[s].containsPoint(center)) return center;
          center = new NSPoint(bounds.x() + bounds.width()/4, bounds.y() + bounds.height()/2);
          if (shapes[s].containsPoint(center)) return center;
          center = new NSPoint(bounds.x() + bounds.width()*3/4, bounds.y() + bounds.height()/2);
          if (shapes[s].containsPoint(center)) return center;
          center = new NSPoint(bounds.x() + bounds.width()/2, bounds.y() + bounds.height()/4);
          if (shapes[s].containsPoint(center)) return center;
          center = new NSPoint(bounds.x() + bounds.width()/2, bounds.y() + bounds.height()*3/4);
          if (shapes[s].containsPoint(center)) return center;
          return new NSPoint(bounds.x() + bounds.width()/2 -3, bounds.y() + bounds.height()/2 -7);
     }

     /**
      * A right click acts like a shift-click.
      */
     public final void rightMouseDown(NSEvent e) {
	mouseAction(e,true);
}

     /**
      * Shift or Control with a left click is treated the same as a right click.
      */
     public final void mouseDown(NSEvent e) {
          if ((e.modifierFlags() & NSEvent.ShiftKeyMask) != 0 || (e.modifierFlags() & NSEvent.ControlKeyMask) != 0)
               mouseAction(e,true);
          else
               mouseAction(e,false);
     }

     /**
      * Ignored while loading. In continent mode any click just leaves that mode. In card mode it
      * toggles the card under the cursor. Otherwise it reports the clicked country to the
      * controller, with the number of armies to use.
      */
     public final void mouseAction(NSEvent e, boolean shiftPressed) {
		if (loadText!=null)
			return;
		if (continentMode)
		{
		    continentMode = false;
		    if (continentModeMenu != null)
		    	continentModeMenu.setState(NSCell.OffState);
			setNeedsDisplay(true);
			return;
		}
          NSPoint loc = convertPointFromView(e.locationInWindow(), null);
          if (cardsMode) {
               // Searched from the last card, which is drawn on top, so overlapping cards toggle
               // the visible one; a click on no card is ignored.
               for (int i=cards.length-1; i>-1; i--)
                    if (cardRect[i].containsPoint(loc,false))
                    {
                         cardHighlight[i] = !cardHighlight[i];
                         if (cardHighlight[i] && cards[i].getCode() !=-1)
                              cardName[i] = new NSAttributedString(shapeName(cards[i].getCode()),playerText[ownerCode[cards[i].getCode()]]);
                         else
                              cardName[i] = new NSAttributedString(shapeName(cards[i].getCode()),centeredText);
                         setNeedsDisplay(cardRect[i]);
                         return;
                    }
               return;
          }

		int selectedArmies = control.bottomBarView.getNumberSelectedArmies();
		boolean commandPressed = (e.modifierFlags() & NSEvent.CommandKeyMask) != 0;
		// Without the shift treatment, Command caps the army count at 5 and Option at 10 of the
		// bottom bar's flux armies; Option wins when both are held.
		if (!shiftPressed)
		{		     
	            if ((e.modifierFlags() & NSEvent.CommandKeyMask) != 0)
					selectedArmies = Math.min(5,control.bottomBarView.getFluxArmies());
	            if ((e.modifierFlags() & NSEvent.AlternateKeyMask) != 0)
					selectedArmies = Math.min(10,control.bottomBarView.getFluxArmies());
	       }
		
		// Where shapes overlap at the click point, the scan direction picks the country, so either
		// overlapping country may receive the click.
		if (Math.random() > 0.5)
		{
          for (int i=0; i<shapes.length; i++)
             if (shapeBounds[i].containsPoint(loc,false) && shapes[i].containsPoint(loc))
            {
                 control.countryClicked(i, shiftPressed, commandPressed, selectedArmies);
                 return;
            }
		}
          else
		{
          for (int i=shapes.length-1; i>-1; i--)
             if (shapeBounds[i].containsPoint(loc,false) && shapes[i].containsPoint(loc))
            {
                 control.countryClicked(i, shiftPressed, commandPressed, selectedArmies);
                 return;
            }
		}
     }

     /**
      * Passes through to the bottom bar, which holds the flux army count.
      */
     final int getFluxArmies() {return control.bottomBarView.getFluxArmies();}

     /**
      * Owner -1 is accepted and marks the country unowned. Out-of-range values are logged and
      * ignored, so the owner arrays stay valid indexes into colors.
      */
     public final void setCountryOwner(int country, int owner) {
          if (country < 0 || owner < -1 || country >= shapes.length || owner >= colors.length)
          {
               debug("Lux -> luxView.setCountryOwner("+country+", "+owner+") bad call");
               return;
          }
          ownerCode[country] = owner;
          setNeedsDisplay(shapeBounds[country]);
          control.bottomBarView.setNeedsDisplay(true);
     }
     /**
      * Counts must be non-negative. Valid changes redraw the country and the bottom bar, which
      * shows totals.
      */
     public final void setCountryArmies(int country, int newArmies) {
          if (country < 0 || newArmies < 0 || country >= shapes.length)
          {
               debug("Lux -> luxView.setCountryArmies("+country+", "+newArmies+") bad call");
               return;
          }
          armies[country] = newArmies;
          setNeedsDisplay(shapeBounds[country]);
          control.bottomBarView.setNeedsDisplay(true);
     }


     /**
      * Enters card mode. Each country card is placed centred over its country. Wild cards are
      * given random free spots. Cards in the selected set start highlighted. When selected is
      * non-null it must have at least three entries, compared by identity.
      */
     final void showCards(Card[] thecards, boolean inPhase, Card[] selected)
     {
          inCardsPhase = inPhase;
          cards = thecards;
          cardRect = new NSRect[cards.length];
          cardName = new NSAttributedString[cards.length];
          cardPoint = new NSPoint[cards.length];
          cardHighlight = new boolean[cards.length];
          wildCard = new boolean[cards.length];
          for (int i=0; i<cards.length; i++)
          {
               cardHighlight[i] = false;
               if (cards[i].getCode()==-1)
               {
                    wildCard[i]=true;
                    cardName[i] = new NSAttributedString("Wild Card",centeredText);
               }
               else
               {
                    wildCard[i]=false;
                    cardName[i] = new NSAttributedString(shapeName(cards[i].getCode()),centeredText);
                    // Offsets 85 and 60 put the card's origin left of and below the country's
                    // centre.
                    cardRect[i] = new NSRect(new NSPoint(shapeBounds[cards[i].getCode()].midX() - 85, shapeBounds[cards[i].getCode()].midY() - 60), normalCards[0].size());
               }
          }
          for (int i=0; i<cards.length; i++)
          if (wildCard[i])
          {
          		boolean placedCard = false;
          		int tries = 0;
          		while (!placedCard)
          		{
		               // Random origin within the view minus 200 by 150, so the view must be wider
		               // than 200 and taller than 150 for nextInt to accept the bound.
		               NSRect placerRect = new NSRect(new NSPoint(rand.nextInt((int)(bounds.width()-200)),rand.nextInt((int)(bounds.height()-150))), normalCards[0].size());
		         	while (placerRect.maxX() < bounds.maxX() && !placedCard){
		                    	boolean conflicted = false;
		              	    for (int c=0; c<cards.length; c++)
		    	                if (cardRect[c] != null && placerRect.intersectsRect(cardRect[c]))
		    	                {
		    	                    // On overlap, the candidate slides right to the overlapping
		    	                    // card's right edge and is tested again. If it slides past the
		    	                    // view's right edge, a new random spot is drawn.
		    	                    placerRect = placerRect.rectByOffsettingRect(cardRect[c].maxX()-placerRect.x(),0);
		    	                    conflicted = true;
		    	                }
		              	   	    // After more than 30 random restarts, the spot is accepted even if
		              	   	    // it overlaps, so placement always ends.
		              	   	    if (!conflicted || tries > 30)
		              	   	    	cardRect[i] = placerRect;
		              	   	    else
		              	   	    	continue;
		              	   	  placedCard=true;
		              	}
		              	tries++;
          		}
          }
          if (inPhase && selected != null)
          {
              for (int i=0; i<cards.length; i++)
               if (cards[i] == selected[0] || cards[i] == selected[1] || cards[i] == selected[2])
               {
                   cardHighlight[i] = true;
                   if (cards[i].getCode() !=-1)
                   	cardName[i] = new NSAttributedString(shapeName(cards[i].getCode()),playerText[ownerCode[cards[i].getCode()]]);
          	   }
          }

          cardsMode = true;

          // Without animation, overlaps are resolved up front in at most 30 large steps, stopping
          // as soon as arrangeRects returns false.
          if (!Prefs.getBoolean("animateCards",true))
            	for (int i=0; i<30; i++)
					if (GraphicsTool.arrangeRects(cardRect,bounds,10))
					{
						if (i%10 == 0)
							debug("moving card boxes "+i);
	            	}
					else
					{
						break;
					}
          setNeedsDisplay(true);
          control.bottomBarView.showCards(cards.length,control.getNextCardSetValue());
     }

     /**
      * Leaving card mode restores the normal map on the next draw; calling it when not in card
      * mode does nothing.
      */
     final void hideCards() {
          if (!cardsMode) return;
          cardsMode = false;
          setNeedsDisplay(true);
          control.bottomBarView.hideCards();
     }
     /**
      * Returns the Card objects whose highlight is on, in display order.
      */
     final Vector getSelectedCards() {
          Vector selected = new Vector();
          for (int i=0; i<cards.length; i++)
               if (cardHighlight[i])
                    selected.add(cards[i]);
          return selected;
     }
     final boolean cardsMode() {return cardsMode;}
     
     /**
      * Places at most one filler picture per call. It finds the largest free, roughly square patch
      * of the map and centres a picture there if the picture touches no country bounds and no
      * other picture. Pictures are tried starting from a random index.
      */
     private final void placeFillerImages()
     {
		for (int f=0; f<fillerImages.length; f++)
			fillerPoints[f] = null;
		if (!Prefs.getBoolean("usePictures",true) || fillerImages.length==0) return;
	    // The view is sampled on a 20-point grid; a cell is free when its corner point is outside
	    // every shape.
	    int topX = (int)(bounds.width() / 20);     	
	    int topY = (int)(bounds.height() / 20);
	    boolean[][] free = new boolean[topX][topY];
	    for (int x=0; x<topX; x++)
	        for (int y=0; y<topY; y++)
			{
				if (isInShapes(new NSPoint(x*20,y*20)) == -1)
					free[x][y] = true;
				else
					free[x][y] = false;
			}
		// For each free cell, the patch grows downward while cells stay free, measuring how far
		// every row reaches to the right. Patches must be within 2:1 in either direction, so a 3
		// by 2 cell patch (area 2400) qualifies.
		int bigArea = 0;
		NSRect bigRect = null;
		for (int x=0; x<topX; x++)
			for (int y=0; y<topY; y++)
				if (free[x][y])
				{
					int width = 0;
					int height = 0;
					while (height+y+1<topY && free[x][y+height+1])
					{
						height++;
						width = 0;
						boolean stillGrowingWidth = true;
						while (stillGrowingWidth && x+width < topX)
						{
							for (int h=0; h<height && stillGrowingWidth; h++)
								if (!free[x+width][y+h])
									stillGrowingWidth = false;
							if (stillGrowingWidth)
								width++;
						}
						int area = width*height*20*20 ;
						if (area > bigArea && width <= height*2 && height <= width*2)
						{
							bigArea = area;
							bigRect = new NSRect(x*20,y*20,width*20,height*20);
						}
					}
				}
		// no free area large enough for a picture
		if (bigRect == null) return;
		boolean placedImage = false;
		int start = rand.nextInt(fillerImages.length);
		for (int fi=0; fi<fillerImages.length && !placedImage; fi++)
		{
			int f = (fi+start) % fillerImages.length;
			if (fillerPoints[f] != null) continue;
			NSRect fillerRect = new NSRect(new NSPoint(bigRect.midX()-fillerImages[f].size().width()/2, bigRect.midY() - fillerImages[f].size().height()/2), fillerImages[f].size());
			// A picture is also rejected if its origin would lie at or left of x=0 or below y=0.
			if (rectIsClearOfStuff(fillerRect) && fillerRect.x() > 0 && fillerRect.y() > 0)
			{
				fillerPoints[f] = fillerRect.origin();
				placedImage = true;
			}
		}		
	}
     
	/**
	 * Returns the first country containing the point, testing the cached bounds first as a cheap
	 * reject, or -1 when the point is over open space.
	 */
	private final int isInShapes(NSPoint p) {
	    for (int i=0; i<shapes.length; i++)
	         if (shapeBounds[i].containsPoint(p,false) && shapes[i].containsPoint(p))
		        return i;
	    return -1;
	}
	/**
	 * Tests against country bounding boxes, not exact shapes, so a picture also stays out of bays
	 * inside a country's box.
	 */
	private final boolean rectIsClearOfStuff(NSRect r)
	{
	    for (int i=0; i<shapes.length; i++)
        	if (r.intersectsRect(shapeBounds[i]))
        		return false;
        for (int f=0; f<fillerImages.length; f++)
        	if (fillerPoints[f] != null && r.intersectsRect(new NSRect(fillerPoints[f],fillerImages[f].size())))
        		return false;
        return true;	    
	}

     /**
      * Expands the rectangle by its own size on every side before testing. For example, a 10 by 10
      * box at (50,50) is tested as (40,40,30,30).
      */
     private final boolean conflictsWithFiller(NSRect placerRect) {
          NSRect bufferRect = new NSRect(placerRect.x() - placerRect.width(),placerRect.y() - placerRect.height(), placerRect.width()*3, placerRect.height()*3);
          for (int f=0; f < fillerImages.length; f++)
			if (fillerPoints[f] != null && bufferRect.intersectsRect(new NSRect(fillerPoints[f],fillerImages[f].size())))
				return true; 
          return false;
     }

     /**
      * Shows the end text, clears selection, plays the game-over sound if enabled and starts a
      * chain of 13 random explosions.
      */
     public final void gameOver(String endText) {
     		gameOverText = endText;
          selectCountry(-1);
          if (LuxOptionsStatic.useSound)
          	gameOverSound.play();
          explosionsLeft = 13;
	runLoop.addTimerForMode(new NSTimer(0,this,randomExplosion,this,false),"NSDefaultRunLoopMode");
          setNeedsDisplay(true);
     }

     /**
      * Explodes one random country, then schedules itself 0.1 seconds later until explosionsLeft
      * reaches zero.
      */
     final void randomExplosion(String dummy) {
          if (explosionsLeft <= 0) return;
          explode(rand.nextInt(shapes.length));
          explosionsLeft--;
          runLoop.addTimerForMode(new NSTimer(0.1,this,randomExplosion,this,false),"NSDefaultRunLoopMode");
     }
     
     /**
      * Changes the shared static widths for all views; the outline follows the 10/7 ratio, so
      * width 5 gives (int)7.14 = 7.
      */
     public final void setBorderWidth(int width)
     {
     	debug("setBorderWidth "+width);
        	borderWidth = width;
    		outlineWidth = (int)(width * (10.0/7.0));
    		setNeedsDisplay(true);
    }
    
     /**
      * Prefixes each message with toString(), which names the controlling players.
      */
     final void debug(Object text) {System.out.println(this+" "+text); System.out.flush();}

     /**
      * Toggles the continent-bonus display and the sender's check mark. Entering the mode forces
      * the labels to be rebuilt.
      */
     public final void showContinentBonuses(Object sender)
     {
          continentModeMenu = (NSMenuItem)sender;
          if (!continentMode) initConts = false;
          continentMode=!continentMode;
          continentModeMenu.setState(continentMode ? NSCell.OnState : NSCell.OffState);
          setNeedsDisplay(true);
     }

	/**
	 * Off the main thread, the request is re-posted through a zero-delay timer carrying the code
	 * as an Integer. On the main thread, the explosions option decides how many bursts to order:
	 * option 1 gives one at 50% odds, option 3 gives one plus another at 50%, option 4 gives two,
	 * and any other value gives one.
	 */
	public final void explode(int code)
	{
		if (Thread.currentThread() != LuxController.shared().mainThread)
		{
			runLoop.addTimerForMode(new NSTimer(0,this,explodeSelector,new Integer(code),false),"NSDefaultRunLoopMode");
			return;
		}
		// No bursts are drawn only when the explosions option is 0 and poofs are off; the sound
		// still plays whenever sound is on.
		if (LuxOptionsStatic.explosions != 0 || LuxOptionsStatic.usePoofs)
			switch (LuxOptionsStatic.explosions)
			{
				case 1:
					if (rand.nextBoolean())
						orderExplosion(code);
					break;
				case 3:
					orderExplosion(code);
					if (rand.nextBoolean())
						orderExplosion(code);
					break;
				case 4:
					orderExplosion(code);
					orderExplosion(code);
					break;
				default:
					orderExplosion(code);
					break;
			}
		if (LuxOptionsStatic.useSound)
			aniView.explosionSound();
	}
	/**
	 * Timer callback for explode; it unwraps the Integer code and discards any error.
	 */
	public final void explodeOther(NSTimer t)
	{
		try {explode(((Integer)t.userInfo()).intValue());} catch (Throwable e) {}
	}
	private final void orderExplosion(int code)
	{
		// Picks a random point 10 points inside the country's bounds. Math.max keeps nextInt's
		// bound at least 1, so for a 15-wide country the point is always x+10.
		NSPoint loc = new NSPoint(shapeBounds[code].x()+10+rand.nextInt(Math.max(1,(int)shapeBounds[code].width()-20)),shapeBounds[code].y()+10+rand.nextInt(Math.max(1,(int)shapeBounds[code].height()-20)));
		aniView.explosionCenteredAt(loc);		
	}

	public final boolean acceptsFirstMouse(NSEvent theEvent) {return true;}

	public final boolean acceptsFirstResponder() {return true;}
	
     /**
      * The c, f and e keys trigger the card, fortify and end-turn actions; all other keys go to
      * the window.
      */
     public final void keyDown(NSEvent e) {
          String key = e.characters();
          if (key.equals("c"))
               control.clickCards(this);
          else if (key.equals("f"))
               control.clickFortify(this);
          else if (key.equals("e"))
          	control.clickEndTurn(this);
          else
          	window().keyDown(e);
     }

     /**
      * Dropping the controller ends the turn-timer chain at its next tick and makes toString use
      * its fallback text.
      */
     final void kill()
     {
          control = null;
     }
     
     /**
      * Dirty rects form a FIFO queue shared across threads; adding and removing are synchronized
      * on the view.
      */
     final synchronized void addDirtyRect(NSRect rect) {dirtyRects.add(rect);}
	private Vector dirtyRects = new Vector();
	/**
	 * Returns null once the queue is empty, which ends drawDirtyRects' loop.
	 */
	final synchronized NSRect nextDirtyRect() {
		if (dirtyRects.size()==0)
			return null;
		return (NSRect)dirtyRects.remove(0);
	}
     
    /**
     * Cocoa display requests are made directly on the main thread. From another thread, the whole
     * bounds is queued and a single zero-delay timer is armed to drain the queue on the main run
     * loop.
     */
    public final void setNeedsDisplay(boolean flag) {
		if (Thread.currentThread() == LuxController.shared().mainThread)
			super.setNeedsDisplay(flag);
      	else
      	{
      		addDirtyRect(bounds);
         	if (mainRedrawTimer==null || !mainRedrawTimer.isValid())
			{
				mainRedrawTimer = new NSTimer(0,this,setNeedsDisplayRectSelector,null,false);
				runLoop.addTimerForMode(mainRedrawTimer,"NSDefaultRunLoopMode");
			}
		}
	}
     
     /**
      * Same threading rule for one rectangle, compared with the mainThread value captured when the
      * class loaded.
      */
     public final void setNeedsDisplay(NSRect rect) {
	    	if (Thread.currentThread() == mainThread)
	      	super.setNeedsDisplay(rect);
       	else
       	{
       		addDirtyRect(rect);
       	 	if (mainRedrawTimer==null || !mainRedrawTimer.isValid())
			{
				mainRedrawTimer = new NSTimer(0,this,setNeedsDisplayRectSelector,null,false);
				runLoop.addTimerForMode(mainRedrawTimer,"NSDefaultRunLoopMode");
			}
		}
	}
     
	/**
	 * Runs on the main thread from the redraw timer, so each queued rect passes straight to
	 * Cocoa's setNeedsDisplay.
	 */
	public final void drawDirtyRects() {
		NSRect next;
		while (null != (next = nextDirtyRect()))
			setNeedsDisplay(next);
	}

     /**
      * Lists the master controller and the players controlled through the GUI. When control or its
      * options are null, it returns the "infant" form instead of throwing.
      */
     public final String toString() {
          try {
               StringBuffer bf = new StringBuffer(super.toString()+": master="+control.masterControl+", controls=");
               for (int i=0; i<control.ops.guiControl.length; i++)
                    if (control.ops.guiControl[i])
                         bf.append(control.ops.playerNames[i]+",");
               bf.append(">");
               return bf.toString();
          }
          catch (Exception e)
          {return "<LuxView infant ("+super.toString()+")>";}
     }


}

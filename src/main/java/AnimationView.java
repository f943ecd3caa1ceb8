import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;
import com.apple.cocoa.foundation.NSTimer;

import java.util.Random;

// View that renders (from a timer) animated explosion sprites and plays explosion sounds.
// A randomly chosen sound from a fixed set is played for each explosion.

public class AnimationView extends NSView {
    private NSTimer nstimer;
    NSSelector drawMessage;
    private NSRunLoop runLoop;
    private NSImage[] animations;
    private int[] animationFrameNumber;  // number of frames in the animated sprite.
    private NSSize[] animationFrameSize; // the size of each frame.
    private NSPoint[] animationPoint;  //  where on the screen each animation is drawn. 
    private int[] animationFrameCount; // each animated object's current frame.
    private int[] animationNumber;		// animation type
    private Random rand;

    private SoundPlayer[] explosionSounds = new SoundPlayer[10]; // sounds randomly played for each explosion

    public AnimationView( NSRect frame ) {
	super( frame ); // Must be called
	// Load the sounds for the explosions.
	explosionSounds[0] =
	    new SoundPlayer( NSBundle.mainBundle().bundlePath() + "/" +
			     "Contents/Resources/attack01.aiff", false);
	explosionSounds[1] =
	    new SoundPlayer( NSBundle.mainBundle().bundlePath() + "/" +
			     "Contents/Resources/attack02.aiff", false); 
	explosionSounds[2] =
	    new SoundPlayer( NSBundle.mainBundle().bundlePath() + "/" +
			     "Contents/Resources/attack03.aiff", false);  
	explosionSounds[3] =
	    new SoundPlayer( NSBundle.mainBundle().bundlePath() + "/" +
			     "Contents/Resources/attack01.aiff", false); 
	explosionSounds[4] =
	    new SoundPlayer( NSBundle.mainBundle().bundlePath() + "/" +
			     "Contents/Resources/attack02.aiff", false); 
	explosionSounds[5] =
	    new SoundPlayer( NSBundle.mainBundle().bundlePath() + "/" +
			     "Contents/Resources/attack03.aiff", false); 	
	explosionSounds[6] =
	    new SoundPlayer( NSBundle.mainBundle().bundlePath() + "/" +
			     "Contents/Resources/attack01.aiff", false); 
	explosionSounds[7] =
	    new SoundPlayer( NSBundle.mainBundle().bundlePath() + "/" +
			     "Contents/Resources/attack02.aiff", false); 
	explosionSounds[8] =
	    new SoundPlayer( NSBundle.mainBundle().bundlePath() + "/" +
			     "Contents/Resources/attack01.aiff", false); 
	explosionSounds[9] =
	    new SoundPlayer( NSBundle.mainBundle().bundlePath() + "/" +
			     "Contents/Resources/attack02.aiff", false); 

	// Load the various animations.
	animations = new NSImage[] {
	    NSImage.imageNamed( "poof_hor.png" ), NSImage.imageNamed( "explosion1.png" ),
		NSImage.imageNamed( "explosion2.png" ), NSImage.imageNamed( "explosion3.png" ), 
		NSImage.imageNamed( "explosion4.png" ) };
	// Entries line up by index with the images above and the sizes below; each count must match
	// the frames in that image strip.
	animationFrameNumber = new int[] {5, 16, 21, 10, 21};
	NSSize size100 = new NSSize( 100, 100 );
	NSSize size64 = new NSSize( 64, 64 );
	animationFrameSize = new NSSize[] {size100, size100, size100, size64, size64};

	// The other per-slot arrays take their length from this one, allowing up to 20 concurrent
	// animations.
	animationPoint = new NSPoint[20];
	animationFrameCount = new int[animationPoint.length];
	animationNumber = new int[animationPoint.length];

	// Set up an action message to be repeatedly sent if any animations are in progress.
	drawMessage = new NSSelector( "drawMe", new Class[0] );
	runLoop = LuxController.mainRunLoop;

	rand = new Random(); // used to select a random choice from various choices.
    }

    /** Call this when any explosion animation is generated.
	A randomly chosen sound is played now. */
    public void explosionSound() {
	// This only logs; the sound still plays on any thread.
	if ( Thread.currentThread() != LuxController.shared().mainThread )
	    System.out.println( "explode sound non-main" );
	// The file list repeats, so attack01 and attack02 each play 4 times in 10 and attack03 2 times
	// in 10.
	int num = rand.nextInt( explosionSounds.length );
	explosionSounds[num].play();
    }
    /** Call this when any explosion animation is generated.
	Here you specify where. Should be called from the main thread. */
    public void explosionCenteredAt( NSPoint centeredAt ) {
	if ( Thread.currentThread() != LuxController.shared().mainThread )
	    System.out.println( "explode centered non-main" );

	for ( int i = 0; i < animationPoint.length; ++i ) {
	    // A null point marks a free slot. If all 20 slots are busy, the explosion is dropped
	    // without any animation.
	    if ( animationPoint[i] == null ) {
		// Set up animation #i.
		animationFrameCount[i] = 0;
		if ( LuxOptionsStatic.explosions > 0 ) { // and what explosion appearance?
		    // Weights out of 10: type 1 gets 3, type 2 gets 1, type 3 gets 3, type 4 gets 1, and
		    // the last 2 go to the poof (or type 4 when poofs are off).
		    int aniChoice = rand.nextInt( 10 ); // choose an animation type
		    if ( aniChoice < 3 ) // use [0,1,2] of [0..9]
			animationNumber[i] = 1;
		    else if ( aniChoice < 4 )
			animationNumber[i] = 2;
		    else if ( aniChoice < 7 )
			animationNumber[i] = 3;
		    else if ( aniChoice < 8 )
			animationNumber[i] = 4;
		    else
			if ( LuxOptionsStatic.usePoofs )
			    animationNumber[i] = 0;
			else
			    animationNumber[i] = 4;
		}
		else
		    animationNumber[i] = 0;
		// Centred on the point: frames are 100 or 64 units square.
		NSSize frame = animationFrameSize[animationNumber[i]];
		animationPoint[i] = new NSPoint( centeredAt.x() - frame.width() / 2, centeredAt.y() - frame.height() / 2 );

		activateDrawTimer(); // Activate the animation.
		return;
	    }
	}
    }
    /** Remove any previous timer to redraw, and set a timer to do so again very soon. */
    public void activateDrawTimer() {
	// Invalidating first keeps at most one pending timer, so frames are not advanced twice per
	// tick.
	if ( nstimer != null )
	    nstimer.invalidate();

	// Triggers drawMe in a timer (1 ms), not repeating (pass in false).
	nstimer = new NSTimer( 0.001, this, drawMessage, null, false );
	// The timer fires only while the run loop runs in the default mode.
	runLoop.addTimerForMode( nstimer, "NSDefaultRunLoopMode" );
    }
    // Method called for each timer event: redrawing active animations.
    public void drawMe() {
	if ( advanceFrames() )
	    // Still animations in progress: queue another timer event.
	    activateDrawTimer();
	else // All done.
	    nstimer = null;
    }
    // Move all animations that are now in progress to their next Frame.
    // Return whether any animations were in progress.
    private boolean advanceFrames() {
	boolean active = false;
	for ( int i = 0; i < animationPoint.length; ++i )  {
	    if ( animationPoint[i] != null ) {
		active = true;
		// Poofs always advance exactly one frame.
		if ( animationNumber[i] == 0 || Prefs.getBoolean( "fullExplosions", true ) )
		    animationFrameCount[i] += 1; // Every frame is shown.
		else // skip a random number of frames
		    animationFrameCount[i] += rand.nextInt( 4 ) + 1;
		// Declare the area that needs redrawing: the animated sprites.
		setNeedsDisplay( new NSRect( animationPoint[i],
					     animationFrameSize[animationNumber[i]] ) );
		// A slot is freed once its count reaches the frame total. With frame skipping the count
		// can jump past the last frame, so the test is >= rather than ==. The redraw request above
		// runs first, so the freed sprite's area is repainted without it.
		if ( animationFrameCount[i] >= animationFrameNumber[animationNumber[i]] )
		    animationPoint[i] = null;
	    }
	}
	// True if any slot was active at the start of this pass, even if it finished during it. So one
	// more timer tick always follows the last animation and returns false.
	return active;
    }

    /**
     * The cast requires this view's superview to be a LuxView.
     */
    public void rightMouseDown( NSEvent e ) {
	((LuxView)superview()).mouseAction( e, true );
    }

    public void drawRect( NSRect rect ) {
	// Draw the current frame of every active animation at that animation's NSPoint.
	// Animated sprites look like a movie: a series of separate
	// frames, defining what to draw at each point in time. 
	for ( int i = 0; i < animationPoint.length; ++i )
	    if ( animationPoint[i] != null ) {
		// Specify which frame to show: One single rectangular  frame
		// from the larger image, at an x offset that's a function
		// of how long the animation has been running.
		animations[animationNumber[i]].compositeToPointFromRect( animationPoint[i],
									 new NSRect( new NSPoint( animationFrameCount[i] *
														  (int) animationFrameSize[animationNumber[i]].width(), 
														  0 ), 
												 animationFrameSize[animationNumber[i]] ),
									 2 );
	    }
    }
}

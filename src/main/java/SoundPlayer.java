/*
 * Wraps a Cocoa NSSound, loaded by name or from a path, and plays it on the main thread,
 * scheduling a zero-delay timer there when play is called from another thread.
 */
import com.apple.cocoa.application.NSSound;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;

public class SoundPlayer {
	private NSSound cocoaSound;
	/**
	 * Selector for this class's no-argument play(); the timer invokes it on this SoundPlayer from
	 * the main thread, so the second call takes the direct branch.
	 */
	private static NSSelector playCocoaSelector = new NSSelector("play",new Class[]{});

	public SoundPlayer(String name){
		cocoaSound = NSSound.soundNamed(name);
	}

	public SoundPlayer(String path, boolean byRef){
		cocoaSound = new NSSound(path, byRef);
	}

	public void play(){
		if(Thread.currentThread() == LuxController.shared().mainThread){
			cocoaSound.play();
		}else{
			// play the sound on the main thread via its run loop
			LuxController.mainRunLoop.addTimerForMode(
				new NSTimer(0, this, playCocoaSelector, cocoaSound,
				false), "NSDefaultRunLoopMode");
		}
	}
}

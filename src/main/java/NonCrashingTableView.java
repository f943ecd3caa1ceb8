import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.foundation.NSCoder;
import com.apple.cocoa.foundation.NSRect;

/**
	NSTableView subclass that attempts to swallow exceptions. This is very useful in certain cases where 
	Apple's very own code rises to cause a crash. To catch these particular crashes, NCTV swallows all exceptions
	and prints a message to System.out if it was caught.
*/



public class NonCrashingTableView extends NSTableView {

	NonCrashingTableView() {
		super();
	}
	
	NonCrashingTableView(NSRect frame) {
		super(frame);
	}
	
	protected NonCrashingTableView(NSCoder decoder, long token) {
		super(decoder, token);
	}
	
	
	/**
	 * Each draw override prints the exception and abandons that draw call, so a failing draw
	 * leaves the view partly painted instead of propagating.
	 */
	public void drawRect(NSRect frame) {
		try {
			super.drawRect(frame);
		}
		catch (Throwable e) {
			System.out.println("Lux -> NonCrashingTableView caught: "+e);
		}
	}
	
	public void drawRow(int rowIndex, NSRect clipRect) {
		try {
			super.drawRow(rowIndex, clipRect);
		}
		catch (Throwable e) {
			System.out.println("Lux -> NonCrashingTableView caught: "+e);
		}
	}
	
	public void drawGridInClipRect(NSRect aRect) {
		try {
			super.drawGridInClipRect(aRect);
		}
		catch (Throwable e) {
			System.out.println("Lux -> NonCrashingTableView caught: "+e);
		}
	}
	
	public void drawBackgroundInClipRect(NSRect clipRect) {
		try {
			super.drawBackgroundInClipRect(clipRect);
		}
		catch (Throwable e) {
			System.out.println("Lux -> NonCrashingTableView caught: "+e);
		}
	}
}

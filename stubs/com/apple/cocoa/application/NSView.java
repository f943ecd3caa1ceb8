// Plain stand-in for the Mac UI bridge: a view keeps its frame and subviews; it draws nothing.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NSView extends NSResponder {
	private volatile NSRect frame;
	private volatile NSView superview;
	NSWindow contentOf; // the window whose content view this is
	private final List<NSView> subviews = new CopyOnWriteArrayList<NSView>();

	public NSView() { this(new NSRect(0, 0, 0, 0)); }

	public NSView(NSRect frame) { this.frame = frame; }

	public NSRect frame() { return frame; }

	public NSRect bounds() { return new NSRect(0, 0, frame.width(), frame.height()); }

	public void setFrame(NSRect rect) { frame = rect; }

	public void setFrameOrigin(NSPoint origin) { setFrame(new NSRect(origin, frame.size())); }

	public void setFrameSize(NSSize size) { setFrame(new NSRect(frame.origin(), size)); }

	public NSView superview() { return superview; }

	public NSArray subviews() { return new NSArray(subviews.toArray()); }

	public NSWindow window() {
		NSView s = superview;
		return contentOf != null ? contentOf : s == null ? null : s.window();
	}

	public void addSubview(NSView view) {
		view.removeFromSuperview();
		subviews.add(view);
		view.superview = this;
		view.setNextResponder(this);
	}

	// relative placement is a drawing order only
	public void addSubview(NSView view, int place, NSView otherView) { addSubview(view); }

	public void removeFromSuperview() {
		NSView s = superview;
		if (s != null) s.subviews.remove(this);
		superview = null;
	}

	/**
	 * Marking for redisplay and drawing are no-ops in this stub; in Cocoa they schedule or perform
	 * drawing through drawRect.
	 */
	public void setNeedsDisplay(boolean flag) {}

	public void setNeedsDisplay(NSRect rect) {}

	public void display() {}

	public void displayRect(NSRect rect) {}

	public void drawRect(NSRect rect) {}

	// window coordinates (from == null) or from's coordinates -> this view's own coordinates
	public NSPoint convertPointFromView(NSPoint point, NSView from) {
		// Only frame origins are summed, so the bounds origins, scaling and flipped views that
		// Cocoa's conversion applies are ignored.
		float[] mine = offset(this), theirs = from == null ? new float[2] : offset(from);
		return new NSPoint(point.x() + theirs[0] - mine[0], point.y() + theirs[1] - mine[1]);
	}

	private static float[] offset(NSView view) {
		float[] sum = new float[2];
		for (NSView v = view; v != null && v.contentOf == null; v = v.superview) {
			sum[0] += v.frame.x();
			sum[1] += v.frame.y();
		}
		return sum;
	}
}

// Plain stand-in for the Mac UI bridge: a path keeps its geometry (for bounds and hit tests); fill and stroke draw nothing.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public class NSBezierPath extends NSObject {
	public static final int MiterLineJoinStyle = 0, RoundLineJoinStyle = 1, BevelLineJoinStyle = 2;
	private static float defaultLineWidth = 1;
	private final Path2D.Float path = new Path2D.Float();
	private float lineWidth = defaultLineWidth;
	private int lineJoinStyle = MiterLineJoinStyle;

	public synchronized void moveToPoint(NSPoint p) { path.moveTo(p.x(), p.y()); }

	public synchronized void lineToPoint(NSPoint p) { path.lineTo(p.x(), p.y()); }

	public synchronized void closePath() { path.closePath(); }

	public synchronized NSRect bounds() {
		Rectangle2D r = path.getBounds2D();
		return new NSRect((float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight());
	}

	public synchronized boolean containsPoint(NSPoint p) { return path.contains(p.x(), p.y()); }

	public float lineWidth() { return lineWidth; }

	public void setLineWidth(float width) { lineWidth = width; }

	public static void setDefaultLineWidth(float width) { defaultLineWidth = width; }

	public int lineJoinStyle() { return lineJoinStyle; }

	public void setLineJoinStyle(int style) { lineJoinStyle = style; }

	public void fill() {}

	public void stroke() {}

	/**
	 * Clipping is not kept; in Cocoa addClip narrows the current context's clip to the path, while
	 * here later drawing is unaffected.
	 */
	public void addClip() {}

	public static void fillRect(NSRect rect) {}

	public static void strokeRect(NSRect rect) {}
}

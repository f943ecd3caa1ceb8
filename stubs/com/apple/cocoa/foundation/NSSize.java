// Plain stand-in for the Mac UI bridge: an immutable size.
package com.apple.cocoa.foundation;

public class NSSize {
	private final float width, height;

	public NSSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public NSSize(double width, double height) { this((float) width, (float) height); }

	public float width() { return width; }
	public float height() { return height; }

	public boolean equals(Object o) {
		return o instanceof NSSize && ((NSSize) o).width == width && ((NSSize) o).height == height;
	}

	public int hashCode() { return Float.hashCode(width) * 31 + Float.hashCode(height); }

	public String toString() { return "{" + NSPoint.format(width) + ", " + NSPoint.format(height) + "}"; }
}

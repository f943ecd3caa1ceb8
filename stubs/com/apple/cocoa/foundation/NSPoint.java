// Plain stand-in for the Mac UI bridge: an immutable point.
package com.apple.cocoa.foundation;

public class NSPoint {
	private final float x, y;

	public NSPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public NSPoint(double x, double y) { this((float) x, (float) y); }

	public float x() { return x; }
	public float y() { return y; }

	public boolean equals(Object o) {
		return o instanceof NSPoint && ((NSPoint) o).x == x && ((NSPoint) o).y == y;
	}

	public int hashCode() { return Float.hashCode(x) * 31 + Float.hashCode(y); }

	public String toString() { return "{" + format(x) + ", " + format(y) + "}"; }

	static String format(float f) {
		return f == (int) f ? Integer.toString((int) f) : Float.toString(f);
	}

	/** Reads the "{x, y}" form of toString(); a zero point for null or anything else. */
	public static NSPoint fromString(String s) {
		try {
			String[] parts = s.trim().replaceAll("^\\{|\\}$", "").split(",");
			return new NSPoint(Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()));
		} catch (RuntimeException e) {
			return new NSPoint(0, 0);
		}
	}
}

// Plain stand-in for the Mac UI bridge: a colour is four floats (red, green, blue, alpha); set() draws nothing.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSColor extends NSObject {
	private final float red, green, blue, alpha;

	private NSColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public static NSColor colorWithCalibratedRGB(float red, float green, float blue, float alpha) { return new NSColor(red, green, blue, alpha); }

	public static NSColor blackColor() { return new NSColor(0, 0, 0, 1); }

	public static NSColor whiteColor() { return new NSColor(1, 1, 1, 1); }

	public static NSColor lightGrayColor() { return new NSColor(2 / 3f, 2 / 3f, 2 / 3f, 1); }

	public static NSColor darkGrayColor() { return new NSColor(1 / 3f, 1 / 3f, 1 / 3f, 1); }

	public static NSColor redColor() { return new NSColor(1, 0, 0, 1); }

	public static NSColor cyanColor() { return new NSColor(0, 1, 1, 1); }

	public static NSColor brownColor() { return new NSColor(0.6f, 0.4f, 0.2f, 1); }

	/**
	 * A fixed colour here; in Cocoa this is a system colour that follows the user's highlight
	 * setting.
	 */
	public static NSColor selectedTextBackgroundColor() { return new NSColor(0.71f, 0.84f, 1, 1); }

	/**
	 * Returns this colour unchanged for any name, where Cocoa converts it and may give null.
	 */
	public NSColor colorUsingColorSpaceName(String name) { return this; }

	public float redComponent() { return red; }

	public float greenComponent() { return green; }

	public float blueComponent() { return blue; }

	public float alphaComponent() { return alpha; }

	// the brightness of the HSB model
	public float brightnessComponent() { return Math.max(red, Math.max(green, blue)); }

	public void set() {}

	public boolean equals(Object o) {
		if (!(o instanceof NSColor)) return false;
		NSColor c = (NSColor) o;
		return c.red == red && c.green == green && c.blue == blue && c.alpha == alpha;
	}

	public int hashCode() { return java.util.Arrays.hashCode(new float[] {red, green, blue, alpha}); }

	public String toString() { return "NSColor " + red + " " + green + " " + blue + " " + alpha; }
}

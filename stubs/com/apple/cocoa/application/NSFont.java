// Plain stand-in for the Mac UI bridge: a font is a name and a size.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSFont extends NSObject {
	private final String name;
	private final float size;

	private NSFont(String name, float size) {
		this.name = name;
		this.size = size;
	}

	public static NSFont systemFontOfSize(float size) { return new NSFont("System", size); }

	public static NSFont boldSystemFontOfSize(float size) { return new NSFont("System Bold", size); }

	public String fontName() { return name; }

	public float pointSize() { return size; }
}

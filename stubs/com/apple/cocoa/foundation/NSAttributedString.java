// Plain stand-in for the Mac UI bridge: a string with one set of attributes for all of it.
package com.apple.cocoa.foundation;

public class NSAttributedString {
	public static final String FontAttributeName = "NSFont";
	public static final String ForegroundColorAttributeName = "NSColor";
	public static final String ParagraphStyleAttributeName = "NSParagraphStyle";

	private final String string;
	private final NSDictionary attributes;

	public NSAttributedString(String string) { this(string, new NSDictionary(new Object[0], new Object[0])); }

	public NSAttributedString(String string, NSDictionary attributes) {
		this.string = string;
		this.attributes = attributes;
	}

	public String string() { return string; }
	public NSDictionary attributes() { return attributes; }
}

// Plain stand-in for the Mac UI bridge: a paragraph style whose alignment can be set.
package com.apple.cocoa.application;

public class NSMutableParagraphStyle extends NSParagraphStyle {
	public void setParagraphStyle(NSParagraphStyle style) { alignment = style.alignment(); }

	public void setAlignment(int value) { alignment = value; }
}

// Plain stand-in for the Mac UI bridge: an image view keeps its image.
package com.apple.cocoa.application;

public class NSImageView extends NSControl {
	private volatile NSImage image;

	public NSImage image() { return image; }

	public void setImage(NSImage anImage) { image = anImage; }
}

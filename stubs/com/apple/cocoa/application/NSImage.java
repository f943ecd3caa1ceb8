// Plain stand-in for the Mac UI bridge: an image knows its file's pixel size; compositing draws nothing.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;
import java.io.File;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class NSImage extends NSObject {
	private volatile NSSize size;

	public NSImage(String path, boolean byReference) {
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
			Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
			if (readers != null && readers.hasNext()) {
				ImageReader reader = readers.next();
				reader.setInput(in);
				// Takes the pixel count; Cocoa reports the size in points, so images not stored at
				// 72 dpi differ.
				size = new NSSize(reader.getWidth(0), reader.getHeight(0));
				reader.dispose();
			}
		} catch (Exception e) {
			// not readable: no size
		}
		if (size == null) throw new IllegalArgumentException("not an image: " + path);
	}

	// <bundle>/Contents/Resources/<name>, null when there is no such image
	public static NSImage imageNamed(String name) {
		// Each call reads the file anew; Cocoa keeps named images and returns the same object.
		String base = NSBundle.mainBundle().bundlePath() + "/Contents/Resources/" + name;
		String[] extensions = name.indexOf('.') < 0 ? new String[] {"", ".png", ".jpg", ".gif", ".tiff"} : new String[] {""};
		for (String extension : extensions)
			if (new File(base + extension).isFile()) {
				try {
					return new NSImage(base + extension, true);
				} catch (IllegalArgumentException e) {
					// try the next
				}
			}
		return null;
	}

	public NSSize size() { return size; }

	public void setSize(NSSize aSize) { size = aSize; }

	public void setScalesWhenResized(boolean flag) {}

	public void compositeToPoint(NSPoint point, int operation) {}

	public void compositeToPointFromRect(NSPoint point, NSRect rect, int operation) {}
}

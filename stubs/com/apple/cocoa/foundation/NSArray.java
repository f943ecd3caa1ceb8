// Plain stand-in for the Mac UI bridge: an immutable list.
package com.apple.cocoa.foundation;

import java.util.Collection;

public class NSArray {
	private final Object[] objects;

	public NSArray(Object[] objects) { this.objects = objects.clone(); }

	public NSArray(Collection objects) { this.objects = objects.toArray(); }

	public int count() { return objects.length; }

	public Object objectAtIndex(int index) { return objects[index]; }
}

// Plain stand-in for the Mac UI bridge: memory is the garbage collector's, so a pool only counts its depth.
package com.apple.cocoa.foundation;

public class NSAutoreleasePool {
	private static int depth;

	public static synchronized int push() { return ++depth; }

	public static synchronized void pop(int pool) { depth = pool - 1; }
}

// Plain stand-in for the Mac UI bridge: a drawer keeps its content view and whether it is open.
package com.apple.cocoa.application;

public class NSDrawer extends NSResponder {
	public static final int ClosedState = 0, OpeningState = 1, OpenState = 2, ClosingState = 3;
	private volatile NSView contentView;
	private volatile Object delegate;
	private volatile boolean open;

	public NSView contentView() { return contentView; }

	public void setContentView(NSView view) { contentView = view; }

	public Object delegate() { return delegate; }

	public void setDelegate(Object anObject) { delegate = anObject; }

	/**
	 * Never Opening/ClosingState here, unlike Cocoa's animated drawer.
	 */
	public int state() { return open ? OpenState : ClosedState; }

	public void open() { open = true; }

	public void close() { open = false; }

	public void toggle(Object sender) { open = !open; }
}

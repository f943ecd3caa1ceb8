// Plain stand-in for the Mac UI bridge: a progress indicator knows whether it animates.
package com.apple.cocoa.application;

public class NSProgressIndicator extends NSView {
	private volatile boolean animating;

	public boolean isAnimating() { return animating; }

	public void startAnimation(Object sender) { animating = true; }

	public void stopAnimation(Object sender) { animating = false; }
}

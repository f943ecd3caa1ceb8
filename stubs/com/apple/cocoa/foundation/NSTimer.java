// Plain stand-in for the Mac UI bridge: a timer that a run loop fires.
package com.apple.cocoa.foundation;

import java.lang.reflect.Method;

public class NSTimer {
	private final double interval;
	private final Object target;
	private final NSSelector selector;
	private final Object userInfo;
	private final boolean repeats;
	private volatile boolean valid = true;
	long fireTime;		// System.nanoTime() when due
	long order;		// set by the run loop: ties fire in the order added

	public NSTimer(double seconds, Object target, NSSelector selector, Object userInfo, boolean repeats) {
		// Only repeating timers get the 0.1 ms floor here; the Mac floors one-shot timers too.
		this.interval = repeats && seconds <= 0 ? 0.0001 : Math.max(seconds, 0);
		this.target = target;
		this.selector = selector;
		this.userInfo = userInfo;
		this.repeats = repeats;
		fireTime = System.nanoTime() + nanos();
	}

	private long nanos() { return (long) (interval * 1e9); }

	public void invalidate() { valid = false; }
	public boolean isValid() { return valid; }
	public Object userInfo() { return userInfo; }

	/** Calls the target: the timer is the one argument where it fits, else null; no argument for a method with none. */
	boolean fire() {
		if (repeats) fireTime = Math.max(fireTime + nanos(), System.nanoTime());
		else valid = false;
		try {
			Method m = selector.methodOn(target);
			Object[] args = new Object[m.getParameterCount()];
			if (args.length == 1 && m.getParameterTypes()[0].isInstance(this)) args[0] = this;
			NSSelector.invoke(m, target, args);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return valid;
	}
}

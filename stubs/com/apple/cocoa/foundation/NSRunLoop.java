// Plain stand-in for the Mac UI bridge: one run loop per thread that fires its due timers in order.
package com.apple.cocoa.foundation;

import java.util.PriorityQueue;

public class NSRunLoop {
	private static final ThreadLocal<NSRunLoop> current = ThreadLocal.withInitial(NSRunLoop::new);
	private static volatile NSRunLoop main;

	private final PriorityQueue<NSTimer> timers = new PriorityQueue<>((a, b) ->
			a.fireTime != b.fireTime ? Long.compare(a.fireTime - b.fireTime, 0) : Long.compare(a.order, b.order));
	private long added;
	private boolean stopRequested;

	public static NSRunLoop currentRunLoop() { return current.get(); }

	/** The loop last started with run(). */
	public static NSRunLoop mainRunLoop() { return main; }

	/** May be called from any thread. */
	public synchronized void addTimerForMode(NSTimer timer, String mode) {
		// The mode is ignored.
		if (!timer.isValid()) return;
		timer.order = added++;
		timers.add(timer);
		notifyAll();
	}

	/** Fires due timers on the calling thread until stop() is called. */
	public void run() {
		// This keeps waiting even with no timers; the Mac's run returns at once when nothing is
		// attached.
		main = this;
		NSTimer due;
		while ((due = nextDue()) != null)
			if (due.fire()) addTimerForMode(due, null);
	}

	/** Makes run() return (at once if it is waiting); a stop before run() ends the next run() at once. */
	public synchronized void stop() {
		stopRequested = true;
		notifyAll();
	}

	private synchronized NSTimer nextDue() {
		try {
			while (!stopRequested) {
				NSTimer next = timers.peek();
				if (next != null && !next.isValid()) {
					timers.poll();
					continue;
				}
				long wait = next == null ? 0 : next.fireTime - System.nanoTime();
				if (next != null && wait <= 0) return timers.poll();
				if (next == null) wait();
				else wait(wait / 1000000, (int) (wait % 1000000));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		stopRequested = false;
		return null;
	}
}

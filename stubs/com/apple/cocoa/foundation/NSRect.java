// Plain stand-in for the Mac UI bridge: an immutable rectangle (origin at the lower left).
package com.apple.cocoa.foundation;

public class NSRect {
	private final float x, y, width, height;

	public NSRect() { this(0f, 0f, 0f, 0f); }

	public NSRect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public NSRect(double x, double y, double width, double height) {
		this((float) x, (float) y, (float) width, (float) height);
	}

	public NSRect(NSPoint origin, NSSize size) { this(origin.x(), origin.y(), size.width(), size.height()); }

	public float x() { return x; }
	public float y() { return y; }
	public float width() { return width; }
	public float height() { return height; }
	public NSPoint origin() { return new NSPoint(x, y); }
	public NSSize size() { return new NSSize(width, height); }
	public float maxX() { return x + width; }
	public float maxY() { return y + height; }
	public float midX() { return x + width / 2; }
	public float midY() { return y + height / 2; }

	private boolean empty() { return width <= 0 || height <= 0; }

	public boolean intersectsRect(NSRect r) {
		return !empty() && !r.empty() && x < r.maxX() && r.x < maxX() && y < r.maxY() && r.y < maxY();
	}

	/** As a mouse hit: the edge at minY counts in a flipped view, the one at maxY otherwise. */
	public boolean containsPoint(NSPoint p, boolean flipped) {
		if (p.x() < x || p.x() >= maxX()) return false;
		return flipped ? p.y() >= y && p.y() < maxY() : p.y() > y && p.y() <= maxY();
	}

	public NSRect rectByOffsettingRect(float dx, float dy) { return new NSRect(x + dx, y + dy, width, height); }

	public NSRect rectByInsettingRect(float dx, float dy) {
		return new NSRect(x + dx, y + dy, width - 2 * dx, height - 2 * dy);
	}

	/** The smallest rectangle holding both; an empty one adds nothing. */
	public NSRect rectByUnioningRect(NSRect r) {
		if (r.empty()) return this;
		if (empty()) return r;
		float minX = Math.min(x, r.x), minY = Math.min(y, r.y);
		return new NSRect(minX, minY, Math.max(maxX(), r.maxX()) - minX, Math.max(maxY(), r.maxY()) - minY);
	}

	public boolean equals(Object o) {
		if (!(o instanceof NSRect)) return false;
		NSRect r = (NSRect) o;
		return r.x == x && r.y == y && r.width == width && r.height == height;
	}

	public int hashCode() { return origin().hashCode() * 31 + size().hashCode(); }

	public String toString() { return "{" + origin() + ", " + size() + "}"; }
}

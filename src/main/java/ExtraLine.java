import java.util.StringTokenizer;

import com.apple.cocoa.application.NSBezierPath;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.foundation.NSPoint;

/**
 * A line drawn on the board (a sea route, for example), below the countries or above them.
 */
public class ExtraLine {
	boolean above = false;
	NSColor color = null;	// null draws in the view's line colour
	private NSBezierPath path = new NSBezierPath();

	/**
	 * From the contents of a board's <line> tag: <position>x,y x,y ...</position> and the
	 * optional <color>r/g/b</color>, <width> and <above>true</above>.
	 */
	public ExtraLine(String line) {
		addPoints(XML.extract("position", line));
		color = LuxController.colorFromString(XML.extract("color", line));
		String width = XML.extract("width", line);
		// Without a <width>, the path keeps its default line width.
		if (width != null)
			path.setLineWidth(Float.parseFloat(width.trim()));
		String aboveString = XML.extract("above", line);
		// Only "true", in any case and with spaces around it, puts the line above. A missing tag
		// or any other value leaves it below.
		above = aboveString != null && aboveString.trim().equalsIgnoreCase("true");
	}

	/** From a line of a version-1 board: its points as x,y pairs. */
	public ExtraLine(String points, boolean version1) {
		addPoints(points);
	}

	public ExtraLine(NSPoint p1, NSPoint p2) {
		path.moveToPoint(p1);
		path.lineToPoint(p2);
	}

	private void addPoints(String points) {
		// Spaces and commas both separate, so "1,2 3,4" gives four numbers. The text must hold a
		// non-empty, even count of integers, or parsing throws.
		StringTokenizer tok = new StringTokenizer(points, " ,");
		// The first pair starts the path; each later pair draws a segment to it.
		path.moveToPoint(new NSPoint(Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken())));
		while (tok.hasMoreTokens())
			path.lineToPoint(new NSPoint(Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken())));
	}

	void draw() {
		path.stroke();
	}
}

/*
 * Holds static drawing helpers for the Cocoa bindings: picking black or white text against a fill,
 * changing a color's alpha, turning a Java2D GeneralPath into an NSBezierPath, counting the lines
 * in a string, and nudging overlapping rectangles apart one step at a time inside a bounds
 * rectangle.
 */
import com.apple.cocoa.application.NSBezierPath;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

public class GraphicsTool {

    public static NSColor contrastingColor(NSColor color) { 
		// A brightness of exactly 0.5 gets white text.
		if (color.brightnessComponent() > 0.5)
			return NSColor.blackColor();
		else 
			return NSColor.whiteColor();
	}

	public static NSDictionary contrastingText(NSColor color) {
		NSColor contrast = contrastingColor(color);
		Object[] atts = {		NSAttributedString.ForegroundColorAttributeName};
		Object[] vals = {	contrast};
		// NSDictionary takes values first and keys second, so this maps the foreground color
		// attribute to the contrast color.
		return new NSDictionary(vals, atts);
	}
	
    static NSBezierPath generalPathToBezierPath(GeneralPath path) {
        NSBezierPath shape = new NSBezierPath();

        // The identity transform leaves coordinates unchanged. The first segment is always treated
        // as a move-to.
        PathIterator it = path.getPathIterator(new AffineTransform());
        float[] point = new float[6];
        int segType = it.currentSegment(point);

        shape.moveToPoint(new NSPoint(point[0], point[1]));

        it.next();
        while(!it.isDone()) {
            segType = it.currentSegment(point);
            if(segType == PathIterator.SEG_LINETO)
                shape.lineToPoint(new NSPoint(point[0], point[1]));
            else if(segType == PathIterator.SEG_MOVETO)
                shape.moveToPoint(new NSPoint(point[0], point[1]));
            else if(segType == PathIterator.SEG_CLOSE)
                shape.closePath();
            else
                System.out.println("Lux -> unknown segType: "+segType);
            it.next();
        }
        return shape;
    }

    /**
     * Returns 1 plus the number of newlines, and 0 for null. For "a\nb", the newline at index 1
     * gives 2, then the search from index 2 finds none and stops. An empty string gives 1.
     */
    public static int countLines(String text){
	if(text == null)
	    return 0;
	int numlines = 1;
	for(int i=0;i<text.length();i++) {
	    i = text.indexOf('\n', i);
	    if(i == -1)
	    	break;
	    numlines++;
	}
	return numlines;
    }


	public static NSColor transparent(NSColor color, float alpha) {
        // Converting to calibrated RGB first lets the component getters work on colors from other
        // color spaces.
        color = color.colorUsingColorSpaceName("NSCalibratedRGBColorSpace");
        // The new alpha scales the old one, so alpha 0.8 with 0.5 gives 0.4.
        return NSColor.colorWithCalibratedRGB(color.redComponent(), color.greenComponent(), color.blueComponent(), color.alphaComponent()*alpha);
	}
	
	public static NSColor solid(NSColor color) {
        color = color.colorUsingColorSpaceName("NSCalibratedRGBColorSpace");
        return NSColor.colorWithCalibratedRGB(color.redComponent(), color.greenComponent(), color.blueComponent(), 1.0f);
	}

	/**
	 * Makes one pass and returns whether anything moved, so callers can repeat until it returns
	 * false. The moved rects are assigned back into r. The lower limits are 0 rather than
	 * bounds.x() and bounds.y().
	 */
	public static boolean arrangeRects(NSRect[] r, NSRect bounds, int unit) {
		// nudge all rects (by unit) away from any others they overlap,
		// while keeping them within the bounds
		boolean movedSomething = false;
		int i,j;
		int n=r.length;
		for (i=0; i<n; i++) {
			for(j=0; j<n; j++) {
				if(i == j) continue; // skip comparing a rect against itself

				// if r[i] intersects r[j], push the two apart in both x and y
				if(r[i].intersectsRect(r[j])) {
					// With unit 2, if r[i] is centred right of r[j], r[i] moves 2 right unless it
					// already touches the right bound, and r[j] moves 2 left unless it sits at x
					// 0.
					if(r[i].midX() > r[j].midX()) {
						if(r[i].maxX() < bounds.maxX()) r[i] = r[i].rectByOffsettingRect(unit,0);// this one to the right
						if(r[j].x() > 0)r[j] = r[j].rectByOffsettingRect(-unit,0);	// other to the left
					} else { // r[j].midX() >= r[i].midX()
						if(r[i].x() > 0)r[i] = r[i].rectByOffsettingRect(-unit,0);	// this one to the left
						if(r[j].maxX() < bounds.maxX()) r[j] = r[j].rectByOffsettingRect(unit,0);// other to the right
					}
					if(r[i].midY() > r[j].midY()) {
						if(r[i].maxY() < bounds.maxY()) r[i] = r[i].rectByOffsettingRect(0, unit);
						if(r[j].y() > 0)r[j] = r[j].rectByOffsettingRect(0, -unit);
					} else { // r[j].midY() >= r[i].midY()
						if(r[i].y() > 0)r[i] = r[i].rectByOffsettingRect(0, -unit);
						if(r[j].maxY() < bounds.maxY()) r[j] = r[j].rectByOffsettingRect(0, unit);
					}
					movedSomething = true;
				}
			}
			// nudge back inside the bounds if it went off an edge
			if		(r[i].y() < 0) 			{ r[i] = r[i].rectByOffsettingRect(0, unit); 	movedSomething = true;} 
			else if	(r[i].maxY() > bounds.maxY())	{ r[i] = r[i].rectByOffsettingRect(0, -unit); 	movedSomething = true;}
			if		(r[i].x() < 0)			{ r[i] = r[i].rectByOffsettingRect(unit, 0);	movedSomething = true;}
			else if	(r[i].maxX() > bounds.maxX())	{ r[i] = r[i].rectByOffsettingRect(-unit, 0);	movedSomething = true;}
		}
		return movedSomething;
	}
    
}

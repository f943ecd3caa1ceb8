/**
 * Reads tagged values from the plain XML of board files and server replies. Tags carry no
 * attributes, and a tag does not nest inside a tag of its own name.
 */
public class XML {
	/** @return The content of the first <tag>...</tag> in text, or null. */
	public static String extract(String tag, String text) {
		return extract(tag, text, 0);
	}

	/** @return The content of the n-th (from 0) <tag>...</tag> in text, or null past the last. */
	public static String extract(String tag, String text, int n) {
		String open = "<" + tag + ">";
		String close = "</" + tag + ">";
		int end = 0;
		for (int i=0; i<=n; i++) {
			// The search resumes after the previous closing tag, so matches never overlap.
			int start = text.indexOf(open, end);
			if (start == -1)
				return null;
			start += open.length();
			end = text.indexOf(close, start);
			if (end == -1)
				return null;
			if (i == n)
				return text.substring(start, end);
			end += close.length();
		}
		return null;
	}

	public static int count(String tag, String text) {
		int n = 0;
		// Each step rescans from the start; for example, 3 tags take 4 extract calls.
		while (extract(tag, text, n) != null)
			n++;
		return n;
	}
}

/*
 * Reads a board file from disk into a string once, in a constructor, and then builds a board into
 * a GameController's world and view from that string. Boards are parsed from XML-style tags
 * through XML.extract, or, when the first line is "luxboard-1.0", from fixed sections read line by
 * line. A cursor field is shared by loadVersion1 and saveCustom, and it resets to the start when
 * the text runs out or close is called. saveResized rebuilds the tag text with every coordinate
 * scaled and writes it to the Saved folder under a name no existing file has.
 */
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.StringTokenizer;

public class BoardFile implements Serializable {
	/**
	 * Every line of the file, each followed by "\n"; all later loading and saving read from this
	 * text, not from disk.
	 */
	private String contents;
	private String filename;
	/**
	 * Set only when the first line is exactly "luxboard-1.0"; load then goes to the line-based
	 * reader.
	 */
	private boolean version1 = false;

	/**
	 * The file name is boardSize followed by boardNumber, so size "S" and number 3 gives "S3.luxb"
	 * in the Random folder; LoadBoard writes it first if it is absent.
	 */
	public BoardFile(String boardSize, int boardNumber) throws Exception {
		String path = LuxController.supportFolderPath() + "Boards" + File.separator + "Random" + File.separator + boardSize + boardNumber + ".luxb";
		if (!(new File(path).exists()))
			LoadBoard.saveRandomBoard(boardSize, boardNumber);
		createFromPath(path);
	}

	public BoardFile(String path) throws Exception {
		createFromPath(path);
	}
	
	/**
	 * Looks up filename with ".luxb" appended in the Saved folder.
	 */
	public BoardFile(String filename, boolean custom) throws Exception {		
		createFromPath(LuxController.supportFolderPath() + "Boards" + File.separator + "Saved" + File.separator + filename + ".luxb");
	}
	
	private void createFromPath(String path) throws Exception {
		// Keeps only the text after the Saved folder. Saved boards then get a bare name, which
		// pathCustom and saveCustom join back onto the Saved folder; other boards keep their file name.
		String savedFolder = File.separator + "Saved" + File.separator;
		// For example ".../Boards/Saved/foo.luxb" gives "foo.luxb", and
		// ".../Boards/Random/S3.luxb" also gives "S3.luxb" through getName.
		filename = path.indexOf(savedFolder) == -1 ? new File(path).getName() : path.substring(path.indexOf(savedFolder) + savedFolder.length());
		BufferedReader in = new BufferedReader(new FileReader(path));
		StringBuffer inputBuffer = new StringBuffer();
		// The first line is read on its own so that it can be checked for the old version marker
		// before the rest is appended.
		String temp = in.readLine();
		inputBuffer.append(temp);
		inputBuffer.append("\n");
		if ("luxboard-1.0".equals(temp))
			version1 = true;
		while ((temp = in.readLine()) != null) {
			inputBuffer.append(temp);
			inputBuffer.append("\n");
		}
		in.close();
		contents = inputBuffer.toString();
	}
	
	/**
	 * Board size is set before anything else, then theme and title, then continents with their
	 * nested countries, and finally the extra lines; any parse failure is rethrown with the tag it
	 * came from.
	 */
	void load(GameController control) throws Exception {
		control.luxView.setLoadText("loading file " + filename);
		if (version1) {
			loadVersion1(control);
			return;
		}
		LuxWorld luxWorld = control.world;
		LuxView luxView = control.luxView;
	
		luxView.setLoadText("initializing general parameters");
		try {
			control.ops.width = Integer.parseInt(XML.extract("width", contents));
			control.ops.height = Integer.parseInt(XML.extract("height", contents));
			control.setBoardSize();
		} catch (Exception e) {
			throw new Exception("Error in <width> or <height>: " + e.getMessage());
		}
		String theme = XML.extract("theme", contents);
		if (theme != null)
			control.luxView.loadTheme(theme);
		control.setBoardName(XML.extract("title", contents));
		// Country ids index these arrays, so each id must lie in 0 to numCountries-1; an id out of
		// range throws and is reported as an error in that country.
		int numCountries = XML.count("country", contents);
		luxWorld.setNumCountries(numCountries);
		luxView.setNumCountries(numCountries);
		luxView.setLoadText("absorbing the data for " + numCountries + " countries");
		int [] contCodes = new int[numCountries];
		// The value -1 marks an id not yet seen, which is how a repeated id is detected.
		for (int i=0; i< numCountries; i++)
			contCodes[i] = -1;
		int maxCont = XML.count("continent", contents);
		luxView.setNumContinents(maxCont);
		int [] contBonus = new int[maxCont];

		String temp;
		// The continent code given to each country is this position in the file, so the first
		// continent is 0.
		for (int cont=0; (temp = XML.extract("continent", contents, cont)) != null; cont++) {			
			String continentName = XML.extract("continentname", temp);
			try {
				contBonus[cont] = Integer.parseInt(XML.extract("bonus",temp));
			} catch (Exception e) {
				throw new Exception("Error in the <bonus> tag for continent '" + continentName + "': " + e.getMessage());
			}
			try {
				String colorString = XML.extract("color", temp);
				if (colorString != null)
					luxView.setContinentColor(cont, LuxController.colorFromString(colorString));
				luxView.setContinentName(cont, continentName);
			} catch (Exception e) {
				throw new Exception("Error in the <color> tag for continent '" + continentName + "': " + e.getMessage());
			}
			try {
				luxView.setContinentLabelLocation(cont, XML.extract("labellocation", temp));
			} catch (Exception e) {
				throw new Exception("Error in the <labellocation> tag in continent '" + continentName + "': " + e.getMessage());
			}
			int c;
			String country;

			// Countries are searched only inside the current continent's text, which ties each one
			// to that continent.
			for (c=0;(country=XML.extract("country",temp, c)) != null; c++) {			
				String countryName = XML.extract("name", country);
				try {
					int code = Integer.parseInt(XML.extract("id",country));
					if (contCodes[code] != -1)
						throw new Exception("Duplicate <id>: " + code);
					contCodes[code] = cont;
					luxView.setCountryName(code, countryName);
					// The list is comma-separated ids, so "2,5" adds 2 and then 5 as neighbours of
					// this country.
					StringTokenizer tok = new StringTokenizer(XML.extract("adjoining", country),",");
					while (tok.hasMoreTokens())
						luxWorld.addCountryAdjoining(code, Integer.parseInt(tok.nextToken()));
					int x1, y1;
					String poly;
					GeneralPath shape = new GeneralPath();
					// Each polygon tag becomes one closed subpath of the same shape; "0,0 10,0
					// 10,10" gives moveTo(0,0), lineTo(10,0), lineTo(10,10), lineTo(0,0), then
					// closePath.
					for (int s=0;(poly=XML.extract("polygon",country, s)) != null; s++) {
						tok = new StringTokenizer(poly," ,");
						x1 = Integer.parseInt(tok.nextToken());
						y1 = Integer.parseInt(tok.nextToken());
						shape.moveTo(x1, y1);
						while (tok.hasMoreTokens())
							shape.lineTo(Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken()));
						shape.lineTo(x1, y1);
						shape.closePath();
					}
					luxView.setShape(code, shape);
					luxView.setArmyLocation(code, XML.extract("armylocation", country));
				} catch (Exception e) {
					throw new Exception("Error in country '" + countryName + "': " + e.getMessage());
				}
			}
		}
		luxView.setLoadText("it's all in the details (doing them now)");	
		// Applied only after every continent is parsed so that each country already holds its
		// code.
		luxWorld.setCountryContinents(contCodes);
		luxView.setCountryContinents(contCodes);
		luxWorld.setContBonusValues(contBonus);
		try {
			// Lines are looked up in the whole file text, not inside continents.
			for (int h=0; (temp=XML.extract("line", contents, h)) != null; h++)
				luxView.addLineBetweenPoints(new ExtraLine(temp));
		} catch (Exception e) {
			throw new Exception("Error in <line>: " + e.getMessage());
		}
		luxView.setLoadText("the board is ready to go");
	}
	
	/*
	 * For backward compatibility, loads the old non-XML style board files
	 */
	void loadVersion1(GameController control) throws Exception {
		// Sections follow in a fixed order, and before each list there is one header line that is
		// read and discarded.
		control.ops.setBoardSize();
		control.setBoardSize();
		
		LuxWorld luxWorld = control.world;
		LuxView luxView = control.luxView;

		// Reading starts at mark, so the first line returned is the version marker again.
		String input = readLine();
		
		if (!"luxboard-1.0".equals(input))
		{
			close();	// Close the access
			System.out.println("Lux -> bad version in the board file in loadFromFileNonXML() with file  '" + filename + "'");
			throw new Exception("Bad version in a non-XML boardFile");
		}
		
		
		input = readLine();
		
		// read in the number of countries on the board
		int numCountries = Integer.parseInt(input);
		luxWorld.setNumCountries(numCountries);
		luxView.setNumCountries(numCountries);
		luxView.setLoadText("loading " + numCountries + " countries");
	
		// Header line, discarded.
		input = readLine();
		
		// read in the continent info
		int [] contCodes = new int[numCountries];
		// Line j gives the continent code of country j.
		for (int j=0; j<numCountries; j++) {
			input = readLine();
			contCodes[j] = Integer.parseInt(input);
		}
		luxWorld.setCountryContinents(contCodes);
		luxView.setCountryContinents(contCodes);
	
	
		luxView.setLoadText("resolving the web");
		// load the adjoining countries list
		input = readLine();		
		for (int j=0; j<numCountries; j++) {
			input = readLine();
			StringTokenizer tok = new StringTokenizer(input,",");
			while (tok.hasMoreTokens())
				luxWorld.addCountryAdjoining(j, Integer.parseInt(tok.nextToken()));
		}
	
		luxView.setLoadText("adding super-happy bonus values");
		// Load the bonus values
		int maxCont = 0;
		for (int i=0; i<numCountries; i++)
			maxCont = Math.max(maxCont, contCodes[i]);
		maxCont++;
		luxView.setNumContinents(maxCont);
		input = readLine();
		// One bonus per continent, in order of continent code.
		int [] contBonus = new int[maxCont];
		for (int j=0; j<maxCont; j++) {
			input = readLine();
			contBonus[j] = Integer.parseInt(input);
		}
		luxWorld.setContBonusValues(contBonus);
		
		
		luxView.setLoadText("connecting the dots");
		// Load the polygon shape info
		int x1, y1;
		input = readLine();
		for (int j=0; j<numCountries; j++) {
			input = readLine();
			// Same pairing of x,y tokens as the tag format; closePath draws the edge back to the
			// first point.
			StringTokenizer tok = new StringTokenizer(input," ,");
			GeneralPath shape = new GeneralPath();
			x1 = Integer.parseInt(tok.nextToken());
			y1 = Integer.parseInt(tok.nextToken());
			shape.moveTo(x1, y1);
			while (tok.hasMoreTokens())
				shape.lineTo(Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken()));
			shape.closePath();
			luxView.setShape(j, shape);
		}
	
		luxView.setLoadText("adding the naughty bits");
		// Load the extra lines
		input = readLine();
		Point2D.Double p1, p2;
		// Every line left in the file up to its end is one extra line; each needs four integers or
		// the tokenizer throws.
		while ((input = readLine()) != null) {
			StringTokenizer tok = new StringTokenizer(input, " ,");
			p1 = new Point2D.Double(Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken()));
			p2 = new Point2D.Double(Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken()));
			luxView.addLineBetweenPoints( new ExtraLine(input, true));
		}

		close();	// Close the access
	}

	/**
	 * Index in contents of the next unread character; it returns to 0 at the end of the text or on
	 * close.
	 */
	private int mark = 0;
	/**
	 * Returns the text up to the next "\n"; at the end it resets mark and returns null, so the
	 * next reader starts over from the first line.
	 */
	private String readLine() {
		int nextMark = contents.indexOf('\n',mark);
		if (nextMark == -1) {
			mark = 0;
			return null;
		}
		String line = contents.substring(mark, nextMark);
		mark = nextMark+1;

		return line;
	}
	private void close() {
		mark = 0;
	}

	/**
	 * Builds the Saved-folder path from the stored filename, which already holds the ".luxb"
	 * suffix.
	 */
	String pathCustom() {
		return LuxController.supportFolderPath() + "Boards" + File.separator + "Saved" + File.separator + filename;
	}
	
	// Saves the file copy to a new file on the hard drive
	void saveCustom(String withFilename) {
		// With no name given, the board is copied under its own stored name, such as "foo.luxb".
		if (withFilename == null)
			withFilename = filename;
		File file = new File(LuxController.supportFolderPath() + "Boards" + File.separator + "Saved" + File.separator + withFilename);
		// An existing file is left as it is and nothing is written.
		if (!file.exists()) {
			try {
				PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
				String temp;
				// Copies from the current mark; reaching the end resets mark, so a later read
				// begins at the first line.
				while ((temp=readLine()) != null)
					out.println(temp);
				out.close();
			} catch (Throwable e) {
				System.out.println("Lux -> error in BoardFile.saveCustom().");
				e.printStackTrace();
			}
		}
	}

	
	boolean existsCustom() {
		System.out.println("filename = " + filename);
		return (new File(pathCustom()).exists());
	}
	
	void debug(Object text) {
		System.out.println(text);
		System.out.flush();
	}
	
	/**
	 * percent is a scale factor, and every scaled number is truncated by the int cast, so a width
	 * of 801 with 0.5 becomes 400. Only the tags named in these arrays, plus size, army locations,
	 * polygons and line positions, are written out.
	 */
	public void saveResized(float percent, String withFilename) {
		String [] boardRequired = { "version" };
		String [] boardOptional = { "theme", "title", "author", "email", "webpage" };
		String [] continentRequired = { "bonus" };
		String [] continentOptional = { "color", "continentname" };
		String [] countryRequired = { "id", "adjoining" };
		String [] countryOptional = { "name" };
		String [] lineOptional = { "color", "width", "above" };

		StringBuffer result = new StringBuffer("<luxboard>\n");
		for (int i=0; i < boardRequired.length; i++) {
			result.append("<" + boardRequired[i] + ">" + XML.extract(boardRequired[i], contents) + "</" + boardRequired[i] + ">\n");
		}
		// Height and width are parsed from the source text and scaled before the optional board
		// tags are added.
		result.append("<height>" + (int)(percent * Integer.parseInt(XML.extract("height", contents))) + "</height>\n");
		result.append("<width>" + (int)(percent * Integer.parseInt(XML.extract("width", contents))) + "</width>\n");
		for (int i=0; i < boardOptional.length; i++) {
			String temp = XML.extract(boardOptional[i], contents);
			if (temp != null)
				result.append("<" + boardOptional[i] + ">" + temp + "</" + boardOptional[i] + ">\n");
		}
		int cont, c, x, y, s, h, i;
		String continent, country, poly, temp, line, pos;
		for (cont=0;(continent=XML.extract("continent",contents, cont)) != null; cont++) {
			result.append("<continent>\n");
			for (i=0; i < continentRequired.length; i++) {
				result.append("<" + continentRequired[i] + ">" + XML.extract(continentRequired[i], continent) + "</" + continentRequired[i] + ">\n");
			}
			for (i=0; i < continentOptional.length; i++) {
				temp = XML.extract(continentOptional[i], continent);
				if (temp != null)
					result.append("<" + continentOptional[i] + ">" + temp + "</" + continentOptional[i] + ">\n");
			}
			for (c=0;(country=XML.extract("country",continent, c)) != null; c++) {
				result.append("<country>\n");
				for (i=0; i < countryRequired.length; i++) {
					result.append("<" + countryRequired[i] + ">" + XML.extract(countryRequired[i], country) + "</" + countryRequired[i] + ">\n");
				}
				for (i=0; i < countryOptional.length; i++) {
					temp = XML.extract(countryOptional[i], country);
					if (temp != null)
						result.append("<" + countryOptional[i] + ">" + temp + "</" + countryOptional[i] + ">\n");
				}
				temp = XML.extract("armylocation", country);
				if (temp != null) {
					// The army location is "x,y" split at the first comma, so "120,45" at 0.5
					// becomes "60,22".
					int divideAt = temp.indexOf(",");
					x = Integer.parseInt(temp.substring(0,divideAt));
					y = Integer.parseInt(temp.substring(divideAt+1));
					result.append("<armylocation>" + (int)(x * percent) + "," + (int)(y * percent) + "</armylocation>\n");
				}
				for (s=0; (poly=XML.extract("polygon",country, s)) != null; s++) {
					result.append("<polygon>");
					StringTokenizer tok = new StringTokenizer(poly," ,");
					// The do-while reads one pair before testing, so each polygon must hold at
					// least one x,y pair.
					do {
						x = Integer.parseInt(tok.nextToken());
						y = Integer.parseInt(tok.nextToken());
						result.append(((int)(x * percent)) + ","  + ((int)(y * percent)) + " ");
					} while(tok.hasMoreTokens());
					result.append("</polygon>\n");
				}
				result.append("</country>\n");
			}
			result.append("</continent>\n");
		}
		// Line colour, width and layer are copied unchanged; only the position points are scaled.
		for (h=0; (line=XML.extract("line", contents, h)) != null; h++) {
			result.append("<line>");
			for (i=0; i < lineOptional.length; i++) {
				temp = XML.extract(lineOptional[i], line);
				if (temp != null)
					result.append("<" + lineOptional[i] + ">" + temp + "</" + lineOptional[i] + ">\n");
			}
			pos = XML.extract("position", line);
			result.append("<position>");
			StringTokenizer tok = new StringTokenizer(pos," ,");
			do {
				x = Integer.parseInt(tok.nextToken());
				y = Integer.parseInt(tok.nextToken());
				result.append(((int)(x * percent)) + ","  + ((int)(y * percent)) + " ");
			} while(tok.hasMoreTokens());
			result.append("</position>\n");
			result.append("</line>\n");			
		}
		
		result.append("</luxboard>\n");
		// When the name is taken, the last five characters (".luxb") are removed and numbers are
		// tried in order, so "map.luxb" leads to "map.1.luxb", then "map.2.luxb", until one is
		// free.
		File file = new File(LuxController.supportFolderPath() + "Boards" + File.separator + "Saved" + File.separator + withFilename);
		if (file.exists()) {
			String base = LuxController.supportFolderPath() + "Boards" + File.separator + "Saved" + File.separator + withFilename.substring(0,withFilename.length()-5);
			int count=1;
			do {
				file = new File(base + "." + count + ".luxb");
				count++;
			} while (file.exists());
		}
		try {
			// Write errors are printed and not thrown, so the caller is not told of a failed save.
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			out.print(result);
			out.close();
		} catch (Throwable thrown) {
			System.out.println("Lux -> error in BoardFile.saveCustom().");
			thrown.printStackTrace();
		}
	}
}

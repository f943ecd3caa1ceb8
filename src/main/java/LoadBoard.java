import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Loads a game's board, and makes the random boards. A random board's number is the seed of its
 * generator, so the same size and number always give the same board: a land of jittered grid
 * cells, countries grown on it from random seed cells, continents grown the same way from
 * countries.
 */
public class LoadBoard {
	/**
	 * CELL is the grid step in pixels. A country gets about CELLS_PER_COUNTRY land cells.
	 */
	static final int CELL = 20, CELLS_PER_COUNTRY = 14;
	// the board numbers generated ahead by LoadBoard(), by board size
	private static final Map<String, Integer> nextSeeds = new HashMap<>();
	private static final Random rand = new Random();

	LoadBoard(GameController control) throws Exception {
		control.ops.ensureBoardFile();
		control.ops.boardFile.load(control);
	}

	// Generates ahead the board that the next random map of the chosen size will use.
	LoadBoard() {
		String size = Prefs.get("boardSize", "medium");
		// Same lock as the static synchronized methods, so pickGoodSeed cannot take a seed while
		// its board is still being saved.
		synchronized (LoadBoard.class) {
			// At most one pre-generated number waits per size.
			if (nextSeeds.containsKey(size))
				return;
			int seed = rand.nextInt(100000);
			try {
				// An existing file for a number is kept and reused, not made again.
				if (!new File(path(size, seed)).exists())
					saveRandomBoard(size, seed);
				// Recorded only after the file exists. If saving fails, nothing is stored, and
				// pickGoodSeed falls back to a fresh number.
				nextSeeds.put(size, seed);
			} catch (Exception e) {
				System.out.println("Lux -> error generating the next board: " + e);
			}
		}
	}

	/**
	 * Hands out the waiting number once and forgets it. Otherwise it gives a new random number
	 * from 0 to 99999.
	 */
	static synchronized int pickGoodSeed(String boardSize) {
		Integer seed = nextSeeds.remove(boardSize);
		return (seed != null) ? seed : rand.nextInt(100000);
	}

	static String path(String boardSize, int boardNumber) {
		// For example, "medium" and 42 give "<support folder>Boards/Random/medium42.luxb".
		return LuxController.supportFolderPath() + "Boards" + File.separator + "Random" + File.separator + boardSize + boardNumber + ".luxb";
	}

	// Sizes other than these are medium, as in LuxOptionsStatic.boardWidth.
	static int numCountries(String boardSize) {
		int i = Arrays.asList("tiny", "small", "large", "huge").indexOf(boardSize);
		// For example, "small" gives 20, and "medium" or any unknown size gives 30.
		return (i < 0) ? 30 : new int[] { 13, 20, 40, 50 }[i];
	}

	static synchronized void saveRandomBoard(String boardSize, int boardNumber) throws IOException {
		// The size's hash fills the high 32 bits and the number the low 32 bits, so the same
		// number gives different boards per size. The same pair always seeds the same way.
		Random r = new Random(((long)boardSize.hashCode() << 32) ^ boardNumber);
		int width = LuxOptionsStatic.boardWidth(boardSize), height = LuxOptionsStatic.boardHeight(boardSize);
		int cols = width / CELL, rows = height / CELL;
		int[] vx = new int[(cols+1)*(rows+1)], vy = new int[vx.length];
		for (int j=0; j <= rows; j++)
			for (int i=0; i <= cols; i++) {
				// Corner i lies at i*width/cols, moved by -4 to +4 pixels; for example, width 600
				// and 30 columns put corner 10 at 196 to 204. Every board depends on the order of
				// the r calls below, so reordering them changes the board a number makes.
				vx[j*(cols+1)+i] = i*width/cols + r.nextInt(9) - 4;
				vy[j*(cols+1)+i] = j*height/rows + r.nextInt(9) - 4;
			}
		// Cells (the border row and column stay sea) and their four neighbours.
		int[][] nbrs = new int[cols*rows][];
		boolean[] inner = new boolean[cols*rows];
		for (int c=0; c < nbrs.length; c++) {
			int i = c % cols, j = c / cols;
			// Border cells get no neighbours and are not allowed, so they stay sea. Every land
			// cell then has four neighbours inside the grid.
			inner[c] = i > 0 && j > 0 && i < cols-1 && j < rows-1;
			nbrs[c] = inner[c] ? new int[] { c-cols, c+1, c+cols, c-1 } : new int[0];
		}
		// Base count plus -2 to +2; for example, medium gives 28 to 32 countries.
		int n = numCountries(boardSize) + r.nextInt(5) - 2;
		// One region grown from the middle cell makes the land connected. For example, 30
		// countries ask for 420 cells, marked region 0.
		int[] land = grow(nbrs, inner, new int[] { (rows/2)*cols + cols/2 }, n*CELLS_PER_COUNTRY, r);
		List<Integer> landCells = new ArrayList<>();
		for (int c=0; c < land.length; c++) {
			// From here inner marks the land cells, the only cells countries may take.
			inner[c] = land[c] == 0;
			if (inner[c])
				landCells.add(c);
		}
		// The limit is every land cell, so countries grow until the connected land is used up.
		int[] country = grow(nbrs, inner, seeds(landCells, n, r), landCells.size(), r);

		List<List<Integer>> adjoining = new ArrayList<>();
		for (int p=0; p < n; p++)
			adjoining.add(new ArrayList<>());
		// Cell adjacency is symmetric, so country adjacency comes out symmetric too. Sea
		// neighbours (-1) are skipped, and each neighbour is listed once.
		for (int c : landCells)
			for (int m : nbrs[c])
				if (country[m] != -1 && country[m] != country[c] && !adjoining.get(country[c]).contains(country[m]))
					adjoining.get(country[c]).add(country[m]);
		int[][] countryNbrs = new int[n][];
		List<Integer> all = new ArrayList<>();
		for (int p=0; p < n; p++) {
			countryNbrs[p] = adjoining.get(p).stream().mapToInt(Integer::intValue).toArray();
			all.add(p);
		}
		boolean[] any = new boolean[n];
		Arrays.fill(any, true);
		// At least two continents; for example, 30 countries give 7.
		int numConts = Math.max(2, n/4);
		int[] cont = grow(countryNbrs, any, seeds(all, numConts, r), n, r);

		StringBuilder board = new StringBuilder("<luxboard>\n<version>1.0</version>\n");
		board.append("<width>" + width + "</width>\n<height>" + height + "</height>\n");
		for (int k=0; k < numConts; k++) {
			StringBuilder countries = new StringBuilder();
			// A continent's bonus is its number of countries.
			int bonus = 0;
			for (int p=0; p < n; p++) {
				if (cont[p] != k)
					continue;
				bonus++;
				// Country ids are the region indexes 0 to n-1, but they are written grouped by
				// continent.
				countries.append("<country>\n<id>" + p + "</id>\n<adjoining>");
				for (int a=0; a < countryNbrs[p].length; a++)
					countries.append((a > 0 ? "," : "") + countryNbrs[p][a]);
				countries.append("</adjoining>\n");
				countries.append(outline(p, country, nbrs, cols, vx, vy));
				countries.append("</country>\n");
			}
			board.append("<continent>\n<bonus>" + bonus + "</bonus>\n" + countries + "</continent>\n");
		}
		board.append("</luxboard>\n");
		PrintWriter out = new PrintWriter(new FileWriter(path(boardSize, boardNumber)));
		out.print(board);
		out.close();
	}

	// n different nodes of the list, at random
	static int[] seeds(List<Integer> nodes, int n, Random r) {
		List<Integer> shuffled = new ArrayList<>(nodes);
		Collections.shuffle(shuffled, r);
		// n must not exceed the list's size, or subList throws. The seeded shuffle keeps the
		// choice repeatable.
		return shuffled.subList(0, n).stream().mapToInt(Integer::intValue).toArray();
	}

	/**
	 * Grows one region from each seed over the graph of allowed nodes until limit nodes are
	 * taken or no region can grow: each step the smallest region that can grow takes a random
	 * free neighbour. Returns each node's region, -1 for none.
	 */
	static int[] grow(int[][] nbrs, boolean[] allowed, int[] seeds, int limit, Random r) {
		int[] owner = new int[nbrs.length], size = new int[seeds.length];
		Arrays.fill(owner, -1);
		for (int k=0; k < seeds.length; k++) {
			owner[seeds[k]] = k;
			size[k] = 1;
		}
		// taken counts the seeds too; for example, one seed and limit 420 take at most 419 steps.
		for (int taken = seeds.length; taken < limit; taken++) {
			List<List<Integer>> frontier = new ArrayList<>();
			for (int k=0; k < seeds.length; k++)
				frontier.add(new ArrayList<>());
			// The frontier is rebuilt each step in node order, so the pick from r is repeatable.
			// The contains check lists a node once per region, so nodes with several neighbours in
			// a region are not favoured.
			for (int c=0; c < nbrs.length; c++)
				if (owner[c] == -1 && allowed[c])
					for (int m : nbrs[c])
						if (owner[m] != -1 && !frontier.get(owner[m]).contains(c))
							frontier.get(owner[m]).add(c);
			int best = -1;
			for (int k=0; k < seeds.length; k++)
				if (!frontier.get(k).isEmpty() && (best == -1 || size[k] < size[best]))
					best = k;
			// No region borders a free allowed node, so fewer than limit nodes may be taken.
			if (best == -1)
				break;
			List<Integer> f = frontier.get(best);
			owner[f.get(r.nextInt(f.size()))] = best;
			size[best]++;
		}
		return owner;
	}

	/**
	 * The polygons around country p's cells and its army location, the middle of its cell with
	 * the most neighbours in p. Each cell's sides run the same way round, so the sides that border
	 * other cells chain into closed loops: the outline and any holes.
	 */
	static String outline(int p, int[] country, int[][] nbrs, int cols, int[] vx, int[] vy) {
		Map<Integer, List<Integer>> next = new HashMap<>();
		int armyCell = -1, armyScore = -1;
		for (int c=0; c < country.length; c++) {
			if (country[c] != p)
				continue;
			// Top-left corner of cell c: row c/cols, column c%cols, in a grid cols+1 corners wide.
			// For example, with cols 30, cell 65 gives 67.
			int v = (c / cols) * (cols+1) + c % cols;
			// corners in order round the cell; side s runs from corner s to corner s+1 and
			// borders nbrs[c][s]
			int[] corner = { v, v+1, v+cols+2, v+cols+1 };
			int score = 0;
			for (int s=0; s < 4; s++)
				if (country[nbrs[c][s]] == p)
					score++;
				else
					next.computeIfAbsent(corner[s], k -> new ArrayList<>()).add(corner[(s+1) % 4]);
			// Strict > keeps the first cell, by index, among those with equal scores.
			if (score > armyScore) {
				armyScore = score;
				armyCell = c;
			}
		}
		int v = (armyCell / cols) * (cols+1) + armyCell % cols;
		StringBuilder result = new StringBuilder("<armylocation>");
		// The army sits at the rounded mean of the cell's four jittered corners.
		result.append(Math.round((vx[v] + vx[v+1] + vx[v+cols+2] + vx[v+cols+1]) / 4f) + ",");
		result.append(Math.round((vy[v] + vy[v+1] + vy[v+cols+2] + vy[v+cols+1]) / 4f) + "</armylocation>\n");
		// A corner where p touches itself diagonally has two outgoing sides, so a start is reused
		// until its list is empty.
		for (int start : new ArrayList<>(next.keySet()))
			while (!next.get(start).isEmpty()) {
				result.append("<polygon>");
				int at = start;
				do {
					result.append(vx[at] + "," + vy[at] + " ");
					List<Integer> out = next.get(at);
					// Removing the side used means each side is written once.
					at = out.remove(out.size()-1);
				} while (at != start);
				result.append("</polygon>\n");
			}
		return result.toString();
	}
}

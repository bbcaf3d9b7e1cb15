/*
 * Parses the command line into an OdeSystem, a t range and initial points, then integrates them
 * all into one Solutions before any window opens. After that it opens one graph per point on the
 * AWT event thread. Any RuntimeException during parsing or integration prints the usage and exits
 * with status 2. Every window is registered, and when one is hidden while no registered window is
 * visible, all frames are released and the program exits with status 0.
 */
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The program: reads the system, the t range and the initial points from the command line,
 * computes the solutions and opens one graph window for each.
 */
public final class PPLANE {
	private static final String USAGE = "usage: PPLANE [--hide-controls] \"x' = F\" \"y' = G\""
			+ " TMIN TMAX X0,Y0 [X0,Y0 ...]   (TMIN <= 0 <= TMAX; F and G may use x, y and t)";
	/**
	 * Set once by main and read by the windows; Graphs.open takes the variable names from it.
	 */
	public static OdeSystem system;
	public static Solutions solutions;
	public static boolean hideControls;
	// The open windows; the program ends once none of them is visible.
	private static final List<Frame> windows = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		int first = 0;
		double[][] points;
		try {
			// With no arguments, args[0] throws ArrayIndexOutOfBoundsException, which is a
			// RuntimeException, so it also ends in the usage message.
			if (args[0].equals("--hide-controls")) {
				hideControls = true;
				first = 1;
			}
			system = new OdeSystem(args[first], args[first + 1]);
			double tmin = Double.parseDouble(args[first + 2]);
			double tmax = Double.parseDouble(args[first + 3]);
			// Every initial point is taken at t = 0, so the range must contain 0 and must not be
			// empty; 1..5 is refused. A NaN bound fails every comparison, so it is refused as
			// well.
			if (!(tmin <= 0.0D && tmax >= 0.0D && tmin < tmax)) {
				throw new IllegalArgumentException("t range");
			}
			// Every argument after TMAX is one point. The earlier reads of args[first + 3]
			// guarantee this length is not negative.
			points = new double[args.length - first - 4][];
			if (points.length == 0) {
				throw new IllegalArgumentException("no initial point");
			}
			for (int point = 0; point < points.length; point++) {
				// A value of 1 splits into one part and 1,2,3 into three; both are refused.
				String[] values = args[first + 4 + point].split(",");
				if (values.length != 2) {
					throw new IllegalArgumentException(args[first + 4 + point]);
				}
				points[point] = new double[] { Double.parseDouble(values[0]),
						Double.parseDouble(values[1]) };
			}
			solutions = new Solutions(system, tmin, tmax, points);
		} catch (RuntimeException e) {
			System.err.println(USAGE);
			System.exit(2);
			// exit does not return, but this return tells the compiler that points is assigned on
			// every path that continues.
			return;
		}
		// The equations are kept exactly as typed, spacing included, for display.
		Graphs.firstLabel = args[first];
		Graphs.secondLabel = args[first + 1];
		Graphs.frames = new CropPlotFrame[points.length];
		// invokeAndWait makes main return only after every window is open.
		EventQueue.invokeAndWait(() -> {
			// Solution k's first segment is k, or 2k when each solution has two.
			int perSolution = solutions.partnerOf(0) >= 0 ? 2 : 1;
			for (int slot = 0; slot < points.length; slot++) {
				Graphs.open(slot, slot * perSolution);
			}
		});
	}

	/**
	 * Each window gets a listener that runs when it is hidden. While any registered window is
	 * still visible, the listener returns without doing anything.
	 */
	static void register(Frame window) {
		windows.add(window);
		window.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent event) {
				// The window being hidden already reports itself as not visible, so it does not
				// keep the program running.
				for (Frame open : windows) {
					if (open.isVisible()) {
						return;
					}
				}
				for (CropPlotFrame frame : Graphs.frames) {
					if (frame != null) {
						// Every stored frame is released before exit, hidden ones included.
						frame.release();
					}
				}
				System.exit(0);
			}
		});
	}

	static void unregister(Frame window) {
		windows.remove(window);
	}
}

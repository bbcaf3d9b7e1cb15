/**
 * The stored solutions. Each initial point, taken at t = 0, is integrated with the classical
 * fourth-order Runge-Kutta method forward to tmax (direction 1, t rising with the index) and
 * backward to tmin (direction -1, t falling with the index). A solution's two segments lie next to
 * each other in the shared arrays, with start and end their first and last index; a zero tmin or
 * tmax leaves one segment a solution.
 */
final class Solutions {
	// Steps across the whole t range; each segment gets its share, ending exactly on tmin or tmax.
	private static final int STEPS = 1000;
	/**
	 * t, x and y are parallel arrays: entry i is one computed point, with t measured from the
	 * initial point at 0.
	 */
	public double[] t;
	public double[] x;
	public double[] y;
	/**
	 * start and end are inclusive indices into t, x and y, one pair per segment.
	 */
	public int[] start;
	public int[] end;
	public int[] direction;
	/**
	 * True only when tmin and tmax are both non-zero, so every point has two segments.
	 */
	private boolean paired;

	Solutions(OdeSystem system, double tmin, double tmax, double[][] points) {
		// Only a limit away from 0 gets a segment. main ensures tmin <= 0 <= tmax and tmin < tmax,
		// so at least one limit does.
		double[] limits = tmin < 0.0D && tmax > 0.0D ? new double[] { tmin, tmax }
				: new double[] { tmin < 0.0D ? tmin : tmax };
		this.paired = limits.length == 2;
		int[] steps = new int[limits.length];
		int size = 0;
		for (int limit = 0; limit < limits.length; limit++) {
			// Each limit's steps are its share of the range, rounded up: tmin -5 and tmax 3 give 5
			// * 1000 / 8 = 625 and 3 * 1000 / 8 = 375 steps.
			steps[limit] = (int) Math.ceil(Math.abs(limits[limit]) * STEPS / (tmax - tmin));
			// Each segment stores its steps plus its starting point.
			size += (steps[limit] + 1) * points.length;
		}
		this.t = new double[size];
		this.x = new double[size];
		this.y = new double[size];
		int segments = limits.length * points.length;
		this.start = new int[segments];
		this.end = new int[segments];
		this.direction = new int[segments];
		int index = 0;
		int segment = 0;
		for (double[] point : points) {
			for (int limit = 0; limit < limits.length; limit++) {
				this.start[segment] = index;
				this.direction[segment] = limits[limit] < 0.0D ? -1 : 1;
				// The step is negative for a backward segment, so rungeKutta moves t downward.
				double step = limits[limit] / steps[limit];
				this.t[index] = 0.0D;
				this.x[index] = point[0];
				this.y[index] = point[1];
				for (int k = 1; k <= steps[limit]; k++) {
					rungeKutta(system, index, step);
					index++;
					// t is k times the step rather than a running sum, so rounding error does not
					// build up along the segment.
					this.t[index] = k * step;
				}
				// end is the last filled index, and index moves past it so the next segment begins
				// right after.
				this.end[segment++] = index++;
			}
		}
	}

	/**
	 * Fills index + 1 from index, one step of h (negative going backward).
	 */
	private void rungeKutta(OdeSystem system, int index, double h) {
		// Classical RK4 takes the slope at the start, twice at the midpoint and once at the end.
		// The time arguments move with h, so a backward step evaluates at earlier times.
		double t0 = this.t[index];
		double x0 = this.x[index];
		double y0 = this.y[index];
		double[] k1 = system.rates(x0, y0, t0);
		double[] k2 = system.rates(x0 + h / 2.0D * k1[0], y0 + h / 2.0D * k1[1], t0 + h / 2.0D);
		double[] k3 = system.rates(x0 + h / 2.0D * k2[0], y0 + h / 2.0D * k2[1], t0 + h / 2.0D);
		double[] k4 = system.rates(x0 + h * k3[0], y0 + h * k3[1], t0 + h);
		// The new point uses the 1, 2, 2, 1 weighted mean of the four slopes, divided by 6.
		this.x[index + 1] = x0 + h / 6.0D * (k1[0] + 2.0D * k2[0] + 2.0D * k3[0] + k4[0]);
		this.y[index + 1] = y0 + h / 6.0D * (k1[1] + 2.0D * k2[1] + 2.0D * k3[1] + k4[1]);
	}

	/**
	 * The other segment of the same solution (pairs sit at 2k and 2k + 1), or -1 when there is
	 * only one.
	 */
	public int partnerOf(int index) {
		// XOR with 1 flips the lowest bit, so 0 pairs with 1 and 3 pairs with 2.
		return this.paired ? index ^ 1 : -1;
	}
}

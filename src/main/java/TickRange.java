/**
 * Ticks at start, start + step, ... start + count * step.
 */
final class TickRange {
	public double start;
	public double step;
	/**
	 * count counts steps after start, so there are count + 1 ticks; 0 means a single tick at
	 * start.
	 */
	public int count;
}

/**
 * A point of the 3-D view on the screen plane, before scaling to pixels.
 */
final class ProjectedPoint {
	public double x;
	public double y;
}

/*
 * Integrates x' = y, y' = -x, whose exact solution is known, and checks both the layout of
 * segments in the shared arrays and the accuracy of every stored point. The second test checks
 * that a zero tmin or tmax gives each point a single forward or backward segment with no partner.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SolutionsTest {
	/**
	 * The second equation has no spaces and uses t, to exercise parsing and the t variable; 0*t
	 * leaves the system unchanged.
	 */
	private static final OdeSystem SYSTEM = new OdeSystem("x' = y", "y'=-x + 0*t");

	@Test
	public void eachPointGetsABackwardAndAForwardSegmentSideBySide() {
		double[][] points = { { 1, 0 }, { 0, 2 } };
		Solutions solutions = new Solutions(SYSTEM, -5, 3, points);
		// Each point gets its backward segment first, then its forward one.
		assertArrayEquals(new int[] { -1, 1, -1, 1 }, solutions.direction);
		assertEquals(1, solutions.partnerOf(0));
		// Segment 3's partner is 2, in the second pair.
		assertEquals(2, solutions.partnerOf(3));
		for (int segment = 0; segment < 4; segment++) {
			int start = solutions.start[segment];
			int end = solutions.end[segment];
			// Segments follow one another in the arrays with no gap.
			assertEquals(segment == 0 ? 0 : solutions.end[segment - 1] + 1, start);
			assertEquals(0, solutions.t[start], 0);
			// Backward segments end exactly at tmin -5 and forward ones at tmax 3.
			assertEquals(segment % 2 == 0 ? -5 : 3, solutions.t[end], 0);
			// x = a cos t + b sin t, y = x', through the segment's point at t = 0
			double a = points[segment / 2][0];
			double b = points[segment / 2][1];
			for (int index = start; index <= end; index++) {
				double t = solutions.t[index];
				// Every stored point must be within 1e-6 of the closed form.
				assertEquals(a * Math.cos(t) + b * Math.sin(t), solutions.x[index], 1e-6);
				assertEquals(-a * Math.sin(t) + b * Math.cos(t), solutions.y[index], 1e-6);
			}
		}
	}

	@Test
	public void aZeroLimitLeavesOneSegmentASolution() {
		Solutions forward = new Solutions(SYSTEM, 0, 2, new double[][] { { 1, 0 }, { 0, 2 } });
		assertArrayEquals(new int[] { 1, 1 }, forward.direction);
		// Without pairing, even the second segment has no partner.
		assertEquals(-1, forward.partnerOf(1));
		assertEquals(2, forward.t[forward.end[0]], 0);
		Solutions backward = new Solutions(SYSTEM, -2, 0, new double[][] { { 1, 0 } });
		assertArrayEquals(new int[] { -1 }, backward.direction);
		assertEquals(-2, backward.t[backward.end[0]], 0);
	}
}

/*
 * Checks makeTicks against its rules over several ranges, including a count of zero, then checks
 * exact values for one range and that a zero-width range labels as 0. It also checks that
 * formatTick prints as many decimals as the step needs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GraphUtilTest {
	@Test
	public void ticksAreRoundStepsInsideTheRange() {
		// Each row is min, max and count. Count 0 exercises the fallback to a single step.
		double[][] cases = { { -50, 50, 10 }, { 1.23, 1.31, 4 }, { -1.1, 1.1, 1 }, { 0.3, 0.7, 0 } };
		for (double[] range : cases) {
			TickRange ticks = GraphUtil.makeTicks(range[0], range[1], (int) range[2]);
			// mantissa is the step divided by its power of ten, so a step of 0.02 gives 2.
			double mantissa = ticks.step / Math.pow(10, Math.floor(Math.log10(ticks.step)));
			assertTrue(ticks.step + " is not 1, 2 or 5 times a power of ten",
					Math.abs(mantissa - 1) < 1e-9 || Math.abs(mantissa - 2) < 1e-9
							|| Math.abs(mantissa - 5) < 1e-9);
			// Math.max matches makeTicks treating counts below 1 as 1.
			assertTrue(ticks.count <= Math.max(range[2], 1));
			// start must be at or above min, and one step earlier must fall below it.
			assertTrue(ticks.start >= range[0] - 1e-9 && ticks.start - ticks.step < range[0]);
			assertTrue(ticks.start + ticks.count * ticks.step <= range[1] + 1e-9);
			// One more step would pass max, so count is the largest that fits.
			assertTrue(ticks.start + (ticks.count + 1) * ticks.step > range[1]);
		}
		TickRange ticks = GraphUtil.makeTicks(1.23, 1.31, 4);
		assertEquals(0.02, ticks.step, 1e-12);
		assertEquals(1.24, ticks.start, 1e-12);
		assertEquals(3, ticks.count);
		// A constant solution gives a range of width zero.
		ticks = GraphUtil.makeTicks(0, 0, 8);
		assertEquals("0", GraphUtil.formatTick(ticks.start, ticks.step));
	}

	@Test
	public void tickLabelsHaveTheDecimalsOfTheStep() {
		assertEquals("-20", GraphUtil.formatTick(-20, 10));
		assertEquals("3", GraphUtil.formatTick(3, 1));
		assertEquals("1.5", GraphUtil.formatTick(1.5, 0.5));
		assertEquals("0.3", GraphUtil.formatTick(0.1 + 0.2, 0.1));
		assertEquals("1.26", GraphUtil.formatTick(1.26, 0.02));
		// A tiny negative value snaps to zero and keeps the step's one decimal, with no minus
		// sign.
		assertEquals("0.0", GraphUtil.formatTick(-1e-17, 0.1));
	}
}

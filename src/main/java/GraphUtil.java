/*
 * Holds the colours and font the graph windows share, and the rules that choose round tick
 * positions for an axis and print their labels. makeTicks picks a step from the range and the
 * wanted count and returns it in a TickRange. formatTick takes that same step to decide how many
 * decimals each label gets, so both calls must use the same step.
 */
import java.awt.Color;
import java.awt.Font;
import java.util.Locale;

/**
 * Colours, font and tick rules shared by the graph windows.
 */
final class GraphUtil {
	// Text, axes, tick marks, the hover and crop lines
	public static final Color foreground = Color.black;
	// The plot area and the 3-D faces
	public static final Color background = Color.white;
	// Around the plot and behind the controls; darker than white but lighter than the
	// light gray far edges of the 3-D box, so both stay visible
	public static final Color panel = new Color(232, 232, 232);
	public static final Font font = new Font("SansSerif", Font.PLAIN, 12);

	/**
	 * The step is the smallest of 1, 2 or 5 times a power of ten that covers min..max in count
	 * steps or fewer. Example: 0..10 in 4 steps gives step 5, start 0, count 2.
	 */
	public static TickRange makeTicks(double min, double max, int count) {
		TickRange ticks = new TickRange();
		// A constant solution has a range of width zero; it gets steps of 1.
		double rough = max > min ? (max - min) / Math.max(count, 1) : 1.0D;
		// power is the largest power of ten not above rough: 2.5 gives 1, and 0.02 gives 0.01.
		double power = Math.pow(10.0D, Math.floor(Math.log10(rough)));
		// 10 * power is always above rough, so it stays the step when no smaller factor covers
		// rough.
		ticks.step = 10.0D * power;
		// The slack here and below keeps a step or tick that rounding puts a hair outside.
		for (double factor : new double[] { 5.0D, 2.0D, 1.0D }) {
			if (factor * power >= rough * (1.0D - 1.0E-9D)) {
				ticks.step = factor * power;
			}
		}
		// start is the first multiple of step at or above min: 1.23 / 0.02 = 61.5 rounds up to 62,
		// so start is 1.24.
		ticks.start = Math.ceil(min / ticks.step - 1.0E-9D) * ticks.step;
		// count is the number of whole steps from start that stay within max: (1.31 - 1.24) / 0.02
		// = 3.5 floors to 3, giving ticks 1.24 to 1.30.
		ticks.count = (int) Math.floor((max - ticks.start) / ticks.step + 1.0E-9D);
		return ticks;
	}

	/**
	 * As many decimals as the step needs: none for 1 or more, one for 0.5, two for 0.02.
	 * The value is snapped to a whole number of steps first, so sums such as 0.1 + 0.2 and a
	 * zero reached from below print cleanly.
	 */
	public static String formatTick(double value, double step) {
		// The number of decimals is the ceiling of -log10(step): 0.5 gives 0.30, rounded up to 1;
		// 0.02 gives 1.70, rounded up to 2; 10 gives -1, clamped to 0. The slack stops an exact
		// power of ten such as 0.1 from gaining a decimal when log10 lands a hair past it.
		int decimals = Math.max(0, (int) Math.ceil(-Math.log10(step) - 1.0E-9D));
		// Locale.ROOT keeps the decimal point a dot under any default locale. Snapping turns
		// 0.30000000000000004 into 3 steps of 0.1, and -1e-17 into 0 steps, which prints 0.0 with
		// no minus sign.
		return String.format(Locale.ROOT, "%." + decimals + "f",
				Math.round(value / step) * step);
	}
}

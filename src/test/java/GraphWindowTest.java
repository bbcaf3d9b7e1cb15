/*
 * Opens real graph windows through PPLANE.main and drives them with synthetic AWT events on the
 * event thread. It judges the drawing by counting pixels in an image the frame is made to draw
 * into. It covers the five views, dragging in the 3-D triangle, the hover line on screen, crop and
 * restore, resizing, hidden controls and printing. The hover test needs a real display. The print
 * tests need a print dialog that Enter accepts and that writes a PDF into the PDF folder under the
 * home directory, plus pdftotext on the path.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * Each test opens its graphs through PPLANE.main, as the program does. None hides all of them,
 * which would end the program and with it the test run.
 */
public class GraphWindowTest {
	/**
	 * Colours are compared as full RGB ints, so only pixels in exactly these colours count.
	 */
	private static final int BLUE = Color.blue.getRGB();
	private static final int RED = Color.red.getRGB();

	/**
	 * hideControls is static and stays set after a test that passes --hide-controls, so it is
	 * reset before every open.
	 */
	private static CropPlotFrame open(String... args) throws Exception {
		PPLANE.hideControls = false;
		PPLANE.main(args);
		// Every test uses one initial point, so its window is in slot 0.
		return Graphs.frames[0];
	}

	private static CropPlotFrame open() throws Exception {
		// x' = y, y' = -x from (1, 0) over -5..5 gives two segments of the circle x = cos t.
		return open("x' = y", "y' = -x", "-5", "5", "1,0");
	}

	/** Points the frame's drawing at a fresh image and redraws. */
	private static BufferedImage draw(CropPlotFrame frame) throws Exception {
		// The image takes the frame's current plot size, so it matches what redraw lays out.
		BufferedImage image = new BufferedImage(frame.plotWidth, frame.plotHeight,
				BufferedImage.TYPE_INT_RGB);
		on(() -> {
			// The frame keeps this Graphics, so redraws triggered later by events also land in
			// this image; the view test relies on that.
			frame.offscreenGraphics = image.getGraphics();
			frame.offscreenGraphics.setFont(GraphUtil.font);
			frame.redraw();
		});
		return image;
	}

	private static int count(BufferedImage image, int rgb) {
		// Counts only pixels exactly equal to rgb.
		return (int) Arrays.stream(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0,
				image.getWidth())).filter(pixel -> pixel == rgb).count();
	}

	private static Object field(CropPlotFrame frame, String name) throws Exception {
		// Reads private fields of the frame by name, so renaming those fields breaks these tests.
		Field field = CropPlotFrame.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(frame);
	}

	private static void on(Runnable action) throws Exception {
		// invokeAndWait runs the action on the event thread and waits, so the checks that follow
		// see its effect.
		EventQueue.invokeAndWait(action);
	}

	/** Sends the button's command to its registered listeners. */
	private static void push(Button button) throws Exception {
		// dispatchEvent delivers the event to the listeners added in Graphs.open, with no real
		// click.
		on(() -> button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED,
				button.getLabel())));
	}

	private static void press(CropPlotFrame frame, int x) throws Exception {
		// The press is halfway down, with x used as given and no insets added, unlike the drag
		// test.
		on(() -> frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_PRESSED, 0, 0, x,
				frame.plotHeight / 2, 1, false)));
	}

	@Test
	public void eachViewDrawsItsCurves() throws Exception {
		CropPlotFrame frame = open();
		Checkbox[] views = { frame.xCheckbox, frame.yCheckbox, frame.bothCheckbox,
				frame.spaceCheckbox, frame.compositeCheckbox };
		// x is drawn blue, y and the composite's projections red
		boolean[][] colours = { { true, false }, { false, true }, { true, true }, { true, false },
				{ true, true } };
		BufferedImage image = draw(frame);
		for (int view = 0; view < views.length; view++) {
			Checkbox box = views[view];
			// setState changes the box but sends no event, so the ItemEvent is dispatched by hand
			// to make the frame redraw into the image.
			on(() -> {
				box.setState(true);
				box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box,
						ItemEvent.SELECTED));
			});
			// More than 100 pixels counts as a drawn curve. The checkbox label names the failing
			// view in the message.
			assertEquals(box.getLabel(), colours[view][0], count(image, BLUE) > 100);
			assertEquals(box.getLabel(), colours[view][1], count(image, RED) > 100);
		}
	}

	@Test
	public void draggingInsideTheTriangleTurnsTheBox() throws Exception {
		CropPlotFrame frame = open();
		// setState alone sends no event, so the next draw is the one that renders the 3-D view.
		frame.spaceCheckbox.setState(true);
		int before = count(draw(frame), BLUE);
		Polygon triangle = (Polygon) field(frame, "sliderPolygon");
		Insets insets = frame.getInsets();
		// The outside point is 5 pixels up and left of corner 1. The inside point is 5 right of
		// the midpoint of corners 1 and 2, also 5 pixels up.
		int[] outside = { triangle.xpoints[1] - 5, triangle.ypoints[1] - 5 };
		int[] inside = { (triangle.xpoints[1] + triangle.xpoints[2]) / 2 + 5, triangle.ypoints[1] - 5 };
		for (int[] at : new int[][] { outside, inside }) {
			on(() -> frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_DRAGGED, 0,
					InputEvent.BUTTON1_DOWN_MASK, at[0] + insets.left, at[1] + insets.top, 1, false)));
			// A drag outside the triangle must leave the blue count unchanged, and a drag inside
			// it must change it.
			assertEquals(at == outside, before == count(draw(frame), BLUE));
		}
	}

	@Test
	public void theHoverLineFollowsTheMouse() throws Exception {
		CropPlotFrame frame = open();
		// Robot moves the real pointer, so the window must be on screen.
		Robot robot = new Robot();
		robot.waitForIdle();
		Point corner = frame.getLocationOnScreen();
		Insets insets = frame.getInsets();
		// In screen coordinates, a third of the way across the plot plus 3 pixels.
		int x = corner.x + insets.left + frame.plotWidth / 3 + 3;
		robot.mouseMove(x, corner.y + insets.top + frame.plotHeight / 2);
		robot.waitForIdle();
		// A one-pixel column under the pointer. More than half of it black means a line running
		// down most of the plot.
		BufferedImage column = robot.createScreenCapture(
				new Rectangle(x, corner.y + insets.top, 1, frame.plotHeight));
		assertTrue(count(column, Color.black.getRGB()) > frame.plotHeight / 2);
	}

	@Test
	public void cropNarrowsTheRangeToTheTwoClicksAndRestoreWidensIt() throws Exception {
		CropPlotFrame frame = open();
		// draw gives the frame a Graphics at its plot size before any clicks.
		draw(frame);
		int width = frame.plotWidth;
		// Across t = 0, then wholly above it, so both segments are cut
		for (double[] clicks : new double[][] { { 0.2, 0.5 }, { 0.6, 0.7 } }) {
			// The first click is at the later fraction, and the next lands just one pixel away.
			press(frame, (int) (width * clicks[1]));
			press(frame, (int) (width * clicks[1]) + 1);
			assertFalse("a second click too close is refused", frame.cropButton.isEnabled());
			// Clicked right to left, so the first click is the window's end
			press(frame, (int) (width * clicks[0]));
			assertTrue(frame.cropButton.isEnabled());
			// cropEndX holds the left-hand click, which crop makes the new domainStart.
			double from = (Double) field(frame, "cropEndX");
			double to = (Double) field(frame, "cropStartX");
			push(frame.cropButton);
			assertEquals(from, (Double) field(frame, "domainStart"), 0.02);
			assertEquals(to, (Double) field(frame, "domainEnd"), 0.02);
		}
		push(frame.restoreButton);
		// Restore brings back the full -5..5 exactly, even after two crops.
		assertEquals(-5.0, (Double) field(frame, "domainStart"), 0);
		assertEquals(5.0, (Double) field(frame, "domainEnd"), 0);
	}

	@Test
	public void resizingRedrawsAtTheNewSize() throws Exception {
		CropPlotFrame frame = open();
		// The old image and Graphics are kept so the test can check that the resize dropped them.
		BufferedImage oldImage = (BufferedImage) field(frame, "offscreenImage");
		Graphics oldGraphics = frame.offscreenGraphics;
		on(() -> frame.setSize(700, 520));
		Insets insets = frame.getInsets();
		// Resize handling does not finish inside setSize, so the plot width is polled for up to 5
		// seconds.
		for (int wait = 0; wait < 50 && frame.plotWidth != 700 - insets.left - insets.right; wait++) {
			Thread.sleep(100);
		}
		// The plot is the frame size minus its insets.
		assertEquals(700 - insets.left - insets.right, frame.plotWidth);
		assertEquals(520 - insets.top - insets.bottom, frame.plotHeight);
		// The old size's Graphics were disposed, so they draw nothing any more.
		oldGraphics.setColor(Color.red);
		oldGraphics.fillRect(0, 0, oldImage.getWidth(), oldImage.getHeight());
		assertNotEquals(RED, oldImage.getRGB(oldImage.getWidth() / 2, oldImage.getHeight() / 2));
	}

	@Test
	public void hiddenControlsGiveThePlotTheFullWidth() throws Exception {
		// A tmin of 0 leaves only the forward segment.
		CropPlotFrame frame = open("--hide-controls", "x' = y", "y' = -x", "0", "5", "1,0");
		BufferedImage image = draw(frame);
		// With the controls hidden, 30 pixels from the right edge is plot area, not panel colour.
		assertNotEquals(GraphUtil.panel.getRGB(),
				image.getRGB(frame.plotWidth - 30, frame.plotHeight / 2));
		assertEquals(0.0, (Double) field(frame, "domainStart"), 0);
	}

	/** Presses Print, then answers the dialog with the key; returns the text of a new PDF, or "". */
	private static String print(CropPlotFrame frame, int key) throws Exception {
		// Only PDFs modified from now on count as this print's output.
		long since = System.currentTimeMillis();
		// A second thread answers the dialog, because pushing Print blocks the event thread until
		// the dialog closes.
		Thread answer = new Thread(() -> {
			try {
				Robot robot = new Robot();
				// Waits for any Dialog to show, then half a second more before pressing the key.
				while (Arrays.stream(Window.getWindows())
						.noneMatch(window -> window instanceof Dialog && window.isShowing())) {
					Thread.sleep(100);
				}
				Thread.sleep(500);
				robot.keyPress(key);
				robot.keyRelease(key);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		answer.start();
		push(frame.printButton);
		answer.join();
		// A PDF still being written fails pdftotext, and is read again later.
		for (int wait = 0; wait < (key == KeyEvent.VK_ENTER ? 60 : 6); wait++) {
			Thread.sleep(500);
			File[] printed = new File(System.getProperty("user.home"), "PDF").listFiles(
					file -> file.getName().endsWith(".pdf") && file.lastModified() >= since);
			if (printed != null && printed.length > 0) {
				// With - as the output, pdftotext writes the page's text to standard output.
				Process text = new ProcessBuilder("pdftotext", printed[0].getPath(), "-").start();
				String page = new String(text.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				if (text.waitFor() == 0) {
					// Typographic apostrophes and minus signs are turned back into ASCII so the
					// text compares with the equations as typed.
					return page.replace('\u2019', '\'').replace('\u2212', '-');
				}
			}
		}
		// Empty means no readable PDF appeared in time.
		return "";
	}

	@Test(timeout = 120000)
	public void printPutsTheGraphOnAPageAndRestoresTheWindow() throws Exception {
		CropPlotFrame frame = open();
		int width = frame.plotWidth;
		String page = print(frame, KeyEvent.VK_ENTER);
		// Both equations appear on the page as typed.
		assertTrue(page, page.contains("x' = y") && page.contains("y' = -x"));
		// Tick labels, one with a decimal and one without, must reach the page.
		assertTrue(page, page.contains("-1.0") && page.contains("-4"));
		// The window's plot width is back to its value from before printing at page size.
		assertEquals(width, frame.plotWidth);
		assertTrue(count(draw(frame), BLUE) > 100);
	}

	@Test(timeout = 120000)
	public void aCancelledPrintDialogPrintsNothing() throws Exception {
		CropPlotFrame frame = open();
		// Escape cancels the dialog, so no PDF appears and print returns empty.
		assertEquals("", print(frame, KeyEvent.VK_ESCAPE));
	}
}

/*
 * Prints one graph window. It swaps a page from an AWT PrintJob in for the frame's offscreen
 * Graphics and redraws onto it at page size in black on white, then rebuilds the window's own
 * graphics and colours and redraws it. The caller sets frameSlot first, and print reads it to find
 * the frame in Graphs.frames.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.PrintJob;

/**
 * Prints a window through the AWT print job of its toolkit, which shows the print dialog first.
 */
final class Printer {
	// The slot in Graphs.frames of the graph to print, set just before print is called
	public static int frameSlot;

	/**
	 * Code 3 is the graph window, the only kind this program has. The frame's own drawing code
	 * draws onto the page, then the window is drawn anew.
	 */
	public static void print(int code) {
		CropPlotFrame frame = Graphs.frames[frameSlot];
		// getPrintJob shows the print dialog and returns only once the dialog has been answered.
		PrintJob job = frame.getToolkit().getPrintJob(frame, frame.getTitle(), null);
		// A cancelled dialog gives no job.
		if (job == null) {
			return;
		}
		Graphics page = job.getGraphics();
		Dimension size = job.getPageDimension();
		page.setFont(GraphUtil.font);
		// The page stands in for the image's Graphics until initGraphics makes a new one.
		frame.offscreenGraphics.dispose();
		frame.offscreenGraphics = page;
		// The plot takes the whole page as its width and height, so redraw lays itself out for the
		// page.
		frame.plotWidth = size.width;
		frame.plotHeight = size.height;
		// Black on white for paper, whatever colours the window uses.
		frame.backgroundColor = Color.white;
		frame.curveColor = Color.black;
		frame.redraw();
		page.dispose();
		job.end();
		// Same order as Graphs.open: graphics, then colours, then a fresh drawing of the window.
		frame.initGraphics();
		frame.applyColors();
		frame.redraw();
	}
}

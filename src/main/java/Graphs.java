/*
 * Keeps the shared table of graph windows and the equation strings shown with them, and builds
 * each window. open creates the five exclusive view checkboxes and adds every control with the
 * frame as its own listener. It then registers the frame with PPLANE so that hiding windows can
 * end the program, stores it in its slot, and only then shows it. The steps after setVisible
 * depend on the frame being on screen, so they must stay after it.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;

/**
 * The table of graph windows, and the equations as typed, drawn above each plot.
 */
final class Graphs {
	/**
	 * Sized by PPLANE.main to the number of initial points. Slot k holds solution k's window, and
	 * Printer looks frames up here by slot.
	 */
	public static CropPlotFrame[] frames;
	public static String firstLabel;
	public static String secondLabel;

	/**
	 * Opens the graph of solution segment index (with its partner) in frames[slot]. Runs on the
	 * AWT event thread; initGraphics needs the frame shown first.
	 */
	static void open(int slot, int index) {
		CropPlotFrame frame = new CropPlotFrame();
		frame.window = frame;
		frame.slot = slot;
		frame.selectedIndex = index;
		CheckboxGroup views = new CheckboxGroup();
		// The labels are the variable names parsed from the equations, e.g. x and y.
		frame.xCheckbox = new Checkbox(PPLANE.system.xName, views, true);
		frame.yCheckbox = new Checkbox(PPLANE.system.yName, views, false);
		frame.bothCheckbox = new Checkbox("Both", views, false);
		frame.spaceCheckbox = new Checkbox("3 D", views, false);
		frame.compositeCheckbox = new Checkbox("Composite", views, false);
		// drawControls places every control itself.
		frame.setLayout(null);
		frame.add(frame.titleLabel);
		for (Checkbox view : new Checkbox[] { frame.xCheckbox, frame.yCheckbox,
				frame.bothCheckbox, frame.spaceCheckbox, frame.compositeCheckbox }) {
			frame.add(view);
			view.addItemListener(frame);
		}
		for (Button button : new Button[] { frame.cropButton, frame.restoreButton,
				frame.printButton, frame.exitButton }) {
			frame.add(button);
			button.addActionListener(frame);
		}
		frame.addMouseListener(frame);
		frame.addMouseMotionListener(frame);
		frame.addWindowListener(frame);
		// Registered before the window is shown, so its hide listener is in place before any hide
		// can happen.
		PPLANE.register(frame);
		// PPLANE's exit check releases every non-null entry of this table.
		frames[slot] = frame;
		// This is the outer frame size; the plot gets what lies inside the insets.
		frame.setSize(640, 480);
		frame.setVisible(true);
		// The order is graphics, then colours, then crop range, then the first drawing.
		// Printer.print repeats the graphics and colour steps after printing a page.
		frame.initGraphics();
		frame.applyColors();
		frame.restoreCrop();
		frame.redraw();
	}
}

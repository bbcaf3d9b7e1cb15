/*
 * Shows one computed solution of a two-variable system against t. It draws either time plots of x,
 * y or both, or a rotated box in (x, y, t) holding the space curve, optionally with the curve's
 * projections on three faces. All drawing goes into an offscreen image that repaintBuffer copies
 * onto the window's translated Graphics. initGraphics must run first, as it creates both Graphics,
 * the image and the layout sizes; restoreCrop then sets the index ranges and data bounds that
 * redraw draws from. In time plots two clicks pick a t interval, the Crop button trims the ranges
 * to it, and Restore returns them to the full run; in 3D views dragging a handle inside a triangle
 * sets the view direction.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Each handler draws into the buffer and then copies it to the screen with repaintBuffer, except
 * mouseMoved, whose cursor line goes only to the screen.
 */
final class CropPlotFrame extends Frame
	implements ActionListener, ItemListener, MouseListener,
			MouseMotionListener, WindowListener {
	/**
	 * All sizes, insets, font metrics and the screen Graphics are read from this reference rather
	 * than from this; release does nothing while it is null.
	 */
	public CropPlotFrame window;
	/**
	 * Same size as the inner area, plotWidth by plotHeight; initGraphics makes a new one whenever
	 * that size changes.
	 */
	private Image offscreenImage;
	public Graphics offscreenGraphics;
	/**
	 * Translated by the window insets, so its origin matches the buffer's origin and buffer
	 * coordinates can be used on it directly.
	 */
	private Graphics screenGraphics;
	/**
	 * Index of this frame in Graphs.frames; release clears that entry, and printing hands the
	 * index to Printer.
	 */
	public int slot;
	private boolean initialized = false;
	public Button restoreButton = new Button("Restore");
	public Button cropButton = new Button("Crop");
	public Button printButton = new Button("Print");
	public Button exitButton = new Button("Go away");
	public Label titleLabel = new Label("Graph", Label.CENTER);
	public Checkbox xCheckbox;
	public Checkbox yCheckbox;
	public Checkbox bothCheckbox;
	public Checkbox spaceCheckbox;
	public Checkbox compositeCheckbox;
	private FontMetrics fontMetrics;
	private int lineHeight;
	private int ascent;
	private int charWidth;
	/**
	 * Width of the control column at the right; it is zero when controls are hidden, which lets
	 * the plot take the full width.
	 */
	private int labelWidth;
	private int rowHeight;
	/**
	 * plotWidth and plotHeight exclude the window insets; leftMargin and topMargin are the left
	 * and top insets, used to turn window coordinates into buffer coordinates.
	 */
	public int plotWidth;
	private int leftMargin;
	private int rightEdge;
	public int plotHeight;
	private int topMargin;
	/**
	 * Plot box inside the buffer, recomputed on each redraw by drawPlot or by the 3D branch of
	 * redraw.
	 */
	private int plotLeft;
	private int plotTop;
	private int plotInnerWidth;
	private int plotInnerHeight;
	/**
	 * Pixels per unit of t in time plots. yScale, pixels per unit of the vertical value, is
	 * shared: the 3D branch overwrites it with its own scale.
	 */
	private double xScale;
	private double yScale;
	// 3D Projection Variables
	private double gradX;
	private double gradY;
	private double gradZ;
	/**
	 * Pixels per projected horizontal unit in 3D views.
	 */
	private double scaleX3D;
	/**
	 * Triangle in buffer coordinates with corners right, left and apex in that order; drawControls
	 * builds it in 3D modes and mouseDragged reuses it for hit tests.
	 */
	private Polygon sliderPolygon;
	private int handleSize;
	/**
	 * -1 means the handle has not been placed yet; drawControls then puts it at a default point
	 * and computes the gradients.
	 */
	private int dragX = -1;
	private int dragY;
	// 3D Projection Rotation Variables
	private double rotCos1;
	private double rotSin1;
	private double rotCos2;
	private double rotSin2;
	private double rotCos3;
	private double rotSin3;
	// Colors
	private Color gridColor;
	public Color curveColor;
	public Color backgroundColor;
	private Color textColor;
	/**
	 * Index into the solution arrays of the run this frame shows; restoreCrop reads its direction,
	 * start, end and partner.
	 */
	public int selectedIndex;
	// Crop Logic Variables
	private boolean hasLowerCrop;
	private boolean hasUpperCrop;
	private int lowStart;
	private int lowEnd;
	private int highStart;
	private int highEnd;
	/**
	 * Bounds of x and y over the shown indices, each widened on both sides by a twentieth of its
	 * span.
	 */
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;

	/**
	 * Range of t on the horizontal axis of time plots and along the t edges of the 3D box.
	 */
	private double domainStart;
	private double domainEnd;
	/**
	 * In time plots minProjY and maxProjY are the vertical data bounds chosen by the checkboxes;
	 * in 3D views all four are the bounds of the projected box corners.
	 */
	private double minProjX;
	private double maxProjX;
	private double minProjY;
	private double maxProjY;
	//  State Machine
	//   0: Waiting for first click start
	//   1: Waiting for second click end
	//   2: Region selected
	private int cropState;
	/**
	 * Ends of the picked t interval in data units, in click order; the Crop action sorts them.
	 */
	private double cropStartX;
	private double cropEndX;

	public final void mouseEntered(MouseEvent event) {
	}

	public final void mouseExited(MouseEvent event) {
	}

	/**
	 * Only hides the frame; freeing the window and its Graphics is left to release.
	 */
	public final void windowClosing(WindowEvent event) {
		setVisible(false);
	}

	public final void windowClosed(WindowEvent event) {
	}

	public final void windowIconified(WindowEvent event) {
	}

	public final void windowOpened(WindowEvent event) {
	}

	public final void windowDeiconified(WindowEvent event) {
	}

	public final void windowActivated(WindowEvent event) {
	}

	public final void windowDeactivated(WindowEvent event) {
	}

	/**
	 * Disposes both Graphics made by initGraphics and the window itself, then frees this frame's
	 * entry in Graphs.frames.
	 */
	public final void release() {
		if (window != null) {
			PPLANE.unregister(window);
			screenGraphics.dispose();
			offscreenGraphics.dispose();
			window.dispose();
			Graphs.frames[slot] = null;
		}
	}

	/**
	 * Action commands are the button labels, so each test here matches one button's text.
	 */
	public final void actionPerformed(ActionEvent event) {
		String command;
		if ((command = event.getActionCommand())
				.equals("Go away")) {
			setVisible(false);
			return;
		}
		if (command.equals("Crop")) {
			// Cropping needs both ends of an interval, and only state 2 has them.
			if (cropState != 2) {
				return;
			}
			if (this.cropStartX > cropEndX) {
				double swap = this.cropStartX;
				this.cropStartX = cropEndX;
				cropEndX = swap;
			}
			// An interval lying wholly at t >= 0 drops the lower range, and one lying wholly at t
			// <= 0 drops the upper range; an interval spanning 0 keeps the active ranges and trims
			// them.
			if (this.cropStartX >= 0.0D) {
				hasLowerCrop = false;
			}
			if (cropEndX <= 0.0D) {
				hasUpperCrop = false;
			}
			// Example: lower range indices 0 to 10 with t[i] = -i and interval -7 to -3. The first
			// loop lowers lowEnd while t is below -7 and stops at 7; the second raises lowStart
			// while t is above -3 and stops at 3. The range becomes 3 to 7, t from -3 down to -7.
			// Neither loop passes the other end, so at least one point stays.
			if (hasLowerCrop) {
				while ((PPLANE.solutions.t[lowEnd] < this.cropStartX)
						&& (lowEnd > lowStart)) {
					lowEnd -= 1;
				}
				while ((PPLANE.solutions.t[lowStart] > cropEndX)
						&& (lowStart < lowEnd)) {
					lowStart += 1;
				}
			}
			// Mirror of the lower case: here t rises with the index, so highStart moves up past
			// points before the interval and highEnd moves down past points after it.
			if (hasUpperCrop) {
				while ((PPLANE.solutions.t[highStart] < this.cropStartX)
						&& (highStart < highEnd)) {
					highStart += 1;
				}
				while ((PPLANE.solutions.t[highEnd] > cropEndX)
						&& (highEnd > highStart)) {
					highEnd -= 1;
				}
			}
			// Bounds must be recomputed from the trimmed ranges before redraw, which also resets
			// the selection to state 0 and disables Crop.
			computeRanges();
			redraw();
			return;
		}
		if (command.equals("Print")) {
			// Printer reads the slot, so it must be set before print is called.
			Printer.frameSlot = slot;
			Printer.print(3);
			return;
		}
		if (command.equals("Restore")) {
			restoreCrop();
			redraw();
		}
	}

	/**
	 * Any checkbox change redraws, since redraw reads all five checkbox states to pick the view.
	 */
	public final void itemStateChanged(ItemEvent event) {
		redraw();
	}

	public final void mouseMoved(MouseEvent event) {
		// Once both ends are picked, the cursor stops following the mouse until a redraw resets
		// the state.
		if (cropState == 2) {
			return;
		}
		if ((!spaceCheckbox.getState())
				&& (!compositeCheckbox.getState())) {
			double dataX;
			if (((dataX = toDataX(event.getX())) < domainStart)
					|| (dataX > domainEnd)) {
				return;
			}
			// The cursor is drawn straight onto the screen after repaintBuffer has copied the
			// buffer back, so each move wipes the previous cursor line; the line never enters the
			// buffer.
			int x = toScreenX(dataX);
			int y1 = toScreenY(minProjY);
			int y2 = toScreenY(maxProjY);
			repaintBuffer();
			screenGraphics.setColor(GraphUtil.foreground);
			screenGraphics.drawLine(x, y1, x, y2);
			return;
		}
	}

	public final void mouseDragged(MouseEvent event) {
		if ((!spaceCheckbox.getState())
				&& (!compositeCheckbox.getState())) {
			return;
		}
		// Event coordinates are relative to the window, so the insets are subtracted to compare
		// with the triangle, which is in buffer coordinates. Drags outside the triangle are
		// ignored, which keeps the handle inside it.
		int x = event.getX() - leftMargin;
		int y = event.getY() - topMargin;
		if (!sliderPolygon.contains(x, y)) {
			return;
		}
		dragX = x;
		dragY = y;
		computeHandleGradients();
		redraw();
	}

	public final void mouseClicked(MouseEvent event) {
		// AWT sends a click after the press and release of the same button, so the same point
		// arrives twice. When that point started an interval, the repeat lands exactly on
		// cropStartX and the width check in mousePressed rejects it; a repeated end point sets the
		// same end again; in 3D views it places the handle again.
		mousePressed(event);
	}

	public final void mouseReleased(MouseEvent event) {
	}

	public final void mousePressed(MouseEvent event) {
		if ((!spaceCheckbox.getState())
				&& (!compositeCheckbox.getState())) {
			double dataX;
			if (((dataX = toDataX(event.getX())) < domainStart)
					|| (dataX > domainEnd)) {
				return;
			}
			// State 0 records the start; any later click, in state 1 or 2, sets the end.
			if (cropState == 0) {
				cropStartX = dataX;
				cropState = 1;
			} else {
				// Points closer than a hundredth of the t range are rejected. Example: t from 0 to
				// 10 and start 4.0: a click at 4.05 gives 10 / 0.05 = 200 and is ignored, while
				// one at 4.2 gives 50 and ends the interval. A zero distance gives infinity and is
				// ignored too.
				if ((domainEnd - domainStart)
						/ Math.abs(dataX - cropStartX) > 100.0D) {
					return;
				}
				cropEndX = dataX;
				cropState = 2;
				cropButton.setEnabled(true);
			}
			int x = toScreenX(dataX);
			int y1 = toScreenY(minProjY);
			int y2 = toScreenY(maxProjY);
			// Markers go into the buffer, unlike the moving cursor, so they survive later
			// repaintBuffer calls until the next redraw clears them.
			this.offscreenGraphics.setColor(GraphUtil.foreground);
			this.offscreenGraphics.drawLine(x, y1, x, y2);
			repaintBuffer();
			return;
		}
		// In 3D views a press places the handle as a drag does.
		mouseDragged(event);
	}

	/**
	 * Must run before redraw, repaintBuffer or release, since it creates both Graphics and the
	 * buffer; paint runs it again when the inner size changes. The five checkboxes must already be
	 * assigned, as it sets their fonts.
	 */
	public final void initGraphics() {
		this.fontMetrics = this.window.getFontMetrics(GraphUtil.font);
		this.lineHeight = this.fontMetrics.getHeight();
		this.ascent = this.fontMetrics.getAscent();
		this.charWidth = this.fontMetrics.stringWidth("X");
		Dimension size = this.window.getSize();
		// A new size gets new Graphics, so the ones of the old size are let go first.
		if (this.screenGraphics != null) {
			this.screenGraphics.dispose();
			this.offscreenGraphics.dispose();
		}
		this.screenGraphics = this.window.getGraphics();
		this.screenGraphics.setColor(GraphUtil.background);
		this.screenGraphics.fillRect(0, 0, size.width,
				size.height + 40);
		this.plotWidth = (size.width - this.window.getInsets().left - this.window.getInsets().right);
		this.leftMargin = this.window.getInsets().left;
		this.rightEdge = (this.leftMargin + this.plotWidth);
		this.plotHeight = (size.height - this.window.getInsets().top - this.window.getInsets().bottom);
		this.topMargin = this.window.getInsets().top;
		// After this translation, screen coordinates match buffer coordinates.
		this.screenGraphics.translate(this.leftMargin, this.topMargin);
		this.offscreenImage = this.window.createImage(this.plotWidth,
				this.plotHeight);
		this.offscreenGraphics = this.offscreenImage.getGraphics();
		this.offscreenGraphics.setFont(GraphUtil.font);
		this.printButton.setFont(GraphUtil.font);
		this.cropButton.setFont(GraphUtil.font);
		this.restoreButton.setFont(GraphUtil.font);
		this.exitButton.setFont(GraphUtil.font);
		this.titleLabel.setFont(GraphUtil.font);
		this.xCheckbox.setFont(GraphUtil.font);
		this.yCheckbox.setFont(GraphUtil.font);
		this.bothCheckbox.setFont(GraphUtil.font);
		this.spaceCheckbox.setFont(GraphUtil.font);
		this.compositeCheckbox.setFont(GraphUtil.font);
		// The control column is as wide as the longer variable name plus three X widths, and at
		// least nine character widths.
		this.labelWidth = Math.max(this.fontMetrics
				.stringWidth(PPLANE.system.xName
						+ "XXX"),
				this.fontMetrics
						.stringWidth(PPLANE.system.yName
								+ "XXX"));
		this.labelWidth = Math.max(this.labelWidth, this.charWidth * 9);

		if (PPLANE.hideControls) {
			this.labelWidth = 0;
		}
		// Each control row is one and a half lines tall, truncated to whole pixels; for example,
		// 15-pixel lines give 22-pixel rows.
		this.rowHeight = ((int) (this.lineHeight * 1.5D));
		this.initialized = true;
	}

	/**
	 * Needs the buttons and checkboxes in place. backgroundColor, the panel color, fills
	 * everything around the plot box, while GraphUtil.background fills the box itself.
	 */
	public final void applyColors() {
		this.gridColor = Color.lightGray;
		this.curveColor = Color.blue;
		this.textColor = Color.black;
		this.backgroundColor = GraphUtil.panel;
		this.window.setBackground(GraphUtil.background);
		this.window.setForeground(GraphUtil.foreground);
		this.printButton.setBackground(this.backgroundColor);
		this.cropButton.setBackground(this.backgroundColor);
		this.restoreButton.setBackground(this.backgroundColor);
		this.exitButton.setBackground(this.backgroundColor);
		this.titleLabel.setBackground(this.backgroundColor);
		this.xCheckbox.setBackground(this.backgroundColor);
		this.yCheckbox.setBackground(this.backgroundColor);
		this.bothCheckbox.setBackground(this.backgroundColor);
		this.spaceCheckbox.setBackground(this.backgroundColor);
		this.compositeCheckbox.setBackground(this.backgroundColor);
	}

	/**
	 * Lays out and draws the time-plot axes, ticks, grid and labels, then the controls; the
	 * plotLeft and scales set here are what toScreenX, toScreenY and toDataX use afterwards.
	 */
	private void drawPlot() {
		int nameWidth = 0;
		this.offscreenGraphics.setClip(0, 0, this.plotWidth, this.plotHeight);
		this.offscreenGraphics.setColor(this.textColor);

		// Three lines at the top leave room for the two caption lines; four lines below hold the
		// two staggered rows of t tick labels and the t label. Example: lineHeight 15 and
		// plotHeight 400 give plotTop 45, inner height 400 - 45 - 60 = 295 and bottom 340.
		this.plotTop = (3 * this.lineHeight);
		this.plotInnerHeight = (this.plotHeight - this.plotTop - (this.lineHeight << 2));
		int plotBottom = this.plotTop + this.plotInnerHeight;
		int labelX = this.charWidth;
		int labelY;
		// The first set checkbox among x, y and both picks the vertical range; with none set,
		// nothing is drawn here.
		if (this.xCheckbox.getState()) {
			this.maxProjY = this.maxX;
			this.minProjY = this.minX;
			labelY = this.plotTop + this.plotInnerHeight / 2;
			nameWidth = this.fontMetrics
					.stringWidth(PPLANE.system.xName
							+ " X");
			this.offscreenGraphics.drawString(PPLANE.system.xName, labelX, labelY);
		} else if (this.yCheckbox.getState()) {
			this.maxProjY = this.maxY;
			this.minProjY = this.minY;
			labelY = this.plotTop + this.plotInnerHeight / 2;
			nameWidth = this.fontMetrics
					.stringWidth(PPLANE.system.yName
							+ " X");
			this.offscreenGraphics.drawString(PPLANE.system.yName, labelX, labelY);
		} else if (this.bothCheckbox.getState()) {
			this.maxProjY = Math.max(this.maxX, this.maxY);
			this.minProjY = Math.min(this.minX, this.minY);
			// The x name, ampersand and y name are placed two lines apart and centered on the box
			// middle, in the same colors drawCurves gives the x and y curves.
			labelY = this.plotTop + this.plotInnerHeight / 2 - (this.lineHeight << 1);
			nameWidth = Math
					.max(this.fontMetrics
							.stringWidth(PPLANE.system.xName
									+ " X"),
							this.fontMetrics
									.stringWidth(PPLANE.system.yName
											+ " X"));
			this.offscreenGraphics.setColor(this.curveColor);
			this.offscreenGraphics.drawString(PPLANE.system.xName, labelX, labelY);
			this.offscreenGraphics.setColor(this.textColor);
			this.offscreenGraphics.drawString("&", labelX,
					labelY + (this.lineHeight << 1));
			this.offscreenGraphics.setColor(Color.red);
			this.offscreenGraphics.drawString(PPLANE.system.yName, labelX, labelY
					+ (this.lineHeight << 2));
		} else {
			return;
		}
		// One y tick per two lines of height, 295 / 30 = 9 in the example above.
		int tickCount = this.plotInnerHeight / (2 * this.lineHeight);
		TickRange yTicks = GraphUtil.makeTicks(
				this.minProjY, this.maxProjY, tickCount);
		double value = yTicks.start;
		int tickLabelX = labelX + nameWidth;
		int maxTickWidth = 0;
		// This first pass only measures the widest tick label, because plotLeft, and so the box
		// width and scale, depend on it before any tick can be placed.
		for (int tick = 0; tick <= yTicks.count; tick++) {
			String text = GraphUtil.formatTick(value, yTicks.step);
			int textWidth;
			if ((textWidth = this.fontMetrics.stringWidth(text)) > maxTickWidth) {
				maxTickWidth = textWidth;
			}
			value += yTicks.step;
		}
		this.plotLeft = (tickLabelX + maxTickWidth + 5);

		// The box leaves room at the right for the control column and two characters; x ticks are
		// about four characters apart.
		this.plotInnerWidth = this.plotWidth - this.labelWidth - this.plotLeft
				- 2 * this.charWidth;
		tickCount = this.plotInnerWidth / (this.charWidth << 2);
		TickRange xTicks = GraphUtil.makeTicks(this.domainStart,
				this.domainEnd, tickCount);
		this.offscreenGraphics.setColor(GraphUtil.background);
		this.offscreenGraphics.fillRect(this.plotLeft, this.plotTop,
				this.plotInnerWidth, this.plotInnerHeight);
		int firstLabelY = this.lineHeight + 3;
		int secondLabelY = firstLabelY + this.lineHeight + 4;
		this.offscreenGraphics.setColor(this.textColor);
		this.offscreenGraphics.drawString(Graphs.firstLabel, this.plotLeft,
				firstLabelY);
		this.offscreenGraphics.drawString(Graphs.secondLabel, this.plotLeft,
				secondLabelY);
		// Both scales must be set before the tick loops, which place ticks through toScreenX and
		// toScreenY.
		this.xScale = (this.plotInnerWidth / (this.domainEnd - this.domainStart));
		this.yScale = (this.plotInnerHeight / (this.maxProjY - this.minProjY));

		value = yTicks.start;
		for (int tick = 0; tick <= yTicks.count; tick++) {
			int tickY = toScreenY(value);
			this.offscreenGraphics.setColor(GraphUtil.foreground);
			this.offscreenGraphics.drawLine(this.plotLeft - 3, tickY,
					this.plotLeft + 1, tickY);
			String text = GraphUtil
					.formatTick(value, yTicks.step);
			this.offscreenGraphics.drawString(text, tickLabelX, tickY
					+ this.ascent / 2);
			this.offscreenGraphics.setColor(this.gridColor);
			// Dotted grid line: a two-pixel dash every five pixels across the box.
			for (int dotX = this.plotLeft; dotX < this.plotLeft
					+ this.plotInnerWidth; dotX += 5) {
				this.offscreenGraphics.drawLine(dotX, tickY, dotX + 1, tickY);
			}
			value += yTicks.step;
		}
		int axisLabelX = this.plotLeft + this.plotInnerWidth / 2
				- this.fontMetrics.stringWidth("t") / 2;
		this.offscreenGraphics.setColor(GraphUtil.foreground);
		this.offscreenGraphics.drawString("t", axisLabelX, this.plotHeight
				- this.lineHeight / 2);
		value = xTicks.start;
		int tickLabelBase = plotBottom + this.lineHeight + 3;
		for (int tick = 0; tick <= xTicks.count; tick++) {
			int tickX = toScreenX(value);
			String text = GraphUtil.formatTick(value, xTicks.step);
			int textX = tickX - this.fontMetrics.stringWidth(text) / 2;
			int textY;
			// odd ticks go one row lower so neighbouring labels do not overlap
			if (tick / 2 == tick / 2.0F) {
				textY = tickLabelBase;
			} else {
				textY = tickLabelBase + this.lineHeight;
			}
			this.offscreenGraphics.setColor(GraphUtil.foreground);
			this.offscreenGraphics.drawString(text, textX, textY);
			// The mark runs from one line above its label up to the box bottom, so ticks whose
			// labels sit on the lower row get a longer mark reaching them.
			this.offscreenGraphics.drawLine(tickX, textY - this.lineHeight,
					tickX, this.plotTop + this.plotInnerHeight - 1);
			this.offscreenGraphics.setColor(this.gridColor);
			for (int dotY = this.plotTop; dotY < this.plotTop
					+ this.plotInnerHeight; dotY += 5) {
				this.offscreenGraphics.drawLine(tickX, dotY, tickX, dotY + 1);
			}
			value += xTicks.step;
		}
		this.offscreenGraphics.setColor(GraphUtil.foreground);
		this.offscreenGraphics.drawRect(this.plotLeft, this.plotTop,
				this.plotInnerWidth, this.plotInnerHeight);
		drawControls(plotBottom);
	}

	/**
	 * bottom arrives in buffer coordinates and is turned into window coordinates for setBounds,
	 * since components are placed in the frame with insets included; anything drawn into the
	 * buffer subtracts the insets again.
	 */
	private void drawControls(int bottom) {
		if (PPLANE.hideControls) {
			return;
		}
		// controlsX is a window coordinate, because rightEdge includes the left inset.
		int controlsX = this.rightEdge - this.charWidth - this.labelWidth;
		if ((this.spaceCheckbox.getState())
				|| (this.compositeCheckbox.getState())) {
			// Triangle whose corners stand for the two variables and t;
			// the handle's distance to each corner sets the view direction
			this.handleSize = this.labelWidth;
			// Equilateral triangle of side handleSize, with its base one line above the names. Its
			// height is side times sqrt(3)/2, so a 90-pixel side puts the apex 77 pixels above the
			// base.
			int left = controlsX - this.leftMargin;
			int right = left + this.handleSize;
			int apexX = left + this.handleSize / 2;
			int labelY = this.plotHeight - this.lineHeight / 2;
			int yNameX = left
					- this.fontMetrics
							.stringWidth(PPLANE.system.yName);
			int xNameX = this.plotWidth
					- this.fontMetrics
							.stringWidth(PPLANE.system.xName
									+ " ");
			this.offscreenGraphics.setColor(Color.black);
			this.offscreenGraphics.drawString(PPLANE.system.yName, yNameX,
					labelY);
			this.offscreenGraphics.drawString(PPLANE.system.xName, xNameX,
					labelY);
			labelY -= this.lineHeight;
			int baseY = labelY;
			int apexY = labelY - (int) (this.handleSize * Math.sqrt(3.0D) / 2.0D);
			labelY = apexY - this.lineHeight / 4;
			this.offscreenGraphics.drawString("t", apexX, labelY);
			// The buttons and checkboxes are then stacked above the triangle rather than above the
			// plot bottom.
			bottom = labelY - this.rowHeight;

			this.sliderPolygon = new Polygon();
			this.sliderPolygon.addPoint(right, baseY);
			this.sliderPolygon.addPoint(left, baseY);
			this.sliderPolygon.addPoint(apexX, apexY);
			this.offscreenGraphics.setColor(Color.white);
			this.offscreenGraphics.fillPolygon(this.sliderPolygon);
			this.offscreenGraphics.setColor(Color.black);
			this.offscreenGraphics.drawPolygon(this.sliderPolygon);

			this.offscreenGraphics.setColor(this.curveColor);
			if (this.dragX == -1) {
				// Default handle: eleven twentieths of the way from the left corner to the right
				// corner, and a tenth of the side above the base. Gradients are computed here
				// because redraw reads them right after drawControls returns.
				this.dragX = (this.sliderPolygon.xpoints[1] + 11
						* (this.sliderPolygon.xpoints[0] - this.sliderPolygon.xpoints[1]) / 20);
				this.dragY = (this.sliderPolygon.ypoints[1] - this.handleSize / 10);
				computeHandleGradients();
			}
			this.offscreenGraphics.fillOval(this.dragX - 3,
					this.dragY - 3, 6, 6);
		}
		bottom += this.topMargin;
		// Controls stack upward from bottom, one rowHeight each: Go away, Print, then Restore and
		// Crop only in time plots, then the five checkboxes and the title.
		this.exitButton.setBounds(controlsX,
				bottom - this.rowHeight, this.labelWidth,
				this.rowHeight);
		this.printButton.setBounds(controlsX, bottom - 2
				* this.rowHeight, this.labelWidth, this.rowHeight);
		int boxBottom;
		if ((!this.spaceCheckbox.getState())
				&& (!this.compositeCheckbox.getState())) {
			this.cropButton.setVisible(true);
			this.restoreButton.setVisible(true);
			this.restoreButton.setBounds(controlsX,
					bottom - 3 * this.rowHeight, this.labelWidth,
					this.rowHeight);
			this.cropButton.setBounds(controlsX,
					bottom - 4 * this.rowHeight, this.labelWidth,
					this.rowHeight);
			boxBottom = bottom - 4 * this.rowHeight - 1;
		} else {
			this.cropButton.setVisible(false);
			this.restoreButton.setVisible(false);
			boxBottom = bottom - 2 * this.rowHeight - 1;
		}
		this.compositeCheckbox.setBounds(controlsX + 1, boxBottom
				- this.rowHeight, this.labelWidth - 2, this.rowHeight);
		this.spaceCheckbox.setBounds(controlsX + 1, boxBottom - 2
				* this.rowHeight, this.labelWidth - 2, this.rowHeight);
		this.bothCheckbox.setBounds(controlsX + 1, boxBottom - 3
				* this.rowHeight, this.labelWidth - 2, this.rowHeight);
		this.yCheckbox.setBounds(controlsX + 1, boxBottom - 4 * this.rowHeight,
				this.labelWidth - 2, this.rowHeight);
		this.xCheckbox.setBounds(controlsX + 1, boxBottom - 5 * this.rowHeight,
				this.labelWidth - 2, this.rowHeight);
		this.titleLabel.setBounds(controlsX + 1, boxBottom - 6
				* this.rowHeight, this.labelWidth - 2, this.rowHeight);
		this.offscreenGraphics.setColor(this.textColor);
		// Frame around the title and checkboxes, drawn into the buffer, so the window coordinates
		// are shifted back by the insets.
		this.offscreenGraphics.drawRect(controlsX - this.leftMargin, boxBottom - 6
				* this.rowHeight - this.topMargin - 1,
				this.labelWidth - 1, this.rowHeight * 6 + 1);
	}

	/**
	 * Each weight is handleSize minus the handle's distance to a corner, so the nearest corner
	 * weighs most. The triangle is equilateral with side handleSize, so inside it every weight
	 * stays between 0 and handleSize. The right corner scales the x range, the left corner the y
	 * range, and the apex the t range, with the t weight negated. Example: the handle on the right
	 * corner gives gradX = (maxX - minX) * handleSize and zero for the other two.
	 */
	private void computeHandleGradients() {
		// Corner order follows the addPoint calls in drawControls: right, left, apex.
		double rightX = this.sliderPolygon.xpoints[0];
		double rightY = this.sliderPolygon.ypoints[0];
		double leftX = this.sliderPolygon.xpoints[1];
		double leftY = this.sliderPolygon.ypoints[1];
		double apexX = this.sliderPolygon.xpoints[2];
		double apexY = this.sliderPolygon.ypoints[2];
		double distRight = Math.sqrt((this.dragX - rightX)
				* (this.dragX - rightX) + (this.dragY - rightY) * (this.dragY - rightY));
		double distLeft = Math.sqrt((this.dragX - leftX)
				* (this.dragX - leftX) + (this.dragY - leftY) * (this.dragY - leftY));
		double distApex = Math.sqrt((this.dragX - apexX)
				* (this.dragX - apexX) + (this.dragY - apexY) * (this.dragY - apexY));
		this.gradX = ((this.maxX - this.minX) * (this.handleSize - distRight));
		this.gradY = ((this.maxY - this.minY) * (this.handleSize - distLeft));
		this.gradZ = (-((this.domainEnd - this.domainStart) * (this.handleSize - distApex)));
	}

	/**
	 * Resets the ranges to the full extent of the selected run and, when it has a partner, of the
	 * partner run too; the run with direction -1 becomes the lower range. Callers redraw
	 * afterwards.
	 */
	public final void restoreCrop() {
		int partner;
		if ((partner = PPLANE.solutions.partnerOf(this.selectedIndex)) >= 0) {
			this.hasLowerCrop = true;
			this.hasUpperCrop = true;
			if (PPLANE.solutions.direction[this.selectedIndex] == -1) {
				this.lowStart = PPLANE.solutions.start[this.selectedIndex];
				this.lowEnd = PPLANE.solutions.end[this.selectedIndex];
				this.highStart = PPLANE.solutions.start[partner];
				this.highEnd = PPLANE.solutions.end[partner];
			} else {
				this.lowStart = PPLANE.solutions.start[partner];
				this.lowEnd = PPLANE.solutions.end[partner];
				this.highStart = PPLANE.solutions.start[this.selectedIndex];
				this.highEnd = PPLANE.solutions.end[this.selectedIndex];
			}
		} else if (PPLANE.solutions.direction[this.selectedIndex] == -1) {
			this.hasLowerCrop = true;
			this.hasUpperCrop = false;
			this.lowStart = PPLANE.solutions.start[this.selectedIndex];
			this.lowEnd = PPLANE.solutions.end[this.selectedIndex];
		} else {
			this.hasLowerCrop = false;
			this.hasUpperCrop = true;
			this.highStart = PPLANE.solutions.start[this.selectedIndex];
			this.highEnd = PPLANE.solutions.end[this.selectedIndex];
		}
		computeRanges();
	}

	/**
	 * With both ranges active, the domain runs from the smallest t of the lower range to the
	 * largest t of the upper range, and the bounds scan every index from the smaller start to the
	 * larger end.
	 */
	private void computeRanges() {
		int first;
		int last;
		if ((this.hasLowerCrop) && (this.hasUpperCrop)) {
			first = Math.min(this.lowStart, this.highStart);
			last = Math.max(this.lowEnd, this.highEnd);
			this.domainStart = PPLANE.solutions.t[this.lowEnd];
			this.domainEnd = PPLANE.solutions.t[this.highEnd];
		} else if (this.hasLowerCrop) {
			first = this.lowStart;
			last = this.lowEnd;
			this.domainStart = PPLANE.solutions.t[this.lowEnd];
			this.domainEnd = PPLANE.solutions.t[this.lowStart];
		} else {
			first = this.highStart;
			last = this.highEnd;
			this.domainStart = PPLANE.solutions.t[this.highStart];
			this.domainEnd = PPLANE.solutions.t[this.highEnd];
		}
		this.maxY = (this.maxX = -Double.MAX_VALUE);
		this.minY = (this.minX = Double.MAX_VALUE);
		for (int index = first; index <= last; index++) {
			if (PPLANE.solutions.x[index] > this.maxX) {
				this.maxX = PPLANE.solutions.x[index];
			}
			if (PPLANE.solutions.x[index] < this.minX) {
				this.minX = PPLANE.solutions.x[index];
			}
			if (PPLANE.solutions.y[index] > this.maxY) {
				this.maxY = PPLANE.solutions.y[index];
			}
			if (PPLANE.solutions.y[index] < this.minY) {
				this.minY = PPLANE.solutions.y[index];
			}
		}
		// Example: x from 2 to 6 gives a span of 4 and padded bounds of 1.8 and 6.2.
		double xSpan = this.maxX - this.minX;
		this.maxX += xSpan / 20.0D;
		this.minX -= xSpan / 20.0D;
		double ySpan = this.maxY - this.minY;
		this.maxY += ySpan / 20.0D;
		this.minY -= ySpan / 20.0D;
	}

	/**
	 * Every redraw drops a picked interval and disables Crop. The buffer is filled with the panel
	 * color, the chosen view is drawn, then the curve of each active range, and finally the buffer
	 * is copied to the screen.
	 */
	public final void redraw() {
		this.cropState = 0;
		this.cropButton.setEnabled(false);
		this.offscreenGraphics.setClip(0, 0, this.plotWidth,
				this.plotHeight);
		this.offscreenGraphics.setColor(this.backgroundColor);
		this.offscreenGraphics.fillRect(0, 0, this.plotWidth,
				this.plotHeight);
		if ((this.spaceCheckbox.getState())
				|| (this.compositeCheckbox.getState())) {
			CropPlotFrame frame = this;
			this.offscreenGraphics.setClip(0, 0,
					frame.plotWidth, frame.plotHeight);
			frame.offscreenGraphics
					.setColor(frame.textColor);
			// Same top and bottom margins as drawPlot; the left margin holds only the t label, and
			// the right side the control column and the x name.
			frame.plotTop = (3 * frame.lineHeight);
			frame.plotInnerHeight = (frame.plotHeight
					- frame.plotTop - (frame.lineHeight << 2));
			int plotBottom = frame.plotTop
					+ frame.plotInnerHeight;
			int labelX = frame.charWidth;
			int tWidth = frame.fontMetrics
					.stringWidth("t ");
			int xNameWidth = frame.fontMetrics
					.stringWidth(PPLANE.system.xName
							+ " ");
			int yNameWidth = frame.fontMetrics
					.stringWidth(PPLANE.system.yName
							+ " ");
			frame.plotLeft = (labelX + tWidth);
			frame.plotInnerWidth = (frame.plotWidth
					- frame.labelWidth
					- frame.plotLeft
					- frame.charWidth - xNameWidth);

			frame.offscreenGraphics
					.setColor(frame.textColor);
			int firstLabelY = frame.lineHeight + 3;
			int secondLabelY = firstLabelY + frame.lineHeight + 4;
			frame.offscreenGraphics.drawString(
					Graphs.firstLabel, frame.plotLeft,
					firstLabelY);
			frame.offscreenGraphics.drawString(
					Graphs.secondLabel, frame.plotLeft,
					secondLabelY);

			// Must come before the gradients are read: on the first 3D draw it places the default
			// handle and computes gradX, gradY and gradZ.
			drawControls(plotBottom);
			// Rotate the axes so that the direction chosen with the handle faces the viewer
			double gx = frame.gradX;
			double gy = frame.gradY;
			double gz = frame.gradZ;
			// The first rotation, in the x-t plane, takes the x part of the view direction to zero
			// and its t part to -norm. The second, in the y-t plane, then zeroes the y part, so
			// the view direction becomes pure depth, which project3D drops.
			double norm = Math.sqrt(gz * gz + gx * gx);
			frame.rotCos1 = -gz / norm;
			frame.rotSin1 = gx / norm;

			double rotatedZ = -gx * frame.rotSin1 + gz
					* frame.rotCos1;
			double upX = 0.0D * frame.rotCos1 + 1.0D
					* frame.rotSin1;
			double upZ = -0.0D * frame.rotSin1 + 1.0D
					* frame.rotCos1;
			norm = Math.sqrt(gx * gx + gy * gy + gz * gz);
			frame.rotCos2 = -rotatedZ / norm;
			frame.rotSin2 = -gy / norm;
			double upY = 0.0D * frame.rotCos2 - upZ
					* frame.rotSin2;
			// The third rotation, in the screen plane, takes the projected unit t vector (upX,
			// upY) to x = 0, y = norm, so t points straight up on screen.
			norm = Math.sqrt(upX * upX + upY * upY);
			frame.rotCos3 = upY / norm;
			frame.rotSin3 = upX / norm;

			// Corners 0-3 have minX and 4-7 maxX; corners 0, 3, 4 and 7 have minY; corners 0, 1, 4
			// and 5 have domainStart. face1 is the minX face, face2 the minY face and face3 the
			// domainEnd face. Corner 5 belongs to none of them.
			ProjectedPoint[] corners = new ProjectedPoint[8];

			corners[0] = frame.project3D(
					frame.minX, frame.minY,
					frame.domainStart);
			corners[1] = frame.project3D(
					frame.minX, frame.maxY,
					frame.domainStart);
			corners[2] = frame.project3D(
					frame.minX, frame.maxY,
					frame.domainEnd);
			corners[3] = frame.project3D(
					frame.minX, frame.minY,
					frame.domainEnd);
			corners[4] = frame.project3D(
					frame.maxX, frame.minY,
					frame.domainStart);
			corners[5] = frame.project3D(
					frame.maxX, frame.maxY,
					frame.domainStart);
			corners[6] = frame.project3D(
					frame.maxX, frame.maxY,
					frame.domainEnd);
			corners[7] = frame.project3D(
					frame.maxX, frame.minY,
					frame.domainEnd);

			// Scaling the projected corner bounds to the inner box makes the whole box fill it.
			frame.minProjX = Double.MAX_VALUE;
			frame.maxProjX = (-Double.MAX_VALUE);
			frame.minProjY = Double.MAX_VALUE;
			frame.maxProjY = (-Double.MAX_VALUE);
			for (int corner = 0; corner < 8; corner++) {
				if (corners[corner].x < frame.minProjX) {
					frame.minProjX = corners[corner].x;
				}
				if (corners[corner].x > frame.maxProjX) {
					frame.maxProjX = corners[corner].x;
				}
				if (corners[corner].y < frame.minProjY) {
					frame.minProjY = corners[corner].y;
				}
				if (corners[corner].y > frame.maxProjY) {
					frame.maxProjY = corners[corner].y;
				}
			}

			frame.scaleX3D = (frame.plotInnerWidth / (frame.maxProjX - frame.minProjX));
			frame.yScale = (frame.plotInnerHeight / (frame.maxProjY - frame.minProjY));

			// Each face lists its corners in order around its edge, using the numbering in the
			// corner comment above.
			int[] face1X = new int[4];
			int[] face1Y = new int[4];
			int[] face2X = new int[4];
			int[] face2Y = new int[4];
			int[] face3X = new int[4];
			int[] face3Y = new int[4];
			face1X[0] = frame
					.toScreenX3D(corners[0].x);
			face1Y[0] = frame
					.toScreenY3D(corners[0].y);
			face1X[1] = frame
					.toScreenX3D(corners[1].x);
			face1Y[1] = frame
					.toScreenY3D(corners[1].y);
			face1X[2] = frame
					.toScreenX3D(corners[2].x);
			face1Y[2] = frame
					.toScreenY3D(corners[2].y);
			face1X[3] = frame
					.toScreenX3D(corners[3].x);
			face1Y[3] = frame
					.toScreenY3D(corners[3].y);
			face2X[0] = frame
					.toScreenX3D(corners[0].x);
			face2Y[0] = frame
					.toScreenY3D(corners[0].y);
			face2X[1] = frame
					.toScreenX3D(corners[3].x);
			face2Y[1] = frame
					.toScreenY3D(corners[3].y);
			face2X[2] = frame
					.toScreenX3D(corners[7].x);
			face2Y[2] = frame
					.toScreenY3D(corners[7].y);
			face2X[3] = frame
					.toScreenX3D(corners[4].x);
			face2Y[3] = frame
					.toScreenY3D(corners[4].y);
			face3X[0] = frame
					.toScreenX3D(corners[2].x);
			face3Y[0] = frame
					.toScreenY3D(corners[2].y);
			face3X[1] = frame
					.toScreenX3D(corners[6].x);
			face3Y[1] = frame
					.toScreenY3D(corners[6].y);
			face3X[2] = frame
					.toScreenX3D(corners[7].x);
			face3Y[2] = frame
					.toScreenY3D(corners[7].y);
			face3X[3] = frame
					.toScreenX3D(corners[3].x);
			face3Y[3] = frame
					.toScreenY3D(corners[3].y);
			// The three faces are filled with the plot background. The three edges meeting corner
			// 5, which lies on none of them, go to corners 1, 4 and 6 and are drawn light gray;
			// the nine face edges are then drawn on top in the foreground color.
			frame.offscreenGraphics
					.setColor(GraphUtil.background);
			frame.offscreenGraphics.fillPolygon(face1X,
					face1Y, 4);
			frame.offscreenGraphics.fillPolygon(face2X,
					face2Y, 4);
			frame.offscreenGraphics.fillPolygon(face3X,
					face3Y, 4);

			frame.offscreenGraphics
					.setColor(Color.lightGray);
			int backX = frame
					.toScreenX3D(corners[5].x);
			int backY = frame
					.toScreenY3D(corners[5].y);
			int edge1X = frame
					.toScreenX3D(corners[1].x);
			int edge1Y = frame
					.toScreenY3D(corners[1].y);
			int edge4X = frame
					.toScreenX3D(corners[4].x);
			int edge4Y = frame
					.toScreenY3D(corners[4].y);
			int edge6X = frame
					.toScreenX3D(corners[6].x);
			int edge6Y = frame
					.toScreenY3D(corners[6].y);
			frame.offscreenGraphics.drawLine(backX, backY, edge1X,
					edge1Y);
			frame.offscreenGraphics.drawLine(backX, backY, edge4X,
					edge4Y);
			frame.offscreenGraphics.drawLine(backX, backY, edge6X,
					edge6Y);
			frame.offscreenGraphics
					.setColor(GraphUtil.foreground);
			frame.offscreenGraphics.drawPolygon(face1X,
					face1Y, 4);
			frame.offscreenGraphics.drawPolygon(face2X,
					face2Y, 4);
			frame.offscreenGraphics.drawPolygon(face3X,
					face3Y, 4);

			frame.offscreenGraphics
					.setColor(Color.black);
			// The x name sits at the middle of the edge from corner 0 to corner 4, along which
			// only x changes. The y name ends at the middle of edge 0 to 1, and t is placed at the
			// left margin at the height of edge 1 to 2.
			int xLabelX = (frame
					.toScreenX3D(corners[0].x) + frame
					.toScreenX3D(corners[4].x)) / 2
					+ frame.charWidth / 2;
			int xLabelY = (frame
					.toScreenY3D(corners[0].y) + frame
					.toScreenY3D(corners[4].y)) / 2
					+ 2 * frame.lineHeight / 3;
			frame.offscreenGraphics.drawString(
					PPLANE.system.xName, xLabelX, xLabelY);
			int tLabelX = frame.charWidth;
			int tLabelY = (frame
					.toScreenY3D(corners[1].y) + frame
					.toScreenY3D(corners[2].y)) / 2
					+ frame.lineHeight / 2;
			frame.offscreenGraphics.drawString("t", tLabelX,
					tLabelY);
			int yLabelX = (frame
					.toScreenX3D(corners[0].x) + frame
					.toScreenX3D(corners[1].x)) / 2
					+ frame.charWidth / 2 - yNameWidth;
			int yLabelY = (frame
					.toScreenY3D(corners[0].y) + frame
					.toScreenY3D(corners[1].y)) / 2
					+ 2 * frame.lineHeight / 3;
			frame.offscreenGraphics.drawString(
					PPLANE.system.yName, yLabelX, yLabelY);
		} else {
			drawPlot();
		}
		// The lower range is drawn before the upper one, each as its own polyline.
		if (this.hasLowerCrop) {
			drawCurves(this.lowStart, this.lowEnd);
		}
		if (this.hasUpperCrop) {
			drawCurves(this.highStart, this.highEnd);
		}
		repaintBuffer();
	}

	/**
	 * Maps t to a buffer column; toDataX is its inverse for window-relative mouse x. Example:
	 * plotLeft 60, left inset 4, domainStart 0, xScale 30: t 4.0 maps to column 180, and mouse x
	 * 184 maps back to (184 - 60 - 4) / 30 = 4.0.
	 */
	private int toScreenX(double value) {
		return this.plotLeft
				+ (int) Math.round((value - this.domainStart) * this.xScale);
	}

	/**
	 * Screen rows grow downward, so the scaled value is subtracted from the box height: maxProjY
	 * lands on plotTop and minProjY on the bottom edge.
	 */
	private int toScreenY(double value) {
		return this.plotTop
				+ (this.plotInnerHeight - (int) Math.round((value - this.minProjY) * this.yScale));
	}

	private double toDataX(int screenX) {
		return this.domainStart + (screenX - this.plotLeft - this.leftMargin)
				/ this.xScale;
	}

	/**
	 * Applies the three rotations from redraw in order; the rotated depth is dropped, leaving the
	 * screen-plane coordinates.
	 */
	private ProjectedPoint project3D(double xValue, double yValue,
			double tValue) {
		ProjectedPoint point = new ProjectedPoint();
		double rotatedX = xValue * this.rotCos1 + tValue * this.rotSin1;
		double rotatedT = -xValue * this.rotSin1 + tValue
				* this.rotCos1;
		double rotatedY = yValue * this.rotCos2 - rotatedT * this.rotSin2;

		point.x = (rotatedX * this.rotCos3 - rotatedY * this.rotSin3);
		point.y = (rotatedX * this.rotSin3 + rotatedY * this.rotCos3);
		return point;
	}

	/**
	 * 3D coordinates are rounded with rint, and as in toScreenY the vertical axis is flipped so a
	 * larger projected y sits higher on screen.
	 */
	private int toScreenX3D(double value) {
		return (int) Math.rint((value - this.minProjX) * this.scaleX3D)
				+ this.plotLeft;
	}

	private int toScreenY3D(double value) {
		return (int) Math
				.rint(this.plotInnerHeight - (value - this.minProjY)
						* this.yScale)
				+ this.plotTop;
	}

	/**
	 * Joins points first to last with straight segments; when first equals last, no segment is
	 * drawn.
	 */
	private void drawCurves(int first, int last) {
		if ((this.spaceCheckbox.getState())
				|| (this.compositeCheckbox.getState())) {
			if (this.compositeCheckbox.getState()) {
				// projections of the curve onto three faces of the box
				this.offscreenGraphics.setColor(Color.red);
				// Drawn in red before the space curve, so the curve lies on top. The pairs are (x,
				// y) at t = domainStart, (y, t) at x = maxX and (x, t) at y = maxY.
				ProjectedPoint point = project3D(PPLANE.solutions.x[first],
						PPLANE.solutions.y[first], this.domainStart);

				int x = toScreenX3D(point.x);
				int y = toScreenY3D(point.y);
				for (int i = first; i < last; i++) {
					int prevX = x;
					int prevY = y;
					point = project3D(
							PPLANE.solutions.x[i + 1], PPLANE.solutions.y[i + 1],
							this.domainStart);
					x = toScreenX3D(point.x);
					y = toScreenY3D(point.y);
					this.offscreenGraphics.drawLine(prevX, prevY, x,
							y);
				}
				point = project3D(
						this.maxX, PPLANE.solutions.y[first],
						PPLANE.solutions.t[first]);
				x = toScreenX3D(point.x);
				y = toScreenY3D(point.y);
				for (int i = first; i < last; i++) {
					int prevX = x;
					int prevY = y;
					point = project3D(
							this.maxX, PPLANE.solutions.y[i + 1],
							PPLANE.solutions.t[i + 1]);
					x = toScreenX3D(point.x);
					y = toScreenY3D(point.y);
					this.offscreenGraphics.drawLine(prevX, prevY, x,
							y);
				}
				point = project3D(
						PPLANE.solutions.x[first], this.maxY,
						PPLANE.solutions.t[first]);
				x = toScreenX3D(point.x);
				y = toScreenY3D(point.y);
				for (int i = first; i < last; i++) {
					int prevX = x;
					int prevY = y;
					point = project3D(PPLANE.solutions.x[i + 1],
							this.maxY,
							PPLANE.solutions.t[i + 1]);
					x = toScreenX3D(point.x);
					y = toScreenY3D(point.y);
					this.offscreenGraphics.drawLine(prevX, prevY, x,
							y);
				}
			}
			// The space curve uses the real t of each point.
			this.offscreenGraphics
					.setColor(this.curveColor);
			ProjectedPoint point = project3D(
					PPLANE.solutions.x[first], PPLANE.solutions.y[first],
					PPLANE.solutions.t[first]);
			int x = toScreenX3D(point.x);
			int y = toScreenY3D(point.y);
			for (int i = first; i < last; i++) {
				int prevX = x;
				int prevY = y;
				point = project3D(
						PPLANE.solutions.x[i + 1], PPLANE.solutions.y[i + 1],
						PPLANE.solutions.t[i + 1]);
				x = toScreenX3D(point.x);
				y = toScreenY3D(point.y);
				this.offscreenGraphics.drawLine(prevX, prevY, x, y);
			}
			return;
		}
		// Clipping to the box keeps segments outside the vertical range off the axes and labels;
		// redraw resets the clip before the next frame.
		this.offscreenGraphics.setClip(this.plotLeft, this.plotTop,
				this.plotInnerWidth, this.plotInnerHeight);
		// In the both view, the x curve is drawn in the curve color and the y curve then in red
		// over it.
		if ((this.xCheckbox.getState())
				|| (this.bothCheckbox.getState())) {
			int x = toScreenX(PPLANE.solutions.t[first]);
			int y = toScreenY(PPLANE.solutions.x[first]);
			this.offscreenGraphics
					.setColor(this.curveColor);
			for (int i = first; i < last; i++) {
				int prevX = x;
				int prevY = y;
				x = toScreenX(PPLANE.solutions.t[(i + 1)]);
				y = toScreenY(PPLANE.solutions.x[(i + 1)]);
				this.offscreenGraphics.drawLine(prevX, prevY,
						x, y);
			}
		}
		if ((this.yCheckbox.getState())
				|| (this.bothCheckbox.getState())) {
			int x = toScreenX(PPLANE.solutions.t[first]);
			int y = toScreenY(PPLANE.solutions.y[first]);
			this.offscreenGraphics.setColor(Color.red);
			for (int i = first; i < last; i++) {
				int prevX = x;
				int prevY = y;
				x = toScreenX(PPLANE.solutions.t[(i + 1)]);
				y = toScreenY(PPLANE.solutions.y[(i + 1)]);
				this.offscreenGraphics.drawLine(prevX, prevY,
						x, y);
			}
		}
	}

	/**
	 * The passed Graphics is not used; drawing goes through screenGraphics. A resize is detected
	 * by comparing the inner size with the one initGraphics last stored, and only then is
	 * everything laid out and redrawn.
	 */
	public final void paint(Graphics graphics) {
		if (!this.initialized) {
			return;
		}

		Dimension size = this.window.getSize();
		int width = size.width - this.window.getInsets().left
				- this.window.getInsets().right;
		int height = size.height - this.window.getInsets().top
				- this.window.getInsets().bottom;
		if ((width != this.plotWidth) || (height != this.plotHeight)) {
			initGraphics();
			redraw();
		}
		repaintBuffer();
	}

	/**
	 * Goes straight to paint instead of the inherited update, so the screen only ever changes by
	 * copying the buffer.
	 */
	public final void update(Graphics graphics) {
		paint(graphics);
	}

	private void repaintBuffer() {
		// Clears the 50-pixel band below the buffer area with the panel color, then copies the
		// buffer to the inner corner.
		this.screenGraphics.setClip(0, 0, this.plotWidth,
				this.plotHeight + 50);
		this.screenGraphics.setColor(this.backgroundColor);
		this.screenGraphics.fillRect(0, this.plotHeight,
				this.plotWidth, this.plotHeight + 50);
		this.screenGraphics.setColor(GraphUtil.foreground);
		this.screenGraphics.drawImage(this.offscreenImage, 0, 0,
				null);
	}
}

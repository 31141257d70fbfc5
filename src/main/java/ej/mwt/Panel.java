package ej.mwt;

import com.fenreren.mwt.RenderableHelper;
import com.fenreren.tools.GeometryTools;

import ej.microui.Event;
import ej.microui.MicroUI;
import ej.microui.io.ComponentView;
import ej.microui.io.CompositeView;
import ej.microui.io.Displayable;
import ej.microui.io.GraphicsContext;
import ej.microui.io.Viewable;
import ej.mwt.rendering.Renderer;
import ej.mwt.rendering.RenderingContext;

/**
 * Panel represent the root component of the hierarchy of widgets. Panel are
 * locatable in Desktop.
 *
 */
public class Panel extends CompositeView implements Renderable {

	/*
	 * COMPUTEXY_SHIFT.......Shift value: 3
	 * VALIDATING_SHIFT......Shift value: 2
	 * VALID_SHIFT...........Shift value: 1
	 * PACKED_SHIFT..........Shift value: 0
	 * COMPUTEXY_MASK........Mask value: 0x8
	 * VALIDATING_MASK.......Mask value: 0x4
	 * VALID_MASK............Mask value: 0x2
	 * PACKED_MASK...........Mask value: 0x1
	 */
	/**
	 * @hidden MASKSHIFT-BEGIN
	 */
	protected static final int COMPUTEXY_SHIFT = 3;
	/**
	 * Bits 0 to 3 of the flags held by this panel's own RenderableHelper. Widget gives bit 3
	 * another meaning, which cannot clash because a panel and a widget each create their own
	 * helper.
	 */
	protected static final int VALIDATING_SHIFT = 2;
	protected static final int VALID_SHIFT = 1;
	protected static final int PACKED_SHIFT = 0;
	protected static final int COMPUTEXY_MASK = (1 << COMPUTEXY_SHIFT);
	protected static final int VALIDATING_MASK = (1 << VALIDATING_SHIFT);
	protected static final int VALID_MASK = (1 << VALID_SHIFT);
	protected static final int PACKED_MASK = (1 << PACKED_SHIFT);

	/**
	 * @hidden MASKSHIFT-END
	 */

	/**
	 * The widget having the focus.
	 */
	protected Widget focusedWidget;

	/**
	 * Stored as short, so values outside -32768..32767 wrap. For example, 40000 becomes -25536.
	 */
	private short preferredWidth;
	private short preferredHeight;

	private RenderableHelper renderableHelper;

	/**
	 * Creates a packed transparent panel.
	 */
	public Panel() {
		super(0, 0, 0, 0);
		// The default panel is packed, so its first validate sizes it to the root widget's
		// preferred size.
		internPanel(true);
	}

	/**
	 * Creates a panel with the given bounds.
	 *
	 * @param x
	 *            the panel x origin from desktop origin.
	 * @param y
	 *            the panel y origin from desktop origin.
	 * @param width
	 *            the panel width.
	 * @param height
	 *            the panel height.
	 */
	public Panel(int x, int y, int width, int height) {
		super(x, y, width, height);
		internPanel(false);
	}

	/**
	 * Set the root widget of the Panel. Thus widgets are automatically added in
	 * the widget hierarchy of the panel. Use this method for the top level
	 * widget of the application, when calling it, the current top level widget
	 * is removed. When relocating the top level widget of a Panel, it is
	 * preferable to use setBounds (see Widget) rather than setLocation and or
	 * setSize (see Widget).
	 *
	 * @param w
	 *            the new root widget.
	 */
	public void setWidget(Widget w) {

		// Removes the top level widget
		// -------------------------------------------------
		ComponentView[] children = componentViews;
		if (children.length != 0) {
			// Focus is cleared while the old root still belongs to this panel, so lostFocus can
			// still reach the panel to repaint.
			setFocus(null); // focus significantly modified after this call.
			removeAllViews();
			((Widget) children[0]).setPanel(null);
		}
		// Updates the top level widget
		// ----------------------------
		if (w != null) {
			add(w);
			// setPanel throws IllegalArgumentException if w already belongs to a panel, and add(w)
			// has already run at that point.
			w.setPanel(this);
		}
		// Validates the panel if show
		// ----------------------------
		if (isShown()) {
			// A hidden panel is not validated here; show() revalidates it when it is displayed.
			revalidate();
		}
	}

	/**
	 * Gets the root widget of the panel.
	 *
	 * @return the panel's top widget, or null if none.
	 */
	public Widget getWidget() {
		ComponentView[] children = componentViews;
		// Only the first child counts as the root widget.
		return (children.length == 0) ? null : (Widget) children[0];
	}

	/**
	 * Sets the location of the panel in the desktop reference.
	 *
	 * @param x
	 *            the panel x origin.
	 * @param y
	 *            the panel y origin.
	 */
	public void setLocation(int x, int y) {
		updateLocation(x, y);
	}

	/**
	 * Sets the size of the panel
	 *
	 * @param width
	 *            the panel width
	 * @param height
	 *            the panel height
	 */
	public void setSize(int width, int height) {
		updateSize(width, height);
	}

	/**
	 * Sets the location and size of the panel.
	 *
	 * @param x
	 *            the new panel x origin.
	 * @param y
	 *            the new panel y origin.
	 * @param width
	 *            the new panel width.
	 * @param height
	 *            the new panel height.
	 */
	public void setBounds(int x, int y, int width, int height) {
		update(x, y, width, height);
	}

	/**
	 * Returns the widget preferred width.
	 * <p>
	 * Note: the result is the time of the last revalidate.
	 *
	 * @return the preferredWidth
	 * @see Widget#getPreferredWidth()
	 */
	@Override
	public int getPreferredWidth() {
		return preferredWidth;
	}

	/**
	 * Returns the widget preferred height.
	 * <p>
	 * Note: the result is the time of the last revalidate.
	 *
	 * @return the preferredHeight
	 * @see Widget#getPreferredHeight()
	 */
	@Override
	public int getPreferredHeight() {
		return preferredHeight;
	}

	/**
	 * Sets the preferred size of the widget.
	 *
	 * @param width
	 *            the preferred width.
	 * @param height
	 *            the preferred height.
	 */
	public void setPreferredSize(int width, int height) {
		this.preferredWidth = (short) width;
		this.preferredHeight = (short) height;
	}

	/**
	 * Shows the sized panel on the given desktop (the right size is computed
	 * using the preferred size). Does nothing if the panel is already visible.
	 * Note: Feasible when Panel is sized.
	 *
	 * @param desktop
	 *            the desktop to display the panel.
	 */
	public void show(Desktop desktop) {
		show(desktop, false);
	}

	/**
	 * Shows the sized panel on the given desktop and within the given maximized
	 * option. Does nothing if the panel is already visible. If the maximized
	 * parameter is true, shows and sizes the panel to fit the desktop size
	 * minus the renderer's margin, otherwise shows panel and uses its actual
	 * size (the panel is packed if its size is empty).
	 *
	 * @param desktop
	 *            the desktop to display the panel.
	 * @param maximized
	 *            if panel should be maximized in desktop
	 */
	public void show(Desktop desktop, boolean maximized) {
		Viewable v = viewable;
		// Already shown
		// -------------
		if (v == desktop) {
			// Showing on the same desktop again changes neither size nor packed state.
			return;
		}
		// Updates the panel packed status and its size and shows it
		// ---------------------------------------------------------
		if (maximized) {
			Renderer r = getRenderer();
			// Get the margin for the size of the panel
			int margin = (r == null) ? 0 : r.getMargin();
			// For example, margin 5 on a 240x320 desktop gives bounds (5, 5, 230, 310).
			int doubleMargin = margin << 1;
			// Remove the packed mode
			setPacked(false);
			// Set the panel's location and size
			setBounds(margin, margin, desktop.getWidth() - doubleMargin, desktop.getHeight() - doubleMargin);
		} else {
			// An empty size forces packed mode. A non-empty size keeps whatever packed flag was
			// already set.
			if (getWidth() == 0 || getHeight() == 0) {
				setPacked(true);
			}
		}
		// Hides the panel
		// ---------------
		if (v != null) {
			// The panel moves from another desktop. That desktop is repainted to clear the area
			// the panel left.
			Desktop oldDesktop = (Desktop) v;
			oldDesktop.removePanel(this);
			oldDesktop.repaint();
		}
		// Shows the panel
		// ---------------
		desktop.addPanel(this);
		// This must come after addPanel: revalidate only schedules a layout once the panel has a
		// viewable that is shown.
		revalidate();
	}

	/**
	 * Hides the panel: the panel is removed from the desktop.
	 */
	public void hide() {
		try {
			// When the panel is not shown, viewable is null and the resulting NullPointerException
			// is swallowed.
			Desktop desktop = (Desktop) viewable;
			desktop.removePanel(this);
			// Repaint is needed for transparent panels located on top of
			// desktop drawer
			desktop.repaint();
		} catch (NullPointerException e) {
			// do nothing if not shown
		}
	}

	/**
	 * Tells if the panel is shown.
	 *
	 * @return true if the panel is shown, false otherwise.
	 */
	@Override
	public boolean isShown() {
		Viewable v = viewable;
		return (v != null) && v.isShown();
	}

	/**
	 * Tells if the panel is the active panel of the desktop (the panel has the
	 * focus).
	 *
	 * @return true if the panel is the active one for the desktop, false
	 *         otherwise.
	 */
	public boolean isActive() {
		try {
			return ((Desktop) viewable).getActivePanel() == this;
		} catch (NullPointerException e) {
			// do nothing if not shown
		}
		return false;
	}

	/**
	 * Called when the panel became the active one of the desktop (it gaines the
	 * focus).
	 * <p>
	 * Default implementation does nothing. Override this method to be warned.
	 */
	public void becameActive() {
	}

	/**
	 * Called when the panel became inactive (loses the focus).
	 * <p>
	 * Default implementation does nothing. Override this method to be warned.
	 */
	public void becameInactive() {
	}

	/**
	 * Returns the desktop into which the panel is displayed if any, null
	 * otherwise.
	 *
	 * @return the panel's desktop.
	 */
	public Desktop getDesktop() {
		return (Desktop) viewable;
	}

	/**
	 * Asks the rendering thread for a repaint of all of the panel's content.
	 * Note: this method has to be call from the event thread.
	 */
	public void repaint() {
		repaintInternal(0, 0, getWidth(), getHeight());
	}

	/**
	 * Asks the rendering thread for a repaint of a region of the panel's
	 * content. Note: this method has to be call from the event thread.
	 *
	 * @param x
	 *            the x coordinate of the region to be repainted.
	 * @param y
	 *            the y coordinate of the region to be repainted.
	 * @param width
	 *            the width of the region to be repainted (must be positive).
	 * @param height
	 *            the height of the region to be repainted (must be positive).
	 */
	public void repaint(int x, int y, int width, int height) {
		// Ensure (x,y) in the panel's region.
		if (x < 0) {
			// Optimize (width+x < width).
			width += x;
			// Clipping example: x=-10, width=30 becomes x=0, width=20. In a 15-wide panel,
			// w=min(15,20)=15.
			x = 0;
		}
		if (y < 0) {
			// Optimize (height+y < height).
			height += y;
			y = 0;
		}
		// Optimize (width>width-x).
		int w = Math.min(getWidth() - x, width);
		// Optimize (height>height-y).
		int h = Math.min(getHeight() - y, height);
		// A region fully left of or above the panel ends with a width or height of 0 or less and
		// is dropped.
		if ((w <= 0) || (h <= 0)) {
			// Always outside the panel.
			return;
		}
		repaintInternal(x, y, w, h);
	}

	/**
	 * Does nothing: the panel transparency only depends on its renderer.
	 *
	 * @param transparent
	 *            true to set the widget transparent, false to remove the
	 *            transparent status.
	 * @see Panel#isTransparent()
	 */
	public void setTransparent(boolean transparent) {
	}

	/**
	 * Tells if the panel is transparent. A panel is transparent when it does
	 * not have a renderer.
	 *
	 * @return true if the panel is transparent, false otherwise.
	 * @see Panel#setTransparent(boolean)
	 */
	public boolean isTransparent() {
		// Transparency follows the renderer only; setTransparent has no effect.
		return getRenderer() == null;
	}

	@Override
	public boolean contains(int x, int y) {
		// Uses the panel's own location, so x and y are in desktop coordinates.
		return GeometryTools.contains(getX(), getY(), getWidth(), getHeight(), x, y);
	}

	@Override
	public Widget getWidgetAt(int x, int y) {
		ComponentView[] children = componentViews;
		// Converts the point to panel coordinates before handing it to the root widget.
		return ((contains(x, y)) && (children.length != 0)) //
				? ((Widget) children[0]).getWidgetAt(x - getX(), y - getY()) : null;
	}

	/*****************************************
	 * Methods related to Rendering and Style.
	 *****************************************/

	/**
	 * Gets the renderer responsible of the rendering this panel.
	 *
	 * @return the renderer of this panel.
	 */
	@Override
	public Renderer getRenderer() {
		return renderableHelper.getRenderer();
	}

	@Override
	protected void cleanRendererCache() {
		renderableHelper.cleanRenderer();
	}

	/**
	 * Gets an integer identifying the style associated to the panel. This style
	 * will then be used to determine the renderer to use for the panel (see
	 * getRenderer() ).
	 * <p>
	 * Default implementation returns 0 (default value).
	 *
	 * @return the integer identifying the style of this widget.
	 */
	public int getStyle() {
		return 0;
	}

	/**
	 * Computes the score of the parent's renderer (see getRenderer() to see how
	 * the renderer of the panel is determined).
	 * <p>
	 * Default implementation is the following:<br>
	 * return RenderingContext.computeScore(getStyle(),
	 * r.getManagedStyle());<br>
	 * Note: Always override this method if you override getStyle().
	 *
	 * @param r
	 *            the Renderer to inspect
	 * @return the score between the current widget (using its style) and the
	 *         given renderer.
	 * @see RenderingContext#computeScore(int, int)
	 */
	public int computeScore(Renderer r) {
		// call the class computing the score with current widget style and r
		// managed style
		return RenderingContext.computeScore(getStyle(), r.getManagedStyle());
	}

	/*********************************
	 * Methods related to focus.
	 *********************************/

	/**
	 * Changes the widget having the focus for this panel. A disabled widget
	 * does not get the focus.
	 *
	 * @param w
	 *            the widget which will get the focus.
	 * @throws IllegalArgumentException
	 *             if the given widget is not in this panel.
	 */
	public void setFocus(Widget w) {
		// Checks the parameter
		// --------------------
		if (w != null) {
			if (w.panel != this) {
				// Also thrown for a widget that has no panel.
				throw new IllegalArgumentException();
			}
			if (!w.isEnabled()) {
				// A disabled or invisible widget is ignored silently, and the current focus is
				// kept.
				return;
			}
		}
		// Updates the focus
		// -----------------
		Widget oldFocused = focusedWidget;
		if (oldFocused == w) {
			// Setting the same widget again fires no callbacks.
			return;
		}
		// The field is updated before the callbacks run, so during lostFocus the old widget no
		// longer reports hasFocus.
		focusedWidget = w;
		if (oldFocused != null) {
			try {
				oldFocused.lostFocus();
			} catch (Throwable th) {
				// Errors are logged so that a failing lostFocus still lets gainFocus run and the
				// focus change stands.
				MicroUI.MicroUI.errorLog(th);
			}
		}
		if (w != null) {
			try {
				w.gainFocus();
			} catch (Throwable th) {
				MicroUI.MicroUI.errorLog(th);
			}
		}
	}

	/**
	 * Gets the widget having the focus.
	 *
	 * @return The focused widget.
	 */
	public Widget getFocus() {
		return focusedWidget;
	}

	/*************************
	 * Layout related methods.
	 **************************/
	/**
	 * Sets the panel as packed. A packed panel is sized to its preferred size
	 * when validated.
	 *
	 * @param isPacked
	 *            true to set the panel packed, false otherwise.
	 */
	public void setPacked(boolean isPacked) {
		renderableHelper.setBooleanProperty(isPacked, PACKED_MASK);
	}

	/**
	 * Tells the panel is packed.
	 *
	 * @return true if the panel is packed, false otherwise.
	 * @see Panel#setPacked(boolean)
	 */
	public boolean isPacked() {
		return renderableHelper.getBooleanProperty(PACKED_MASK);
	}

	/**
	 * Marks the panel as invalid.
	 */
	public void invalidate() {
		renderableHelper.unsetBooleanProperty(VALID_MASK);
	}

	/**
	 * Tells the panel has valid state.
	 *
	 * @return true if the panel has valid state, false otherwise.
	 * @see Panel#invalidate()
	 */
	@Override
	public boolean isValid() {
		return renderableHelper.getBooleanProperty(VALID_MASK);
	}

	/**
	 * Performs layouting during next serial call.
	 */
	@Override
	public void revalidate() {
		// The panel became invalid
		// ------------------------
		invalidate();
		// Revalidate children
		// -------------------
		try {
			// The flag is cleared even when not shown, so the next validate does a full layout. A
			// null viewable is caught below.
			Viewable v = viewable;
			if (v.isShown()) {
				// Layout is deferred to the display's serial queue. Every call queues a Runnable;
				// only the first one still finds the panel invalid.
				v.display.callSerially(new Runnable() {
					@Override
					public void run() {
						validate();
					}
				});
			}
		} catch (NullPointerException npe) {
			// to avoid test on shown
		}
	}

	/**
	 * Forces the layouting.
	 * <p>
	 * Note: if the panel is invalid its top level widget is validated, then
	 * the panel is repainted. Use isShown() before.
	 */
	@Override
	public void validate() {
		// Updates the panel's bounds to negotiates with the top level widget
		// ------------------------------------------------------------------
		boolean isPacked = isPacked();
		if (!isValid()) {
			// While this bit is set, Widget.setBounds and setVisible update bounds without calling
			// revalidate again.
			renderableHelper.setBooleanProperty(VALIDATING_MASK);
			// Passing 0 makes the root widget take its preferred size.
			validate(isPacked ? 0 : getWidth(), isPacked ? 0 : getHeight()); // layout
			if (isPacked) {
				setSize(preferredWidth, preferredHeight); // size for the next
				// revalidate
			}
			renderableHelper.unsetBooleanProperty(VALIDATING_MASK);
			// the panel state is valid and the absolute positions have to be
			// computed
			renderableHelper.setBooleanProperty(VALID_MASK | COMPUTEXY_MASK);
			// Re-applies the packed value read on entry.
			renderableHelper.setBooleanProperty(isPacked, PACKED_MASK);
		}
		Viewable v = viewable;
		if (v != null) {
			// Absolute positions are recomputed once after each layout, then the flag is cleared.
			if (renderableHelper.getBooleanProperty(COMPUTEXY_MASK)) {
				v.computeAbsoluteXY();
				renderableHelper.unsetBooleanProperty(COMPUTEXY_MASK);
			}
			if (!isPacked) {
				// A packed panel may have changed size, so the whole desktop is repainted instead
				// of only the panel.
				repaint();
			} else {
				v.repaint();
			}
		}
	}

	/**
	 * Validates the top level component of a panel and updates its position and
	 * bounds according to the wanted size.
	 *
	 * @param w
	 *            the wanted width. If 0 the preferred is taken.
	 * @param h
	 *            the wanted height. If 0 the preferred is taken.
	 */
	@Override
	public void validate(int w, int h) {
		// Validates children
		// ------------------
		ComponentView[] children = componentViews;
		if (children.length != 0) {
			Widget topWidget = (Widget) children[0];
			// Updates the top level component bounds
			// --------------------------------------
			Renderer r = getRenderer();
			// Gets the padding of the panel
			int padding = (r == null) ? 0 : r.getPadding();
			// Example: panel padding 2 and root margin 3 give borders=10. A wanted width of 100
			// passes 90 to the root, places it at (5,5), and yields a preferred width of 100.
			int borders = padding << 1;
			int margin;
			r = topWidget.getRenderer();
			margin = (r == null) ? 0 : r.getMargin();
			borders += (margin << 1);
			// Zero stays zero, meaning "use your preferred size". A size smaller than the borders
			// gives a negative request.
			topWidget.validate((w == 0) ? 0 : w - borders, (h == 0) ? 0 : h - borders);
			// Computes the top widget position and size
			int x = padding + margin;
			int y = padding + margin;
			w = topWidget.getPreferredWidth();
			h = topWidget.getPreferredHeight();
			// Updates the top widget to the right location and size
			topWidget.setBounds(x, y, w, h);
			// Truncated to short like setPreferredSize.
			preferredWidth = (short) (w + borders);
			preferredHeight = (short) (h + borders);
		}
	}

	/********************************************
	 * Interaction related methods.
	 *******************************************/

	/**
	 * Gets an event.
	 * <p>
	 * Navigation events move the focus in the top level widget.
	 *
	 * @param event
	 *            the Event occurring
	 * @return true if the event has been consumed and false otherwise.
	 */
	public boolean handleEvent(int event) {
		ComponentView[] children;
		Widget topWidget;

		// Only events of type 0 are handled
		if (Event.getType(event) != 0) {
			// Any other event type is left unconsumed.
			return false;
		}

		int data = Event.getData(event);
		children = componentViews;
		if (children.length == 0) {
			return false;
		}

		// Navigation: maps the event data to a focus direction
		// ----------
		int direction;
		// Only data values 2 to 5 are handled; they map to the single-bit directions 1, 2, 4 and
		// 8.
		switch (data) {
		case 2:
			direction = 1;
			break;
		case 3:
			direction = 2;
			break;
		case 4:
			direction = 4;
			break;
		case 5:
			direction = 8;
			break;
		default:
			return false;
		}
		// The focus request always starts at the top level widget.
		topWidget = (Widget) children[0];
		topWidget.requestFocus(direction);
		// Reported as consumed even when the root refuses the focus.
		return true;
	}

	/**
	 * @hidden Initializes panel state
	 */
	private void internPanel(boolean isPacked) {
		renderableHelper = new RenderableHelper(this);
		setPacked(isPacked);
		// The panel draws nothing itself; all drawing goes through its renderer.
		fillBackground(false);
	}

	@Override
	public void paint(GraphicsContext g) {
	}

	/**
	 * @hidden Tells the panel is being validated, either by itself or by its
	 *         desktop.
	 * @return true if the panel is being validated, false otherwise.
	 */
	boolean isValidating() {
		// A panel also counts as validating while its desktop is validating.
		if (((viewable != null) && ((Desktop) viewable).isValidating()))
		{
			return true;
		}
		return renderableHelper.getBooleanProperty(VALIDATING_MASK);
	}

	/**
	 * @hidden Asks the rendering thread for rendering of the panel in an
	 *         graphics context.
	 * @param g
	 *            the graphics context to draw onto.
	 */
	public void paintComponentView(GraphicsContext g) {
		Desktop desktop = (Desktop) viewable;
		renderableHelper.paintRenderable(g, desktop);
	}

	private void repaintInternal(int x, int y, int w, int h) {
		try {
			Displayable d = viewable;
			// With no renderer, whatever lies beneath may show through, so the whole desktop is
			// repainted.
			if (isTransparent()) {
				d.repaint();
			} else if (isActive()) { // active panel repaint first
				// The active panel is on top, so it repaints its own region directly.
				super.repaint(x, y, w, h);
			} else {
				Desktop desktop = (Desktop) d;
				// Paints rectangle from the panel
				desktop.repaintFrom(this, getX() + x, getY() + y, w, h);
			}
		} catch (NullPointerException e) {
			// do nothing if not shown
		}
	}
}

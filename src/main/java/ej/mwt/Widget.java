package ej.mwt;

import com.fenreren.mwt.RenderableHelper;
import com.fenreren.mwt.err.MWTErrorMessages;
import com.fenreren.tools.GeometryTools;

import ej.error.Message;
import ej.microui.io.CompositeView;
import ej.microui.io.GraphicsContext;
import ej.microui.io.Viewable;
import ej.mwt.rendering.Renderer;
import ej.mwt.rendering.RenderingContext;
import ej.mwt.rendering.WidgetRenderer;

/**
 * Component to interact with the user.
 * <p>
 * Note: By default, widgets are visible and enabled on creation.
 */
public abstract class Widget extends CompositeView implements Renderable {

	/*
	 * ENABLE_SHIFT...........Shift value: 4
	 * VISIBLE_SHIFT..........Shift value: 3
	 * ENABLE_MASK............Mask value: 0x10
	 * VISIBLE_MASK...........Mask value: 0x8
	 */
	/**
	 * @hidden MASKSHIFT-BEGIN
	 */
	protected static final int ENABLE_SHIFT = 4;
	/**
	 * Bits 3 and 4 of the widget's own helper flags.
	 */
	protected static final int VISIBLE_SHIFT = 3;
	protected static final int ENABLE_MASK = (1 << ENABLE_SHIFT);
	protected static final int VISIBLE_MASK = (1 << VISIBLE_SHIFT);

	/**
	 * @hidden MASKSHIFT-END
	 */

	/**
	 * The panel which contains this widget.
	 */
	protected Panel panel;

	/**
	 * The component which contains this widget.
	 */
	protected Composite parent;

	/**
	 * Widget's preferred width in pixel.
	 */
	protected short preferredWidth;

	/**
	 * Widget's preferred height in pixel.
	 */
	protected short preferredHeight;

	protected RenderableHelper renderableHelper;

	/**
	 * Creates a default widget located at (0,0) with zero's size.
	 */
	public Widget() {
		super(0, 0, 0, 0);
		this.renderableHelper = new RenderableHelper(this);
		// New widget are visible and enable by default
		renderableHelper.setBooleanProperty(ENABLE_MASK | VISIBLE_MASK);
		fillBackground(false);
	}

	/**
	 * Creates a widget with the given size and location.
	 *
	 * @param x
	 *            the widget x origin in its parent.
	 * @param y
	 *            the widget y origin in its parent.
	 * @param width
	 *            the widget width.
	 * @param height
	 *            the widget height.
	 */
	public Widget(int x, int y, int width, int height) {
		// this() must run first so renderableHelper exists. With no panel yet, setBounds only
		// stores the bounds.
		this();
		setBounds(x, y, width, height);
	}

	@Override
	public int getWidth() {
		// An invisible widget reports an empty size, so contains and repaint skip it. The stored
		// size comes back when it is made visible again.
		return isVisible() ? super.getWidth() : 0;
	}

	@Override
	public int getHeight() {
		return isVisible() ? super.getHeight() : 0;
	}

	/**
	 * Gets the widget's preferred width.
	 * <p>
	 * Note: The result is updated after a call to <code>setPreferredSize()</code> method.
	 *
	 * @return the widget's preferred width.
	 */
	public int getPreferredWidth() {
		return preferredWidth;
	}

	/**
	 * Gets the widget's preferred height.
	 * <p>
	 * Note: The result is updated after a call to <code>setPreferredSize()</code> method.
	 *
	 * @return the widget's preferred height.
	 */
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
		// Wraps outside the short range; for example, 40000 becomes -25536. Widget.validate
		// overwrites both values.
		preferredWidth = (short) width;
		preferredHeight = (short) height;
	}

	/**
	 * Sets the widget's location to (x,y). The widget is relocated in its
	 * parent widget coordinates system ((0,0) is the parent's location).
	 *
	 * @param x
	 *            the new widget x origin.
	 * @param y
	 *            the new widget y origin.
	 */
	public void setLocation(int x, int y) {
		// Uses the stored size, not getWidth, so moving a hidden widget does not zero its size.
		setBounds(x, y, realWidth, realHeight);
	}

	/**
	 * Sets the size of the widget.
	 *
	 * @param width
	 *            the new widget width.
	 * @param height
	 *            the new widget height.
	 */
	public void setSize(int width, int height) {
		setBounds(x, y, width, height);
	}

	/**
	 * Sets the bounds of the widget.
	 * <p>
	 * If the widget is displayed but being validated, only the widget bounds is
	 * modified without revalidate the panel.
	 *
	 * @param x
	 *            the new x origin.
	 * @param y
	 *            the new y origin.
	 * @param width
	 *            the new width.
	 * @param height
	 *            the new height.
	 */
	public void setBounds(int x, int y, int width, int height) {
		Panel panel = this.panel;
		// Update bounds
		if ((!isShown()) || ((panel != null) && (panel.isValidating()))) {
			// While the panel lays out, bounds are only stored. Calling revalidate here would
			// queue another layout from inside Panel.validate.
			simpleUdpate(x, y, width, height);
		} else {
			update(x, y, width, height);
			// Any change to a shown widget lays out its whole panel again, on the serial queue.
			revalidate();
		}
	}

	/**
	 * Changes a value from the absolute x-reference into the widget x-reference
	 * (delta of the given x with the top-left corner's widget one).
	 *
	 * @param abs_xValue
	 *            the absolute x value to transform into x.
	 * @return the x value corresponding to 'value' in the widget x-reference.
	 */
	public int getRelativeX(int abs_xValue) {
		return abs_xValue - getAbsoluteX();
	}

	/**
	 * Changes a value from the absolute y-reference into the widget y-reference
	 * (delta of the given y with the top-left corner's widget one).
	 *
	 * @param abs_yValue
	 *            the absolute y value to transform into y.
	 * @return the y value corresponding to 'value' in the widget y-reference.
	 */
	public int getRelativeY(int abs_yValue) {
		return abs_yValue - getAbsoluteY();
	}

	/**
	 * Changes a value from the widget x-reference into the absolute
	 * x-reference.
	 *
	 * @param xValue
	 *            the x value to transform into absolute x.
	 * @return the absolute x value corresponding to 'value' in the widget
	 *         x-reference.
	 */
	public int getAbsoluteX(int xValue) {
		return xValue + getAbsoluteX();
	}

	/**
	 * Changes a value from the widget y-reference into the absolute
	 * y-reference.
	 *
	 * @param yValue
	 *            the y value to transform into absolute y.
	 * @return the absolute y value corresponding to 'value' in the widget
	 *         y-reference.
	 */
	public int getAbsoluteY(int yValue) {
		return yValue + getAbsoluteY();
	}

	/**
	 * Tells the widget is visible.
	 *
	 * @return true if the widget is visible, false otherwise.
	 * @see #setVisible(boolean)
	 */
	public boolean isVisible() {
		return renderableHelper.getBooleanProperty(VISIBLE_MASK);
	}

	/**
	 * Changes the visibility of the widget.
	 * <p>
	 * Note: An invisible widget cannot be focused and has an empty size. If
	 * the widget is shown and its panel is not being validated, the panel is
	 * revalidated.
	 *
	 * @param b
	 *            true to set the widget visible, false otherwise.
	 */
	public void setVisible(boolean b) {
		// The flag is set before the check, so a hidden widget keeps the new state for its next
		// show.
		renderableHelper.setBooleanProperty(b, VISIBLE_MASK);
		Panel panel = this.panel;
		// When isShown is true, panel is never null.
		if (isShown() && (!panel.isValidating())) {
			revalidate();
		}
	}

	/**
	 * Does nothing: the widget transparency only depends on its renderer.
	 *
	 * @param transparent
	 *            true to set the widget transparent, false to remove the
	 *            transparent status.
	 * @see #isTransparent()
	 */
	public void setTransparent(boolean transparent) {
	}

	/**
	 * Tells if the widget is transparent. Default implementation checks that
	 * the widget has no renderer (see the
	 * {@link #setTransparent(boolean) setTransparent} method).
	 *
	 * @return true if the widget is transparent, false otherwise.
	 * @see #setTransparent(boolean)
	 */
	public boolean isTransparent() {
		return getRenderer() == null;
	}

	@Override
	public boolean contains(int xValue, int yValue) {
		return GeometryTools.contains(getX(), getY(), getWidth(), getHeight(), xValue, yValue);
	}

	@Override
	public Widget getWidgetAt(int x, int y) {
		return contains(x, y) ? this : null;
	}

	/******************************
	 * Focus methods.
	 ******************************/

	/**
	 * Tells if the widget has the focus.
	 *
	 * @return true if the widget has the focus, false otherwise.
	 */
	public boolean hasFocus() {
		try {
			Panel panel = this.panel;
			// The focused widget counts as having focus only while its panel is the active one.
			return panel.isActive() && (panel.focusedWidget == this); // widget
			// has focus
		} catch (NullPointerException e) {
			// Do nothing if not shown.
		}
		return false;
	}

	/**
	 * Requests focus on this widget. This methods call
	 * <code>Panel.setFocus()</code>. Feasible when Widget is shown.
	 */
	public void requestFocus() {
		try {
			// A widget without a panel ignores the request.
			panel.setFocus(this);
		} catch (NullPointerException e) {
			// Do nothing if not in a panel
		}
	}

	/**
	 * Requests the focus from the given direction.
	 * <p>
	 * Default implementation requests the focus if the widget is enabled.
	 *
	 * @param focusDirection
	 *            the direction from which the focus comes.
	 * @return true if the focus is granted in the requested
	 *         direction and false otherwise.
	 */
	public boolean requestFocus(int focusDirection) {
		// The direction is ignored here: an enabled, visible widget always accepts the focus.
		if (isEnabled()) {
			requestFocus();
			return true;
		}
		return false;
	}

	/**
	 * Called when the widget got the focus.
	 * <p>
	 * Default implementation redraw the widget. Override this method to change
	 * appearance of the widget when it got the focus.
	 */
	public void gainFocus() {
		repaint();
	}

	/**
	 * Called when the widget lost the focus.
	 * <p>
	 * Default implementation redraw the widget. Override this method to change
	 * appearance of the widget when it lost the focus.
	 */
	public void lostFocus() {
		repaint();
	}

	/**
	 * Tells if the widget is visible and enabled.
	 *
	 * @return true if the widget is enabled (and visible), false otherwise.
	 * @see #setEnable(boolean)
	 * @see #isEnabled()
	 */
	public boolean isEnable() {
		return isVisible() && renderableHelper.getBooleanProperty(ENABLE_MASK);
	}

	/**
	 * Changes the enable status of the widget without repainting it.
	 * <p>
	 * The widget is by default enabled at its creation time.
	 *
	 * @param isEnabled
	 *            true to set the widget enabled, false to set the widget
	 *            disabled.
	 * @see #isEnable()
	 */
	public void setEnable(boolean isEnabled) {
		// Unlike setEnabled, no repaint happens, so the look may lag until the next repaint.
		renderableHelper.setBooleanProperty(isEnabled, ENABLE_MASK);
	}

	/**
	 * Tells if the widget is visible and enabled.
	 *
	 * @return true if the widget is visible and enabled.
	 * @see #setEnable(boolean)
	 * @see #setEnabled(boolean)
	 */
	public boolean isEnabled() {
		return isVisible() && (renderableHelper.getBooleanProperty(ENABLE_MASK));
	}

	/**
	 * Changes the enable status of the widget and repaints it.
	 *
	 * @param enabled
	 *            true if the widget is enable.
	 * @see #setEnable(boolean)
	 * @see #isEnabled()
	 */
	public void setEnabled(boolean enabled) {
		renderableHelper.setBooleanProperty(enabled, ENABLE_MASK);
		repaint();
	}

	/*****************
	 * Layout methods
	 ******************/
	@Override
	public void revalidate() {
		Panel panel = this.panel;
		if (panel != null) {
			// A widget outside any panel has nothing to lay out.
			panel.revalidate();
		}
	}

	@Override
	public void validate(int w, int h) {
		if (isVisible()) {
			try {
				Renderer r = getRenderer();
				WidgetRenderer widgetRenderer = (WidgetRenderer) r;
				// A null renderer throws NullPointerException and a non-WidgetRenderer throws
				// ClassCastException. Both fall through to zero preferred size.
				int borders = r.getPadding() << 1;
				int preferredW = widgetRenderer.getPreferredContentWidth(this) + borders;
				int preferredH = widgetRenderer.getPreferredContentHeight(this) + borders;
				// Example: a wanted width of 100 with a preferred width of 60 gives 60. A wanted
				// width of 0 gives 60. A preferred width of 0 gives 100.
				w = (w == 0) ? preferredW : ((preferredW == 0) ? w : Math.min(w, preferredW));
				h = (h == 0) ? preferredH : ((preferredH == 0) ? h : Math.min(h, preferredH));
				setPreferredSize(w, h);
				return;
			} catch (ClassCastException|NullPointerException e) {
				// no renderer or the current renderer is not a WidgetRenderer
			}
		}
		// Invisible widgets, or widgets without a usable renderer, take no space.
		preferredHeight = preferredWidth = 0;
	}

	@Override
	public boolean isValid() {
		if (panel != null) {
			// Valid only while visible and the panel's layout is valid.
			return isVisible() && panel.isValid();
		}
		return false;
	}

	/********************************
	 * Hierarchy methods.
	 ********************************/

	/**
	 * Gets the widget's parent.
	 *
	 * @return the widget's parent.
	 */
	public Composite getParent() {
		return parent;
	}

	/**
	 * Gets the widget's panel.
	 *
	 * @return the widget's panel.
	 */
	public Panel getPanel() {
		return panel;
	}

	/**
	 * Tells the widget is shown.
	 *
	 * @return true if the widget is shown, false otherwise.
	 */
	public boolean isShown() {
		Panel panel = this.panel;
		return ((panel != null) && panel.isShown());
	}

	/**
	 * Asks the rendering thread for a repaint of all of the widget's content.
	 * Note: this method has to be call from the event thread.
	 */
	public void repaint() {
		repaintInternal(0, 0, getWidth(), getHeight());
	}

	/**
	 * Asks the rendering thread for a repaint of a region of the widget's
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
		// Ensure (x,y) in the widget's region.
		if (x < 0) {
			// Optimize (width+x < width).
			width += x;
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
		if ((w <= 0) || (h <= 0)) {
			// Always outside the widget.
			return;
		}
		repaintInternal(x, y, w, h);
	}

	@Override
	public boolean handleEvent(int event) {
		return false;
	}

	/*****************************************
	 * Methods related to Rendering and Style.
	 *****************************************/

	/**
	 * Gets the renderer responsible of the rendering this widget.
	 *
	 * @return the renderer of this widget.
	 * @see WidgetRenderer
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
	 * Gets an integer identifying the style associated to the widget. This
	 * style will then be used to determine the renderer to use for the widget
	 * (see getRenderer()).
	 * <p>
	 * Default implementation returns 0 (default value).
	 *
	 * @return the integer identifying the style of this widget.
	 * @see WidgetRenderer
	 */
	@Override
	public int getStyle() {
		return 0;
	}

	/**
	 * Computes the score of the parent's renderer (see getRenderer() to see how
	 * the renderer of the widget is determined).
	 *
	 * @param r
	 *            the Renderer to inspect.
	 * @return the score between the current style of this widget and the
	 *         managed style of the renderer.
	 * @see RenderingContext#computeScore(int, int)
	 */
	@Override
	public int computeScore(Renderer r) {
		// Call the class computing the score with current widget style
		// and r managed style
		return RenderingContext.computeScore(getStyle(), r.getManagedStyle());
	}

	/**
	 * Sets the parent of the widget, and the panel of the widget to the
	 * parent's one. The widget must not already have a parent unless the given
	 * parent is null.
	 *
	 * @param p
	 *            the parent to set.
	 */
	public void setParent(Composite p) {
		// A widget with a parent must be detached with null before it can get a new one.
		if ((p != null) && (parent != null)) {
			throw new IllegalArgumentException(Message.at(new MWTErrorMessages(), MWTErrorMessages.WidgetHierarchy));
		}
		// Runs before parent is set: a widget already in a panel throws here and keeps its old
		// parent.
		setPanel((p == null) ? null : p.panel); // to update the panel or null
		parent = p;
	}

	/**
	 * Sets the panel to which the component is added.
	 *
	 * @param p
	 *            the panel to which the component is added.
	 */
	public void setPanel(Panel p) {
		if ((p != null) && (panel != null)) {
			throw new IllegalArgumentException(Message.at(new MWTErrorMessages(), MWTErrorMessages.WidgetHierarchy));
		}
		this.panel = p;
	}

	@Override
	public void paint(GraphicsContext g) {
	}

	/**
	 * @hidden Asks the rendering thread for rendering of the widget in an
	 *         graphics context.
	 * @param g
	 *            the graphics context to draw onto.
	 */
	@Override
	public void paintComponentView(GraphicsContext g) {
		Desktop desktop = (Desktop) viewable;
		renderableHelper.paintRenderable(g, desktop);
	}

	private void repaintInternal(int x, int y, int width, int height) {
		try {
			Viewable viewable = this.viewable;
			Panel panel = this.panel;
			// A widget outside any panel has nowhere to paint.
			if (panel == null) {
				return;
			}
			// In transparent mode, repaint parent's sibling(s)
			if (isTransparent()) {
				// A transparent widget asks its container to repaint the area, in container
				// coordinates, so what lies beneath is redrawn.
				Renderable composite = (this.parent != null) ? this.parent : panel;
				composite.repaint(getX() + x, getY() + y, width, height);
			} else if (panel.isActive()) { // active panel repaint itself
				super.repaint();
			} else {
				// Covered panels repaint through the desktop in absolute coordinates.
				Desktop desktop = (Desktop) viewable;
				// The desktop repaints a rectangle from the widget
				desktop.repaintFrom(this, getAbsoluteX() + x, getAbsoluteY() + y, width, height);
			}
		} catch (NullPointerException e) {
			// do nothing
		}
	}
}

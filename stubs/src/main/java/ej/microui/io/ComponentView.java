/*
 * Stand-in for the display layer's component view: a view with bounds relative to its parent. Only
 * the members that the toolkit uses; the layout and event members are plain defaults that the
 * toolkit overrides.
 */
package ej.microui.io;

import com.fenreren.tools.GeometryTools;

/**
 * A view of a viewable's tree.
 */
public abstract class ComponentView {

	/**
	 * The viewable whose tree holds this view, or null.
	 */
	public Viewable viewable;

	/**
	 * The x in the parent.
	 */
	protected int x;

	/**
	 * The y in the parent.
	 */
	protected int y;

	/**
	 * The width as set.
	 */
	protected int realWidth;

	/**
	 * The height as set.
	 */
	protected int realHeight;

	int absoluteX;
	int absoluteY;

	/**
	 * Creates a view.
	 *
	 * @param x
	 *            the x in the parent.
	 * @param y
	 *            the y in the parent.
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 */
	public ComponentView(int x, int y, int width, int height) {
		simpleUdpate(x, y, width, height);
	}

	/**
	 * Gets the x in the parent.
	 *
	 * @return the x.
	 */
	public int getX() {
		return x;
	}

	/**
	 * Gets the y in the parent.
	 *
	 * @return the y.
	 */
	public int getY() {
		return y;
	}

	/**
	 * Gets the width.
	 *
	 * @return the width.
	 */
	public int getWidth() {
		return realWidth;
	}

	/**
	 * Gets the height.
	 *
	 * @return the height.
	 */
	public int getHeight() {
		return realHeight;
	}

	/**
	 * Gets the x in the display, as last computed by the viewable.
	 *
	 * @return the absolute x.
	 */
	public int getAbsoluteX() {
		return absoluteX;
	}

	/**
	 * Gets the y in the display, as last computed by the viewable.
	 *
	 * @return the absolute y.
	 */
	public int getAbsoluteY() {
		return absoluteY;
	}

	/**
	 * Tells whether the view contains a point of its parent.
	 *
	 * @param x
	 *            the x in the parent.
	 * @param y
	 *            the y in the parent.
	 * @return true if contained.
	 */
	public boolean contains(int x, int y) {
		return GeometryTools.contains(this.x, this.y, getWidth(), getHeight(), x, y);
	}

	/**
	 * Gets the view at a point of the parent.
	 *
	 * @param x
	 *            the x in the parent.
	 * @param y
	 *            the y in the parent.
	 * @return this view if it contains the point, else null.
	 */
	public ComponentView getWidgetAt(int x, int y) {
		return contains(x, y) ? this : null;
	}

	/**
	 * Gets the preferred width.
	 *
	 * @return 0.
	 */
	public int getPreferredWidth() {
		return 0;
	}

	/**
	 * Gets the preferred height.
	 *
	 * @return 0.
	 */
	public int getPreferredHeight() {
		return 0;
	}

	/**
	 * Sets the bounds; in a viewable, the absolute positions are computed again and the viewable is
	 * repainted.
	 *
	 * @param x
	 *            the x in the parent.
	 * @param y
	 *            the y in the parent.
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 */
	public void update(int x, int y, int width, int height) {
		simpleUdpate(x, y, width, height);
		Viewable v = viewable;
		if (v != null) {
			v.computeAbsoluteXY();
			v.repaint();
		}
	}

	/**
	 * Only stores the bounds.
	 *
	 * @param x
	 *            the x in the parent.
	 * @param y
	 *            the y in the parent.
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 */
	public void simpleUdpate(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.realWidth = width;
		this.realHeight = height;
	}

	/**
	 * Sets the location, as {@link #update(int, int, int, int)} does.
	 *
	 * @param x
	 *            the x in the parent.
	 * @param y
	 *            the y in the parent.
	 */
	public void updateLocation(int x, int y) {
		update(x, y, realWidth, realHeight);
	}

	/**
	 * Sets the size, as {@link #update(int, int, int, int)} does.
	 *
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 */
	public void updateSize(int width, int height) {
		update(x, y, width, height);
	}

	/**
	 * Sets whether the background is filled: the device has no pixels, so this does nothing.
	 *
	 * @param fill
	 *            whether to fill it.
	 */
	public void fillBackground(boolean fill) {
	}

	/**
	 * Tells whether the view is in a shown viewable.
	 *
	 * @return true if shown.
	 */
	public boolean isShown() {
		Viewable v = viewable;
		return v != null && v.isShown();
	}

	/**
	 * Asks for a paint of the whole view.
	 */
	public void repaint() {
		queuePaint(0, 0, getWidth(), getHeight());
	}

	/**
	 * Asks for a paint of an area of the view.
	 *
	 * @param x
	 *            the x in the view.
	 * @param y
	 *            the y in the view.
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 */
	public void repaint(int x, int y, int width, int height) {
		queuePaint(x, y, width, height);
	}

	private void queuePaint(int x, int y, int width, int height) {
		Viewable v = viewable;
		if (v != null && v.isShown()) {
			v.display.pump.addPaintAllFromEvent(null, absoluteX + x, absoluteY + y, width, height);
		}
	}

	/**
	 * Lays the view out again later: nothing by default.
	 */
	public void revalidate() {
	}

	/**
	 * Lays the view out: nothing by default.
	 */
	public void validate() {
	}

	/**
	 * Lays the view out in a size: nothing by default.
	 *
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 */
	public void validate(int width, int height) {
	}

	/**
	 * Tells whether the layout is valid.
	 *
	 * @return true by default.
	 */
	public boolean isValid() {
		return true;
	}

	/**
	 * Handles an event.
	 *
	 * @param event
	 *            the event.
	 * @return false by default.
	 */
	public boolean handleEvent(int event) {
		return false;
	}

	/**
	 * Forgets the cached renderer: nothing by default.
	 */
	protected void cleanRendererCache() {
	}

	/**
	 * Paints the view.
	 *
	 * @param g
	 *            the graphics context, with the view's clip.
	 */
	public abstract void paint(GraphicsContext g);

	/**
	 * Paints the view as part of a paint of its viewable.
	 *
	 * @param g
	 *            the graphics context, with the view's clip.
	 */
	public void paintComponentView(GraphicsContext g) {
		paint(g);
	}
}

/*
 * Stand-in for the display layer's viewable: a displayable that holds a tree of views. Only the
 * members that the toolkit uses. The device has no pixels: painting visits the views and hands each
 * its clip.
 */
package ej.microui.io;

/**
 * A displayable made of a tree of views.
 */
public abstract class Viewable extends Displayable {

	/**
	 * The root view.
	 */
	protected ComponentView view;

	/**
	 * Creates a viewable of a display.
	 *
	 * @param display
	 *            the display.
	 */
	public Viewable(Display display) {
		super(display);
	}

	/**
	 * Sets the root view; it and every view under it are then in this viewable.
	 *
	 * @param view
	 *            the root view.
	 */
	public void setComponentView(ComponentView view) {
		this.view = view;
		CompositeView.setViewable(view, this);
	}

	/**
	 * Gets the x of this viewable in the display.
	 *
	 * @return 0.
	 */
	public int getX() {
		return 0;
	}

	/**
	 * Gets the y of this viewable in the display.
	 *
	 * @return 0.
	 */
	public int getY() {
		return 0;
	}

	/**
	 * Gets the width of this viewable.
	 *
	 * @return the display's width.
	 */
	public int getWidth() {
		return display.getWidth();
	}

	/**
	 * Gets the height of this viewable.
	 *
	 * @return the display's height.
	 */
	public int getHeight() {
		return display.getHeight();
	}

	@Override
	public void repaint() {
		repaint(0, 0, getWidth(), getHeight());
	}

	/**
	 * Asks for a paint of an area of this viewable.
	 *
	 * @param x
	 *            the x of the area in this viewable.
	 * @param y
	 *            the y of the area in this viewable.
	 * @param width
	 *            the width of the area.
	 * @param height
	 *            the height of the area.
	 */
	public void repaint(int x, int y, int width, int height) {
		repaintFrom(null, getX() + x, getY() + y, width, height);
	}

	/**
	 * Asks for a paint of an area, from a view on, when this viewable is shown.
	 *
	 * @param view
	 *            the view from which to paint, or null for the root.
	 * @param x
	 *            the x of the area in the display.
	 * @param y
	 *            the y of the area in the display.
	 * @param width
	 *            the width of the area.
	 * @param height
	 *            the height of the area.
	 */
	public void repaintFrom(ComponentView view, int x, int y, int width, int height) {
		if (isShown()) {
			display.pump.addPaintAllFromEvent(view, x, y, width, height);
		}
	}

	/**
	 * Paints a view and every view under it, the parent before its children, the children bottom
	 * to top. Each view's clip is the area cut to the view's absolute bounds and to its parent's
	 * clip, and may be empty.
	 *
	 * @param g
	 *            the graphics context.
	 * @param view
	 *            the view to paint.
	 * @param fillBackground
	 *            whether to fill the background: the device has no pixels, so it has none to
	 *            fill.
	 * @param x
	 *            the x of the area in the display.
	 * @param y
	 *            the y of the area in the display.
	 * @param width
	 *            the width of the area.
	 * @param height
	 *            the height of the area.
	 */
	public void paintComponentView(GraphicsContext g, ComponentView view, boolean fillBackground, int x, int y,
			int width, int height) {
		int left = Math.max(x, view.getAbsoluteX());
		int top = Math.max(y, view.getAbsoluteY());
		width = Math.max(0, Math.min(x + width, view.getAbsoluteX() + view.getWidth()) - left);
		height = Math.max(0, Math.min(y + height, view.getAbsoluteY() + view.getHeight()) - top);
		g.clipWidth = width;
		g.clipHeight = height;
		view.paintComponentView(g);
		if (view instanceof CompositeView) {
			for (ComponentView child : ((CompositeView) view).componentViews) {
				paintComponentView(g, child, fillBackground, left, top, width, height);
			}
		}
	}

	/**
	 * Paints an area of the whole tree; a viewable that knows better may start at the given view.
	 *
	 * @param g
	 *            the graphics context.
	 * @param view
	 *            the view from which to paint, or null.
	 * @param x
	 *            the x of the area in the display.
	 * @param y
	 *            the y of the area in the display.
	 * @param width
	 *            the width of the area.
	 * @param height
	 *            the height of the area.
	 */
	public void paintFromComponentView(GraphicsContext g, ComponentView view, int x, int y, int width, int height) {
		paintComponentView(g, this.view, false, x, y, width, height);
	}

	/**
	 * Sets the absolute position of every view from its parents' positions.
	 */
	public void computeAbsoluteXY() {
		if (view != null) {
			computeAbsoluteXY(view, getX(), getY());
		}
	}

	private static void computeAbsoluteXY(ComponentView view, int parentX, int parentY) {
		view.absoluteX = parentX + view.getX();
		view.absoluteY = parentY + view.getY();
		if (view instanceof CompositeView) {
			for (ComponentView child : ((CompositeView) view).componentViews) {
				computeAbsoluteXY(child, view.absoluteX, view.absoluteY);
			}
		}
	}
}

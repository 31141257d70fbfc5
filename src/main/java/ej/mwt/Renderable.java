package ej.mwt;

import ej.mwt.rendering.Renderer;

/**
 * An element that is drawn by a renderer: a desktop, a panel or a widget.
 */
public interface Renderable {

	/**
	 * Gets the renderer responsible of the rendering of this renderable.
	 *
	 * @return the renderer, or null if none fits.
	 */
	Renderer getRenderer();

	/**
	 * Gets an integer identifying the style of this renderable.
	 *
	 * @return the style.
	 */
	int getStyle();

	/**
	 * Computes the score of a renderer for this renderable.
	 *
	 * @param r
	 *            the renderer to inspect.
	 * @return the score, negative when the renderer does not fit.
	 */
	int computeScore(Renderer r);

	/**
	 * Tells if the renderable is shown.
	 *
	 * @return true if the renderable is shown, false otherwise.
	 */
	boolean isShown();

	/**
	 * Handles an event.
	 *
	 * @param event
	 *            the event.
	 * @return true if the event has been consumed and false otherwise.
	 */
	boolean handleEvent(int event);

	/**
	 * Asks for a repaint of a region of the renderable.
	 *
	 * @param x
	 *            the x coordinate of the region.
	 * @param y
	 *            the y coordinate of the region.
	 * @param width
	 *            the width of the region.
	 * @param height
	 *            the height of the region.
	 */
	void repaint(int x, int y, int width, int height);
}

package ej.mwt.rendering;

import ej.microui.io.GraphicsContext;
import ej.mwt.Renderable;

/**
 * Draws renderables. A renderer is chosen for a renderable by the score of its managed style.
 *
 * @see RenderingContext#computeScore(int, int)
 */
public abstract class Renderer {

	/**
	 * Draws a renderable.
	 *
	 * @param g
	 *            the graphics context, with the renderable's clip.
	 * @param renderable
	 *            the renderable to draw.
	 */
	public abstract void render(GraphicsContext g, Renderable renderable);

	/**
	 * Gets the padding between the renderable's border and its content.
	 *
	 * @return the padding in pixels.
	 */
	public abstract int getPadding();

	/**
	 * Gets the margin around the renderable.
	 *
	 * @return the margin in pixels.
	 */
	public abstract int getMargin();

	/**
	 * Gets the style bits that this renderer manages.
	 *
	 * @return the managed style.
	 */
	public abstract int getManagedStyle();
}

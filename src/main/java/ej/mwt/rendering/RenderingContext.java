package ej.mwt.rendering;

import com.fenreren.tools.ArrayTools;

import ej.mwt.Renderable;

/**
 * Holds the renderers and finds the one that fits a renderable best.
 */
public class RenderingContext {

	private volatile Renderer[] renderers = new Renderer[0];

	/**
	 * Changes each time a renderer is added, so that cached renderers are looked up again.
	 */
	private volatile int state;

	/**
	 * Adds a renderer.
	 *
	 * @param renderer
	 *            the renderer to add.
	 */
	public synchronized void addRenderer(Renderer renderer) {
		renderers = (Renderer[]) ArrayTools.add(renderers, renderer);
		state++;
	}

	/**
	 * Gets the state of this context.
	 *
	 * @return 0 while no renderer is added, then a value that changes at each add.
	 */
	public int getState() {
		return state;
	}

	/**
	 * Gets the renderer of a renderable: of the renderers added, the one with the highest score
	 * that is not negative, the first added on a tie.
	 *
	 * @param renderable
	 *            the renderable.
	 * @return the renderer, or null if none fits.
	 * @see Renderable#computeScore(Renderer)
	 */
	public Renderer getRenderer(Renderable renderable) {
		Renderer best = null;
		int bestScore = -1;
		for (Renderer renderer : renderers) {
			int score = renderable.computeScore(renderer);
			if (score > bestScore) {
				best = renderer;
				bestScore = score;
			}
		}
		return best;
	}

	/**
	 * Computes the score of a managed style for a style.
	 *
	 * @param style
	 *            the style of a renderable.
	 * @param managedStyle
	 *            the style that a renderer manages.
	 * @return the number of bits of the managed style when they are all set in the style, else -1.
	 *         A renderer that manages style 0 fits every renderable with score 0.
	 */
	public static int computeScore(int style, int managedStyle) {
		return ((style & managedStyle) == managedStyle) ? Integer.bitCount(managedStyle) : -1;
	}
}

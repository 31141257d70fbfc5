/*
 * Stand-in for the display layer's graphics context. The device has no pixels: a graphics context
 * only carries the clip of the view being painted.
 */
package ej.microui.io;

/**
 * The graphics context of a paint.
 */
public class GraphicsContext {

	int clipWidth;
	int clipHeight;

	/**
	 * Gets the clip's width.
	 *
	 * @return the width, 0 when the clip is empty.
	 */
	public int getClipWidth() {
		return clipWidth;
	}

	/**
	 * Gets the clip's height.
	 *
	 * @return the height, 0 when the clip is empty.
	 */
	public int getClipHeight() {
		return clipHeight;
	}
}

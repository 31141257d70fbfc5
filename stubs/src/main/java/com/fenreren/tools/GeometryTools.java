/*
 * Stand-in: a small replacement for the geometry helpers of com.fenreren.tools, which can't be
 * had. Only the member that the toolkit calls.
 */
package com.fenreren.tools;

/**
 * Geometry helpers.
 */
public class GeometryTools {

	/**
	 * Tells whether a rectangle contains a point.
	 *
	 * @param x
	 *            the rectangle's x.
	 * @param y
	 *            the rectangle's y.
	 * @param width
	 *            the rectangle's width.
	 * @param height
	 *            the rectangle's height.
	 * @param px
	 *            the point's x.
	 * @param py
	 *            the point's y.
	 * @return true if px is in [x, x+width) and py in [y, y+height).
	 */
	public static boolean contains(int x, int y, int width, int height, int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}

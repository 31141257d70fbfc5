package ej.mwt;

import ej.mwt.rendering.RenderingContext;

/**
 * Holds the state shared by the toolkit.
 */
public class MWT {

	/**
	 * The rendering context in force: the renderers of the desktops, panels and widgets are looked
	 * up in it.
	 */
	public static RenderingContext RenderingContext = new RenderingContext();
}

package com.fenreren.mwt;

import com.fenreren.tools.BitFieldHelper;

import ej.microui.MicroUI;
import ej.microui.io.GraphicsContext;
import ej.mwt.Desktop;
import ej.mwt.MWT;
import ej.mwt.Renderable;
import ej.mwt.rendering.Renderer;
import ej.mwt.rendering.RenderingContext;

/**
 * Help a renderable to render by providing rendering context capabilities.
 */
public class RenderableHelper {
	/*
	 * Property management
	 */

	// Managed properties
	protected static final int STATE_SHIFT = 6;
	/**
	 * Bits 6 to 15, the top ten bits of the 16-bit properties char, hold the cached rendering
	 * state.
	 */
	protected static final int STATE_MASK = 1023 << STATE_SHIFT;
	protected static final int CLEAN_SHIFT = 5;
	protected static final int CLEAN_MASK = 64;

	// Property implementation: a new helper starts marked for a clean, as it has looked no
	// renderer up yet.
	protected char properties = CLEAN_MASK;

	/*
	 * Rendering
	 */

	protected Renderer renderer;
	private final Renderable renderable;

	/**
	 * Constructs a renderable helper to help the given renderable to render.
	 * 
	 * @param renderable
	 *            the renderable associated with this helper.
	 */
	public RenderableHelper(Renderable renderable) {
		this.renderable = renderable;
	}

	/**
	 * Returns the renderer that renders the renderable in the current rendering
	 * context.
	 *
	 * @return the computed renderer.
	 */
	public Renderer getRenderer() {
		// Both the clean flag and the cached state are read from this one snapshot of the field.
		char props = this.properties; // deal with local variable.

		/*
		 * Check if really dirty, we only check the state if not explicitly
		 * marked dirty. Note that when explicitly marked dirty, state value is
		 * not up-to-date (and this is the expected behavior).
		 */
		boolean dirty = BitFieldHelper.getBooleanProperty(props, CLEAN_MASK);
		RenderingContext context = MWT.RenderingContext;
		int state = context.getState();
		// The renderer is looked up again only when a clean was requested or the context state
		// differs from the cached one.
		if (dirty || (state != BitFieldHelper.getIntProperty(props, STATE_MASK, STATE_SHIFT))) {
			// The new state is stored first, so the next call with the same state reuses the
			// renderer fetched below.
			properties = (char) BitFieldHelper.setIntProperty(props, state, STATE_MASK, STATE_SHIFT);
			renderer = context.getRenderer(renderable);
		}

		return renderer;
	}

	/**
	 * Paints MWT renderable without computing its absolute position.
	 *
	 * @param g
	 *            the graphics.
	 * @param desktop
	 *            the desktop.
	 */
	public void paintRenderable(GraphicsContext g, Desktop desktop) {
		// Validate in progress?
		if (desktop == null) {
			// A null desktop means validation is in progress, so nothing is painted.
			return;
		}

		// Renderables met before the repaint origin are skipped.
		if (!desktop.checkPaintFrom(renderable)) {
			return;
		}

		// Check if intersection is valid
		// A zero clip width or height leaves nothing visible, so the renderer is not even looked
		// up.
		if (g.getClipWidth() == 0 || g.getClipHeight() == 0) {
			// Empty intersection
			return;
		}

		// Get/compute renderer
		Renderer renderer = renderable.getRenderer();

		// Render
		try {
			if (renderer != null) {
				renderer.render(g, renderable);
			}
		} catch (Throwable t) {
			// A failing renderer is logged, not propagated, so the rest of the paint pass goes on.
			MicroUI.MicroUI.errorLog(t);
		}
	}

	/**
	 * Sets the boolean property corresponding to the given mask to the following status.
	 * 
	 * @param status
	 *            the property status.
	 * @param mask
	 *            the mask of the property to set.
	 */
	public void setBooleanProperty(boolean status, int mask) {
		// The cast keeps only the low 16 bits, so a mask above 0xFFFF has no effect.
		properties = (char) BitFieldHelper.setBooleanProperty(properties, status, mask);
	}

	/**
	 * Sets the boolean property corresponding to the given mask to ON.
	 * 
	 * @param mask
	 *            the mask of the property to set to ON status.
	 */
	public void setBooleanProperty(int mask) {
		properties = (char) BitFieldHelper.setBooleanProperty(properties, mask);
	}

	/**
	 * Sets the boolean property corresponding to the given mask to OFF.
	 * 
	 * @param mask
	 *            the mask of the property to set to OFF status.
	 */
	public void unsetBooleanProperty(int mask) {
		properties = (char) BitFieldHelper.unsetBooleanProperty(properties, mask);
	}

	/**
	 * Gets the boolean property.
	 * 
	 * @param mask
	 *            the mask of the property to get.
	 * @return <code>true</code> if the boolean property corresponding to the given mask is ON;
	 *         <code>false</code> otherwise.
	 */
	public boolean getBooleanProperty(int mask) {
		return BitFieldHelper.getBooleanProperty(properties, mask);
	}

	/**
	 * Cleans the renderer cache even if the managed style state hasn't changed.
	 * 
	 * @see #getRenderer()
	 */
	public void cleanRenderer() {
		// Forces the next getRenderer call to look the renderer up again.
		setBooleanProperty(CLEAN_MASK);
	}

}

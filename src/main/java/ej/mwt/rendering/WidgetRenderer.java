package ej.mwt.rendering;

import ej.mwt.Widget;

/**
 * A renderer that also gives the size of a widget's content.
 */
public abstract class WidgetRenderer extends Renderer {

	/**
	 * Gets the preferred width of a widget's content, padding excluded.
	 *
	 * @param widget
	 *            the widget.
	 * @return the width in pixels.
	 */
	public abstract int getPreferredContentWidth(Widget widget);

	/**
	 * Gets the preferred height of a widget's content, padding excluded.
	 *
	 * @param widget
	 *            the widget.
	 * @return the height in pixels.
	 */
	public abstract int getPreferredContentHeight(Widget widget);
}

package ej.mwt;

import com.fenreren.tools.ArrayTools;

import ej.microui.Event;
import ej.microui.io.ComponentView;

/**
 * A composite is a container of widgets.
 * <p>
 * Composites can contain composites or directly leaf widgets.
 * <p>
 * The {@link #requestFocusFrom(int, int)} method is responsible of finding which content should be
 * focused when the composite is focused itself or when the focus is transferred from one of its
 * contents. It is possible to force a composite widget to have a specific focus next index by
 * overriding the {@link #getNext(int, int)} method. Focus transfer happens during the event
 * management.
 */
public abstract class Composite extends Widget {

	/**
	 * Constructs a new composite.
	 */
	public Composite() {
		super();
	}

	/**
	 * Constructs a new composite.
	 * 
	 * @param x
	 *            The x coordinate of the top-left corner.
	 * @param y
	 *            The y coordinate of the top-left corner.
	 * @param width
	 *            The composite width.
	 * @param height
	 *            The composite height.
	 */
	public Composite(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * Adds a widget to the container.
	 * 
	 * @param w
	 *            The widget to add.
	 * @throws NullPointerException
	 *             if w is <code>null</code>.
	 */
	public void addWidget(Widget w) {
		add(w);
	}

	/**
	 * The parent is set before the view is added, and both happen under this composite's lock so
	 * they change together. Revalidation runs outside the lock.
	 */
	public void add(Widget w) {
		// Change the parent widget, so that setPanel is called recursively.
		synchronized(this) {
			w.setParent(this);
			add((ComponentView) w);
		}

		// Check if the panel should be validated.
		revalidate();
	}

	public void remove(Widget w) {
		// A widget that is not a child of this composite is ignored.
		if (w.parent != this) {
			return;
		}
		// Update the focus if the focused widget is inside the widget to remove.
		if (panel != null && w.hasFocus()) {
			panel.setFocus(null);
		}
		synchronized(this) {
			w.setParent(null);
			remove((ComponentView) w);
		}
		// Check if the panel should be validated.
		revalidate();
	}

	/**
	 * Removes a widget from the container.
	 * 
	 * @param widget
	 *            The widget to remove.
	 */
	public void removeWidget(Widget widget) {
		remove(widget);
	}

	/**
	 * Removes all the widgets from the container.
	 */
	public void removeAllWidgets() {
		// Update the focus if focus is inside the container.
		if (panel != null && (panel.focusedWidget != this) && (hasFocus())) {
			panel.setFocus(null);
		}
		synchronized(this) {
			// Set the parent to null
			ComponentView[] views = componentViews;
			// Parents are cleared while componentViews still lists the children, before
			// removeAllViews.
			for (int i = views.length; --i >= 0;) {
				((Widget)views[i]).setParent(null);
			}
			// Remove all widget views
			super.removeAllViews();
		}

		// Check if the panel should be validated.
		revalidate();
	}

	/**
	 * Returns the widget that contains a point. The point is relative to the parent.
	 * The children are searched from the last one to the first one.
	 * 
	 * @param x
	 *            The x coordinate of the point to contain.
	 * @param y
	 *            The y coordinate of the point to contain.
	 * @return The widget that contains the point, or null if this one does not contain it.
	 */
	@Override
	public Widget getWidgetAt(int x, int y) {
		if (!contains(x, y)) {
			return null;
		}

		// Search in childs.
		int absX = x - getX();
		int absY = y - getY();
		ComponentView[] views = componentViews;
		for (int i = views.length; --i >= 0;) {
			Widget w = (Widget) views[i];
			Widget resultWidget = w.getWidgetAt(absX, absY);
			if (resultWidget != null) {
				return resultWidget;
			}
		}

		// The point is inside, but no child claims it.
		return this;
	}

	/**
	 * Returns a list of the widgets contained in this Composite.
	 * 
	 * @return The array of widgets depending on the container. Cannot be null.
	 */
	public Widget[] getWidgets() {
		return (Widget[]) ArrayTools.copy(componentViews, Widget[].class);
	}

	/**
	 * Returns the number of widgets in the container.
	 * 
	 * @return The number of widgets in the container.
	 */
	public int getWidgetsCount() {
		return componentViews.length;
	}

	@Override
	public boolean hasFocus() {
		// A null panel or a detached widget ends in NullPointerException, which means no focus.
		try {
			// Go up into the sub widgets in order to check focus
			Widget w = panel.focusedWidget;
			while (w != null) {
				if (w == this) {
					return true;
				}
				w = w.getParent();
			}
		} catch (NullPointerException e) {
			// No focus at all, or no widget, or not contained
		}
		return false;
	}

	@Override
	public void requestFocus() {
		if (getWidgetsCount() != 0) {
			// With no direction given, the search starts at the first child going forward (8).
			requestFocusFrom(0, 8);
		}
	}

	@Override
	public boolean requestFocus(int forward) {
		int count = getWidgetsCount();
		if (count == 0 || !isEnabled()) {
			return false;
		}
		// Directions 2 and 8 start from the first child; 1 and 4 start from the last. With 3
		// children and direction 4, the search starts at index 2.
		switch (forward) {
		case 2:
		case 8:
			return requestFocusFrom(0, forward);
		case 1:
		case 4:
			return requestFocusFrom(count - 1, forward);
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Request the focus for the widget at <code>from</code> index, then for the
	 * following ones in the given direction until one accepts it.
	 * 
	 * @param from
	 *            the child index the focus request comes from (forwarding
	 *            direction).
	 * @param forward
	 *            the forwarding direction (1, 2, 4 or 8).
	 * @return true on success, false otherwise.
	 */
	public boolean requestFocusFrom(int from, int forward) {
		// An invalid from throws ArrayIndexOutOfBoundsException. The loop stops once getNext
		// returns -1.
		checkFrom(from);
		ComponentView[] views = componentViews;
		do {
			if (((Widget) views[from]).requestFocus(forward)) {
				return true;
			}
			from = getNext(from, forward);
		} while (from != -1);
		return false;
	}

	/**
	 * Same as {@link #getNext(int)} but accepts four forward directions
	 * and decide which method to call.
	 */
	public int getNext(int from, int forward) {
		checkFrom(from);
		// Any direction other than 1, 2, 4 or 8 throws IllegalArgumentException.
		switch (forward) {
		case 1:
		case 4:
			return getPrevious(from);
		case 2:
		case 8:
			return getNext(from);
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Get the current focused widget.
	 *
	 * @return null if the composite hasn't focus or does not display any widget.
	 */
	public Widget getFocus() {
		try {
			// Index -1, when no child has focus, makes the array access throw, and that maps to
			// null.
			return (Widget) componentViews[getFocusIndex()];
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Get the child index the current focused widget.
	 * 
	 * @return -1 if the composite hasn't focus or does not display any widget.
	 */
	public int getFocusIndex() {
		ComponentView[] views = componentViews;
		// Scans from the last child, so the highest focused index is returned.
		for (int i = views.length; --i >= 0;) {
			Widget w = (Widget)views[i];
			if (w.hasFocus()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Validates the container.
	 * 
	 * @param availableWidth
	 *            The width available to draw the widget in.
	 * @param availableHeight
	 *            The height available to draw the widget in.
	 */
	abstract public void validate(int availableWidth, int availableHeight);

	@Override
	public boolean handleEvent(int event) {
		// Only events of type 0 move the focus
		if (Event.getType(event) == 0) {
			int direction;
			// Map the event data to a focus direction
			switch (Event.getData(event)) {
			case 2:
				direction = 1;
				break;
			case 3:
				direction = 2;
				break;
			case 4:
				direction = 4;
				break;
			case 5:
				direction = 8;
				break;
			default:
				return false;
			}
			// Get first focusable widget and forward event. All ArrayIndexOutOfBoundsException
			// result to false without having to test the validity of the focus index.
			int index = getFocusIndex();
			try {
				return requestFocusFrom(getNext(index, direction), direction);
			} catch (ArrayIndexOutOfBoundsException e) {
				// No focus at all, or no widget, or not contained
				return false;
			}
		}
		return false;
	}

	@Override
	public void setPanel(Panel panel) {
		super.setPanel(panel);
		ComponentView[] views = componentViews;
		// The panel reaches the whole subtree through each child's setPanel.
		for (int i = views.length; --i >= 0;) {
			((Widget)views[i]).setPanel(panel);
		}
	}

	// --------------------------------------------------------------------------
	// Private stuff
	// --------------------------------------------------------------------------

	/*
	 * Private methods
	 */

	/**
	 * Checks that from is a valid range index.
	 *
	 * @param from the array index.
	 */
	protected void checkFrom(int from) {
		if (from < 0 || from >= getWidgetsCount()) {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * Checks that the given direction is one of 1, 2, 4 or 8.
	 *
	 * @param direction the direction.
	 */
	protected void checkDirection(int direction) {
		if (direction != 1 && direction != 2 && direction != 4 && direction != 8) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Returns the index to focus next <code>from</code>.
	 * From the last child index, the returned index is -1.
	 * 
	 * @param from
	 *            the last focused index in order to compute the next.
	 * @return the child index that should be focused, -1 if none.
	 */
	protected int getNext(int from) {
		from++;
		// With 3 children, from 2 becomes 3 and so returns -1.
		if (from >= getWidgetsCount()) {
			from = -1;
		}
		return from;
	}

	/**
	 * Returns the previous index the focus knowing the <code>from</code> index.
	 * This method doesn't check if the returned index is inside the array bounds.
	 * From 0 index the result is thus -1.
	 * The -1 result must be ignored by the caller.
	 * 
	 * @param from
	 *            the focus index from which this method computes the previous index.
	 * @return the previous index to focus.
	 */
	protected int getPrevious(int from) {
		// From 0 this gives -1, which requestFocusFrom's loop treats as the end.
		from--;
		return from;
	}

}

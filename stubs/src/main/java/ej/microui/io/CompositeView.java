/*
 * Stand-in for the display layer's composite view: a view holding views. Only the members that the
 * toolkit uses.
 */
package ej.microui.io;

import com.fenreren.tools.ArrayTools;

/**
 * A view holding other views, bottom to top.
 */
public abstract class CompositeView extends ComponentView {

	/**
	 * The views held, bottom to top. A change makes a new array, so a copy of this field stays as
	 * it was.
	 */
	public ComponentView[] componentViews = new ComponentView[0];

	/**
	 * Creates a composite view.
	 *
	 * @param x
	 *            the x in the parent.
	 * @param y
	 *            the y in the parent.
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 */
	public CompositeView(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * Adds a view on top; it and the views under it are then in this view's viewable.
	 *
	 * @param view
	 *            the view to add.
	 */
	public void add(ComponentView view) {
		componentViews = (ComponentView[]) ArrayTools.add(componentViews, view);
		setViewable(view, viewable);
	}

	/**
	 * Removes a view; it and the views under it are then in no viewable.
	 *
	 * @param view
	 *            the view to remove.
	 */
	public void remove(ComponentView view) {
		ComponentView[] views = (ComponentView[]) ArrayTools.remove(componentViews, view);
		if (views != componentViews) {
			componentViews = views;
			setViewable(view, null);
		}
	}

	/**
	 * Removes every view.
	 */
	public void removeAllViews() {
		for (ComponentView view : componentViews) {
			setViewable(view, null);
		}
		componentViews = new ComponentView[0];
	}

	/**
	 * Moves a view in the stack.
	 *
	 * @param view
	 *            the view to move.
	 * @param where
	 *            0 to move it on top, 2 to move it one step down.
	 */
	public void arrange(ComponentView view, int where) {
		int index = indexOf(view);
		ComponentView[] views = componentViews.clone();
		if (index != -1 && where == 0) {
			System.arraycopy(views, index + 1, views, index, views.length - index - 1);
			views[views.length - 1] = view;
		} else if (index > 0 && where == 2) {
			views[index] = views[index - 1];
			views[index - 1] = view;
		}
		componentViews = views;
	}

	private int indexOf(ComponentView view) {
		ComponentView[] views = componentViews;
		for (int i = 0; i < views.length; i++) {
			if (views[i] == view) {
				return i;
			}
		}
		return -1;
	}

	static void setViewable(ComponentView view, Viewable viewable) {
		view.viewable = viewable;
		if (view instanceof CompositeView) {
			for (ComponentView child : ((CompositeView) view).componentViews) {
				setViewable(child, viewable);
			}
		}
	}
}

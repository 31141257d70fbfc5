/*
 * Stand-in for the display layer's displayable: only the members that the toolkit uses, and show
 * for the program.
 */
package ej.microui.io;

/**
 * What a display shows, one at a time.
 */
public abstract class Displayable {

	/**
	 * The display of this displayable.
	 */
	public final Display display;

	/**
	 * Creates a displayable of a display.
	 *
	 * @param display
	 *            the display.
	 */
	protected Displayable(Display display) {
		this.display = display;
	}

	/**
	 * Tells whether this is the displayable that its display shows.
	 *
	 * @return true if shown.
	 */
	public boolean isShown() {
		return display.current == this;
	}

	/**
	 * Makes this displayable the one that its display shows, on the pump, then calls
	 * {@link #showNotify()}.
	 */
	public void show() {
		display.callSerially(new Runnable() {
			@Override
			public void run() {
				display.current = Displayable.this;
				showNotify();
			}
		});
	}

	/**
	 * Asks for a paint of the whole displayable.
	 */
	public abstract void repaint();

	/**
	 * Called on the pump once this displayable is shown.
	 */
	protected abstract void showNotify();

	/**
	 * Handles an input event, on the pump.
	 *
	 * @param event
	 *            the event.
	 */
	protected abstract void performAction(int event);
}

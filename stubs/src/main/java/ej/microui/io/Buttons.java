/*
 * Stand-in for the display layer's buttons, which can't be had: only the member that the toolkit
 * calls.
 */
package ej.microui.io;

import ej.microui.Event;

/**
 * Reads button events.
 */
public class Buttons {

	/**
	 * Gets the action of a button event.
	 *
	 * @param event
	 *            the event.
	 * @return 0 for pressed, 1 for released (see {@link Pointer} for the others).
	 */
	public static int getAction(int event) {
		return Event.getData(event) & 0xFF;
	}
}

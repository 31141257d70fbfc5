/*
 * Stand-in for the display layer's pointer, a device: it keeps its position and its pressed buttons.
 * A program or a test feeds it presses, releases, moves and drags, which go through the display's
 * pump like a device's input.
 */
package ej.microui.io;

import ej.microui.Event;

/**
 * A pointer of a display. Its event data holds the action in bits 0 to 7 and the pointer type in
 * bits 8 to 15. Actions: 0 pressed, 1 released, 6 moved, 7 dragged, 8 entered, 9 exited.
 */
public class Pointer {

	private static final int MOVED = 6;
	private static final int DRAGGED = 7;

	/**
	 * The pressed buttons: 0 when none.
	 */
	public int buttonsState;

	private final Display display;
	private int x;
	private int y;

	/**
	 * Creates a pointer of a display.
	 *
	 * @param display
	 *            the display it points at.
	 */
	public Pointer(Display display) {
		this.display = display;
	}

	/**
	 * Gets the x of the last event handled.
	 *
	 * @return the x in the display.
	 */
	public int getX() {
		return x;
	}

	/**
	 * Gets the y of the last event handled.
	 *
	 * @return the y in the display.
	 */
	public int getY() {
		return y;
	}

	/**
	 * Gets the type of the pointer's events.
	 *
	 * @return 3.
	 */
	public int getEventType() {
		return 3;
	}

	/**
	 * Tells whether an event is a drag.
	 *
	 * @param event
	 *            a pointer event.
	 * @return true for a drag.
	 */
	public static boolean isDragged(int event) {
		return Buttons.getAction(event) == DRAGGED;
	}

	/**
	 * Tells whether an event is a move.
	 *
	 * @param event
	 *            a pointer event.
	 * @return true for a move.
	 */
	public static boolean isMoved(int event) {
		return Buttons.getAction(event) == MOVED;
	}

	/**
	 * Builds the data of a pointer event.
	 *
	 * @param action
	 *            the action.
	 * @param type
	 *            the pointer type.
	 * @return the event data.
	 */
	public static int buildEventData(int action, int type) {
		return (type << 8) | action;
	}

	/**
	 * Feeds a press at a point of the display.
	 *
	 * @param x
	 *            the x.
	 * @param y
	 *            the y.
	 */
	public void press(int x, int y) {
		feed(0, x, y);
	}

	/**
	 * Feeds a release at a point of the display.
	 *
	 * @param x
	 *            the x.
	 * @param y
	 *            the y.
	 */
	public void release(int x, int y) {
		feed(1, x, y);
	}

	/**
	 * Feeds a move, with no button pressed, to a point of the display.
	 *
	 * @param x
	 *            the x.
	 * @param y
	 *            the y.
	 */
	public void move(int x, int y) {
		feed(MOVED, x, y);
	}

	/**
	 * Feeds a drag, with the button pressed, to a point of the display.
	 *
	 * @param x
	 *            the x.
	 * @param y
	 *            the y.
	 */
	public void drag(int x, int y) {
		feed(DRAGGED, x, y);
	}

	private void feed(final int action, final int x, final int y) {
		final int event = Event.buildEvent(getEventType(), this, buildEventData(action, 0));
		display.callSerially(new Runnable() {
			@Override
			public void run() {
				Pointer.this.x = x;
				Pointer.this.y = y;
				if (action == 0) {
					buttonsState = 1;
				} else if (action == 1) {
					buttonsState = 0;
				}
				display.pump.dispatch(event);
			}
		});
	}
}

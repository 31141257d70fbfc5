package ej.mwt;

import ej.microui.io.Display;
import ej.microui.io.DisplayPump;

/**
 * A dialog is a panel that is displayed above the other panels. While a
 * dialog is on top of the dialogs stack, widgets in other panels cannot
 * receive events.
 * <p>
 * Note about the show method of a dialog. Calling this method blocks until
 * this dialog is hidden. If called from the event thread, the display pump is
 * used recursively. If called from another thread than the event thread, this
 * other thread only returns as soon as the dialog is hidden.
 * </p>
 */
public class Dialog extends Panel {

	/**
	 * Constructor to use by subclasses.
	 */
	public Dialog() {
		super();
	}

	/**
	 * Constructs a new dialog. Subclasses can use this method in order to
	 * define the dialog size before showing it. To display it at the center
	 * of the desktop for instance, the following method can be used:
	 * 
	 * <pre>
	 * ...
	 * int w = 40;
	 * int h = 20;
	 * // compute the top left corner position
	 * int x = (desktop.getWidth() - w) / 2;
	 * int y = (desktop.getHeight() - h) / 2;
	 * Dialog dialog = new Dialog(x, y, w, h);
	 * ...
	 * </pre>
	 * 
	 * @param x
	 *            The dialog top left corner x coordinate.
	 * @param y
	 *            The dialog top left corner y coordinate.
	 * @param width
	 *            The dialog width.
	 * @param height
	 *            The dialog height.
	 */
	public Dialog(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * Shows this dialog above the panels that are shown and waits until it is
	 * hidden.
	 *
	 * @param desktop
	 *            The desktop on which to show this dialog.
	 */
	public void show(Desktop desktop) {
		// The dialog is shown first, so the waiting loops below see isShown as true.
		super.show(desktop);
		Display display = desktop.display;
		// On the event thread a plain wait would stop all event handling, including the one that
		// hides the dialog, so events are pumped here instead.
		if (Thread.currentThread() == display.pump.thread) {
			// If the thread that sets the dialog to visible is the event thread,
			// events are pumped. Blocking is thus done recursively.
			DisplayPump displayPump = display.pump;
			// The watchdog is paused while the nested pump runs and restarted once the dialog is
			// hidden or pumping stops.
			displayPump.watchdog.pause();
			while (displayPump.isRunning && this.isShown()) {
				try {
					displayPump.pump();
				} catch (Throwable t) {
					// A failing pump step is handed to crash, and the loop then checks again
					// whether to go on.
					displayPump.crash(t);
				}
			}
			displayPump.watchdog.start();
		} else {
			// If the thread that sets the dialog to visible is not the event thread,
			// the calling thread is blocked until the dialog is hidden.
			// The lock is implemented through a busy loop, enforced by
			// calls to the Thread.yield() method.
			while (this.isShown()) {
				// Another thread waits by yielding and returns only once the dialog is hidden.
				Thread.yield();
			}
		}
	}
}

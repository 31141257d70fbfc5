/*
 * Stand-in for the display layer's display, a device: one display of a fixed size, with no pixels,
 * and its pump, the one thread that runs serial calls, input events and paints.
 */
package ej.microui.io;

/**
 * The display.
 */
public class Display {

	private static Display defaultDisplay;

	/**
	 * The pump of this display's events.
	 */
	public final DisplayPump pump;

	volatile Displayable current;
	private final int width;
	private final int height;

	private Display(int width, int height) {
		this.width = width;
		this.height = height;
		pump = new DisplayPump(this);
	}

	/**
	 * Gets the display of the device, and starts its pump the first time.
	 *
	 * @return the display.
	 */
	public static synchronized Display getDefaultDisplay() {
		if (defaultDisplay == null) {
			defaultDisplay = new Display(240, 320);
		}
		return defaultDisplay;
	}

	/**
	 * Gets the width of the display.
	 *
	 * @return the width in pixels.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Gets the height of the display.
	 *
	 * @return the height in pixels.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Queues a runnable, run on the pump after what is already queued.
	 *
	 * @param runnable
	 *            the runnable.
	 */
	public void callSerially(Runnable runnable) {
		pump.add(runnable);
	}

	/**
	 * Gets the handler of this display's events.
	 *
	 * @return the pump.
	 */
	public DisplayPump getEventHandler() {
		return pump;
	}
}

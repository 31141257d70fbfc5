/*
 * Stand-in for the display layer's pump, a device's event thread: it runs the queued serial calls,
 * input events and paints, one at a time and in order. Its watchdog is a plain stand-in.
 */
package ej.microui.io;

import java.util.ArrayDeque;

import ej.microui.MicroUI;

/**
 * The pump of a display's events.
 */
public class DisplayPump {

	/**
	 * The watchdog of the pump: a plain stand-in with nothing to watch.
	 */
	public static class Watchdog {

		/**
		 * Pauses the watchdog: does nothing.
		 */
		public void pause() {
		}

		/**
		 * Starts the watchdog again: does nothing.
		 */
		public void start() {
		}
	}

	/**
	 * The pump's thread.
	 */
	public final Thread thread;

	/**
	 * The pump's watchdog.
	 */
	public final Watchdog watchdog = new Watchdog();

	/**
	 * Whether the pump goes on.
	 */
	public volatile boolean isRunning = true;

	private static class Paint {
		final ComponentView view;
		final int x, y, width, height;

		Paint(ComponentView view, int x, int y, int width, int height) {
			this.view = view;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}

	private final Display display;
	private final ArrayDeque<Object> queue = new ArrayDeque<>();
	private boolean waiting;

	DisplayPump(Display display) {
		this.display = display;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRunning) {
					try {
						pump();
					} catch (Throwable t) {
						crash(t);
					}
				}
			}
		}, "DisplayPump");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Takes the next queued item, waiting for one, and runs it: a runnable is run, an input event goes
	 * to the shown displayable and a paint paints the shown viewable.
	 */
	public void pump() {
		Object item;
		synchronized (this) {
			while (queue.isEmpty()) {
				waiting = true;
				notifyAll();
				try {
					wait();
				} catch (InterruptedException e) {
					// wait again
				}
			}
			waiting = false;
			item = queue.removeFirst();
		}
		if (item instanceof Runnable) {
			((Runnable) item).run();
		} else if (item instanceof Integer) {
			dispatch((Integer) item);
		} else {
			Paint paint = (Paint) item;
			Displayable shown = display.current;
			if (shown instanceof Viewable) {
				((Viewable) shown).paintFromComponentView(new GraphicsContext(), paint.view, paint.x, paint.y,
						paint.width, paint.height);
			}
		}
	}

	/**
	 * Handles a failure of the pump: it is logged.
	 *
	 * @param t
	 *            the failure.
	 */
	public void crash(Throwable t) {
		MicroUI.MicroUI.errorLog(t);
	}

	/**
	 * Queues a paint of an area of the shown viewable, from a view on (from the root when null).
	 *
	 * @param view
	 *            the view from which to paint, or null.
	 * @param x
	 *            the x of the area in the display.
	 * @param y
	 *            the y of the area in the display.
	 * @param width
	 *            the width of the area.
	 * @param height
	 *            the height of the area.
	 */
	public void addPaintAllFromEvent(ComponentView view, int x, int y, int width, int height) {
		add(new Paint(view, x, y, width, height));
	}

	/**
	 * Queues an input event for the shown displayable, as a device does.
	 *
	 * @param event
	 *            the event.
	 */
	public void addEvent(int event) {
		add(Integer.valueOf(event));
	}

	/**
	 * Waits until the queue is empty and the pump waits for an item. Not to be called on the pump.
	 */
	public synchronized void waitIdle() {
		while (!waiting || !queue.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	synchronized void add(Object item) {
		queue.addLast(item);
		notifyAll();
	}

	void dispatch(int event) {
		Displayable shown = display.current;
		if (shown != null) {
			shown.performAction(event);
		}
	}
}

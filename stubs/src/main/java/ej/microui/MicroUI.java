/*
 * Stand-in for the display layer's MicroUI class, which can't be had: only the members that the
 * toolkit calls.
 */
package ej.microui;

/**
 * The display layer's runtime.
 */
public class MicroUI {

	/**
	 * The one instance.
	 */
	public static MicroUI MicroUI = new MicroUI();

	/**
	 * Logs an error: the throwable and its stack trace go to standard error.
	 *
	 * @param t
	 *            the error.
	 */
	public void errorLog(Throwable t) {
		t.printStackTrace();
	}
}

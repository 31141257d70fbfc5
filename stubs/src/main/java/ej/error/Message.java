/*
 * Stand-in for the ej.error layer, which can't be had: only the member that the toolkit calls.
 */
package ej.error;

/**
 * Builds error message lines.
 */
public class Message {

	/**
	 * Builds the line of an error: its category, its id and its message.
	 *
	 * @param messages
	 *            the messages of the category.
	 * @param id
	 *            the error id.
	 * @return the line, for example <code>MWT-1.0:1: A widget cannot be in several hierarchies.</code>
	 */
	public static String at(ErrorMessages messages, int id) {
		return messages.category() + ':' + id + ": " + messages.messageAt(id);
	}
}

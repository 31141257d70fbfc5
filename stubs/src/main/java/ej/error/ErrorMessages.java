/*
 * Stand-in for the ej.error layer, which can't be had: only the members that the toolkit uses.
 */
package ej.error;

/**
 * A set of error messages, each known by an id.
 */
public interface ErrorMessages {

	/**
	 * Gets the category of the messages.
	 *
	 * @return the category.
	 */
	String category();

	/**
	 * Gets the message of an id.
	 *
	 * @param id
	 *            the message id.
	 * @return the message.
	 */
	String messageAt(int id);
}

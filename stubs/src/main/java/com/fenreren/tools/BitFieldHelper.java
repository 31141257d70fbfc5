/*
 * Stand-in: a small replacement for the bit field helpers of com.fenreren.tools, which can't be
 * had. Only the members that the toolkit calls.
 */
package com.fenreren.tools;

/**
 * Reads and writes properties stored in the bits of an int.
 */
public class BitFieldHelper {

	/**
	 * Tells whether a property is set.
	 *
	 * @param field
	 *            the bit field.
	 * @param mask
	 *            the mask of the property.
	 * @return true if a bit of the mask is set in the field.
	 */
	public static boolean getBooleanProperty(int field, int mask) {
		return (field & mask) != 0;
	}

	/**
	 * Sets or clears the bits of a mask.
	 *
	 * @param field
	 *            the bit field.
	 * @param on
	 *            true to set the bits, false to clear them.
	 * @param mask
	 *            the mask of the property.
	 * @return the new field.
	 */
	public static int setBooleanProperty(int field, boolean on, int mask) {
		return on ? setBooleanProperty(field, mask) : unsetBooleanProperty(field, mask);
	}

	/**
	 * Sets the bits of a mask.
	 *
	 * @param field
	 *            the bit field.
	 * @param mask
	 *            the mask of the property.
	 * @return the new field.
	 */
	public static int setBooleanProperty(int field, int mask) {
		return field | mask;
	}

	/**
	 * Clears the bits of a mask.
	 *
	 * @param field
	 *            the bit field.
	 * @param mask
	 *            the mask of the property.
	 * @return the new field.
	 */
	public static int unsetBooleanProperty(int field, int mask) {
		return field & ~mask;
	}

	/**
	 * Reads a value stored under a mask.
	 *
	 * @param field
	 *            the bit field.
	 * @param mask
	 *            the mask of the value, already shifted.
	 * @param shift
	 *            the position of the value's lowest bit.
	 * @return the value.
	 */
	public static int getIntProperty(int field, int mask, int shift) {
		return (field & mask) >>> shift;
	}

	/**
	 * Stores a value under a mask; the bits of the value that do not fit the mask are lost.
	 *
	 * @param field
	 *            the bit field.
	 * @param value
	 *            the value to store.
	 * @param mask
	 *            the mask of the value, already shifted.
	 * @param shift
	 *            the position of the value's lowest bit.
	 * @return the new field.
	 */
	public static int setIntProperty(int field, int value, int mask, int shift) {
		return (field & ~mask) | ((value << shift) & mask);
	}
}

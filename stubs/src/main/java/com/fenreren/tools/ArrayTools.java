/*
 * Stand-in: a small replacement for the array helpers of com.fenreren.tools, which can't be had.
 * Only the members that the toolkit calls.
 */
package com.fenreren.tools;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Array helpers: each method returns a new array and leaves the given one as it is.
 */
public class ArrayTools {

	/**
	 * Copies an array into a new array of the given array class.
	 *
	 * @param array
	 *            the array to copy.
	 * @param arrayClass
	 *            the class of the new array, for example <code>Widget[].class</code>.
	 * @return the copy.
	 */
	public static Object[] copy(Object[] array, Class arrayClass) {
		return Arrays.copyOf(array, array.length, arrayClass);
	}

	/**
	 * Returns a new array holding the elements of the given one, then the given element.
	 *
	 * @param array
	 *            the array to extend.
	 * @param element
	 *            the element to add at the end.
	 * @return the new array, of the same component type as the given one.
	 */
	public static Object[] add(Object[] array, Object element) {
		Object[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = element;
		return result;
	}

	/**
	 * Returns a new array holding the elements of the given one less the first that is the given
	 * element (compared by identity).
	 *
	 * @param array
	 *            the array to reduce.
	 * @param element
	 *            the element to remove.
	 * @return the new array, of the same component type as the given one, or the given array
	 *         itself when it does not hold the element.
	 */
	public static Object[] remove(Object[] array, Object element) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == element) {
				Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length - 1);
				System.arraycopy(array, 0, result, 0, i);
				System.arraycopy(array, i + 1, result, i, array.length - i - 1);
				return result;
			}
		}
		return array;
	}
}

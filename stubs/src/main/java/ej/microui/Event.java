/*
 * Stand-in for the display layer's events, which can't be had: only the members that the toolkit
 * calls. An event is an int: its type in bits 24 to 31, its generator's number in bits 16 to 23 and
 * its data in bits 0 to 15.
 */
package ej.microui;

import java.util.ArrayList;

/**
 * Builds and reads events.
 */
public class Event {

	private static final ArrayList<Object> generators = new ArrayList<>();

	/**
	 * Builds an event.
	 *
	 * @param type
	 *            the event type: 0 for commands, 3 for the pointer.
	 * @param generator
	 *            the object that generates the event.
	 * @param data
	 *            the event data (16 bits).
	 * @return the event.
	 */
	public static int buildEvent(int type, Object generator, int data) {
		int id;
		synchronized (generators) {
			id = 0;
			while (id < generators.size() && generators.get(id) != generator) {
				id++;
			}
			if (id == generators.size()) {
				generators.add(generator);
			}
		}
		return (type << 24) | ((id & 0xFF) << 16) | (data & 0xFFFF);
	}

	/**
	 * Gets the type of an event.
	 *
	 * @param event
	 *            the event.
	 * @return its type.
	 */
	public static int getType(int event) {
		return event >>> 24;
	}

	/**
	 * Gets the data of an event.
	 *
	 * @param event
	 *            the event.
	 * @return its data.
	 */
	public static int getData(int event) {
		return event & 0xFFFF;
	}

	/**
	 * Gets the generator of an event.
	 *
	 * @param event
	 *            the event.
	 * @return the object that generated it.
	 */
	public static Object getGenerator(int event) {
		synchronized (generators) {
			return generators.get((event >>> 16) & 0xFF);
		}
	}
}

/*
 * Throws IllegalArgumentException when the checked value is null, and otherwise returns without
 * effect.
 */
package de.garritix.util.assertion;

/**
 * Einfache Zusicherungen.
 */
public class Assert {

	public static void assertNotNull(Object object) {
		if (object == null) {
			throw new IllegalArgumentException("Wert darf nicht null sein");
		}
	}
}

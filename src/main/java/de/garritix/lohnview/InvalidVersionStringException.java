/*
 * Checked exception that keeps the version text which failed to parse.
 */
package de.garritix.lohnview;

public class InvalidVersionStringException extends Exception {
	private final String version;



	public InvalidVersionStringException(final String version) {
		this.version = version;
	}

}

package de.garritix.util.secure;

/**
 * Kein Schlüssel erzeugt oder die Verschlüsselung kann nicht eingerichtet werden.
 */
public class KeyException extends Exception {

	public KeyException(String message, Throwable cause) {
		super(message, cause);
	}
}

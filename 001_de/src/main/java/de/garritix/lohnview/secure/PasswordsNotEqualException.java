package de.garritix.lohnview.secure;

/**
 * Die beiden Passworteingaben sind leer oder nicht identisch.
 */
public class PasswordsNotEqualException extends Exception {

	public PasswordsNotEqualException() {
		super("Die Passwörter sind nicht identisch oder leer.");
	}
}

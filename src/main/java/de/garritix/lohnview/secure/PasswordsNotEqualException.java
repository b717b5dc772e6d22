package de.garritix.lohnview.secure;

/**
 * Die beiden Passworteingaben sind leer oder nicht identisch.
 */
public class PasswordsNotEqualException extends Exception {

	public PasswordsNotEqualException() {
	}
}

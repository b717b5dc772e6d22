/*
 * Checked exception that carries only a message, handed unchanged to Exception.
 */
package de.garritix.lohnview.io.exportNamingCoventions.exceptions;

public class LohnjournalNotFoundException extends Exception {

	public LohnjournalNotFoundException(String msg) {
		super(msg);
	}
	
}

package de.garritix.search;

/**
 * Der Suchbegriff lässt sich nicht auswerten.
 */
public class IncompatiblePatternException extends Exception {

	public IncompatiblePatternException(String message) {
		super(message);
	}
}

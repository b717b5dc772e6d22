/*
 * Wraps a log4j Logger bound to the given class and forwards error messages to it unchanged.
 */
package de.garritix.logging;

import org.apache.log4j.Logger;

/**
 * Dünne Hülle um log4j.
 */
public class LDLogger {

	private final Logger log;

	public LDLogger(Class<?> clazz) {
		log = Logger.getLogger(clazz);
	}

	public void error(String message) {
		log.error(message);
	}
}

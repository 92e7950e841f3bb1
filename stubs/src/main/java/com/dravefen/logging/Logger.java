// Stand-in for the runtime's logging (not available here): hands on to java.util.logging.
package com.dravefen.logging;

import java.util.logging.Level;

public class Logger {
	private final java.util.logging.Logger logger;

	Logger(String name) {
		logger = java.util.logging.Logger.getLogger(name);
	}

	public void warn(String message) {
		logger.warning(message);
	}

	public void error(String message) {
		logger.severe(message);
	}

	public void error(String message, Throwable t) {
		logger.log(Level.SEVERE, message, t);
	}
}

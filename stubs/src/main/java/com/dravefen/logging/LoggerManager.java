// Stand-in for the runtime's logging (not available here).
package com.dravefen.logging;

public class LoggerManager {

	public static Logger getLogger(String name) {
		return new Logger(name);
	}
}

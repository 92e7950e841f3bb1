// Stand-in for the runtime that loads the parsers (not available here).
package com.dravefen.mi.runtime.parser.token;

/**
 * A fault in a BXML stream or in the order of its tokens; the code says which.
 */
public class XMLException extends Exception {

	public XMLException(short code, String message) {
		super(message + " (code " + code + ")");
	}
}

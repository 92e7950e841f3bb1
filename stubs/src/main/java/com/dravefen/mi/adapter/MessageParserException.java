// Stand-in for the runtime that loads the parsers (not available here).
package com.dravefen.mi.adapter;

public class MessageParserException extends Exception {

	public MessageParserException(String message) {
		super(message);
	}

	public MessageParserException(String message, Throwable cause) {
		super(message, cause);
	}

	public MessageParserException(Throwable cause) {
		super(cause);
	}
}

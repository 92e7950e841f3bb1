// Stand-in for the runtime that loads the parsers (not available here): reads BXML (OGC 03-002r9).
package com.dravefen.mi.runtime.parser.token;

public class CharContentToken extends Token {
	private final String stringValue;

	CharContentToken(String stringValue) {
		super(0x10);
		this.stringValue = stringValue;
	}

	/** A string Value as it is, a number Value in its decimal form. */
	public String getStringValue() {
		return stringValue;
	}
}

// Stand-in for the runtime that loads the parsers (not available here): reads BXML (OGC 03-002r9).
package com.dravefen.mi.runtime.parser.token;

import java.util.List;

/**
 * Strings appended to the string table after those already defined.
 */
public class StringTableToken extends Token {
	private final List<String> strings;

	StringTableToken(List<String> strings) {
		super(0x30);
		this.strings = strings;
	}

	public List<String> getStrings() {
		return strings;
	}
}

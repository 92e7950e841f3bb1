// Stand-in for the runtime that loads the parsers (not available here): reads BXML (OGC 03-002r9).
package com.dravefen.mi.runtime.parser.token;

/**
 * The last token of a BXML stream.
 */
public class TrailerToken extends Token {

	public TrailerToken() {
		super(0x32);
	}
}

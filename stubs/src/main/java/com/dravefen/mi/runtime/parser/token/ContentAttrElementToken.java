// Stand-in for the runtime that loads the parsers (not available here): reads BXML (OGC 03-002r9).
package com.dravefen.mi.runtime.parser.token;

public class ContentAttrElementToken extends Token {

	ContentAttrElementToken(long stringRefIndex) {
		super(0x03, stringRefIndex);
	}
}

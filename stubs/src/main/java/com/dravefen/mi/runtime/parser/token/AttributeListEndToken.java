// Stand-in for the runtime that loads the parsers (not available here): reads BXML (OGC 03-002r9).
package com.dravefen.mi.runtime.parser.token;

public class AttributeListEndToken extends Token {

	AttributeListEndToken() {
		super(0x06);
	}
}

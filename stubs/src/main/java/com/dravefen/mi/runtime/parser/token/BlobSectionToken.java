// Stand-in for the runtime that loads the parsers (not available here): reads BXML (OGC 03-002r9).
package com.dravefen.mi.runtime.parser.token;

public class BlobSectionToken extends Token {
	private final byte[] content;

	BlobSectionToken(byte[] content) {
		super(0x14);
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}
}

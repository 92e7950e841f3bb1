// Stand-in for the runtime that loads the parsers (not available here): reads BXML (OGC 03-002r9).
package com.dravefen.mi.runtime.parser.token;

public class CommentToken extends Token {
	private final byte[] commentValue;

	CommentToken(byte[] commentValue) {
		super(0x17);
		this.commentValue = commentValue;
	}

	/** The comment's bytes in the header's encoding. */
	public byte[] getCommentValue() {
		return commentValue;
	}
}

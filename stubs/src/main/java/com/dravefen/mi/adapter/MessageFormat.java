// Stand-in for the runtime that loads the parsers (not available here).
package com.dravefen.mi.adapter;

/**
 * The format that follows the one just parsed, set by the parser and read by the runtime:
 * 4 = RFH2, 0 = BXML, -1 = unknown.
 */
public class MessageFormat {
	private int format = -1;

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}
}

// Stand-in for the runtime that loads the parsers (not available here).
package com.dravefen.mi.runtime.parser.token;

public class Swapper {

	/** The int with its four bytes in reverse order. */
	public static int swapIgnoreEndianess(int value) {
		return Integer.reverseBytes(value);
	}
}

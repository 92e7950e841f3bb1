// Stand-in for the runtime that loads the parsers (not available here).
package com.dravefen.mi.adapter;

import com.dravefen.mi.runtime.parser.dom.MIDocument;

import org.w3c.dom.Document;

public class MessageHelper {

	/**
	 * A new, empty MIDocument; its document element is already there.
	 */
	public static Document createDocument() {
		return new MIDocument();
	}
}

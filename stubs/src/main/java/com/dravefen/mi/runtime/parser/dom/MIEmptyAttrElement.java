// Stand-in for the runtime that loads the parsers (not available here), built on Xerces's DOM.
package com.dravefen.mi.runtime.parser.dom;

/**
 * An element read from BXML that has attributes and no content.
 */
public class MIEmptyAttrElement extends MIEmptyElement {

	public MIEmptyAttrElement(MIDocument doc, String name) {
		super(doc, name);
	}
}

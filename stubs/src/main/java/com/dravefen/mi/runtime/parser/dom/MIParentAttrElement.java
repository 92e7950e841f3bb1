// Stand-in for the runtime that loads the parsers (not available here), built on Xerces's DOM.
package com.dravefen.mi.runtime.parser.dom;

/**
 * An element that may hold attributes and child nodes; MIDocument.createElement(String) gives one.
 */
public class MIParentAttrElement extends MIParentElement {

	public MIParentAttrElement(MIDocument doc, String name) {
		super(doc, name);
	}
}

// Stand-in for the runtime that loads the parsers (not available here), built on Xerces's DOM.
package com.dravefen.mi.runtime.parser.dom;

import org.apache.xerces.dom.ElementImpl;

/**
 * An element read from BXML that has neither attributes nor content.
 */
public class MIEmptyElement extends ElementImpl implements MIAbstractNode {

	public MIEmptyElement(MIDocument doc, String name) {
		super(doc, name);
	}
}

// Stand-in for the runtime that loads the parsers (not available here), built on Xerces's DOM.
package com.dravefen.mi.runtime.parser.dom;

import org.apache.xerces.dom.AttrImpl;
import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Element;

/**
 * An attribute of owner's document; it belongs to an element once setAttributeNode adds it.
 */
public class MIAttr extends AttrImpl implements MIAbstractNode {

	public MIAttr(Element owner, String name, String value) {
		super((CoreDocumentImpl) owner.getOwnerDocument(), name);
		setValue(value);
	}
}

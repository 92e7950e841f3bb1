// Stand-in for the runtime that loads the parsers (not available here), built on Xerces's DOM.
package com.dravefen.mi.runtime.parser.dom;

import org.apache.xerces.dom.TextImpl;

public class MIText extends TextImpl implements MIAbstractNode {

	public MIText(MIDocument doc, String data) {
		super(doc, data);
	}
}

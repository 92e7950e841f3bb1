// Stand-in for the runtime that loads the parsers (not available here), built on Xerces's DOM.
package com.dravefen.mi.runtime.parser.dom;

import org.apache.xerces.dom.CDATASectionImpl;

public class MICDATASection extends CDATASectionImpl implements MIAbstractNode {

	public MICDATASection(MIDocument doc, String data) {
		super(doc, data);
	}
}

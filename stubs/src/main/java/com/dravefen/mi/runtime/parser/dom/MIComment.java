// Stand-in for the runtime that loads the parsers (not available here), built on Xerces's DOM.
package com.dravefen.mi.runtime.parser.dom;

import org.apache.xerces.dom.CommentImpl;

public class MIComment extends CommentImpl implements MIAbstractNode {

	public MIComment(MIDocument doc, String data) {
		super(doc, data);
	}
}

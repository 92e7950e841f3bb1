// Stand-in for the runtime that loads the parsers (not available here), built on Xerces's DOM.
package com.dravefen.mi.runtime.parser.dom;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An element that may hold child nodes.
 */
public class MIParentElement extends ElementImpl implements MIAbstractNode {

	public MIParentElement(MIDocument doc, String name) {
		super(doc, name);
	}

	/**
	 * Every descendant node whose node name is name, in document order: text nodes ("#text") and
	 * MIBinary nodes ("#binary") are matched too, not only elements.
	 */
	@Override
	public NodeList getElementsByTagName(String name) {
		final List<Node> found = new ArrayList<Node>();
		collect(this, name, found);
		return new NodeList() {
			public Node item(int index) {
				return (index >= 0 && index < found.size()) ? found.get(index) : null;
			}

			public int getLength() {
				return found.size();
			}
		};
	}

	private static void collect(Node parent, String name, List<Node> found) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (name.equals(child.getNodeName())) {
				found.add(child);
			}
			collect(child, name, found);
		}
	}
}

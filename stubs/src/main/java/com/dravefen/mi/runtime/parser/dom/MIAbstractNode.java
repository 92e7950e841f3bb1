// Stand-in for the runtime that loads the parsers (not available here), built on Xerces's DOM.
package com.dravefen.mi.runtime.parser.dom;

import org.w3c.dom.Node;

/**
 * The common type of every MI node.
 */
public interface MIAbstractNode extends Node {
}

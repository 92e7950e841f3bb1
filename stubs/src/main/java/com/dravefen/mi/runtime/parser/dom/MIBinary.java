// Stand-in for the runtime that loads the parsers (not available here), built on Xerces's DOM.
package com.dravefen.mi.runtime.parser.dom;

import org.apache.xerces.dom.ElementImpl;

/**
 * An element named "#binary" that holds bytes instead of child nodes.
 */
public class MIBinary extends ElementImpl implements MIAbstractNode {
	private final byte[] value;
	private boolean fixed;

	public MIBinary(MIDocument doc, byte[] value) {
		super(doc, "#binary");
		this.value = value;
	}

	public byte[] getBinaryValue() {
		return value;
	}

	/**
	 * Marks the bytes as a field of fixed length, such as an MQMD identifier.
	 */
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}
}

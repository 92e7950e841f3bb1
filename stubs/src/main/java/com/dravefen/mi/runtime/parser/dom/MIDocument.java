// Stand-in for the runtime that loads the parsers (not available here), built on Xerces's DOM.
package com.dravefen.mi.runtime.parser.dom;

import com.dravefen.mi.runtime.parser.token.Header;
import com.dravefen.mi.runtime.parser.token.StringTableToken;
import com.dravefen.mi.runtime.parser.token.TrailerToken;
import com.dravefen.mi.runtime.parser.token.XMLException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * The runtime's document. Its document element is a wrapper that exists from the start: the
 * message's top-level nodes are its children, and no construct writes the wrapper itself.
 */
public class MIDocument extends DocumentImpl {
	private final List<String> stringTable = new ArrayList<String>();
	private Header header;
	private TrailerToken trailer;

	public MIDocument() {
		appendChild(new MIParentElement(this, "MIDocument"));
		setXmlEncoding("UTF-8");
	}

	@Override
	public MIParentAttrElement createElement(String name) {
		return new MIParentAttrElement(this, name);
	}

	public MIBinary createElement(byte[] value) {
		return new MIBinary(this, value);
	}

	@Override
	public MIText createTextNode(String data) {
		return new MIText(this, data);
	}

	@Override
	public MIAttr createAttribute(String name) {
		return new MIAttr(getDocumentElement(), name, "");
	}

	@Override
	public MIComment createComment(String data) {
		return new MIComment(this, data);
	}

	@Override
	public MICDATASection createCDATASection(String data) {
		return new MICDATASection(this, data);
	}

	/** Puts node first under the document element. */
	public void insertDocumentElementChildNode(MIAbstractNode node) {
		Element root = getDocumentElement();
		root.insertBefore(node, root.getFirstChild());
	}

	/** Puts node last under the document element. */
	public void addDocumentElementChildNode(MIAbstractNode node) {
		getDocumentElement().appendChild(node);
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public void setTrailer(TrailerToken trailer) {
		this.trailer = trailer;
	}

	public String getStringTableValue(int index) throws XMLException {
		if (index < 0 || index >= stringTable.size()) {
			throw new XMLException((short) 12, "string table has no entry " + index);
		}
		return stringTable.get(index);
	}

	/** Appends the token's strings after those already defined. */
	public void addStringTable(StringTableToken token) {
		stringTable.addAll(token.getStrings());
	}

	/** The stand-in writes BXML only, so there is nothing to switch. */
	public void setBinary(boolean binary) {
	}

	/**
	 * Writes the document in BXML, big-endian with UTF-8 strings: the header, one string table
	 * with every element and attribute name, the document element's children, then the trailer.
	 */
	public void write(DataOutputStream out) {
		Map<String, Integer> names = new LinkedHashMap<String, Integer>();
		Element root = getDocumentElement();
		collectNames(root, names);
		try {
			out.write(Header.IDENTIFIER);
			out.write(new byte[] { 0x00, 0x00, 0x08, 0x00, 0x00, 0x00 }); // version, flags, no compression
			writeString(out, "UTF-8");
			out.writeByte(0x30); // StringTable
			writeCount(out, names.size());
			for (String name : names.keySet()) {
				writeString(out, name);
			}
			for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
				writeNode(out, child, names, true);
			}
			out.writeByte(0x32); // Trailer: no string-table index, no index table, its length
			out.write(new byte[] { 0x01, 'T', 'R', 0x00, 0x00, 0x00, 0x00, 0x00 });
			out.writeInt(13);
		} catch (IOException ie) {
			throw new UncheckedIOException(ie);
		}
	}

	private static void collectNames(Node parent, Map<String, Integer> names) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && !(child instanceof MIBinary)) {
				names.putIfAbsent(child.getNodeName(), names.size());
				NamedNodeMap attrs = child.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					names.putIfAbsent(attrs.item(i).getNodeName(), names.size());
				}
				collectNames(child, names);
			}
		}
	}

	/**
	 * An element's token code says whether it has attributes (bit 0) and content (bit 1); a
	 * top-level element always takes a content token.
	 */
	private static void writeNode(DataOutputStream out, Node node, Map<String, Integer> names,
			boolean topLevel) throws IOException {
		if (node instanceof MIBinary) {
			byte[] value = ((MIBinary) node).getBinaryValue();
			out.writeByte(0x14); // BlobSection, no text-encoding hint
			out.writeByte(0x00);
			writeCount(out, value.length);
			out.write(value);
		} else if (node instanceof Element) {
			boolean attributes = node.hasAttributes();
			boolean content = topLevel || node.hasChildNodes();
			out.writeByte((content ? 2 : 0) | (attributes ? 1 : 0));
			writeCount(out, names.get(node.getNodeName()));
			if (attributes) {
				NamedNodeMap attrs = node.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					Attr attr = (Attr) attrs.item(i);
					out.writeByte(0x05); // AttributeStart
					writeCount(out, names.get(attr.getName()));
					writeCharContent(out, attr.getValue());
				}
				out.writeByte(0x06); // AttributeListEnd
			}
			if (content) {
				for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
					writeNode(out, child, names, false);
				}
				out.writeByte(0x04); // ElementEnd
			}
		} else if (node instanceof Text) {
			writeCharContent(out, ((Text) node).getData());
		} else if (node instanceof Comment) {
			out.writeByte(0x17); // Comment, indented
			out.writeByte(0x00);
			writeString(out, ((Comment) node).getData());
		}
	}

	private static void writeCharContent(DataOutputStream out, String value) throws IOException {
		out.writeByte(0x10); // CharContent with a String value
		out.writeByte(0xFA);
		writeString(out, value);
	}

	private static void writeString(DataOutputStream out, String value) throws IOException {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		writeCount(out, bytes.length);
		out.write(bytes);
	}

	/** A Count in its shortest form. */
	private static void writeCount(DataOutputStream out, long count) throws IOException {
		if (count <= 0xEF) {
			out.writeByte((int) count);
		} else if (count <= 0xFFFF) {
			out.writeByte(0xF3);
			out.writeShort((int) count);
		} else if (count <= Integer.MAX_VALUE) {
			out.writeByte(0xF4);
			out.writeInt((int) count);
		} else {
			out.writeByte(0xF6);
			out.writeLong(count);
		}
	}
}

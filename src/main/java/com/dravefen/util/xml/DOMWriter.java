package com.dravefen.util.xml;

import com.dravefen.mi.runtime.parser.dom.MIBinary;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Writes DOM nodes as XML markup to a Writer.
 */
public class DOMWriter {
	private final Writer writer;
	private final String encoding;

	/**
	 * @param encoding the encoding name that the XML declaration gives; it should be the writer's
	 */
	public DOMWriter(Writer writer, String encoding) {
		this.writer = writer;
		this.encoding = encoding;
	}

	public DOMWriter(Writer writer) {
		this(writer, null);
	}

	public void print(NodeList nodes) throws IOException {
		for (int i = 0; i < nodes.getLength(); i++) {
			print(nodes.item(i));
		}
	}

	/**
	 * A Document gives only the XML declaration; an element gives its markup with its attributes
	 * and children, and an MIBinary its bytes in hex digits.
	 */
	public void print(Node node) throws IOException {
		if (node instanceof Document) {
			writer.write("<?xml version=\"1.0\""
					+ (encoding == null ? "" : " encoding=\"" + encoding + "\"") + "?>\n");
		} else if (node instanceof MIBinary) {
			for (byte b : ((MIBinary) node).getBinaryValue()) {
				writer.write(String.format("%02X", b & 0xFF));
			}
		} else if (node instanceof Element) {
			writer.write("<" + node.getNodeName());
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Attr attr = (Attr) attrs.item(i);
				writer.write(" " + attr.getName() + "=\"" + escape(attr.getValue()).replace("\"", "&quot;") + "\"");
			}
			if (node.hasChildNodes()) {
				writer.write(">");
				print(node.getChildNodes());
				writer.write("</" + node.getNodeName() + ">");
			} else {
				writer.write("/>");
			}
		} else if (node instanceof CDATASection) {
			writer.write("<![CDATA[" + ((CDATASection) node).getData() + "]]>");
		} else if (node instanceof Text) {
			writer.write(escape(((Text) node).getData()));
		} else if (node instanceof Comment) {
			writer.write("<!--" + ((Comment) node).getData() + "-->");
		}
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

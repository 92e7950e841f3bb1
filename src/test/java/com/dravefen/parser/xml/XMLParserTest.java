/*
 * Checks XMLParser. Parse puts the message's root element under the document element of an
 * MIDocument built from the runtime's node classes, and construct writes a UTF-8 declaration and
 * then the tree. A failed parse must not affect the next parse by the same parser.
 */
package com.dravefen.parser.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravefen.mi.adapter.MessageParserException;
import com.dravefen.mi.runtime.parser.dom.MICDATASection;
import com.dravefen.mi.runtime.parser.dom.MIDocument;
import com.dravefen.mi.runtime.parser.dom.MIText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLParserTest {
	/**
	 * The &lt; entity in note is what makes its text come back as a CDATA section.
	 */
	private static final String ORDER = "<order id=\"7\"><item>pen</item><note>a &lt; b</note></order>";

	private static Document parse(XMLParser parser, String xml) throws MessageParserException {
		return parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static String construct(Document doc) throws MessageParserException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMLParser().construct(out, doc, "XML");
		// Decoded as UTF-8, the encoding that the written declaration names.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void parseGivesTheOrderUnderTheDocumentElement() throws Exception {
		Document doc = parse(new XMLParser(), ORDER);

		assertTrue(doc instanceof MIDocument);
		Element order = (Element) doc.getDocumentElement().getFirstChild();
		assertEquals("order", order.getNodeName());
		assertEquals("7", order.getAttribute("id"));
		Node item = order.getFirstChild();
		assertEquals("item", item.getNodeName());
		assertTrue(item.getFirstChild() instanceof MIText);
		assertEquals("pen", item.getFirstChild().getNodeValue());
		Node note = item.getNextSibling();
		// Text holding an escaped character parses into an MICDATASection with the unescaped value
		// "a < b", while plain text stays an MIText.
		assertTrue(note.getFirstChild() instanceof MICDATASection);
		assertEquals("a < b", note.getFirstChild().getNodeValue());
	}

	@Test
	public void constructWritesTheDeclarationAndTheTreeThatParsesBack() throws Exception {
		String xml = construct(parse(new XMLParser(), ORDER));

		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<order id=\"7\"><item>pen</item><note><![CDATA[a < b]]></note></order>", xml);
		// Parsing and constructing the written text again must give the same text, CDATA section
		// included.
		assertEquals(xml, construct(parse(new XMLParser(), xml)));
	}

	@Test
	public void malformedXmlFailsAndTheNextParseStartsClean() throws Exception {
		XMLParser parser = new XMLParser();
		try {
			// The item element is closed by </order>, so the XML is not well formed.
			parse(parser, "<order><item>pen</order>");
			fail("malformed XML was accepted");
		} catch (MessageParserException expected) {
		}
		Document doc = parse(parser, "<a>b</a>");
		// Exactly one child under the document element shows that nothing of the failed parse was
		// left in the new tree.
		assertEquals(1, doc.getDocumentElement().getChildNodes().getLength());
		assertEquals("b", doc.getDocumentElement().getFirstChild().getTextContent());
	}
}

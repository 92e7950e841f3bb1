/*
 * Checks BXMLParser on binary XML streams. A document built in code must survive construct and
 * parse unchanged, and a stream assembled byte by byte must parse to the expected markup.
 * Malformed streams and failed writes must give MessageParserException. write and bxml build
 * streams from mixed values, and xml prints a parsed document for comparison.
 */
package com.dravefen.parser.bxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dravefen.mi.adapter.MessageFormat;
import com.dravefen.mi.adapter.MessageParserException;
import com.dravefen.mi.runtime.parser.dom.MIDocument;
import com.dravefen.util.xml.DOMWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BXMLParserTest {

	/** An Integer or Character is one byte, a String a Count and its bytes; arrays are flattened. */
	private static void write(ByteArrayOutputStream out, Object... parts) {
		for (Object o : parts) {
			if (o instanceof Object[]) {
				write(out, (Object[]) o);
			} else if (o instanceof String) {
				byte[] b = ((String) o).getBytes(StandardCharsets.UTF_8);
				out.write(b.length);
				out.write(b, 0, b.length);
			} else {
				out.write(o instanceof Character ? (Character) o : (Integer) o);
			}
		}
	}

	/** A BXML header with the given flags1, then body. */
	private static byte[] bxml(int flags1, Object... body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, 0x01, 'B', 'X', 'M', 'L', 0x00, 0xFF, 0x0D, 0x0A, 0x00, 0x00, 0x08, flags1, 0x00, 0x00, "UTF-8", body);
		return out.toByteArray();
	}

	/**
	 * Every stream in these tests ends with these bytes, for the valid and the faulty cases alike.
	 */
	private static final Object[] TRAILER = { 0x32, 0x01, 'T', 'R', 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0D };

	/**
	 * Prints only the children of the document element, leaving out the declaration.
	 */
	private static String xml(Document doc) throws Exception {
		StringWriter out = new StringWriter();
		new DOMWriter(out).print(doc.getDocumentElement().getChildNodes());
		return out.toString();
	}

	private static Document parse(byte[] bytes) throws MessageParserException {
		return new BXMLParser().parse(new ByteArrayInputStream(bytes));
	}

	@Test
	public void constructThenParseGivesTheSameNodes() throws Exception {
		MIDocument doc = new MIDocument();
		Element order = doc.createElement("order");
		Element line = doc.createElement("line");
		line.setAttribute("no", "1");
		line.appendChild(doc.createTextNode("pen"));
		Element gift = doc.createElement("gift");
		gift.setAttribute("wrap", "yes");
		Element data = doc.createElement("data");
		// Byte i is i*11, so the hex runs 00, 0B, 16 and on up to byte 23, which is 253 or FD, as
		// the expected text shows.
		byte[] bytes = new byte[24];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 11);
		}
		data.appendChild(doc.createElement(bytes));
		order.appendChild(line);
		order.appendChild(gift);
		order.appendChild(doc.createElement("note"));
		order.appendChild(data);
		// The comment goes under the document element before order, checking that a comment keeps
		// its place.
		doc.getDocumentElement().appendChild(doc.createComment("first"));
		doc.getDocumentElement().appendChild(order);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new BXMLParser().construct(out, doc, "XML");
		MessageFormat next = new MessageFormat();
		Document back = new BXMLParser().parse(new ByteArrayInputStream(out.toByteArray()), next);

		// Elements without children come back as empty tags, attributes and text stay in place,
		// and the 24 binary bytes print as 48 hex digits.
		assertEquals("<!--first--><order><line no=\"1\">pen</line><gift wrap=\"yes\"/><note/>"
				+ "<data>000B16212C37424D58636E79848F9AA5B0BBC6D1DCE7F2FD</data></order>", xml(back));
		// Comparing with the source document as well shows the round trip changes nothing
		// DOMWriter can print.
		assertEquals(xml(doc), xml(back));
		assertEquals(0, next.getFormat());
	}

	/** Little-endian; the attribute's value is string 2 and the text an int Value, 12345. */
	private static final byte[] ORDER = bxml(0x01, 0x30, 3, "order", "id", "7",
			0x03, 0, 0x05, 1, 0x11, 2, 0x06, 0x10, 0xF4, 0x39, 0x30, 0x00, 0x00, 0x04, TRAILER);

	@Test
	public void parseReadsAStreamWrittenByHand() throws Exception {
		assertEquals("<order id=\"7\">12345</order>", xml(parse(ORDER)));
	}

	@Test
	public void faultyStreamsGiveMessageParserException() throws Exception {
		byte[][] faulty = {
				bxml(0x00, TRAILER), // then the identifier is broken below
				bxml(0x00, 0x04, TRAILER), // an ElementEnd with nothing open
				bxml(0x00, 0x30, 1, "a", 0x02, 0, TRAILER), // an element still open at the trailer
				bxml(0x00, 0x7F, TRAILER), // an unknown token code
		};
		// Index 1 of the first stream holds the 'B' of the identifier, so changing it makes the
		// header unrecognisable.
		faulty[0][1] = 'X';
		// One parser takes all faulty streams and then a good one, so a failure must not leave
		// state behind for the next message.
		BXMLParser parser = new BXMLParser();
		for (int i = 0; i < faulty.length; i++) {
			try {
				parser.parse(new ByteArrayInputStream(faulty[i]));
				fail("faulty stream " + i + " was accepted");
			} catch (MessageParserException expected) {
			}
		}
		// nothing of the faulty streams is left in the parser for the next message
		assertEquals("<order id=\"7\">12345</order>", xml(parser.parse(new ByteArrayInputStream(ORDER))));

		OutputStream failing = new PipedOutputStream(); // not connected: every write fails
		try {
			// A validly parsed document is written to a stream whose every write fails; the
			// IOException must come out as MessageParserException.
			new BXMLParser().construct(failing, parse(ORDER), "XML");
			fail("a failed write was taken for success");
		} catch (MessageParserException expected) {
		}
	}
}

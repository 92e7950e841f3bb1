/*
 * Checks that RFH2Parser writes a folder document as an RFH2 header and reads it back through a
 * stream, an MQMessage and a stream that returns one byte per read. Broken headers and failed
 * writes must end in MessageParserException. folders and FOLDERS are also used by MQMDParserTest
 * to check the parser chain.
 */
package com.dravefen.parser.RFH2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dravefen.mi.adapter.MessageFormat;
import com.dravefen.mi.adapter.MessageParserException;
import com.dravefen.mi.runtime.parser.dom.MIDocument;
import com.dravefen.util.xml.DOMWriter;
import com.ibm.mq.MQMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.io.StringWriter;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RFH2ParserTest {
	/**
	 * The text that xml gives for the document from folders: each folder element holds one field
	 * element with its text.
	 */
	public static final String FOLDERS = "<mcd><Msd>jms_text</Msd></mcd><usr><region>eu</region></usr>";

	/** A document holding the folders of FOLDERS under its document element. */
	public static MIDocument folders() {
		MIDocument doc = new MIDocument();
		String[][] folders = { { "mcd", "Msd", "jms_text" }, { "usr", "region", "eu" } };
		for (String[] f : folders) {
			Element folder = doc.createElement(f[0]);
			Element field = doc.createElement(f[1]);
			field.appendChild(doc.createTextNode(f[2]));
			folder.appendChild(field);
			doc.getDocumentElement().appendChild(folder);
		}
		return doc;
	}

	/**
	 * Prints only the children of the document element, so the XML declaration is left out and the
	 * result can be compared with FOLDERS.
	 */
	public static String xml(Document doc) throws Exception {
		StringWriter out = new StringWriter();
		new DOMWriter(out).print(doc.getDocumentElement().getChildNodes());
		return out.toString();
	}

	@Test
	public void constructAndParseThroughAStream() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Passing "RFH2" as the next format is what makes the parse below report 4, the RFH2 code,
		// in next.
		new RFH2Parser().construct(out, folders(), "RFH2");
		MessageFormat next = new MessageFormat();
		Document doc = new RFH2Parser().parse(new ByteArrayInputStream(out.toByteArray()), next);

		assertEquals(FOLDERS, xml(doc));
		assertEquals(4, next.getFormat());
		// a stream that hands over one byte a read, as a socket may
		FilterInputStream trickle = new FilterInputStream(new ByteArrayInputStream(out.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Limiting len to 1 makes each read return a single byte, so the parse passes only
				// if it keeps reading until it has all the bytes it needs.
				return super.read(b, off, Math.min(len, 1));
			}
		};
		assertEquals(FOLDERS, xml(new RFH2Parser().parse(trickle)));
	}

	@Test
	public void aFailingOutputGivesMessageParserException() {
		OutputStream failing = new PipedOutputStream(); // not connected: every write fails
		try {
			new RFH2Parser().construct(failing, folders(), "RFH2");
			fail("a failed write to a stream was taken for success");
		} catch (MessageParserException expected) {
		}
		try {
			// The same failing stream wrapped in a DataOutput must also turn the write failure
			// into MessageParserException.
			new RFH2Parser().construct((DataOutput) new DataOutputStream(failing), folders(), "RFH2");
			fail("a failed write to a DataOutput was taken for success");
		} catch (MessageParserException expected) {
		}
	}

	@Test
	public void constructAndParseThroughAnMQMessage() throws Exception {
		MQMessage msg = new MQMessage();
		new RFH2Parser().construct(msg, folders(), "XML");
		// Writing leaves the message's position at the end; seek(0) is needed before reading it
		// back.
		msg.seek(0);
		MessageFormat next = new MessageFormat();

		assertEquals(FOLDERS, xml(new RFH2Parser().parse(msg, next)));
		// With "XML" given as the next format at construct, parse reports -1.
		assertEquals(-1, next.getFormat());
	}

	@Test
	public void aStreamWithoutAVersion2HeaderFails() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new RFH2Parser().construct(out, folders(), "RFH2");
		// Each toByteArray call gives its own copy, so the two changes below do not affect each
		// other; one breaks the first byte of the structure id, the other claims version 3.
		byte[] noStrucId = out.toByteArray();
		noStrucId[0] = 'X';
		byte[] version3 = out.toByteArray();
		version3[4] = 3; // little-endian version 3
		for (byte[] bytes : new byte[][] { noStrucId, version3 }) {
			try {
				new RFH2Parser().parse(new ByteArrayInputStream(bytes), new MessageFormat());
				fail("a header that is not RFH2 version 2 was accepted");
			} catch (MessageParserException expected) {
			}
		}
	}
}

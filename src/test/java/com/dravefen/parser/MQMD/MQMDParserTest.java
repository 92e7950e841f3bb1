/*
 * Checks MQMDParser against MQMessage objects. Parse turns the descriptor into one element per
 * field under an MQMD element, and reports in a MessageFormat which header follows. Construct
 * copies such a document back into a message's fields. message builds the shared fixture and field
 * finds a descriptor field in a parsed document. The last test chains MQMDParser and RFH2Parser
 * over one MQMessage, as the runtime would.
 */
package com.dravefen.parser.MQMD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dravefen.mi.adapter.MessageFormat;
import com.dravefen.mi.adapter.MessageParserException;
import com.dravefen.mi.runtime.parser.dom.MIBinary;
import com.dravefen.mi.runtime.parser.dom.MIDocument;
import com.dravefen.parser.RFH2.RFH2Parser;
import com.dravefen.parser.RFH2.RFH2ParserTest;
import com.ibm.mq.MQMessage;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MQMDParserTest {

	/**
	 * Each call gives a new message with priority 5, reply queue REPLY.Q and message id bytes 1 to
	 * 24. The id does not depend on the format, so message("").messageId serves as the expected id
	 * in every test.
	 */
	private static MQMessage message(String format) {
		MQMessage msg = new MQMessage();
		msg.format = format;
		msg.priority = 5;
		msg.replyToQueueName = "REPLY.Q";
		for (int i = 0; i < 24; i++) {
			msg.messageId[i] = (byte) (i + 1);
		}
		return msg;
	}

	/**
	 * The MQMD element must be the first child of the document element; the field is the first
	 * descendant with that tag, or null if there is none.
	 */
	private static Node field(Document doc, String name) {
		Element mqmd = (Element) doc.getDocumentElement().getFirstChild();
		assertEquals("MQMD", mqmd.getNodeName());
		return mqmd.getElementsByTagName(name).item(0);
	}

	@Test
	public void parseGivesOneElementPerFieldAndTheNextFormat() throws Exception {
		MessageFormat next = new MessageFormat();
		Document doc = new MQMDParser().parse(message("MQHRF2  "), next);

		// The padded MQ format name "MQHRF2  " gives 4, the RFH2 header, as the next format; the
		// MQMD element holds 25 field elements.
		assertEquals(4, next.getFormat());
		assertEquals(25, doc.getDocumentElement().getFirstChild().getChildNodes().getLength());
		assertEquals("5", field(doc, "Priority").getTextContent());
		assertEquals("REPLY.Q", field(doc, "ReplyToQ").getTextContent());
		assertArrayEquals(message("").messageId, ((MIBinary) field(doc, "MsgId").getFirstChild()).getBinaryValue());

		new MQMDParser().parse(message("MQSTR   "), next);
		// "MQSTR   " names no header the parser knows, so the same MessageFormat that held 4 now
		// holds -1.
		assertEquals(-1, next.getFormat());
		try {
			// Only an MQMessage carries the descriptor; a plain DataInput, even an empty one, must
			// fail with MessageParserException.
			new MQMDParser().parse((DataInput) new DataInputStream(new ByteArrayInputStream(new byte[0])), next);
			fail("a DataInput that is not an MQMessage was accepted");
		} catch (MessageParserException expected) {
		}
	}

	@Test
	public void constructSetsTheFieldsAndTheFormatOfTheNextPart() throws Exception {
		Document doc = new MQMDParser().parse(message("MQHRF2  "));
		MQMessage msg = new MQMessage();
		new MQMDParser().construct(msg, doc, "XML");

		assertEquals(5, msg.priority);
		assertEquals("REPLY.Q", msg.replyToQueueName);
		assertArrayEquals(message("").messageId, msg.messageId);
		// nextFormat "XML" gives the padded format "MQSTR   ", and "RFH2" gives "MQHRF2  ",
		// overwriting the value from the first call.
		assertEquals("MQSTR   ", msg.format);
		new MQMDParser().construct(msg, doc, "RFH2");
		assertEquals("MQHRF2  ", msg.format);
	}

	@Test
	public void constructFillsMissingFieldsAndIdsOfAnotherLengthWithZeros() throws Exception {
		// Below, ReplyToQ is removed, MsgId loses its binary child, and CorrelId and GroupId get
		// binary values of 3 and 30 bytes; construct must still succeed.
		MIDocument doc = (MIDocument) new MQMDParser().parse(message("MQSTR   "));
		field(doc, "ReplyToQ").getParentNode().removeChild(field(doc, "ReplyToQ"));
		field(doc, "MsgId").removeChild(field(doc, "MsgId").getFirstChild());
		byte[] longId = new byte[30];
		Arrays.fill(longId, (byte) 7);
		field(doc, "CorrelId").replaceChild(doc.createElement(new byte[] { 1, 2, 3 }), field(doc, "CorrelId").getFirstChild());
		field(doc, "GroupId").replaceChild(doc.createElement(longId), field(doc, "GroupId").getFirstChild());
		MQMessage msg = new MQMessage();
		new MQMDParser().construct(msg, doc, "XML");

		// Priority 5 shows the untouched fields still arrive. The id without a value becomes 24
		// zero bytes, the 3-byte id is padded with 21 zeros, and of the 30 bytes of 7 only the
		// first 24 are kept.
		assertEquals(5, msg.priority);
		assertArrayEquals(new byte[24], msg.messageId);
		assertArrayEquals(Arrays.copyOf(new byte[] { 1, 2, 3 }, 24), msg.correlationId);
		assertArrayEquals(Arrays.copyOf(longId, 24), msg.groupId);
	}

	@Test
	public void theRuntimeChainReadsTheMqmdThenTheRfh2Header() throws Exception {
		MQMessage msg = message("MQHRF2  ");
		// construct appends the header after the descriptor fields set by message; writing leaves
		// the position at the end, so seek(0) must rewind before parsing.
		new RFH2Parser().construct(msg, RFH2ParserTest.folders(), "XML");
		msg.seek(0);
		MessageFormat next = new MessageFormat();

		// The descriptor parse leaves next at 4 and the message positioned for RFH2Parser, which
		// must then give back the folders that were written.
		new MQMDParser().parse(msg, next);
		assertEquals(4, next.getFormat());
		assertEquals(RFH2ParserTest.FOLDERS, RFH2ParserTest.xml(new RFH2Parser().parse(msg, next)));
	}
}

/*
 * Checks JMSHeaderParser against ActiveMQ text messages. Parse lists the header fields and
 * properties as elements under a JMSHeader element, and construct sets them on another message.
 * Targets that are not messages, or a priority that is not a number, give MessageParserException.
 */
package com.dravefen.parser.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dravefen.mi.adapter.MessageFormat;
import com.dravefen.mi.adapter.MessageParserException;

import javax.jms.Message;

import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JMSHeaderParserTest {

	/**
	 * Sets five header fields and two properties, one of them an int, then parses; the next format
	 * is not checked here.
	 */
	private static Document parseOrder() throws Exception {
		ActiveMQTextMessage msg = new ActiveMQTextMessage();
		msg.setJMSDestination(new ActiveMQQueue("ORDERS"));
		msg.setJMSReplyTo(new ActiveMQTopic("PRICES"));
		msg.setJMSPriority(7);
		msg.setJMSType("order");
		msg.setJMSCorrelationID("c-1");
		msg.setStringProperty("region", "eu");
		msg.setIntProperty("n", 3);
		return new JMSHeaderParser().parse(msg, new MessageFormat());
	}

	/**
	 * The JMSHeader element must be the first child of the document element; header fields and
	 * properties are both found by tag name.
	 */
	private static Element field(Document doc, String name) {
		Element header = (Element) doc.getDocumentElement().getFirstChild();
		assertEquals("JMSHeader", header.getNodeName());
		return (Element) header.getElementsByTagName(name).item(0);
	}

	@Test
	public void parseGivesTheHeaderFieldsAndProperties() throws Exception {
		Document doc = parseOrder();

		// Destinations come out as kind and name, "Queue:ORDERS" and "Topic:PRICES", and the int
		// property 3 as the text "3".
		String[][] expected = { { "JMSDestination", "Queue:ORDERS" }, { "JMSReplyTo", "Topic:PRICES" },
				{ "JMSPriority", "7" }, { "JMSType", "order" }, { "JMSCorrelationID", "c-1" },
				{ "region", "eu" }, { "n", "3" } };
		for (String[] e : expected) {
			assertEquals(e[0], e[1], field(doc, e[0]).getTextContent());
		}
	}

	@Test
	public void constructSetsTheHeaderFieldsAndStringProperties() throws Exception {
		Message msg = new ActiveMQTextMessage();
		// Only the priority, type, correlation id and string property are checked on the
		// constructed message.
		new JMSHeaderParser().construct(msg, parseOrder(), "JMS");

		assertEquals(7, msg.getJMSPriority());
		assertEquals("order", msg.getJMSType());
		assertEquals("c-1", msg.getJMSCorrelationID());
		assertEquals("eu", msg.getStringProperty("region"));
	}

	@Test
	public void fieldsThatAMessageLacksStayAbsent() throws Exception {
		Message msg = new ActiveMQTextMessage();
		// A message with nothing set is parsed, and its document is constructed into a new
		// message; the fields it lacked must still be null afterwards.
		new JMSHeaderParser().construct(msg, new JMSHeaderParser().parse(new ActiveMQTextMessage(), new MessageFormat()), "JMS");

		assertEquals(null, msg.getJMSCorrelationID());
		assertEquals(null, msg.getJMSType());
		assertEquals(null, msg.getJMSMessageID());
	}

	@Test
	public void aTargetThatIsNotAMessageOrAPriorityThatIsNotANumberFails() throws Exception {
		Document doc = parseOrder();
		try {
			new JMSHeaderParser().parse("not a message", new MessageFormat());
			fail("parse accepted a String");
		} catch (MessageParserException expected) {
		}
		try {
			new JMSHeaderParser().construct("not a message", doc, "JMS");
			fail("construct accepted a String");
		} catch (MessageParserException expected) {
		}
		// The priority element's first child is its text node; replacing its value with "high"
		// must make construct fail.
		field(doc, "JMSPriority").getFirstChild().setNodeValue("high");
		try {
			new JMSHeaderParser().construct(new ActiveMQTextMessage(), doc, "JMS");
			fail("a priority that is not a number was accepted");
		} catch (MessageParserException expected) {
		}
	}
}

/*
 * Maps the header fields and properties of a JMS message into a DOM document and writes them back
 * into a message. parse reads each standard header into its own child element under one JMSHeader
 * element and then adds one child per message property, using the property's string form.
 * construct reads that same layout: it parses the numeric and boolean headers back from text and
 * copies every non-JMS child into a string property. Only the Object-based parse and construct do
 * any work; the stream and data-stream variants always throw.
 */
package com.dravefen.parser.jms;

import com.dravefen.mi.adapter.MessageFormat;
import com.dravefen.mi.adapter.MessageParser;
import com.dravefen.mi.adapter.MessageParserException;
import com.dravefen.mi.adapter.MessageParserProperty;
import com.dravefen.mi.runtime.parser.dom.MIDocument;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Topic;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Holds no per-message state, since its only fields are constant names and prefixes, so one
 * instance can serve any number of messages.
 */
public class JMSHeaderParser implements MessageParser {

	/**
	 * construct looks the header block up by this name and uses the first match, so parse must
	 * keep writing it under exactly this name.
	 */
	private static final String JMSHEADER_NAME = "JMSHeader";
	
	/**
	 * Element names share the "JMS" prefix, which lets construct tell header elements apart from
	 * property elements.
	 */
	private static final String JMSDestination = "JMSDestination";
	private static final String JMSDeliveryMode = "JMSDeliveryMode";
	private static final String JMSPriority = "JMSPriority";
	private static final String JMSExpiration = "JMSExpiration";
	private static final String JMSMessageID = "JMSMessageID";
	private static final String JMSCorrelationID = "JMSCorrelationID";
	private static final String JMSReplyTo = "JMSReplyTo";
	private static final String JMSTimestamp = "JMSTimestamp";
	private static final String JMSRedelivered = "JMSRedelivered";
	private static final String JMSType = "JMSType";
	
	/**
	 * The prefix records the destination kind in the text; construct does not read it back.
	 */
	private static final String PREFIX_QUEUE = "Queue:";
	private static final String PREFIX_TOPIC = "Topic:";

	public JMSHeaderParser() {}

	/**
	 * A queue named ORDERS gives "Queue:ORDERS" and a topic named PRICES gives "Topic:PRICES". Any
	 * other destination, including null, fails both instanceof tests and yields the empty string.
	 */
	public static String getDestinationName(Destination dest) throws JMSException {
		String destName = "";

		if (dest instanceof Queue) {
			destName = PREFIX_QUEUE + ((Queue)dest).getQueueName();
		}
		else if (dest instanceof Topic) {
			destName = PREFIX_TOPIC + ((Topic)dest).getTopicName();
		}
		
		return destName;
	}
	
	private static String emptyIfNull(String value) {
		return (value == null) ? "" : value;
	}
	
	/**
	 * Joins, in document order, the node values of the nodes that getElementsByTagName returns for
	 * "#text" under the element. With no matches it returns "", which construct treats as null for
	 * the ID and type fields.
	 */
	public String getElementValue(Element element) {
		NodeList list = null;
		Text text = null;
		String ret_val = "";

		
		list = element.getElementsByTagName("#text");
		for(int i = 0; i < list.getLength(); i++) {
			text = (Text)list.item(i);
			ret_val = ret_val + text.getNodeValue();
		}
		return ret_val;
	}
	
	
	
	/**
	 * nextFormat is not used. Any target that is not a Message is rejected before a document is
	 * created.
	 */
	public Document parse(Object target, MessageFormat nextFormat) throws MessageParserException {
		Document retVal = null;
		if(target instanceof Message) {
			Element root, node, data;
			Text nodeValue;
			Enumeration enums;
			String name;
			
			Message jms = (Message)target;
			retVal = new MIDocument();
			
			root = retVal.getDocumentElement();
			// Every header and property element goes under this one child, which is appended to
			// the document element.
			data = retVal.createElement(JMSHEADER_NAME);
			root.appendChild(data);

			try {
				node = retVal.createElement(JMSDestination);
				nodeValue = retVal.createTextNode(getDestinationName(jms.getJMSDestination()));
				node.appendChild(nodeValue);
				data.appendChild(node);
			
				node = retVal.createElement(JMSDeliveryMode);
				// Numeric and boolean headers are stored as their String.valueOf text, for example
				// delivery mode 2 as "2" and redelivered as "true", which is the form construct
				// parses back.
				nodeValue = retVal.createTextNode(String.valueOf(jms.getJMSDeliveryMode()));
				node.appendChild(nodeValue);
				data.appendChild(node);
				
				node = retVal.createElement(JMSPriority);
				nodeValue = retVal.createTextNode(String.valueOf(jms.getJMSPriority()));
				node.appendChild(nodeValue);
				data.appendChild(node);
				
				node = retVal.createElement(JMSExpiration);
				nodeValue = retVal.createTextNode(String.valueOf(jms.getJMSExpiration()));
				node.appendChild(nodeValue);
				data.appendChild(node);
				
				node = retVal.createElement(JMSMessageID);
				nodeValue = retVal.createTextNode(emptyIfNull(jms.getJMSMessageID()));
				node.appendChild(nodeValue);
				data.appendChild(node);
				
				node = retVal.createElement(JMSCorrelationID);
				// A null message ID, correlation ID or type gives empty text, which construct sets
				// back as null.
				nodeValue = retVal.createTextNode(emptyIfNull(jms.getJMSCorrelationID()));
				node.appendChild(nodeValue);
				data.appendChild(node);
				
				node = retVal.createElement(JMSReplyTo);
				// A message with no reply-to destination gets an empty JMSReplyTo element, through
				// getDestinationName's empty result.
				nodeValue = retVal.createTextNode(getDestinationName(jms.getJMSReplyTo()));
				node.appendChild(nodeValue);
				data.appendChild(node);
				
				node = retVal.createElement(JMSTimestamp);
				nodeValue = retVal.createTextNode(String.valueOf(jms.getJMSTimestamp()));
				node.appendChild(nodeValue);
				data.appendChild(node);
				
				node = retVal.createElement(JMSRedelivered);
				nodeValue = retVal.createTextNode(String.valueOf(jms.getJMSRedelivered()));
				node.appendChild(nodeValue);
				data.appendChild(node);
				
				node = retVal.createElement(JMSType);
				nodeValue = retVal.createTextNode(emptyIfNull(jms.getJMSType()));
				node.appendChild(nodeValue);
				data.appendChild(node);
				
				
				// Each property becomes an element named after the property. getStringProperty
				// gives the string form of a non-string property, for example an int 5 as "5".
				enums = jms.getPropertyNames();
				while(enums.hasMoreElements()) {
					name = enums.nextElement().toString();
					node = retVal.createElement(name);
					nodeValue = retVal.createTextNode(jms.getStringProperty(name));
					node.appendChild(nodeValue);
					data.appendChild(node);
				}
			}
			catch(Exception e) {
				// Any failure while reading the message, JMS or DOM, is rethrown as a
				// MessageParserException that keeps the original as its cause.
				throw new MessageParserException(e.getMessage(), e);
			}
		}
		else {
			throw new MessageParserException("target is not JMS Message.");
		}
		
		return retVal;
	}

	/**
	 * The document must carry a JMSHeader element under its root, laid out as parse writes it.
	 * Destination and reply-to are never written back to the message.
	 */
	public void construct(Object target, Document msg, String nextFormat) throws MessageParserException {
		if(target instanceof Message) {
			Message jms = (Message)target;
			
			Element root = msg.getDocumentElement();
			NodeList nodes = root.getElementsByTagName(JMSHEADER_NAME);
			// Only the first JMSHeader element is used; any others are ignored.
			Element data = (Element)nodes.item(0);
			NodeList list; 
			Element temp;
			String value, name;
			int i;
			
			
			try {
				// Each header lookup takes the first descendant element with that name.
				temp = (Element)data.getElementsByTagName(JMSDeliveryMode).item(0);
				value = getElementValue(temp);
				// Text such as "2" parses to 2; empty or non-numeric text throws
				// NumberFormatException, which is wrapped below.
				jms.setJMSDeliveryMode(Integer.parseInt(value));
				
				temp = (Element)data.getElementsByTagName(JMSPriority).item(0);
				value = getElementValue(temp);
				jms.setJMSPriority(Integer.parseInt(value));
	
				temp = (Element)data.getElementsByTagName(JMSExpiration).item(0);
				value = getElementValue(temp);
				jms.setJMSExpiration(Long.parseLong(value));
				
				temp = (Element)data.getElementsByTagName(JMSMessageID).item(0);
				value = getElementValue(temp);
				jms.setJMSMessageID(value.length() == 0 ? null : value);
				
				temp = (Element)data.getElementsByTagName(JMSCorrelationID).item(0);
				value = getElementValue(temp);
				jms.setJMSCorrelationID(value.length() == 0 ? null : value);
				
				temp = (Element)data.getElementsByTagName(JMSTimestamp).item(0);
				value = getElementValue(temp);
				jms.setJMSTimestamp(Long.parseLong(value));
				
				temp = (Element)data.getElementsByTagName(JMSRedelivered).item(0);
				value = getElementValue(temp);
				// Boolean.valueOf gives true only for "true" in any letter case, so any other
				// text, including "", sets false.
				jms.setJMSRedelivered(Boolean.valueOf(value).booleanValue());
				
				temp = (Element)data.getElementsByTagName(JMSType).item(0);
				value = getElementValue(temp);
				jms.setJMSType(value.length() == 0 ? null : value);
				
				// every child not named JMS* is copied back as a string property
				list = data.getChildNodes();
				for(i = 0; i < list.getLength(); i++) {
					// Every child must be an element; a text or other node here throws
					// ClassCastException, which is wrapped below.
					temp = (Element)list.item(i);
					name = temp.getNodeName();
					// This test also skips JMSDestination, JMSReplyTo and any property whose name
					// starts with "JMS", so such properties are not restored.
					if(!name.startsWith("JMS")) {
						value = getElementValue(temp);
						jms.setStringProperty(temp.getNodeName(), value);
					}
				}
			}
			catch(NumberFormatException e) {
				throw new MessageParserException(e.toString(), e);
			}
			catch(JMSException e) {
				throw new MessageParserException(e.getMessage(), e);
			}
			catch(ClassCastException e) {
				throw new MessageParserException(e.toString(), e);
			}
		}
		else {
			throw new MessageParserException("target is not JMS Message.");
		}
	}

	/**
	 * This parser works only on Message objects, so every stream-based entry point throws.
	 */
	public Document parse(InputStream is) throws MessageParserException {
		throw new MessageParserException("JMSHeaderParser do not support this method.");
	}

	public Document parse(InputStream is, MessageFormat next) throws MessageParserException {
		throw new MessageParserException("JMSHeaderParser do not support this method.");
	}

	public Document parse(DataInput input) throws MessageParserException {
		throw new MessageParserException("JMSHeaderParser do not support this method.");
	}

	public Document parse(DataInput input, MessageFormat next) throws MessageParserException {
		throw new MessageParserException("JMSHeaderParser do not support this method.");
	}

	public void construct(OutputStream os, Document msg, String nextFormat) throws MessageParserException {
		throw new MessageParserException("JMSHeaderParser do not support this method.");
	}

	public void construct(DataOutput output, Document msg, String nextFormat) throws MessageParserException {
		throw new MessageParserException("JMSHeaderParser do not support this method.");
	}

	/**
	 * Reports the format name "JMS" for this parser.
	 */
	public String formatName() {
		return "JMS";
	}

	/**
	 * Returns null because the parser exposes no properties.
	 */
	public MessageParserProperty getParserProperty() {
		return null;
	}
}

package com.dravefen.parser.example;

import com.dravefen.mi.adapter.MessageFormat;
import com.dravefen.mi.adapter.MessageParser;
import com.dravefen.mi.adapter.MessageParserProperty;
import com.dravefen.parser.MQMD.MQMDParser;
import com.dravefen.parser.RFH2.RFH2Parser;
import com.dravefen.parser.bxml.BXMLParser;
import com.dravefen.parser.csv.SeparatorParser;
import com.dravefen.parser.jms.JMSHeaderParser;
import com.dravefen.parser.xml.XMLParser;
import com.ibm.mq.MQMessage;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import javax.jms.Message;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.w3c.dom.Document;

/**
 * Does the runtime's part for one message: {@code Convert FROM TO [name=value ...]} reads a
 * message in format FROM from standard input and writes it in format TO to standard output, FROM
 * and TO being a parser's formatName(). Each name=value is a property of FROM's parser or, from
 * MQMD, a descriptor field of the MQMessage. A message constructed into an MQMessage or a JMS
 * message has no queue to go to, so it is parsed back and written as XML.
 */
public class Convert {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: Convert FROM TO [name=value ...]");
			System.exit(2);
		}
		MessageParser[] parsers = { new MQMDParser(), new RFH2Parser(), new BXMLParser(),
				new SeparatorParser(), new JMSHeaderParser(), new XMLParser() };
		MessageParser from = parser(parsers, args[0]);
		MessageParser to = parser(parsers, args[1]);
		byte[] input = System.in.readAllBytes();
		MessageFormat next = new MessageFormat();
		Document doc;

		if (from instanceof MQMDParser) {
			MQMessage msg = new MQMessage();
			msg.write(input);
			msg.seek(0);
			for (int i = 2; i < args.length; i++) {
				String[] nameValue = args[i].split("=", 2);
				Field field = MQMessage.class.getField(nameValue[0]);
				field.set(msg, field.getType() == int.class ? Integer.valueOf(nameValue[1]) : nameValue[1]);
			}
			doc = from.parse(msg, next);
		} else {
			MessageParserProperty property = from.getParserProperty();
			for (int i = 2; i < args.length && property != null; i++) {
				String[] nameValue = args[i].split("=", 2);
				property.setProperty(nameValue[0],
						nameValue[0].equals("fields") ? nameValue[1].split(",") : nameValue[1]);
			}
			doc = from.parse(new ByteArrayInputStream(input), next);
		}

		if (to instanceof MQMDParser) {
			MQMessage msg = new MQMessage();
			to.construct(msg, doc, "");
			doc = to.parse(msg, next);
			to = parser(parsers, "XML");
		} else if (to instanceof JMSHeaderParser) {
			Message msg = new ActiveMQTextMessage();
			to.construct(msg, doc, "");
			doc = to.parse(msg, next);
			to = parser(parsers, "XML");
		}
		to.construct(System.out, doc, "");
		System.out.flush();
	}

	private static MessageParser parser(MessageParser[] parsers, String formatName) {
		for (MessageParser parser : parsers) {
			if (parser.formatName().equals(formatName)) {
				return parser;
			}
		}
		throw new IllegalArgumentException("no parser named " + formatName);
	}
}

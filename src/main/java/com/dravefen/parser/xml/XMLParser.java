/*
 * Parses an XML input stream with a SAX parser into an MIDocument tree, and writes a DOM Document
 * back out as text. An anonymous handler builds the tree. Each new element is appended under the
 * element on top of elementStack, or pushed onto docStack when no element is open. Character
 * chunks collect in a buffer and become a text or CDATA node when the next tag starts or the
 * current element ends. At end of document the docStack entries move into the document. The SAX
 * parser and both stacks are built once and reused, so parse and construct run under one shared
 * lock.
 */
package com.dravefen.parser.xml;

import com.dravefen.logging.Logger;
import com.dravefen.logging.LoggerManager;
import com.dravefen.mi.adapter.MessageFormat;
import com.dravefen.mi.adapter.MessageParser;
import com.dravefen.mi.adapter.MessageParserException;
import com.dravefen.mi.adapter.MessageParserProperty;
import com.dravefen.mi.runtime.parser.dom.MIAbstractNode;
import com.dravefen.mi.runtime.parser.dom.MIAttr;
import com.dravefen.mi.runtime.parser.dom.MICDATASection;
import com.dravefen.mi.runtime.parser.dom.MIDocument;
import com.dravefen.mi.runtime.parser.dom.MIParentElement;
import com.dravefen.mi.runtime.parser.dom.MIText;
import com.dravefen.mi.runtime.parser.token.Header;
import com.dravefen.mi.runtime.parser.token.TrailerToken;
import com.dravefen.mi.runtime.parser.token.XMLException;
import com.dravefen.util.xml.DOMWriter;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Stack;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser implements MessageParser {
	SAXParser parser;
	/**
	 * Top-level elements, those started while no element was open; they are moved into the
	 * document at end of parse.
	 */
	Stack docStack = null;
	/**
	 * Currently open elements, innermost on top; the top is the parent for new elements and the
	 * target for buffered text.
	 */
	Stack elementStack = null;
	/**
	 * Document being filled by the current parse; parse creates it when absent and sets the field
	 * back to null after a successful parse.
	 */
	MIDocument doc;

	boolean initialized;
	/**
	 * Guards the shared parser, stacks and doc field, which every parse call reuses.
	 */
	private Object locker = new Object();
	Logger logger = LoggerManager.getLogger("XMLParser");

	public Document parse(InputStream is,
			com.dravefen.mi.adapter.MessageFormat next)
			throws MessageParserException {
		// The next format argument is not used; parsing is the same as the single-argument form.
		return parse(is);
	}

	public Document parse(InputStream is) throws MessageParserException {
		DefaultHandler handler = new DefaultHandler() {
			// SAX may split one text run across several characters() calls, so the pieces are
			// joined here before a node is made.
			StringBuffer charBuffer = new StringBuffer();

			public void error(SAXParseException spe) throws SAXException {
				logger.warn("XMLParser.parse() : " + spe.getMessage());
			}

			public void fatalError(SAXParseException spe) throws SAXException {
				logger.error("XMLParser.parse() : " + spe.getMessage());
			}

			public void startDocument() throws SAXException {
				Header header = new Header();
				// The document must already exist here; parse creates it before starting the SAX
				// parser.
				doc.setHeader(header);
			}

			public void endDocument() throws SAXException {
				TrailerToken trailer = new TrailerToken();

				try {
					processTrailerToken(trailer);
				} catch (XMLException xe) {
					throw new SAXException(xe);
				}
			}

			protected void processTrailerToken(TrailerToken newToken)
					throws XMLException {
				MIAbstractNode temp = null;
				// Entries are popped most recent first, so the last top-level element is inserted
				// first.
				while (!docStack.empty()) {
					temp = (MIAbstractNode) docStack.pop();
					doc.insertDocumentElementChildNode(temp);
				}

				// An element still open when the document ends means an unclosed tag, reported
				// with code 10.
				if (!elementStack.empty()) {
					throw new XMLException((short) 10,
							"BXMLParser::processTrailerToken");
				}

				doc.setTrailer(newToken);
			}

			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				Element element = null;
				MIAttr attr = null;
				String eName = null;

				// Prefers the qualified name and falls back to the local name when it is null.
				eName = qName;
				if (eName == null) {
					eName = localName;
				}

				// Text seen before this start tag belongs to the enclosing element, so it is
				// flushed first to keep it ahead of the new child.
				if (charBuffer.length() > 0)
					insertCharData();

				if (attributes.getLength() > 0) {
					element = doc.createElement(eName);
				} else {
					element = new MIParentElement(doc, eName);
				}

				for (int i = 0; i < attributes.getLength(); i++) {
					String name = null;
					String value = null;

					name = attributes.getQName(i);
					value = attributes.getValue(i);

					if (name == null) {
						name = attributes.getLocalName(i);
					}

					attr = new MIAttr(element, name, value);
					element.setAttributeNode(attr);
				}

				// With no open element the new element is top level and goes to docStack instead
				// of a parent.
				if (elementStack.empty()) {
					docStack.push(element);
				} else {
					Element parent = (Element) elementStack.peek();
					parent.appendChild(element);
				}

				// Pushed even when empty, so its text and children attach to it until endElement
				// pops it.
				elementStack.push(element);
			}

			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				// An end tag with nothing open is reported as code 11, wrapped in a SAXException.
				if (elementStack.empty()) {
					throw new SAXException(new XMLException(
							(short) 11, "endElement..."));
				}
				// Text is flushed before the pop so it lands in the element that is closing.
				insertCharData();
				elementStack.pop();
			}

			public void characters(char[] ch, int start, int length)
					throws SAXException {
				// Only a chunk that is exactly one CR or LF is dropped; for example "\n" is
				// skipped but "\n  " is kept.
				if (length == 1 && (ch[start] == 0x0d || ch[start] == 0x0a))
					return;

				charBuffer.append(ch, start, length);
			}

			protected void insertCharData() {
				Element element = null;
				MIAbstractNode node = null;
				String value = null;

				if (charBuffer.length() <= 0)
					return;

				if (!(elementStack.peek() instanceof Element)) {
					return;
				}

				element = (Element) elementStack.peek();
				value = charBuffer.toString();

				// Text with an angle bracket becomes CDATA: "a<b" gives a CDATA section, "abc"
				// gives a plain text node.
				if ((value.indexOf('<') < 0) && (value.indexOf('>') < 0)) {
					node = (MIText) doc.createTextNode(value);
				} else {
					node = (MICDATASection) doc.createCDATASection(value);
				}
				element.appendChild(node);
				// Emptied so the same characters are not added to the next element.
				charBuffer.delete(0, charBuffer.length());
			}
		};

		MIDocument ret_val = null;
		synchronized (locker) {
			try {
				// The first call builds the parser and stacks; later calls clear anything a
				// previous parse left on the stacks.
				if (initialized == false) {
					init();
				} else {
					docStack.clear();
					elementStack.clear();
				}

				if (doc == null) {
					doc = new MIDocument();
				}

				// The handler fills doc as events arrive; results are read from doc after this
				// returns.
				parser.parse(new BufferedInputStream(is), handler);

				ret_val = doc;
				doc = null;
			} catch (FactoryConfigurationError fce) {
				throw new MessageParserException(fce);
			} catch (ParserConfigurationException pce) {
				throw new MessageParserException(pce);
			} catch (SAXException se) {
				throw new MessageParserException(se);
			} catch (IOException ie) {
				throw new MessageParserException(ie);
			}

			return ret_val;
		}
	}

	public void construct(OutputStream os, Document msg, String nextFormat)
			throws MessageParserException {
		Element rootElem = msg.getDocumentElement();
		Writer writer = null;
		synchronized (locker) {
			try {
				DOMWriter outputter = null;

				if (msg instanceof MIDocument) {
					MIDocument msg2 = (MIDocument) msg;
					// Maps the document's MIME encoding name to a Java charset name; when there is
					// no mapping, UTF8 is used and the declared encoding becomes "UTF-8" so the
					// written header matches the bytes.
					String encoding = MIME2Java.convert(msg2.getEncoding());

					if (encoding == null) {
						encoding = "UTF8";
						msg2.setEncoding("UTF-8");
					}
					writer = new BufferedWriter(new OutputStreamWriter(os,
							encoding));

					outputter = new DOMWriter(writer, msg2.getEncoding());
					outputter.print(msg);
				} else {
					// Other Document types are written in the platform default charset.
					writer = new BufferedWriter(new OutputStreamWriter(os));

					outputter = new DOMWriter(writer);
				}

				outputter.print(rootElem.getChildNodes());
				writer.flush();
			} catch (UnsupportedEncodingException uee) {
				throw new MessageParserException(uee);
			} catch (IOException ie) {
				throw new MessageParserException(ie);
			} finally {
				// Closing the BufferedWriter also closes the caller's stream; errors on close are
				// ignored.
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException ie) {

					}
				}
			}
		}
	}

	public String formatName() {
		return "XML";
	}

	private void init() throws ParserConfigurationException,
			FactoryConfigurationError, SAXException {
		// Builds the SAX factory with external general and parameter entities and external DTD
		// loading switched off.
		if (initialized == false) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities or external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser = factory.newSAXParser();

			docStack = new Stack();
			elementStack = new Stack();

			initialized = true;
		}
	}

	/**
	 * None of the DataInput and DataOutput variants is supported; each always throws.
	 */
	public Document parse(java.io.DataInput input, MessageFormat nextFormat)
			throws MessageParserException {
		throw new MessageParserException(
				"XMLParser do not support this method.");
	}

	public Document parse(java.io.DataInput input)
			throws MessageParserException {
		throw new MessageParserException(
				"XMLParser do not support this method.");
	}

	public void construct(DataOutput output, Document doc, String nextFormat)
			throws MessageParserException {
		throw new MessageParserException(
				"XMLParser do not support this method.");
	}

	public Document parse(Object target, MessageFormat nextFormat)
			throws MessageParserException {
		return null;
	}

	public void construct(Object target, Document msg, String nextFormat)
			throws MessageParserException {

	}

	@Override
	public MessageParserProperty getParserProperty() {
		return null;
	}
}

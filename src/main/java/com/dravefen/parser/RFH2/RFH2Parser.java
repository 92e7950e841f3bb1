/*
 * Reads and writes the RFH2 message header: a 36-byte fixed part followed by length-prefixed
 * name/value folders, each holding an XML fragment. The parse methods read the fixed fields into
 * instance fields. They then call init for a fresh SAX parser and MIDocument and feed each folder
 * through parseNameValue, whose handler passes each folder's top-level elements to
 * doc.addDocumentElementChildNode. The construct methods go the other way, serialising each child
 * of the document element as one UTF-8 folder padded to four bytes. Header fields, the SAX parser,
 * the stacks and the document are shared instance state, so parse and construct bodies run under
 * one lock, and parseNameValue needs init to have run first.
 */
package com.dravefen.parser.RFH2;

import com.dravefen.logging.Logger;
import com.dravefen.logging.LoggerManager;
import com.dravefen.mi.adapter.MessageFormat;
import com.dravefen.mi.adapter.MessageParser;
import com.dravefen.mi.adapter.MessageParserException;
import com.dravefen.mi.adapter.MessageParserProperty;
import com.dravefen.mi.runtime.parser.dom.MIAbstractNode;
import com.dravefen.mi.runtime.parser.dom.MIAttr;
import com.dravefen.mi.runtime.parser.dom.MIDocument;
import com.dravefen.mi.runtime.parser.dom.MIParentElement;
import com.dravefen.mi.runtime.parser.dom.MIText;
import com.dravefen.mi.runtime.parser.token.Swapper;
import com.dravefen.mi.runtime.parser.token.XMLException;
import com.dravefen.util.xml.DOMWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Stack;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class RFH2Parser implements MessageParser
{
	/**
	 * Header fields in wire order. Parse fills them from input and construct overwrites them
	 * before writing, so they describe the last message handled; StrucId and Format are fixed-size
	 * buffers reused by readFully and System.arraycopy.
	 */
	private byte StrucId[] = new byte[4];
	private int Version;
	private int StructLength;
	private int Encoding;
	private int CodedCharSetId;
	private byte Format[] = new byte[8];
	private int Flags;
	private int NameValueCCSID;

	
	/* Constants for Rule & Formatting Header */
	private static final byte MQRFH_STRUC_ID[]     ={'R', 'F', 'H', ' '};
	private static final int  MQRFH_VERSION_2      = 2;
	/**
	 * Size of the fixed part: 4 for StrucId, plus four 4-byte ints (16), plus 8 for Format, plus
	 * two more ints (8), gives 36. StructLength counts this plus every folder and its 4-byte
	 * length field.
	 */
	private static final int  MQRFH_STRUC_LENGTH_FIXED_2 = 36;

	private static final int  MQENC_NATIVE = 546;

	private static final int  MQCCSI_INHERIT = -2;
	private static final byte MQFMT_NONE_ARRAY[] = { ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '};
	/**
	 * When Format holds this value after a parse, the two-argument parse overloads report it to
	 * the caller as format 4.
	 */
	private static final byte MQFMT_RF_HEADER_2_ARRAY[] = { 'M','Q','H','R','F','2',' ',' '};
	private static final byte MQFMT_STRING_ARRAY[] = { 'M','Q','S','T','R',' ',' ',' '};

	private static final int MQRFH_NONE   =   0;

	/* UTF-8 Constants                  */
    private static final int UTF_8  = 1208;
      
	
	/**
	 * Null until init runs; parseNameValue parses through it, so init must precede the first
	 * folder.
	 */
	private SAXParser sax = null;

	/**
	 * docStack collects elements opened while elementStack is empty, that is folder roots, until
	 * endDocument moves them into doc; elementStack holds the currently open elements so
	 * startElement can find the parent.
	 */
	Stack docStack = null;
	Stack elementStack = null;
	/**
	 * Document built by the current parse; init replaces it, and parse hands it to the caller and
	 * then sets it to null.
	 */
	MIDocument doc = null;
	
	
	Logger logger = LoggerManager.getLogger("RFH2Parser");
	
	/**
	 * One lock around the parse and construct bodies, since both read and write the header fields,
	 * sax, the stacks and doc.
	 */
	private Object locker = new Object();
	
	public RFH2Parser(){}
	
	/**
	 * Parses one folder's bytes as XML into doc. A new handler is made per folder, but the stacks
	 * and doc persist across the folders of one message, so every folder's roots end up in the
	 * same document.
	 */
	protected void parseNameValue(byte[] data) throws IOException, SAXException {
		DefaultHandler handler = new DefaultHandler() {
			// Recoverable and fatal parse errors are only logged here at warn and error level; the
			// handler itself rethrows neither.
			public void error(SAXParseException spe) throws SAXException {
				logger.warn("SAX Parsing Error : " + spe.getMessage());
			}
		
			public void fatalError(SAXParseException spe) throws SAXException {
				logger.error("SAX Parsing Fatal Error : " + spe.getMessage());	
			}
		
			public void startDocument()
				throws SAXException
			{
			}

			public void endDocument()
				throws SAXException
			{
				MIAbstractNode temp = null;

				// Moves every top-level element gathered for this folder into doc; popping hands
				// them over last-first.
				while(!docStack.empty()) {
					temp = (MIAbstractNode)docStack.pop();
					doc.addDocumentElementChildNode(temp);
				}

				// An element still open at document end means start and end events did not
				// balance, and this is reported as a SAXException.
				if(!elementStack.empty()) {
					throw new SAXException("RFH2Parser::handler::endDocument");
				}
			}
			
			public void startElement(
				String uri,
				String localName,
				String qName,
				Attributes attributes)
				throws SAXException
			{
				Element element = null;
				MIAttr attr = null;
				String eName = null; // element name

				eName = qName;
				if (eName == null) {
					eName = localName;
				}
				
				// Elements with attributes come from doc.createElement; those without are
				// MIParentElement instances built directly.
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
			
				// With no open element this is a folder root and goes onto docStack; otherwise it
				// becomes a child of the innermost open element. Either way it is pushed, so its
				// children and text find it.
				if(elementStack.empty()) {
					docStack.push(element);
				} else {
					Element parent = (Element)elementStack.peek();
					parent.appendChild(element);
				}
				elementStack.push(element);
			}

			public void endElement(String uri, String localName, String qName) throws SAXException {
				// An end event with nothing open is rejected with an XMLException-wrapped
				// SAXException instead of letting pop throw EmptyStackException.
				if(elementStack.empty()) {
						throw new SAXException(new XMLException((short) 11, "endElement..."));
				}
				elementStack.pop();
			}

			public void characters(char[] ch, int start, int length) throws SAXException {
				Element element = null;
				MIText node = null;
				
				String text = new String(ch, start, length);
				
				// Whitespace-only runs, such as indentation between elements, are dropped so that
				// only real text becomes MIText nodes.
				if (text.trim().length() <= 0)
						return;
					
				node = (MIText)doc.createTextNode(text);

				// Text goes to the innermost open element; SAX may deliver one text run in several
				// calls, and each call becomes its own node.
				if(elementStack.peek() instanceof Element) {
					element = (Element)elementStack.peek();
					element.appendChild(node);
				}
			}
			
		
		
		};
		
		
		
		// The bytes are always decoded as UTF-8, whatever NameValueCCSID says. Trimming strips
		// leading whitespace and the trailing spaces construct adds as padding before the XML
		// parser sees them.
		String sData = new String(data, "UTF8");
		sData = sData.trim();
		
		ByteArrayInputStream stream = new ByteArrayInputStream(sData.getBytes("UTF8"));
		
		sax.parse(stream, handler);
	}	
	

	/**
	 * Parses the header, then tells next what follows. It sets 4 when Format chains another RFH2
	 * header and -1 when other bytes are still available; if the stream reports nothing left, next
	 * stays unchanged. An IOException from available counts as nothing left.
	 */
	public Document parse(InputStream is, MessageFormat next) throws MessageParserException {
		Document ret_val= null;
		int remain=0;
		
		ret_val=parse(is);
		
		try {
			remain=is.available();
		} catch (IOException ie) {
			remain=0;
		}
		
		if (Arrays.equals(Format, MQFMT_RF_HEADER_2_ARRAY))
		{
			next.setFormat(4);
		}
		else if (remain>0)
		{
			next.setFormat(-1);
		}
		
		
		return ret_val;
		
	}

	/**
	 * Reads the fixed header with byte-order detection, then every folder, and returns the built
	 * document. Every failure, runtime ones included, is rethrown as MessageParserException; a
	 * missing RFH id or a bad version is logged first.
	 */
	public Document parse(InputStream is) throws MessageParserException
	{
		DataInputStream input = null;
		Document ret_val = null;

		byte name_value[] = null;
		int name_value_length = 0;
		int total_read = 0;
		
		boolean needSwap = false;
		
		synchronized(locker) {
			try {

				input =new DataInputStream(is);
				
				input .readFully(StrucId);
				if (!Arrays.equals(StrucId, MQRFH_STRUC_ID)) {
					MessageParserException ex=new MessageParserException("There is no RFH2 header.");
					logger.error("RFH2Parser.parse()" , ex);
					throw ex;
				}
				// Version doubles as the byte-order probe. If it is not 2 as read but is 2 after
				// Swapper.swapIgnoreEndianess, the header is treated as reversed, and every later
				// int is swapped the same way.
				Version = input.readInt();
				if (Version != MQRFH_VERSION_2) {
					// check Swap
					Version = Swapper.swapIgnoreEndianess(Version);
					
					if(Version != MQRFH_VERSION_2) {
						MessageParserException ex=new MessageParserException("RFH Version did not match to parser");
						logger.error("RFH2Parser.parse()" , ex);
						throw ex;
					} else {
						needSwap = true;
					}
				} else {
					needSwap = false;
				}
				
				
				StructLength = (needSwap)?Swapper.swapIgnoreEndianess(input.readInt()):input.readInt();
				
				Encoding = (needSwap)?Swapper.swapIgnoreEndianess(input.readInt()):input.readInt();
				
				CodedCharSetId = (needSwap)?Swapper.swapIgnoreEndianess(input.readInt()):input.readInt();
				
				input.readFully(Format);
				
				Flags = (needSwap)?Swapper.swapIgnoreEndianess(input.readInt()):input.readInt();
				
				NameValueCCSID = (needSwap)?Swapper.swapIgnoreEndianess(input.readInt()):input.readInt();
			
				// init runs only after the fixed header is accepted, giving each message a fresh
				// SAX parser, empty stacks and a new document.
				this.init();
				
				// Loops while StructLength covers more than the fixed part plus the folders
				// consumed so far; total_read counts each folder's bytes plus its 4-byte length
				// field.
				while(StructLength > MQRFH_STRUC_LENGTH_FIXED_2 + total_read) {
					name_value_length = (needSwap)?Swapper.swapIgnoreEndianess(input.readInt()):input.readInt();
					// The length must fit in what StructLength leaves after this length field.
					// Example: with StructLength 48 on the first pass, the limit is 48 - 36 - 0 -
					// 4 = 8. An 8-byte folder makes total_read 12, and the loop ends because 48 is
					// not greater than 36 + 12.
					if (name_value_length < 0 || name_value_length > StructLength - MQRFH_STRUC_LENGTH_FIXED_2 - total_read - 4) {
						MessageParserException ex=new MessageParserException("RFH2 NameValueLength is out of range");
						logger.error("RFH2Parser.parse()" , ex);
						throw ex;
					}
					name_value = new byte[name_value_length];
					input.readFully(name_value);
					parseNameValue(name_value);
					total_read += name_value_length + 4;
				}
				// The document is handed over and the field cleared, so a later parse works on a
				// new tree from init rather than the returned one.
				ret_val=doc;
				doc = null;

			} catch (IOException ie) {
				throw new MessageParserException(ie);
			} catch (ParserConfigurationException pce) {
				throw new MessageParserException(pce);
			} catch (FactoryConfigurationError fce) {
				throw new MessageParserException(fce);
			} catch (SAXException se) {
				throw new MessageParserException(se);
			} catch(Throwable e) {
				throw new MessageParserException(e);
			}
		}
		return ret_val;

	}

	/**
	 * Builds a SAX parser with external general and parameter entities switched off, plus empty
	 * stacks and a new MIDocument; configuration failures propagate to parse, which wraps them.
	 */
	protected void init() throws ParserConfigurationException, FactoryConfigurationError, SAXException {
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// name/value folders must not pull in external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				
		sax = factory.newSAXParser();
			
		docStack = new Stack();
		elementStack = new Stack();
		doc = new MIDocument();
				
	}

	/**
	 * Writes msg as an RFH2 header to os. Every child node of the document element, text nodes
	 * included, becomes one folder serialised by DOMWriter to UTF-8. nextFormat must be non-null
	 * because equals is called on it, and the instance's header fields are overwritten.
	 */
	public void construct(OutputStream os, Document msg, String nextFormat) throws MessageParserException {
				
		Element rootElem = msg.getDocumentElement();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		OutputStreamWriter writer = null;
		DataOutputStream dos = new DataOutputStream(os);
		ArrayList nameValue = new ArrayList();

		synchronized(locker) {
			try {
				writer = new OutputStreamWriter(baos,"UTF8");
		 		DOMWriter outputter = null;
		
				if (msg instanceof MIDocument) {
					((MIDocument) msg).setEncoding("UTF-8");
				}
				outputter = new DOMWriter(writer, "UTF-8");

				NodeList children = rootElem.getChildNodes();

				for (int i = 0; i < children.getLength(); i++) {

					outputter.print(children.item(i));
					writer.flush();
					// The buffer is copied and then reset, so each array holds exactly one child's
					// bytes.
					byte value[] = baos.toByteArray();
			
					nameValue.add(value);
					baos.reset();
				}
		
			} catch (UnsupportedEncodingException uee) {
				System.err.println("UnsupportedEncodingException");
				throw new MessageParserException(uee);
			} catch (IOException ie) {
				System.err.println("IOException");
				throw new MessageParserException(ie);
			}
	
			int name_value_length[] = new int[nameValue.size()];
			int name_value_padding[] = new int[nameValue.size()];
	
			// Setting Header
			System.arraycopy(MQRFH_STRUC_ID, 0, StrucId, 0, StrucId.length);
			Version = MQRFH_VERSION_2;
			Encoding = MQENC_NATIVE;
			CodedCharSetId = MQCCSI_INHERIT;
			// "XML" selects the string format, "RFH2" chains another RFH2 header, and any other
			// value writes the all-blank format.
			if (nextFormat.equals("XML")) {
				System.arraycopy(MQFMT_STRING_ARRAY, 0, Format, 0, Format.length);
			} else if (nextFormat.equals("RFH2")) {
				System.arraycopy(MQFMT_RF_HEADER_2_ARRAY, 0, Format, 0, Format.length);
			} else {
				System.arraycopy(MQFMT_NONE_ARRAY, 0, Format, 0, Format.length);
			}
			Flags = MQRFH_NONE;
			NameValueCCSID = UTF_8;
			// Starts at 36 plus 4 bytes for each folder's length field; the loop below adds each
			// folder's padded size.
			StructLength = MQRFH_STRUC_LENGTH_FIXED_2 + 4 * nameValue.size();	
	
			Iterator iterator = nameValue.iterator();
			int i = 0;
			while(iterator.hasNext()) {
				byte[] value  = (byte[])iterator.next();
				name_value_length[i] = value.length;
				// Pads each folder to a multiple of 4. A 10-byte folder gets 4 - 2 = 2 spaces,
				// making 12; an 8-byte folder gets 0, because remainder 0 maps to 4 and 4 - 4 = 0.
				name_value_padding[i] = 4 - ((name_value_length[i]%4==0)?4:(name_value_length[i]%4));
				StructLength += name_value_length[i] + name_value_padding[i];
				i++;
			}

			try {
				dos.write(StrucId);
		        	// Each int passes through the same Swapper call the stream parser uses for
		        	// reversed headers, so parse(InputStream) recognises this order through
		        	// Version.
		        	dos.writeInt(Swapper.swapIgnoreEndianess(Version));
		        	dos.writeInt(Swapper.swapIgnoreEndianess(StructLength));
		        	dos.writeInt(Swapper.swapIgnoreEndianess(Encoding));
		        	dos.writeInt(Swapper.swapIgnoreEndianess(CodedCharSetId));
		        	dos.write(Format);
		        	dos.writeInt(Swapper.swapIgnoreEndianess(Flags));
		        	dos.writeInt(Swapper.swapIgnoreEndianess(NameValueCCSID));
		   
				iterator = nameValue.iterator();
				i = 0;
				while(iterator.hasNext()) {
					byte[] value  = (byte[])iterator.next();
					// The length field includes the padding, so a reader takes one block per
					// folder and parseNameValue trims the spaces away.
					dos.writeInt(Swapper.swapIgnoreEndianess(name_value_length[i] + name_value_padding[i]));
					dos.write(value);
					while(name_value_padding[i] > 0) {
						dos.writeByte(' ');
						name_value_padding[i]--;
					}
					i++;
				}
				dos.flush();
			} catch (IOException ie) {
				throw new MessageParserException(ie);
			}
		}
		
	}
	
	
	/**
	 * Name under which this parser is selected; construct likewise accepts "RFH2" as nextFormat to
	 * chain another header.
	 */
	public String formatName() {
		return "RFH2";
	}

	/**
	 * Unlike the stream overload, this always sets nextFormat: 4 when Format chains another RFH2
	 * header, otherwise -1, without checking for remaining input.
	 */
	public Document parse(DataInput input, MessageFormat nextFormat)
		throws MessageParserException {

		Document ret_val = null;

		ret_val = parse(input);

		if (Arrays.equals(Format, MQFMT_RF_HEADER_2_ARRAY)) {
			nextFormat.setFormat(4);
		} else {
			nextFormat.setFormat(-1);
		}

		return ret_val;

	}

	/**
	 * Reads the header with no byte-order detection. Version must read as 2 in the big-endian
	 * order DataInput.readInt defines, or parsing fails; the folder loop and its range check match
	 * parse(InputStream).
	 */
	public Document parse(DataInput input) throws MessageParserException {
		Document ret_val = null;

		byte name_value[] = null;
		int name_value_length = 0;
		int total_read = 0;

		synchronized (locker) {
			try {

				input.readFully(StrucId);
				if (!Arrays.equals(StrucId, MQRFH_STRUC_ID)) {
					MessageParserException ex =
						new MessageParserException(
							"There is no RFH2 header.");
					logger.error("RFH2Parser.parse()", ex);
					throw ex;
				}

				Version = input.readInt();
				if (Version != MQRFH_VERSION_2) {
					MessageParserException ex =
						new MessageParserException(
							"RFH Version did not match to parser");
					logger.error("RFH2Parser.parse()", ex);
					throw ex;
				}

				StructLength = input.readInt();
				Encoding = input.readInt();
				CodedCharSetId = input.readInt();
				input.readFully(Format);
				Flags = input.readInt();
				NameValueCCSID = input.readInt();

				this.init();

				while (StructLength
					> MQRFH_STRUC_LENGTH_FIXED_2 + total_read) {
					name_value_length = input.readInt();
					if (name_value_length < 0
						|| name_value_length
							> StructLength - MQRFH_STRUC_LENGTH_FIXED_2 - total_read - 4) {
						MessageParserException ex =
							new MessageParserException(
								"RFH2 NameValueLength is out of range");
						logger.error("RFH2Parser.parse()", ex);
						throw ex;
					}
					name_value = new byte[name_value_length];
					input.readFully(name_value);
					parseNameValue(name_value);
					total_read += name_value_length + 4;
				}
				ret_val = doc;
				doc = null;
			} catch (IOException ie) {
				throw new MessageParserException(ie);
			} catch (ParserConfigurationException pce) {
				throw new MessageParserException(pce);
			} catch (FactoryConfigurationError fce) {
				throw new MessageParserException(fce);
			} catch (SAXException se) {
				throw new MessageParserException(se);
			} catch(Throwable t) {
				throw new MessageParserException(t);
			}
			

			return ret_val;

		}

	}

	/**
	 * Same layout as the stream construct, but ints are written in DataOutput's big-endian order
	 * without Swapper, and nothing is flushed. The parameter doc shadows the doc field, so every
	 * doc here is the caller's document.
	 */
	public void construct(DataOutput output, Document doc, String nextFormat)
		throws MessageParserException {

		Element rootElem = doc.getDocumentElement();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		OutputStreamWriter writer = null;
		ArrayList nameValue = new ArrayList();

		synchronized (locker) {
			try {

				NodeList children = rootElem.getChildNodes();
				writer = new OutputStreamWriter(baos, "UTF8");
				DOMWriter outputter = null;

				if (doc instanceof MIDocument) {
					((MIDocument) doc).setEncoding("UTF-8");
				}
				outputter = new DOMWriter(writer, "UTF-8");

				for (int i = 0; i < children.getLength(); i++) {

					outputter.print(children.item(i));
					writer.flush();
					byte value[] = baos.toByteArray();

					nameValue.add(value);
					baos.reset();
				}

			} catch (UnsupportedEncodingException uee) {
				System.err.println("UnsupportedEncodingException");
				throw new MessageParserException(uee);
			} catch (IOException ie) {
				System.err.println("IOException");
				throw new MessageParserException(ie);
			}

			int name_value_length[] = new int[nameValue.size()];
			int name_value_padding[] = new int[nameValue.size()];

			// Setting Header
			System.arraycopy(MQRFH_STRUC_ID, 0, StrucId, 0, StrucId.length);
			Version = MQRFH_VERSION_2;
			Encoding = MQENC_NATIVE;
			CodedCharSetId = MQCCSI_INHERIT;
			if (nextFormat.equals("XML")) {
				System.arraycopy(
					MQFMT_STRING_ARRAY,
					0,
					Format,
					0,
					Format.length);
			} else if (nextFormat.equals("RFH2")) {
				System.arraycopy(
					MQFMT_RF_HEADER_2_ARRAY,
					0,
					Format,
					0,
					Format.length);
			} else {
				System.arraycopy(
					MQFMT_NONE_ARRAY,
					0,
					Format,
					0,
					Format.length);
			}
			Flags = MQRFH_NONE;
			NameValueCCSID = UTF_8;
			StructLength = MQRFH_STRUC_LENGTH_FIXED_2 + 4 * nameValue.size();

			Iterator iterator = nameValue.iterator();
			int i = 0;
			while (iterator.hasNext()) {
				byte[] value = (byte[]) iterator.next();
				name_value_length[i] = value.length;
				name_value_padding[i] = 4 - ((name_value_length[i] % 4 == 0) ? 4 : (name_value_length[i] % 4));
				StructLength += name_value_length[i] + name_value_padding[i];
				i++;
			}

			try {
				output.write(StrucId);
				output.writeInt(Version);
				output.writeInt(StructLength);
				output.writeInt(Encoding);
				output.writeInt(CodedCharSetId);
				output.write(Format);
				output.writeInt(Flags);
				output.writeInt(NameValueCCSID);

				iterator = nameValue.iterator();
				i = 0;

				while (iterator.hasNext()) {
					byte[] value = (byte[]) iterator.next();
					output.writeInt(name_value_length[i] + name_value_padding[i]);
					output.write(value);
					while (name_value_padding[i] > 0) {
						output.writeByte(' ');
						name_value_padding[i]--;
					}
					i++;
				}
			} catch (IOException ie) {
				throw new MessageParserException(ie);
			}
		}

	}

	/**
	 * The Object-based overloads are not supported and always throw UnsupportedOperationException.
	 */
	public Document parse(Object target, MessageFormat next) throws MessageParserException {
		throw new UnsupportedOperationException("");	
	}
	
	public void construct(Object dst, Document doc, String next) throws MessageParserException {
		throw new UnsupportedOperationException("");	
	}

	/**
	 * No parser property is offered; callers receive null.
	 */
	public MessageParserProperty getParserProperty() {	
		return null;
	}

}

/*
 * Converts between separated text and a DOM Document. parse takes the separator, quote, field-name
 * and encoding settings from the property map, then reads one character at a time: text collects
 * in field, a field separator turns it into an Element in fieldlist, and a line separator wraps
 * fieldlist into a record element under the data element. construct walks those record elements
 * and writes each field back out with the same separators. Public calls synchronize on locker, and
 * both parse and construct clear the property map at the end, so properties must be set again
 * before each call.
 */
package com.dravefen.parser.csv;

import com.dravefen.mi.adapter.MessageFormat;
import com.dravefen.mi.adapter.MessageHelper;
import com.dravefen.mi.adapter.MessageParser;
import com.dravefen.mi.adapter.MessageParserException;
import com.dravefen.mi.adapter.MessageParserProperty;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class SeparatorParser 
	implements MessageParser, MessageParserProperty{
	
	public static final char DEFAULT_FIELD_SEPARATOR = ',';
	
	public static final char DEFAULT_LINE_SEPARATOR = '\r';
	
	/**
	 * Marks that no quote character is set; parse and constructRecord skip all quote handling
	 * while escape holds this value.
	 */
	public static final char DEFAULT_ESCAPE = 0xFFFF;
	
	/**
	 * One monitor guards all mutable state; parse calls the synchronized setters while already
	 * holding it, which works because Java monitors are reentrant.
	 */
	private Object locker = null;
	
	private char field_separator;
	
	private char line_separator;
	
	private char escape;
	
	/**
	 * Element names by position in a record; when set, every line must have exactly this many
	 * fields.
	 */
	private String[] fieldname = null;
	
	private Hashtable property = null;
	
	/**
	 * Characters of the field being read; emptied after each separator.
	 */
	private transient StringBuffer field = null;
	
	/**
	 * Elements of the record being read, drained by processRecord.
	 */
	private transient ArrayList fieldlist = null;
	
	/**
	 * Target document, set only inside parse, so processField and processRecord work only during a
	 * parse.
	 */
	private Document doc = null;
	
	public SeparatorParser() {
		locker = new Object();
		this.field_separator = DEFAULT_FIELD_SEPARATOR;
		this.line_separator = DEFAULT_LINE_SEPARATOR;
		this.escape = DEFAULT_ESCAPE;//No escape charactor defined if 0xFFFF.
		this.fieldname = null;//When parsing, refer this field name.
		this.field = new StringBuffer();
		this.fieldlist = new ArrayList();
		this.property = new Hashtable();
	}
	
	/**
	 * Each argument contributes only its first character, and an empty string throws. parse later
	 * overwrites all three with property values or defaults, so these values last only until the
	 * first parse.
	 */
	public SeparatorParser(String field_sep, String line_sep, String escape) {
		this();
		field_separator = field_sep.charAt(0);
		line_separator = line_sep.charAt(0);
		this.escape = escape.charAt(0);
	}
	
	public void setFieldSeparator(String sep) {
		synchronized(locker) {
			if (sep != null && sep.length() != 0)
				field_separator = sep.charAt(0);
			else
				field_separator = DEFAULT_FIELD_SEPARATOR;
		}		
	}
	
	public void setLineSeparator(String sep) {
		synchronized(locker) {
			// One character is used as is; a longer string starting with a backslash is decoded
			// from its second character, so "\n" gives 0x0a and an unknown letter such as "\x"
			// gives a backslash; otherwise only the first character counts.
			if ((sep != null) && (sep.length() != 0)) {
				// backslash character shall be parsed.
				if (sep.length() == 1) {
					line_separator = sep.charAt(0);
				} else if (sep.charAt(0) == '\\') {
					switch (sep.charAt(1)) {
						case 'r':
							line_separator = 0x0d;//Carriage return
							break;
						case 'n':
							line_separator = 0x0a;//Line feed
							break;
						case 't':
							line_separator = 0x09;//Tab
							break;
						case 'b':
							line_separator = 0x08;//Backspace
							break;
						case '\'':// ' 0x27
							line_separator = 0x27;
							break;
						case '\"':// " 0x22
							line_separator = 0x22;
							break;
						case '\\':
						default:
							line_separator = '\\';
							break;
					}
				} else {
					line_separator = sep.charAt(0);
				}
			} else {
				line_separator = DEFAULT_LINE_SEPARATOR;
			}
		}
	}
	
	public void setEscapeCharactor(String esc) {
		synchronized(locker) {
			if (esc != null && esc.length() != 0)
				escape = esc.charAt(0);
			else
				escape = DEFAULT_ESCAPE;
		}
	}
	
	public Document parse(InputStream is, MessageFormat next)
		throws MessageParserException {
		// The next format is ignored.
		return parse(is);
	}
	
	protected void processField(String value) {
		Element elem = null;
		Text text = doc.createTextNode(value);
		// Names come from fieldname by position; past its end, or without names, the element is
		// called column plus the index, so the third field is column2.
		if (fieldname != null && fieldname.length > fieldlist.size())
			elem = doc.createElement(fieldname[fieldlist.size()]);//Not support CDATA.
		else
			elem = doc.createElement("column" + fieldlist.size());
		elem.appendChild(text);
		fieldlist.add(elem);
	}
	
	protected void processRecord() {
		Element record = doc.createElement("record");
		Iterator iterator = fieldlist.iterator();
		Element next = null;
		while (iterator.hasNext()) {
			next = (Element)iterator.next();
			record.appendChild(next);
		}
		fieldlist.clear();
		// The record goes under the document element's first child, which is where parse appended
		// the data element.
		doc.getDocumentElement().getFirstChild().appendChild(record);		
	}
	
	/**
	 * Copies characters into the current field until the closing quote, so separators inside
	 * quotes stay data: "x,y" becomes the single value x,y. Reading also stops at the end of the
	 * input.
	 */
	protected void processEscapeField(Reader reader) throws IOException {
		int temp = 0;
		// Reads from parse's own reader, so parse resumes after the closing quote; text after that
		// quote joins the same field, so "a"b gives ab.
		while ((temp = reader.read()) != -1){
			if (escape == temp)
				break;
			else
				field.append((char)temp);
		}
	}
	
	public Document parse(InputStream is) 
		throws MessageParserException {
		InputStreamReader isr = null;
		int temp = 0;
		Document ret_val = null;
		String charSet = null;
		
		
		synchronized(locker){
			// Missing properties reset each setting to its default, so values from the constructor
			// or earlier setter calls do not survive into a parse.
			setFieldSeparator((String)getProperty("csv.field"));
			setLineSeparator((String)getProperty("csv.line"));
			setEscapeCharactor((String)getProperty("csv.quote"));
			setFieldNames((String[])getProperty("fields"));
			charSet = (String)getProperty("encoding");
			
			try  {
				// Without an encoding property the platform default charset decodes the input.
				if (charSet == null || charSet.length() == 0)
					isr =  new InputStreamReader(is);
				else
					isr = new InputStreamReader(is, charSet);				
				
				ret_val = MessageHelper.createDocument();
				doc = ret_val;
				Element rootElement = doc.createElement("data");
				(doc.getDocumentElement()).appendChild(rootElement);
				
				while ((temp = isr.read()) != -1) {
					if (field_separator == temp) {
						processField(field.toString());
						// Catches a line with too many fields as soon as the extra separator
						// arrives: with names {a,b}, the input 1,2,3,4 fails at the third comma,
						// when fieldlist reaches 3. The message lists the values read so far.
						if (fieldname != null && fieldlist.size() > fieldname.length){
							String fields = "";
							Node node = null;
							for (int i = 0; i < fieldlist.size(); i++){
								node = (Node)fieldlist.get(i);
								fields += node.getFirstChild().getNodeValue() + (i < fieldlist.size()-1? field_separator : ' ');
							}
							throw new MessageParserException("field process overflow. field : " + fields);
						}
						field.delete(0, field.length());
					} else if (line_separator == temp) {
						processField(field.toString());
						// A line must end with exactly as many fields as names: with names {a,b},
						// 1 followed by a line separator fails with one field, and so does 1,2,3.
						if (fieldname != null && fieldlist.size() != fieldname.length){
							String fields = "";
							Node node = null;
							for (int i = 0; i < fieldlist.size(); i++){
								node = (Node)fieldlist.get(i);
								fields += node.getFirstChild().getNodeValue() + (i < fieldlist.size()-1? field_separator : ' ');
							}
							throw new MessageParserException("field count mismatched. field : " + fields);
						}
						field.delete(0, field.length());
						processRecord();
					} else if (escape != DEFAULT_ESCAPE && escape == temp) {
						// The opening quote itself is not stored; the quoted text is appended to
						// whatever the field already holds.
						processEscapeField(isr);
					} else {
						field.append((char)temp);
					}
				}
				
			} catch (UnsupportedEncodingException uee) {
				throw new MessageParserException("unsupported encoding : " + charSet, uee);
			} catch (IOException ie) {
				throw new MessageParserException("io exception occured.", ie);
			} finally {				
				try {
					if (isr != null)
						isr.close();
				}
				catch (IOException ie){}
				
				// Runs even on failure, so the next call starts with no properties and empty
				// buffers.
				property.clear();
				field.delete(0, field.length());
				fieldlist.clear();
			}
			// Reached only when no exception escaped, so doc keeps the old document after a failed
			// parse.
			doc = null;
		}
		return ret_val;
	}
	
	private void setFieldNames(String[] strings) {
		synchronized (locker) {
			fieldname = strings;
		}
	}
	
	public String formatName() {
		return "CSV";
	}
	
	/**
	 * A field is either an element whose first child is text or a bare text node. Each value is
	 * followed by the field separator, and the last child by the line separator; nodes without
	 * text write nothing, not even a separator. DataOutputStream.writeChar writes each character
	 * as two big-endian bytes, whatever the encoding property says.
	 */
	protected void constructRecord(DataOutputStream dos, NodeList nodelist) 
		throws MessageParserException, IOException {
		for (int i = 0; i < nodelist.getLength(); i++){
			Node anode = nodelist.item(i);
			Element field = null;
			Text value = null;
			String fieldValue = null;
			if (anode instanceof Element) {
				field = (Element)anode;
				
				anode = field.getFirstChild();//value
				if (anode instanceof Text)
					value = (Text)anode;
			} else if (anode instanceof Text) {
				value = (Text)anode;
			}
			
			if (value != null){
				fieldValue = value.getData();
				// An empty value writes only its trailing separator, so empty fields keep their
				// position.
				if (fieldValue != null && fieldValue.length() != 0){
					// Only values holding a space, tab, line feed or either separator are wrapped
					// in the quote character, and only when one is set.
					if (escape != DEFAULT_ESCAPE && ((fieldValue.indexOf(' ') >= 0)||
						(fieldValue.indexOf('\t') >= 0)||
						(fieldValue.indexOf('\n') >= 0)||
						(fieldValue.indexOf(field_separator) >= 0)||
						(fieldValue.indexOf(line_separator) >= 0))){
						dos.writeChar(escape);
						dos.writeChars(fieldValue);
						dos.writeChar(escape);
					} else {
						dos.writeChars(fieldValue);
					}
				}
				if ((i + 1) < nodelist.getLength())
					dos.writeChar(field_separator);
				else
					dos.writeChar(line_separator);
			}
		}
	}
	
	public void construct(OutputStream os, Document msg, String nextFormat)
		throws MessageParserException {
		DataOutputStream dos = null;
		Element rootElement = null;
		NodeList nodelist = null;
		
		synchronized(locker){
			
			if (os == null)
				throw new MessageParserException("OutputStream is null");
			
			if (msg == null)
				throw new MessageParserException("Document is null");
			
			// Reads records from the first child of the document element, the same place where
			// parse puts them.
			rootElement = (Element)msg.getDocumentElement().getFirstChild();
			if (rootElement == null)
				throw new MessageParserException("Document has no root element.");
			
			nodelist = rootElement.getChildNodes();
			dos = new DataOutputStream(os);
			try  {
				Element record = null;
				NodeList fields = null;
				for (int i = 0; i < nodelist.getLength(); i++){
					Node anode = nodelist.item(i); 
					// Only element children count as records; other nodes between them are
					// skipped.
					if (anode instanceof Element){
						record = (Element)anode;
						fields = record.getChildNodes();
						constructRecord(dos, fields);
					}
				}
			} catch (IOException ie) {
				throw new MessageParserException("io exception occured.", ie);
			} finally {				
				// Closing the DataOutputStream also closes the caller's stream.
				try { dos.close(); }
				catch (IOException ie){}
				
				property.clear();
				field.delete(0, field.length());
				fieldlist.clear();
			}
		}
	}

	public Document parse(DataInput input, MessageFormat nextFormat)
		throws MessageParserException {
		throw new MessageParserException("SeparatorParser do not support this method.");
	}
	
	public Document parse(DataInput input)
		throws MessageParserException {
		throw new MessageParserException("SeparatorParser do not support this method.");
	}	
	
	public void construct(DataOutput output, Document doc, String next)
		throws MessageParserException {
		throw new MessageParserException("SeparatorParser do not support this method.");
	}	
	
	public Document parse(Object target, MessageFormat nextFormat)
		throws MessageParserException {
		return null;
	}	
	
	public void construct(Object target, Document msg, String nextFormat)
		throws MessageParserException {
		// Not supported; does nothing.
	}
	
	public MessageParserProperty getParserProperty() {
		// Returns itself, so properties set through this object are the ones the next parse or
		// construct reads.
		return this;
	}
	
	public void clear() {
		synchronized(locker) {
			property.clear();
		}
	}
	
	public Object getProperty(String name) {
		synchronized(locker) {
			return (property.get(name));
		}
	}
	
	public void setProperty(String name, Object value) {
		synchronized(locker) {
			property.put(name, value);
		}
	}
}

// Stand-in for the runtime that loads the parsers (not available here): the plug-in interface.
package com.dravefen.mi.adapter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 * A message-format parser: parse turns a message into a Document, construct turns a Document
 * back into a message. The runtime picks the next parser from the MessageFormat that parse sets.
 */
public interface MessageParser {

	Document parse(InputStream is) throws MessageParserException;

	Document parse(InputStream is, MessageFormat next) throws MessageParserException;

	Document parse(DataInput input) throws MessageParserException;

	Document parse(DataInput input, MessageFormat next) throws MessageParserException;

	Document parse(Object target, MessageFormat next) throws MessageParserException;

	void construct(OutputStream os, Document msg, String nextFormat) throws MessageParserException;

	void construct(DataOutput output, Document msg, String nextFormat) throws MessageParserException;

	void construct(Object target, Document msg, String nextFormat) throws MessageParserException;

	String formatName();

	MessageParserProperty getParserProperty();
}

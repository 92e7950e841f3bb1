// Stand-in for the runtime that loads the parsers (not available here): reads BXML (OGC 03-002r9).
package com.dravefen.mi.runtime.parser.token;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A BXML header: the byte order of the numbers that follow it and the encoding of its strings.
 * It reads the Counts, numbers and strings of the tokens after it.
 */
public class Header {
	/** 0x01 "BXML" 0x00, then 0xFF CR LF. */
	public static final byte[] IDENTIFIER = { 0x01, 'B', 'X', 'M', 'L', 0x00, (byte) 0xFF, 0x0D, 0x0A };

	private boolean littleEndian = false;
	private String charEncoding = "UTF-8";

	/**
	 * Reads and checks a header: a wrong identifier or a compressed body gives XMLException.
	 */
	public static Header checkHeader(DataInputStream in) throws XMLException {
		Header header = new Header();
		try {
			byte[] identifier = new byte[IDENTIFIER.length];
			in.readFully(identifier);
			if (!Arrays.equals(identifier, IDENTIFIER)) {
				throw new XMLException((short) 1, "not a BXML header");
			}
			in.readFully(new byte[3]); // version
			header.littleEndian = (in.readUnsignedByte() & 0x01) != 0;
			in.readUnsignedByte(); // flags2
			if (in.readUnsignedByte() != 0) {
				throw new XMLException((short) 1, "compressed BXML is not supported");
			}
			header.charEncoding = new String(header.readBytes(in), "US-ASCII");
		} catch (IOException ie) {
			throw new XMLException((short) 2, "BXML header cannot be read: " + ie);
		}
		return header;
	}

	short readShort(DataInputStream in) throws IOException {
		short value = in.readShort();
		return littleEndian ? Short.reverseBytes(value) : value;
	}

	int readInt(DataInputStream in) throws IOException {
		int value = in.readInt();
		return littleEndian ? Integer.reverseBytes(value) : value;
	}

	long readLong(DataInputStream in) throws IOException {
		long value = in.readLong();
		return littleEndian ? Long.reverseBytes(value) : value;
	}

	/** An unsigned Count: one byte up to 0xEF, else 0xF3, 0xF4 or 0xF6 and a number. */
	long readCount(DataInputStream in) throws IOException, XMLException {
		int first = in.readUnsignedByte();
		if (first <= 0xEF) {
			return first;
		}
		switch (first) {
		case 0xF3:
			return readShort(in) & 0xFFFFL;
		case 0xF4:
			return readInt(in) & 0xFFFFFFFFL;
		case 0xF6:
			return readLong(in);
		default:
			throw new XMLException((short) 3, "bad Count " + first);
		}
	}

	/** A Count and that many bytes. */
	byte[] readBytes(DataInputStream in) throws IOException, XMLException {
		byte[] bytes = new byte[(int) readCount(in)];
		in.readFully(bytes);
		return bytes;
	}

	String readString(DataInputStream in) throws IOException, XMLException {
		return new String(readBytes(in), charEncoding);
	}

	/**
	 * The data of a Value of the given type, numbers in decimal form: a type up to 0xEF is the
	 * number itself, an array gives its elements separated by spaces.
	 */
	String readValue(DataInputStream in, int type) throws IOException, XMLException {
		if (type <= 0xEF) {
			return String.valueOf(type);
		}
		switch (type) {
		case 0xF0:
			return String.valueOf(in.readUnsignedByte() != 0);
		case 0xF1:
			return String.valueOf(in.readByte());
		case 0xF2:
			return String.valueOf(readShort(in));
		case 0xF3:
			return String.valueOf(readShort(in) & 0xFFFF);
		case 0xF4:
			return String.valueOf(readInt(in));
		case 0xF6:
			return String.valueOf(readLong(in));
		case 0xF8:
			return String.valueOf(Float.intBitsToFloat(readInt(in)));
		case 0xF9:
			return String.valueOf(Double.longBitsToDouble(readLong(in)));
		case 0xFA:
			return readString(in);
		case 0xFB:
			int elementType = in.readUnsignedByte();
			StringBuilder elements = new StringBuilder();
			for (long n = readCount(in); n > 0; n--) {
				elements.append(readValue(in, elementType)).append(n > 1 ? " " : "");
			}
			return elements.toString();
		default:
			throw new XMLException((short) 3, "bad Value type " + type);
		}
	}
}

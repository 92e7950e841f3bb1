// Stand-in for the runtime that loads the parsers (not available here): reads BXML (OGC 03-002r9).
package com.dravefen.mi.runtime.parser.token;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A BXML token: its code, and for the tokens that name an entry of the string table, that index.
 */
public class Token {
	private final int tokenType;
	private final long stringRefIndex;

	Token(int tokenType, long stringRefIndex) {
		this.tokenType = tokenType;
		this.stringRefIndex = stringRefIndex;
	}

	Token(int tokenType) {
		this(tokenType, -1);
	}

	public int getTokenType() {
		return tokenType;
	}

	public long getStringRefIndex() {
		return stringRefIndex;
	}

	/** A token holds nothing that needs releasing. */
	public void clear() {
	}

	/**
	 * Reads the next token; a code that is not one of the tokens below gives XMLException.
	 */
	public static Token checkToken(DataInputStream in, Header header) throws XMLException {
		try {
			int code = in.readUnsignedByte();
			switch (code) {
			case 0x00:
				return new EmptyElementToken(header.readCount(in));
			case 0x01:
				return new EmptyAttrElementToken(header.readCount(in));
			case 0x02:
				return new ContentElementToken(header.readCount(in));
			case 0x03:
				return new ContentAttrElementToken(header.readCount(in));
			case 0x04:
				return new ElementEndToken();
			case 0x05:
				return new AttributeStartToken(header.readCount(in));
			case 0x06:
				return new AttributeListEndToken();
			case 0x10:
				return new CharContentToken(header.readValue(in, in.readUnsignedByte()));
			case 0x11:
				return new CharContentRefToken(header.readCount(in));
			case 0x14:
				in.readUnsignedByte(); // text-encoding hint
				return new BlobSectionToken(header.readBytes(in));
			case 0x17:
				in.readUnsignedByte(); // position hint
				return new CommentToken(header.readBytes(in));
			case 0x20:
				header.readString(in); // version
				in.readUnsignedByte(); // standalone
				in.readUnsignedByte(); // standalone is set
				return new XMLDeclarationToken();
			case 0x30:
				List<String> strings = new ArrayList<String>();
				for (long n = header.readCount(in); n > 0; n--) {
					strings.add(header.readString(in));
				}
				return new StringTableToken(strings);
			case 0x32:
				in.readFully(new byte[4]); // 0x01 'T' 'R' 0x00
				in.readUnsignedByte(); // string-table index used
				for (long n = header.readCount(in); n > 0; n--) {
					header.readCount(in);
					header.readCount(in);
				}
				in.readUnsignedByte(); // index table used
				for (long n = header.readCount(in); n > 0; n--) {
					header.readString(in);
					header.readCount(in);
				}
				header.readInt(in); // the trailer's length
				return new TrailerToken();
			default:
				throw new XMLException((short) 4, "unknown BXML token code " + code);
			}
		} catch (IOException ie) {
			throw new XMLException((short) 2, "BXML token cannot be read: " + ie);
		}
	}
}

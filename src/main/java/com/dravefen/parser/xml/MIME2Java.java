package com.dravefen.parser.xml;

import java.util.Locale;

import org.apache.xerces.util.EncodingMap;

/**
 * Maps a MIME/IANA encoding name to Java's name for it.
 */
public class MIME2Java {

	/**
	 * Java's name for the encoding, such as "UTF8" for "UTF-8", or null when it is unknown.
	 */
	public static String convert(String mimeCharset) {
		return EncodingMap.getIANA2JavaMapping(mimeCharset.toUpperCase(Locale.ENGLISH));
	}
}

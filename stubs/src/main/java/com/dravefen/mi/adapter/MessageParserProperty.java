// Stand-in for the runtime that loads the parsers (not available here).
package com.dravefen.mi.adapter;

/**
 * Named settings that the runtime hands a parser before it parses.
 */
public interface MessageParserProperty {

	Object getProperty(String name);

	void setProperty(String name, Object value);

	void clear();
}

/*
 * Checks SeparatorParser on comma-separated records. After the properties are set as the runtime
 * would, parse gives a data element with one record element per line. Construct writes the records
 * back as UTF-16BE text. A parser keeps its properties between calls, and the construct tests
 * depend on that. Lines with the wrong number of columns must fail with messages of known
 * prefixes.
 */
package com.dravefen.parser.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravefen.mi.adapter.MessageParserException;
import com.dravefen.mi.adapter.MessageParserProperty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SeparatorParserTest {
	private static final String[] FIELDS = { "id", "name", "qty" };

	/** Sets the properties as the runtime does before a parse; fields may be null. */
	private static Document parse(SeparatorParser parser, byte[] input, String line, String[] fields,
			String encoding) throws MessageParserException {
		// csv.quote is always a double quote, while csv.line and encoding are taken as given;
		// without fields, the parser names the columns itself.
		MessageParserProperty property = parser.getParserProperty();
		property.setProperty("csv.line", line);
		property.setProperty("csv.quote", "\"");
		if (fields != null) {
			property.setProperty("fields", fields);
		}
		if (encoding != null) {
			property.setProperty("encoding", encoding);
		}
		// as a socket may, the stream tells of no bytes that can be read without blocking
		InputStream stream = new FilterInputStream(new ByteArrayInputStream(input)) {
			@Override
			public int available() {
				return 0;
			}
		};
		return parser.parse(stream);
	}

	/** Each record as name=value pairs, records separated by '|'. */
	private static String records(Document doc) {
		StringBuilder out = new StringBuilder();
		// The data element must be the first child of the document element and hold only record
		// elements. Each field prints as name=value with a trailing space, and each record closes
		// with '|'.
		Node data = doc.getDocumentElement().getFirstChild();
		assertEquals("data", data.getNodeName());
		for (Node record = data.getFirstChild(); record != null; record = record.getNextSibling()) {
			assertEquals("record", record.getNodeName());
			for (Node field = record.getFirstChild(); field != null; field = field.getNextSibling()) {
				out.append(field.getNodeName()).append('=').append(field.getTextContent()).append(' ');
			}
			out.append('|');
		}
		return out.toString();
	}

	private static final byte[] ORDERS = "1,pen,2\n2,\"ink, blue\",5\n".getBytes(StandardCharsets.UTF_8);

	@Test
	public void parseGivesOneRecordElementPerLine() throws Exception {
		// The quoted "ink, blue" stays one value with its comma, and the quotes are dropped.
		assertEquals("id=1 name=pen qty=2 |id=2 name=ink, blue qty=5 |",
				records(parse(new SeparatorParser(), ORDERS, "\n", FIELDS, null)));
		// Without field names the columns are numbered; "\\n" stands for a line feed.
		assertEquals("column0=1 column1=pen column2=2 |column0=2 column1=ink, blue column2=5 |",
				records(parse(new SeparatorParser(), ORDERS, "\\n", null, null)));
	}

	@Test
	public void constructWritesUtf16WithQuotedValuesThatParseBack() throws Exception {
		SeparatorParser parser = new SeparatorParser();
		Document doc = parse(parser, ORDERS, "\n", FIELDS, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The parser still holds csv.line "\n" and the quote from its parse, so construct ends
		// lines with a line feed and quotes the value that contains a comma.
		parser.construct(out, doc, "CSV");

		assertEquals("1,pen,2\n2,\"ink, blue\",5\n", new String(out.toByteArray(), StandardCharsets.UTF_16BE));
		// Setting encoding to UTF-16BE lets the written bytes parse back to the same records.
		assertEquals(records(doc), records(parse(parser, out.toByteArray(), "\n", FIELDS, "UTF-16BE")));
	}

	@Test
	public void constructWithoutAQuoteOrToAFailingStream() throws Exception {
		SeparatorParser parser = new SeparatorParser();
		// The document comes from another parser, so parser has no properties set when it
		// constructs.
		Document doc = parse(new SeparatorParser(), ORDERS, "\n", FIELDS, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		parser.construct(out, doc, "CSV");
		// a new parser has no quote and ends each line with a carriage return
		assertEquals("1,pen,2\r2,ink, blue,5\r", new String(out.toByteArray(), StandardCharsets.UTF_16BE));

		try {
			parser.construct(new PipedOutputStream(), doc, "CSV"); // not connected: every write fails
			fail("a failed write was taken for success");
		} catch (MessageParserException expected) {
		}
	}

	@Test
	public void linesThatDoNotMatchTheFieldNamesFail() {
		// Two columns against three names must fail with "field count mismatched", and a line with
		// more columns than names with "field process overflow".
		String[][] cases = { { "1,pen\n", "field count mismatched" }, { "1,pen,2,9,\n", "field process overflow" } };
		for (String[] c : cases) {
			try {
				parse(new SeparatorParser(), c[0].getBytes(StandardCharsets.UTF_8), "\n", FIELDS, null);
				fail(c[0] + " was accepted");
			} catch (MessageParserException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
			}
		}
	}
}

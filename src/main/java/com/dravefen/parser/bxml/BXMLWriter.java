package com.dravefen.parser.bxml;

import com.dravefen.mi.adapter.MessageParserException;
import com.dravefen.mi.runtime.parser.dom.MIDocument;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Description: A writer to construct BXML format from the input message DOM Document object</p>
 */
public class BXMLWriter {

    /**
     * Only a root owned by an MIDocument is written. For any other document nothing is written.
     */
    public void write(OutputStream out, Element root) throws MessageParserException {
        Document doc = root.getOwnerDocument();
        if (doc instanceof MIDocument) {
            DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(out));
            MIDocument mi_doc = (MIDocument)doc;
            // The document is switched to binary output before it writes itself.
            mi_doc.setBinary(true);
            mi_doc.write(dos);

            try {
                // Flushed but not closed, so the caller still owns out.
                dos.flush();
            }
            catch (IOException ie) {
                throw new MessageParserException(ie);
            }
        }
    }
}

package com.dravefen.parser.bxml;

import com.dravefen.mi.adapter.MessageFormat;
import com.dravefen.mi.adapter.MessageParser;
import com.dravefen.mi.adapter.MessageParserException;
import com.dravefen.mi.adapter.MessageParserProperty;
import com.dravefen.mi.runtime.parser.dom.MIAbstractNode;
import com.dravefen.mi.runtime.parser.dom.MIAttr;
import com.dravefen.mi.runtime.parser.dom.MIBinary;
import com.dravefen.mi.runtime.parser.dom.MIComment;
import com.dravefen.mi.runtime.parser.dom.MIDocument;
import com.dravefen.mi.runtime.parser.dom.MIEmptyAttrElement;
import com.dravefen.mi.runtime.parser.dom.MIEmptyElement;
import com.dravefen.mi.runtime.parser.dom.MIParentAttrElement;
import com.dravefen.mi.runtime.parser.dom.MIParentElement;
import com.dravefen.mi.runtime.parser.dom.MIText;
import com.dravefen.mi.runtime.parser.token.AttributeListEndToken;
import com.dravefen.mi.runtime.parser.token.AttributeStartToken;
import com.dravefen.mi.runtime.parser.token.BlobSectionToken;
import com.dravefen.mi.runtime.parser.token.CharContentRefToken;
import com.dravefen.mi.runtime.parser.token.CharContentToken;
import com.dravefen.mi.runtime.parser.token.CommentToken;
import com.dravefen.mi.runtime.parser.token.ContentAttrElementToken;
import com.dravefen.mi.runtime.parser.token.ContentElementToken;
import com.dravefen.mi.runtime.parser.token.ElementEndToken;
import com.dravefen.mi.runtime.parser.token.EmptyAttrElementToken;
import com.dravefen.mi.runtime.parser.token.EmptyElementToken;
import com.dravefen.mi.runtime.parser.token.Header;
import com.dravefen.mi.runtime.parser.token.StringTableToken;
import com.dravefen.mi.runtime.parser.token.Token;
import com.dravefen.mi.runtime.parser.token.TrailerToken;
import com.dravefen.mi.runtime.parser.token.XMLDeclarationToken;
import com.dravefen.mi.runtime.parser.token.XMLException;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>Description: BXML parser</p>
 */
public class BXMLParser implements MessageParser {

  /**
   * Holds the top-level nodes (the document element and comments seen while no element is open)
   * until the trailer token moves them into the document.
   */
  private Stack docStack = null;
  /**
   * Holds the open elements, plus any attribute still waiting for its value; such an MIAttr always
   * sits directly above its owner element.
   */
  private Stack elementStack = null;
  private MIDocument doc = null;
  /**
   * Parsing and construct both lock on this, so one parser instance handles one message at a time.
   */
  private Object locker = new Object();

  public BXMLParser() {
    docStack = new Stack();
    elementStack = new Stack();
    doc = null;
  }

  public Document parse(InputStream is, MessageFormat next) throws MessageParserException {
     next.setFormat(0);
     return parse(is);
  }

  public Document parse(InputStream is) throws MessageParserException {
     MIDocument ret_val = null;
     DataInputStream ds = null;
     Token token = null;
     Header header = null;
     synchronized (locker) {
        // Each parse gets a new MIDocument and empty stacks, so nothing of a message that failed
        // is left over.
        doc = new MIDocument();
        docStack.clear();
        elementStack.clear();
        ds = new DataInputStream(new BufferedInputStream(is) );
        try {
          // The header is read once, and every later token is decoded with it.
          header = Header.checkHeader(ds);
          doc.setHeader(header);

          // Names and reference values are looked up in the string table the document holds, so a
          // StringTableToken must come before any token that refers to its entries.
          while(true) {
            token = Token.checkToken(ds, header);
            switch(token.getTokenType()) {
              case 0:
                   processEmptyElementToken((EmptyElementToken)token);
                   break;
              case 1:
                   processEmptyAttrElementToken((EmptyAttrElementToken)token);
                   break;
              case 2:
                   processContentElementToken((ContentElementToken)token);
                   break;
              case 3:
                   processContentAttrElementToken((ContentAttrElementToken)token);
                   break;
              case 4:
                   processElementEndToken((ElementEndToken)token);
                   break;
              case 5:
                   processAttributeStartToken((AttributeStartToken)token);
                   break;
              case 6:
                   processAttributeListEndToken((AttributeListEndToken)token);
                   break;
              case 16:
                   processCharContentToken((CharContentToken)token);
                   break;
              case 17:
                   processCharContentRefToken((CharContentRefToken)token);
                   break;
              case 20:
                   processBlobSectionToken((BlobSectionToken)token);
                   break;
              case 23:
                   processCommentToken((CommentToken)token);
                   break;
              case 48:
                   processStringTableToken((StringTableToken)token);
                   break;
              case 32:
                   processXMLDeclarationToken((XMLDeclarationToken)token);
                   break;
              // The trailer moves the top-level nodes into the document and requires every element
              // to be closed.
              case 50:
                   processTrailerToken((TrailerToken)token);
                   break;
              default:
                   // other token types are ignored
                   break;
          }
          // the trailer token ends the stream
          if (token == null || token.getTokenType() == 50) {
            token.clear();
            break;
          }
        } // while
       } catch (XMLException xe) {
         throw new MessageParserException("exception occured in parsing BXML",xe);
       } // catch
       // Returns the finished document and clears the field so the next call starts a new one.
       ret_val = doc;
       doc = null;
     } //synchronized
      return ret_val;
  }

  /**
   * An empty element is never pushed, so it cannot open a scope, and it cannot be the document
   * element (code 8 when no element is open).
   */
  protected void processEmptyElementToken(EmptyElementToken newToken) throws XMLException {
    MIEmptyElement emptyElement = null;
    Element parent = null;
    String elementName = null;
    // create a new MIEmptyElement
    elementName = doc.getStringTableValue((int)newToken.getStringRefIndex());
    emptyElement = new MIEmptyElement(doc, elementName);

    if (elementStack.empty()) {
      throw new XMLException((short) 8, "BXMLParser::processEmptyElementToken()");
    }
    //add MIEmptyElement as a child of the Element on top of the stack
    parent = (Element) elementStack.peek();
    parent.appendChild(emptyElement);
}

  /**
   * The element is pushed so that the following AttributeStartTokens attach to it.
   * AttributeListEndToken pops it again, as no ElementEndToken follows it.
   */
  protected void processEmptyAttrElementToken(EmptyAttrElementToken newToken) throws XMLException {
    MIEmptyAttrElement newElement = null;
    Element parent = null;
    String elementName = null;

    // create a new MIEmptyAttrElement
    elementName = doc.getStringTableValue((int)newToken.getStringRefIndex());
    newElement = new MIEmptyAttrElement(doc, elementName);

    if (elementStack.empty()) {
      throw new XMLException((short) 8, "BXMLParser::processEmptyAttrElementToken()");
    }
    //add newElement as a child of the Element on top of the stack
    parent = (Element ) elementStack.peek();
    parent.appendChild(newElement);
    //push newElment onto the stack, so that sub node MIAttr can be appended.
    elementStack.push(newElement);
  }

  // create an MIParentElement object
  protected void processContentElementToken(ContentElementToken newToken) throws XMLException {
    // With no open element this becomes a top-level node on docStack. In both cases it stays on
    // elementStack until its ElementEndToken.
    MIParentElement newElement = null;
    Element parent = null;
    String elementName = null;

    // create a new MIParentElement
    elementName = doc.getStringTableValue((int)newToken.getStringRefIndex());
    newElement = new MIParentElement(doc, elementName);
// if elementStack is empty, which means it is already a document element,
    // push it onto docStack
    if (elementStack.empty()) {
      docStack.push(newElement);
    }
    else { // add it as the last child of the Element on top of the stack
      parent = (Element)elementStack.peek();
      parent.appendChild(newElement);
    }
    // push it onto elementStack
    elementStack.push(newElement);
  }

// create an MIParentAttrElement object
  protected void processContentAttrElementToken(ContentAttrElementToken newToken) throws XMLException {
    // Attributes still waiting for a value may lie above the nearest element. They are moved aside
    // to find the parent and then pushed back in their old order. Example: [E, A1] gives parent E,
    // A1 is restored, and the new element is pushed, giving [E, A1, new].
    MIParentAttrElement newElement = null;
    MIAbstractNode tempNode = null;
    Element parent = null;
    String elementName = null;
    Stack tempStack = new Stack();

    elementName = doc.getStringTableValue((int)newToken.getStringRefIndex());
    newElement = new MIParentAttrElement(doc, elementName );
// if elementStack is empty, which means it is already a document element,
// push it onto docStack

    if (!elementStack.empty()) { //it is not an empty stack
      // add it as the last child of the nearest Element on elementStack
 // Since it is not an empty stack, at least one Element should be on the stack .

      while (!elementStack.empty()) {
        tempNode = (MIAbstractNode)elementStack.peek();
        if (tempNode instanceof Element) { // find one
          break;
        }
        else { // it is still attribute for parent element of the newElement
          tempStack.push(tempNode);
          elementStack.pop();
        }
      } // while
      // at this point, the parent of the newElement is already in tempNode
      // that is, tempNode needs be casted to Element .

      parent = (Element)tempNode;
      parent.appendChild(newElement);
      // put back the attribute nodes to the stack
      while (! tempStack.empty()) {
        elementStack.push(tempStack.pop());
      } //while

    }
    else {
      docStack.push(newElement);
    }
    // push it onto elementStack (just like each ContentElementToken)
    elementStack.push(newElement);
  }

// release the Element on top of the elementStack
  protected void processElementEndToken(ElementEndToken newToken) throws XMLException {
    // An end token with nothing open is rejected with code 11.
    if (elementStack.empty()) {
      throw new XMLException((short) 11, "BXMLParser::processElementEndToken");
    }
    elementStack.pop();
  }

// create an MIAttr object, which is put as an attribute under the Element  on top
  protected void processAttributeStartToken(AttributeStartToken newToken) throws XMLException {
    Element element = null;
    MIAttr newAttr = null;
    String attrName = null;

    // An attribute needs an owner element on the stack (code 9).
    if (elementStack.empty()) {
      throw new XMLException((short) 9, "BXMLParser::processAttributeStartToken");
    }
    attrName = doc.getStringTableValue((int)newToken.getStringRefIndex());

    newAttr =(MIAttr)doc.createAttribute(attrName);
    element = (Element)elementStack.peek();
    element.setAttributeNode(newAttr);
    // Pushed so that the next character-content token sets its value and pops it.
    elementStack.push(newAttr);
  }

// Attribute List end token encountered.
  protected void processAttributeListEndToken(AttributeListEndToken newToken) throws XMLException {
    MIAbstractNode tempNode = null;
    Element element = null;

    if (elementStack.empty()) {
      throw new XMLException((short) 9, "BXMLParser::processAttributeListEndToken");
    }
    // The top must be an element, not an attribute still waiting for its value (code 9).
    tempNode = (MIAbstractNode) elementStack.peek();
    if (!(tempNode instanceof Element)) {
      throw new XMLException((short) 9, "BXMLParser::processAttributeListEndToken");
    }
    element = (Element)tempNode;
    // Only an MIEmptyAttrElement is popped here, as no ElementEndToken closes it.
    if (element instanceof MIEmptyAttrElement) { // the empty element ends with its attribute list
      elementStack.pop();
    }
  }

// sets the value of the attribute on top of the stack, or appends a text node to the element on top
  protected void processCharContentToken(CharContentToken newToken) throws XMLException {
      Node tempNode = null;
      String value = null;

      // One value closes an attribute: it is set, and the attribute is popped. On an element the
      // value becomes an appended text node instead, and any other node on top gives code 8. On an
      // empty stack peek throws EmptyStackException, not XMLException.
      value = newToken.getStringValue();
      tempNode = (Node)elementStack.peek();
      if (tempNode instanceof MIAttr) {
        MIAttr attr = (MIAttr)tempNode;
        attr.setValue(value);
        elementStack.pop();
      }
      else if (!(tempNode instanceof Element) ) {
        throw new XMLException((short) 8, "BXMLParser::processCharContentToken");
      }
      else { // this is the case the contnet of CharContentToken is added to an MIElement.
       Element element = (Element)tempNode;
       MIText newText = null;
       newText = (MIText)doc.createTextNode(value);
       element.appendChild(newText);
      }
  }

 /**
  * Insert the newToken of BlobSectionToken to document in MI Binary type
  * @param newToken BlobSectionToken feed into Parser
  * @throws XMLException if the node on top of the stack is not an element
  */

 protected void processBlobSectionToken( BlobSectionToken newToken ) throws XMLException {
     Node tempNode = null;

     // On an empty stack peek throws EmptyStackException. Any top node that is not an element
     // gives code 9.
     tempNode = (Node)elementStack.peek();
     if (tempNode instanceof Element) {
         Element element = ( Element ) tempNode;
         MIBinary binary = null;
         // The blob content goes through createElement, and the result is cast to MIBinary.
         binary = ( MIBinary ) doc.createElement(newToken.getContent());
         element.appendChild( binary );
     } else {
         throw new XMLException( (short) 9, "BXMLParser::processBlobSectionToken" );
     }
 }


  protected void processCharContentRefToken(CharContentRefToken newToken) throws XMLException {
    Node tempNode = null;
    String value = null;

    // This works like processCharContentToken, except that the value comes from the string table
    // by index.
    value = doc.getStringTableValue((int)newToken.getStringRefIndex());
    tempNode = (Node)elementStack.peek();
    if (tempNode instanceof MIAttr) {
      MIAttr attr = (MIAttr)tempNode;
      attr.setValue(value);
      elementStack.pop();
     }
    else if (!(tempNode instanceof Element) ) {
      throw new XMLException((short) 8, "BXMLParser::processCharContentToken");
    }
    else { // this is the case the contnet of CharContentRefToken is added to an MIElement.
      Element element = (Element)tempNode;
      MIText newText = (MIText)doc.createTextNode(value);
      element.appendChild(newText);
    }
  }

  protected void processXMLDeclarationToken(XMLDeclarationToken newToken) {
    // currently not supported.
  }

// two cases for a comment node:
// if the last other node is on the stack is closed  (when node equals null), directly push it to the docStack.
// else, put it down as the last child of the MIParentAttrElement node or MIParentElement node on top of the stack.
  protected void processCommentToken(CommentToken newToken) {
    MIAbstractNode node = null;
    MIComment comment = null;
    byte[] value = null;

    value = newToken.getCommentValue();
    // The comment bytes are decoded with the platform default charset.
    comment = (MIComment)doc.createComment(new String(value));

    // With no open element the comment becomes a top-level node. With an empty element or an
    // attribute on top, it is not added anywhere.
    node = elementStack.empty() ? null : (MIAbstractNode)elementStack.peek();
    if (node == null) { // the last token on the queue is closed.
      docStack.push(comment);
    }
    else if ((node instanceof MIParentAttrElement) || (node instanceof MIParentElement)) {
       node.appendChild(comment);
    }
  }

// the string table is kept by the MIDocument
  protected void processStringTableToken(StringTableToken newToken) {
    doc.addStringTable(newToken);
  }

// move everything now on the docStack to the doc data frame, since they are now the document elements.
// after the trailerToken, we should have finished digesting
// all the tokens in the stream raw. Thus, the elementStack should be empty.
  protected void processTrailerToken(TrailerToken newToken) throws XMLException {
    MIAbstractNode temp = null;

    // Stack order reverses arrival order. If a comment C is pushed before the root R, then R is
    // inserted first and C after it.
    while (! docStack.empty() ) {
      temp = (MIAbstractNode)docStack.pop();
      doc.insertDocumentElementChildNode(temp);
    }
    // docStack has already been emptied into the document before this check for unclosed elements
    // (code 10).
    if (! elementStack.empty() ) {
      throw new XMLException((short) 10, "BXMLParser::processTrailerToken");
    }
    doc.setTrailer(newToken);
  }

  public String formatName() {
    return "BXML";
  }

  public void construct(OutputStream os, Document msg, String nextFormat) throws MessageParserException {
      // nextFormat is not used. The writer serialises the root's owner document, under the same
      // lock as parse.
      Element root = msg.getDocumentElement();
      BXMLWriter writer = new BXMLWriter();
      synchronized ( locker ) {
          writer.write(os,root);
      }
  }

    public org.w3c.dom.Document parse( DataInput input,
                                       com.dravefen.mi.adapter.MessageFormat nextFormat ) throws
            MessageParserException {
        // Only the InputStream forms of parse are supported. The DataInput forms always throw.
        throw new com.dravefen.mi.adapter.MessageParserException(
                "BXMLParser do not support this method." );
    }

    public org.w3c.dom.Document parse( DataInput input ) throws
            MessageParserException {
        throw new com.dravefen.mi.adapter.MessageParserException(
                "BXMLParser do not support this method." );
    }

    public void construct( DataOutput output,
                           org.w3c.dom.Document doc,
                           String next ) throws MessageParserException {
            // Only construct with an OutputStream writes. This form always throws.
            throw new com.dravefen.mi.adapter.MessageParserException(
                    "BXMLParser do not support this method." );
    }

    public org.w3c.dom.Document parse( Object target,
                                       com.dravefen.mi.adapter.MessageFormat nextFormat ) throws
            MessageParserException {
        // The Object forms do nothing: parse returns null, and construct writes nothing.
        return null;
    }

    public void construct( Object target,
                           org.w3c.dom.Document msg,
                           String nextFormat ) throws MessageParserException {

    }

    public com.dravefen.mi.adapter.MessageParserProperty getParserProperty() {
        // No parser property is provided, so callers get null.
        return null;
    }

}

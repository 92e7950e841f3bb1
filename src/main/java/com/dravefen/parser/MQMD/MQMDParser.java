/*
 * Converts the header fields of an IBM MQ message into an XML-style Document and back, as a
 * message parser that accepts only MQMessage inputs and outputs. The inner MQMD class holds one
 * public field per header value and is filled either from an MQMessage or from the MQMD element of
 * a Document. Through reflection it turns each field into an element of the same name under MQMD:
 * int fields as decimal text, byte arrays as binary nodes, strings as text. Parsing builds MQMD
 * from the message, renders it as a Document, and picks the next format from the message's format.
 * Constructing reads MQMD from a Document, writes it onto the message, then overrides the format
 * from the requested next format.
 */
package com.dravefen.parser.MQMD;

import com.ibm.mq.MQMessage;
import com.dravefen.mi.adapter.MessageFormat;
import com.dravefen.mi.adapter.MessageParser;
import com.dravefen.mi.adapter.MessageParserException;
import com.dravefen.mi.adapter.MessageParserProperty;
import com.dravefen.mi.runtime.parser.dom.MIBinary;
import com.dravefen.mi.runtime.parser.dom.MIDocument;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * MQのmessage descript(MQMD)を扱うためのクラス.
 * MQMessageのMQMDと内部的に扱う場合の型であるXML(Document)との相互変換をする.
 */
public class MQMDParser implements MessageParser {


    /** MQのmessage descript(MQMD)を扱うためのクラス.
     * 使い方としてはMQMD mqmd = new MQMD(mqmsg)かnew MQMD(doc)にて作成する.
     * そして,作成した後はmqmd.setMQMessage(mqmsg)にてMQMessageに適用,
     * または,mqmd.makeDocument()にてDocumentにする.
     *
     */
    class MQMD {

        /**
         * These fields are public because the reflective code uses getFields, which returns only
         * public fields. Each field name doubles as the element name in the Document, so renaming
         * one changes the Document layout.
         */
        public int Report;
        public int MsgType;
        public int Expiry;
        public int Feedback;
        public int Encoding;
        public int CodedCharSetId;
        public String Format;
        public int Priority;
        public int Persistence;
        /**
         * The byte arrays keep their fixed lengths of 24 or 32 for the object's whole life; every
         * copy in or out moves exactly that many bytes.
         */
        public byte[] MsgId = new byte[24];
        public byte[] CorrelId = new byte[24];
        public int BackoutCount;
        public String ReplyToQ;
        public String ReplyToQMgr;
        public String UserIdentifier;
        public byte[] AccountingToken = new byte[32];
        public String ApplIdentityData;
        public int PutApplType;
        public String PutApplName;
        public String ApplOriginData;
        public byte[] GroupId = new byte[24];
        public int MsgSeqNumber;
        public int Offset;
        public int MsgFlags;
        public int OriginalLength;

        /** MQMessageから自身を作成する.
         */
        public MQMD(MQMessage msg) {
            // Scalars and string references are taken as they are. The byte arrays are copied, so
            // later changes to the message's arrays do not reach this object.
            Report = msg.report;
            MsgType = msg.messageType;
            Expiry = msg.expiry;
            Feedback = msg.feedback;
            Encoding = msg.encoding;
            CodedCharSetId = msg.characterSet;
            Format = msg.format;
            Priority = msg.priority;
            Persistence = msg.persistence;
            // The source array must hold at least 24 bytes, or arraycopy throws an
            // IndexOutOfBoundsException.
            System.arraycopy(msg.messageId, 0, MsgId, 0, MsgId.length);
            System.arraycopy(msg.correlationId, 0, CorrelId, 0, CorrelId.length);
            BackoutCount = msg.backoutCount;
            ReplyToQ = msg.replyToQueueName;
            ReplyToQMgr = msg.replyToQueueManagerName;
            UserIdentifier = msg.userId;
            System.arraycopy(msg.accountingToken, 0, AccountingToken, 0, AccountingToken.length);
            ApplIdentityData = msg.applicationIdData;
            PutApplType = msg.putApplicationType;
            PutApplName = msg.putApplicationName;
            ApplOriginData = msg.applicationOriginData;
            System.arraycopy(msg.groupId, 0, GroupId, 0, GroupId.length);
            MsgSeqNumber = msg.messageSequenceNumber;
            Offset = msg.offset;
            MsgFlags = msg.messageFlags;
            OriginalLength = msg.originalLength;
        }


        /** Documentから自身を作成する.
         */
        public MQMD(Document doc) {
            Element root = null;
            Element data = null;
            Element elem = null;
            Class clse = null;
            Field[] flds = null;
            String value = null;


            // When the document is null, has no root, or has no MQMD element, construction stops
            // early and every field keeps its default: 0, null, or a zero-filled array.
            if (doc == null) { return; }
            root = doc.getDocumentElement();
            if (root == null) { return; }

            // getElementsByTagName searches all descendants of the root, so the first MQMD element
            // found at any depth is used.
            data = (Element) root.getElementsByTagName("MQMD").item(0);
            if (data == null) { return; }

            // getClass here is the MQMD class itself, so getFields lists exactly the header
            // fields. The Java API does not guarantee the order of the returned array.
            clse = getClass();
            flds = clse.getFields();
            for (int i=0; i<flds.length; i++) {
                // This takes the first element with the field's name anywhere under the MQMD
                // element. Without one, the field keeps its default.
                elem = (Element) data.getElementsByTagName(flds[i].getName()).item(0);
                if (elem == null) { continue; }
                value = this.getElementValue(elem);
                try {
                    // The bytes are copied into the array field, which keeps its length of 24 or
                    // 32: a shorter value is padded with zeros, a longer one cut, and without a
                    // binary node the field stays zero-filled.
                    if (flds[i].getType().isArray() == true) {
                        byte[] bindata = this.getBinaryValue(elem);
                        byte[] fixed = (byte[]) flds[i].get(this);
                        if (bindata != null) {
                            System.arraycopy(bindata, 0, fixed, 0, Math.min(bindata.length, fixed.length));
                        }
                    } else if (flds[i].getType().isPrimitive() == true) {
                        // Every primitive field is an int, so setInt fits all of them; text "273"
                        // sets 273. An element with no text gives "", and parseInt then throws
                        // NumberFormatException, which is printed and leaves the field at its
                        // default.
                        flds[i].setInt(this, Integer.parseInt(value));
                    } else {
                        // String fields take the concatenated text, so an element with no text
                        // node sets the field to "" rather than null.
                        flds[i].set(this, value);
                    }
                } catch (NumberFormatException ne) {
                    System.err.println("NumberFormatException");
                    ne.printStackTrace();
                } catch (IllegalArgumentException ae) {
                    System.err.println("IllegalArgumentException");
                    ae.printStackTrace();
                } catch (IllegalAccessException ee) {
                    System.err.println("IllegalAccessException");
                    ee.printStackTrace();
                }
            }

        }


        /** ELEMENTのTextNodeを取り出す.
         */
        public String getElementValue(Element element) {
            String result = "";
            NodeList list = null;
            Text text = null;


            // All descendants named "#text" are joined in document order; for example "AB" and "C"
            // give "ABC".
            list = element.getElementsByTagName("#text");
            for (int i=0; i<list.getLength(); i++) {
                text = (Text) list.item(i);
                result = result + text.getNodeValue();
            }

            return result;
        }

        /** ELEMENTのBinaryNodeを取り出す.
         */
        public byte[] getBinaryValue(Element element) {
            byte[] result = null;
            NodeList list = null;
            MIBinary text = null;


            // When several "#binary" nodes are present, the loop keeps only the last one's bytes.
            // The method returns null when there are none.
            list = element.getElementsByTagName("#binary");
            for (int i=0; i<list.getLength(); i++) {
                text = (MIBinary) list.item(i);
                result = text.getBinaryValue();
            }

            return result;
        }


        /** 内部情報からMIDocumentを作成する.
         */
        public Document makeDocument() {

            MIDocument document = null;
            Element root = null;
            Element data = null;
            Element elem = null;
            Element binelm = null;
            Text text = null;
            Class clse = null;
            Field[] flds = null;


            // The MQMD element is appended under the document element, which is the same place the
            // Document constructor searches, so the output can be read back in.
            document = new MIDocument();
            root = document.getDocumentElement();
            data = document.createElement("MQMD");
            root.appendChild(data);

            clse = getClass();
            flds = clse.getFields();
            for (int i=0; i<flds.length; i++) {
                elem = document.createElement(flds[i].getName());
                try {
                    if (flds[i].getType().isArray() == true) {
                        // The array becomes a binary node through MIDocument's
                        // createElement(byte[]), and the node is marked fixed only when it is an
                        // MIBinary.
                        binelm = document.createElement((byte[]) flds[i].get(this));
                        if (binelm instanceof MIBinary) {
                            MIBinary mibin = (MIBinary) binelm;
                            mibin.setFixed(true);
                        }
                        elem.appendChild(binelm);
                    } else if (flds[i].getType().isPrimitive() == true) {
                        // Ints are written as decimal text, for example Priority 5 becomes "5",
                        // which the Document constructor reads back with parseInt.
                        text = document.createTextNode(Integer.toString(flds[i].getInt(this)));
                        elem.appendChild(text);
                    } else {
                        text = document.createTextNode((String) flds[i].get(this));
                        elem.appendChild(text);
                    }
                } catch (IllegalArgumentException ae) {
                    System.err.println("IllegalArgumentException");
                    ae.printStackTrace();
                } catch (IllegalAccessException ee) {
                    System.err.println("IllegalAccessException");
                    ee.printStackTrace();
                }
                // The element is appended even when reading the field failed, so the Document may
                // contain an empty element for that field.
                data.appendChild(elem);
            }

            return document;
        }


        /** MQMessageにthisの状態を設定する.
         * 渡されたMessageの状態を変化させる.
         */
        public void setMQMessage(MQMessage msg) {

            // Every header field of the message is overwritten, including with nulls or zeros that
            // came from a Document lacking those elements.
            msg.report = Report;
            msg.messageType = MsgType;
            msg.expiry = Expiry;
            msg.feedback = Feedback;
            msg.encoding = Encoding;
            msg.characterSet = CodedCharSetId;
            msg.format = Format;
            msg.priority = Priority;
            msg.persistence = Persistence;
            // The bytes are copied into the message's existing arrays, which must be at least 24
            // or 32 bytes long, instead of replacing those arrays.
            System.arraycopy(MsgId, 0, msg.messageId, 0, MsgId.length);
            System.arraycopy(CorrelId, 0, msg.correlationId, 0, CorrelId.length);
            msg.backoutCount = BackoutCount;
            msg.replyToQueueName = ReplyToQ;
            msg.replyToQueueManagerName = ReplyToQMgr;
            msg.userId = UserIdentifier;
            System.arraycopy(AccountingToken, 0, msg.accountingToken, 0, AccountingToken.length);
            msg.applicationIdData = ApplIdentityData;
            msg.putApplicationType = PutApplType;
            msg.putApplicationName = PutApplName;
            msg.applicationOriginData = ApplOriginData;
            System.arraycopy(GroupId, 0, msg.groupId, 0, GroupId.length);
            msg.messageSequenceNumber = MsgSeqNumber;
            msg.offset = Offset;
            msg.messageFlags = MsgFlags;
            msg.originalLength = OriginalLength;

            return;
        }

    }



    /**
     * InputStreamからのparseは未サポート
     */
    public Document parse(InputStream is) throws MessageParserException {
        // Stream input carries no MQ header, so this always throws.
        throw new MessageParserException("MQMDParser do not support this method.");
    }

    /**
     * InputStreamからのparseは未サポート
     */
    public Document parse(InputStream is, MessageFormat next) throws MessageParserException {
        throw new MessageParserException("MQMDParser do not support this method.");
    }


    /**
     * DataInputからparseする.
     * DataInputをMQMessageにcastし、MQMDのBinaryを取り出し、Documentにて返す.
     *
     * @param input MQMessageが入っているDataInput
     * @return parseされたDOMDocument
     */
    public Document parse(DataInput input) throws MessageParserException {
        Document document = null;
        MQMD mqmd = null;


        // Only an MQMessage carries the header fields, so any other DataInput is rejected.
        if (input instanceof MQMessage) {
            mqmd = new MQMD((MQMessage) input);
            document = mqmd.makeDocument();
        } else {
            throw new MessageParserException("DataInput is not MQMessage");
        }


        return document;
    }

    /**
     * DataInputからparseする.
     * DataInputをMQMessageにcastし、MessageFormatの情報を設定後、MQMDのBinaryを取り出し、Documentにて返す.
     *
     * @param input MQMessageが入っているDataInput.
     * @param next IN/OUT MQMessageより得られた情報より次のParse対象を設定する.
     * @return parseされたDOMDocument
     */
    public Document parse(DataInput input, MessageFormat next) throws MessageParserException {
        Document document = null;
        MQMessage msg = null;


        if (input instanceof MQMessage) {
            msg = (MQMessage) input;
            // The Document is built before next is set, so if parsing throws, next is left
            // unchanged.
            document = this.parse(input);
            // The comparison is exact and case-sensitive against the eight-character space-padded
            // format; an unpadded "MQHRF2" leads to -1.
            if (msg.format.equals("MQHRF2  ") == true) {
                next.setFormat(4); // NEXT is RFH2
            } else {
                next.setFormat(-1); // NEXT is UNKNOWN
            }
        } else {
            throw new MessageParserException("DataInput is not MQMessage");
        }


        return document;
    }

    /**
     * parse(Object message, MessageFormat nextFormat)は未サポート
     */
    public Document parse(Object target, MessageFormat nextFormat) throws MessageParserException {
        // Callers receive null, not an exception, for untyped targets.
        return null;
    }


    /**
     * OutputStreamへのconstructは未サポート
     */
    public void construct(OutputStream os, Document msg, String nextFormat) throws MessageParserException {
        // Stream output has nowhere to hold MQ header fields, so this always throws.
        throw new MessageParserException("MQMDParser do not support this method.");
    }

    /**
     * MQMDの内容をDataOutputに展開する.
     *
     * @param output MQMessageが入っているDataOutput.
     * @param msg Documentの中のDOMElementがXMLであることを期待.
     * @param nextFormat IN MQMessageに対し、MessageFormatを設定する指示情報を与える.
     */
    public void construct(DataOutput output, Document msg, String nextFormat) throws MessageParserException {

        if (output instanceof MQMessage) {

            // A Document without an MQMD element still yields an object with default values, and
            // these then overwrite the message's fields.
            MQMD mqmd = new MQMD(msg);

            MQMessage mqmsg = (MQMessage) output;
            // setMQMessage runs before the format is chosen, so any Format value taken from the
            // Document is replaced just below.
            mqmd.setMQMessage(mqmsg);

            // The mapping is case-sensitive: "XML" gives "MQSTR   ", "RFH2" gives "MQHRF2  ", and
            // anything else, "xml" included, gives eight spaces. nextFormat must not be null.
            if (nextFormat.equals("XML") == true) {
                mqmsg.format = "MQSTR   ";
            } else if (nextFormat.equals("RFH2") == true) {
                mqmsg.format = "MQHRF2  ";
            } else {
                mqmsg.format = "        ";
            }

        } else {
            throw new MessageParserException("DataOutput is not MQMessage");
        }

    }

    /**
     * construct(Object target, Document msg, String nextFormat)は何もしない
     */
    public void construct(Object target, Document msg, String nextFormat) throws MessageParserException {
    }

    /**
     * 自身のフォーマット名を貰う
     *
     * MQMDを返す.
     */
    @Override
    public String formatName() {
        // The returned name matches the element name under which the header fields are stored in
        // the Document.
        return "MQMD";
    }

    /**
     * Returns null, so callers receive no parser property for this parser.
     */
    @Override
    public MessageParserProperty getParserProperty() {
        return null;
    }
}

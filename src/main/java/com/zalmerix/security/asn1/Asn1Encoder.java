package com.zalmerix.security.asn1;

import com.zalmerix.locale.Resources;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/** Class contains common functionality for the encoders.*/
class Asn1Encoder implements Asn1Visitor {

    /** Total number of bytes to encode */
    private int length = 0;

    /** List of byte encoded data chunks to write out. */
    private Vector chunks;

    /**
     * Default constructor.
     */
    public Asn1Encoder() {
        chunks = new Vector();
    }

    /**
     * Getter the total encodeable length in bytes.
     * @return the total length of all resources
     */
    public int getLength() {
        return length;
    }

    /**
     * Encodes a single BitString.
     * @param obj BitString to encode.
     * @throws EncodeException cannot encode musasn1
     */
    public void visit(Asn1BitString obj) throws EncodeException {
        addEncoded(obj);
    }

    /**
     * Encodes a single BooleanValue.
     * @param obj BooleanValue to encode.
     * @throws EncodeException cannot encode musasn1
     */
    public void visit(BooleanValue obj) throws EncodeException {
        addEncoded(obj);
    }

    /**
     * Encodes a single IntegerValue to its byte value.
     * @param obj IntegerValue to encode.
     * @throws EncodeException cannot encode musasn1
     */
    public void visit(IntegerValue obj) throws EncodeException {
        addEncoded(obj);
    }

    /**
     * Encodes a single NullValue to its byte value.
     * @param obj NullValue to encode.
     * @throws EncodeException cannot encode musasn1
     */
    public void visit(NullValue obj) throws EncodeException {
        addEncoded(obj);
    }

    /**
     * Encodes a single OctetString.
     * @param obj OctetString to encode.
     * @throws EncodeException cannot encode musasn1
     */
    public void visit(Asn1OctetString obj) throws EncodeException {
        addEncoded(obj);
    }

    /**
     * Encodes a character string.
     * @param obj character string to encode.
     * @throws EncodeException cannot encode musasn1
     */
    public void visit(Asn1CharString obj) throws EncodeException {
        addEncoded(obj);
    }

    /**
     * Encodes an ASN.1 object identifier.
     * @param obj object id to encode.
     * @throws EncodeException cannot encode musasn1
     */
    public void visit(ObjectIdentifier obj) throws EncodeException {
        addEncoded(obj);
    }

    /**
     * Encodes a Time.
     * @param obj time to encode.
     * @throws EncodeException cannot encode musasn1
     */
    public void visit(Asn1Time obj) throws EncodeException {
        addEncoded(obj);
    }

    /**
     * Encodes a sequence.
     * @param obj sequence to encode.
     * @throws EncodeException cannot encode musasn1
     */
    public void visit(Asn1Sequence obj) throws EncodeException {
        addEncoded(obj);
    }

    /**
     * Encodes a set.
     * @param obj set to encode.
     * @throws EncodeException cannot encode musasn1
     */
    public void visit(Asn1Set obj) throws EncodeException {
        addEncoded(obj);
    }

    /**
     * Encodes a set of.
     * @param obj set of to encode.
     * @throws EncodeException cannot encode musasn1
     */
    public void visit(SetOf obj) throws EncodeException {
        addEncoded(obj);
    }

    /**
     * Encodes bytes.
     * @param bytes values to encode.
     * @throws EncodeException cannot encode musasn1
     */
    public void write(byte[] bytes, int offset, int len) throws EncodeException {
        if (bytes == null || len == 0 || (offset + len) > bytes.length) {
            throw new EncodeException(Resources.getMessage("213"));
        }
        byte[] part = new byte[len];
        System.arraycopy(bytes, offset, part, 0, len);
        chunks.addElement(part);
        length += len;
    }

    public byte[] getContent() {
        return null;
    }

    /**
     * Adds an encodeable object to the internal list of encoded chunks.
     */
    private void addEncoded(Asn1Object obj) throws EncodeException {
        byte[] bytes = obj.toByteArray();
        if (bytes == null) {
            throw new EncodeException(Resources.getMessage("213"));
        }
        chunks.addElement(bytes);
        length += bytes.length;
    }

    /**
     * Write the encoded structure to an OutputStream.
     * @param out stream to write encoded bytes to
     * @throws EncodeException cannot encode musasn1
     */
    public void writeTo(OutputStream out) throws EncodeException {
        boolean noChanges = false;
        int lastIndex = chunks.size();
        int index = lastIndex;

        // bubble sort the chunks using compareBytes
        while (!noChanges) {
            noChanges = true;
            for (int i = 1; i < index; i++) {
                byte[] first = (byte[]) chunks.elementAt(i - 1);
                byte[] second = (byte[]) chunks.elementAt(i);
                if (compareBytes(first, second) > 0) {
                    chunks.setElementAt(second, i - 1);
                    chunks.setElementAt(first, i);
                    noChanges = false;
                }
            }
            index--;
        }

        try {
            for (int i = 0; i < lastIndex; i++) {
                out.write((byte[]) chunks.elementAt(i));
            }
        } catch (IOException e) {
            throw new EncodeException(Resources.getMessage("214"));
        }
    }

    /**
     * Compares contexts of two arrays of bytes.
     * This method performs a quick and dirty ordering of the first bytes of
     * each array. If they are different the arrays are ordered based on the
     * comparison of the initial byte. If they are the same then no changes are
     * performed. Subclasses may override for a more robust comparison.
     * @param first array of values to compare
     * @param second array of values to compare
     * @return -1 if first < second
     *          0 if first == second
     *          1 if first > second
     */
    protected int compareBytes(byte[] first, byte[] second) {
        if ((first[0] & 0xff) < (second[0] & 0xff)) {
            return -1;
        }
        if ((first[0] & 0xff) > (second[0] & 0xff)) {
            return 1;
        }
        return 0;
    }
}

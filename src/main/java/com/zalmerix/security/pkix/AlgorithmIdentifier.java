package com.zalmerix.security.pkix;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Null;
import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.asn1.ASN1Tag;
import com.zalmerix.security.asn1.ASN1Type;
import com.zalmerix.security.pkcs.pkcs1.DSSParams;
import com.zalmerix.security.pkcs.pkcs5.PBEParameter;
import com.zalmerix.security.pkcs.pkcs5.PBES2Parameter;
import com.zalmerix.security.pkcs.pkcs5.PBKDF2Params;
import com.zalmerix.security.pkcs.pkcs5.RC2CBCParameter;
import com.zalmerix.security.pkcs.pkcs5.RC5CBCParameter;

/**
 * An algorithm identifier: an object identifier with optional parameters.
 * <pre>
 * AlgorithmIdentifier  ::=  SEQUENCE  {
 *      algorithm               OBJECT IDENTIFIER,
 *      parameters              ANY DEFINED BY algorithm OPTIONAL  }
 * </pre>
 * When decoding, the OID chooses the type of the parameters: DSSParams for DSA, the
 * named curve OID for EC keys, PBEParameter, PBES2Parameter and PBKDF2Params for the
 * PKCS#5 schemes, RC2/RC5 CBC parameters and the IV (OCTET STRING) of the other CBC
 * ciphers; NULL is taken for any algorithm. Absent parameters stay null and are not
 * written.
 */
public class AlgorithmIdentifier extends ASN1Sequence {

    /** OID and name pairs. */
    private static final String[] NAMES = {
        "1.2.840.113549.1.1.1", "RSA",
        "1.2.840.113549.1.1.2", "MD2withRSA",
        "1.2.840.113549.1.1.4", "MD5withRSA",
        "1.2.840.113549.1.1.5", "SHA1withRSA",
        "1.2.840.113549.1.1.14", "SHA224withRSA",
        "1.2.840.113549.1.1.11", "SHA256withRSA",
        "1.2.840.113549.1.1.12", "SHA384withRSA",
        "1.2.840.113549.1.1.13", "SHA512withRSA",
        "1.2.840.10040.4.1", "DSA",
        "1.2.840.10040.4.3", "SHA/DSA",
        "2.16.840.1.101.3.4.3.1", "SHA224withDSA",
        "2.16.840.1.101.3.4.3.2", "SHA256withDSA",
        "1.2.840.10045.2.1", "ECDSA",
        "1.3.132.2.0", "ECDSA",
        "1.2.840.10045.4.1", "ECDSA",
        "1.2.840.10045.4.3.1", "SHA224withECDSA",
        "1.2.840.10045.4.3.2", "SHA256withECDSA",
        "1.2.840.10045.4.3.3", "SHA384withECDSA",
        "1.2.840.10045.4.3.4", "SHA512withECDSA",
        "1.2.840.113549.1.5.1", "MD2/DES-CBC",
        "1.2.840.113549.1.5.3", "MD5/DES-CBC",
        "1.2.840.113549.1.5.4", "MD2/RC2-CBC",
        "1.2.840.113549.1.5.6", "MD5/RC2-CBC",
        "1.2.840.113549.1.5.10", "SHA1/DES-CBC",
        "1.2.840.113549.1.5.11", "SHA1/RC2-CBC",
        "1.2.840.113549.1.5.12", "PBKDF2",
        "1.2.840.113549.1.5.13", "PBES2",
        "1.2.840.113549.2.7", "HmacSHA1",
        "1.2.840.113549.2.8", "HmacSHA224",
        "1.2.840.113549.2.9", "HmacSHA256",
        "1.2.840.113549.2.10", "HmacSHA384",
        "1.2.840.113549.2.11", "HmacSHA512",
        "1.3.14.3.2.7", "DES-CBC",
        "1.2.840.113549.3.7", "DES-EDE3-CBC",
        "1.2.840.113549.3.2", "RC2-CBC",
        "1.2.840.113549.3.9", "RC5-CBC",
        "2.16.840.1.101.3.4.1.2", "AES128-CBC",
        "2.16.840.1.101.3.4.1.22", "AES192-CBC",
        "2.16.840.1.101.3.4.1.42", "AES256-CBC",
    };

    private ASN1OID oid;
    private ASN1Type parameters;

    public AlgorithmIdentifier() {
        oid = new ASN1OID();
        parameters = new ASN1Null();
    }

    /**
     * @param oid the algorithm's object identifier in dotted form
     * @param parameters the parameters; null gives NULL parameters
     * @throws ASN1ParsingException if the OID cannot be encoded
     */
    public AlgorithmIdentifier(String oid, ASN1Type parameters) throws ASN1ParsingException {
        this.oid = new ASN1OID(oid);
        if (this.oid.toString() == null)
            throw new ASN1ParsingException(Resources.getMessage("229") + oid);
        this.parameters = parameters == null ? new ASN1Null() : parameters;
    }

    /**
     * Creates an identifier with NULL parameters.
     */
    public AlgorithmIdentifier(ASN1OID oid) {
        this.oid = oid;
        this.parameters = new ASN1Null();
    }

    public ASN1OID getOID() {
        return oid;
    }

    /**
     * Returns the algorithm's name, or null for an OID not known here.
     */
    public String getAlgorithm() {
        String s = oid.toString();
        for (int i = 0; i < NAMES.length; i += 2)
            if (NAMES[i].equals(s))
                return NAMES[i + 1];
        return null;
    }

    /**
     * Returns the parameters, or null when they were absent.
     */
    public ASN1Type getParameters() {
        return parameters;
    }

    /**
     * Returns the parameters as a string: the curve OID of an EC key, else null.
     */
    public String getStrParameters() {
        return parameters instanceof ASN1OID ? parameters.toString() : null;
    }

    protected void decodeContents(ASN1InputStream istr) throws ASN1ParsingException {
        oid.decode(istr);
        String s = oid.toString();
        if (istr.eof()) {
            parameters = null;
            return;
        }
        if (istr.peekTag() == ASN1Tag.NULL)
            parameters = new ASN1Null();
        else if (s.equals("1.2.840.10040.4.1"))
            parameters = new DSSParams();
        else if (s.equals("1.2.840.10045.2.1") || s.equals("1.3.132.2.0"))
            parameters = new ASN1OID();
        else if (s.equals("1.2.840.113549.1.5.13"))
            parameters = new PBES2Parameter();
        else if (s.equals("1.2.840.113549.1.5.12"))
            parameters = new PBKDF2Params();
        else if (s.startsWith("1.2.840.113549.1.5."))
            parameters = new PBEParameter();
        else if (s.equals("1.2.840.113549.3.2"))
            parameters = new RC2CBCParameter();
        else if (s.equals("1.2.840.113549.3.9"))
            parameters = new RC5CBCParameter();
        else if (s.equals("1.3.14.3.2.7") || s.equals("1.2.840.113549.3.7")
                 || s.startsWith("2.16.840.1.101.3.4.1."))
            parameters = new ASN1OctetString();
        else
            throw new ASN1ParsingException(Resources.getMessage("229") + s);
        parameters.decode(istr);
    }

    protected void encodeContents(ASN1OutputStream ostr) throws ASN1EncodingException {
        oid.encode(ostr);
        if (parameters != null)
            parameters.encode(ostr);
    }
}

/*
 * Carries a public key as an ASN.1 SEQUENCE of an algorithm identifier followed by a bit string
 * holding the encoded key. Decoding reads the two parts in that order inside nested stream
 * comments, and encoding writes them back the same way. getDSAKeySpec decodes the bit string bytes
 * as a DER integer y and joins it with p, q and g taken from the algorithm parameters to build a
 * DSA public key spec.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1BitString;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;
import com.zalmerix.security.asn1.DERInputStream;
import com.zalmerix.security.pkcs.pkcs1.DSSParams;
import com.zalmerix.tls.util.SSLLog;

import java.math.BigInteger;
import java.security.spec.DSAPublicKeySpec;

/**
 * public key information
 *
 */
public class SubjectPublicKeyInfo extends ASN1Sequence {
    AlgorithmIdentifier algId;
    ASN1BitString publicKey;

    /**
     * default constructor
     */
    public SubjectPublicKeyInfo() {
        super();
        algId = new AlgorithmIdentifier();
        publicKey = new ASN1BitString();
    }

    /**
     * constructor from an algorithm identifier and the encoded key
     */
    public SubjectPublicKeyInfo(AlgorithmIdentifier alg, byte[] key){
      super();
      // The identifier passed in is stored as given, while the key bytes are wrapped in a new bit
      // string.
      this.algId = alg;
      this.publicKey = new ASN1BitString(key);
    }

    /**
     * returns the public key as a buffer
     *
     * @return byte[] buffer containing the key
     */
    public byte[] getKey(){
      return this.publicKey.toByteArray();
    }

    public AlgorithmIdentifier getAlgId() { return this.algId; }

    public void decodeContents(ASN1InputStream istr) throws ASN1ParsingException {
      istr.beginComment("Reading SubjectPublicKeyInfo");
        istr.beginComment("Reading algorithm ID");
      this.algId.decode(istr);
        // The algorithm identifier is logged only when SSLLog reports that logging applies to this
        // object.
        if (SSLLog.willLog(4, this))
        {
            SSLLog.log(3, this, algId.getAlgorithm());
        }
        istr.endComment();
        istr.beginComment("Reading public key");
      this.publicKey.decode(istr);
      istr.endComment();
    // Closes the outer comment opened at the start, so the begin and end calls stay balanced.
    istr.endComment();
    }

    public void encodeContents(ASN1OutputStream ostr) throws ASN1EncodingException {
      this.algId.encode(ostr);
      this.publicKey.encode(ostr);
    }

    public java.security.spec.DSAPublicKeySpec getDSAKeySpec() {
        DSAPublicKeySpec spec = null;
        try {
            // The parameters must be DSSParams for the cast to succeed; y comes from decoding the
            // bit string contents as a separate DER integer.
            DSSParams params = (DSSParams)this.algId.getParameters();
            DERInputStream dis = new DERInputStream(this.publicKey.toByteArray());
            ASN1Integer y = new ASN1Integer();
            y.decode(dis);
            spec = new DSAPublicKeySpec(new java.math.BigInteger(y.toByteArray()),
                                       params.getP(),
                                       params.getQ(),
                                       params.getG());
        } catch (ASN1ParsingException e) {
        }
        // Stays null when the key bytes fail to decode as an integer, because the parsing
        // exception is caught and discarded.
        return spec;
    }
}

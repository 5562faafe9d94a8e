package com.zalmerix.security.pkcs.pkcs5;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1Integer;
import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;

/**
 * A parameter for all PBE encryption and decryption.
 * The parameter is defined as:
 * <p><pre>
 *
 *     PBEParameter ::= SEQUENCE {
 *                            salt OCTET STRING (SIZE(8)),
 *                            iterationCount INTEGER
 *                        }
 *
 * </pre>
 */

public class PBEParameter extends ASN1Sequence {
    private ASN1OctetString salt;
    private ASN1Integer iterationCount;
    
    /**
     * Default constructor for creating a PBEParameter.
     */
    public PBEParameter() {
        // Empty holders that decodeContents fills when the parameter is read from a stream.
        salt = new ASN1OctetString(8);
        iterationCount = new ASN1Integer();
    }
    
    /**
     * Constructor for creating a PBEParameter.
     *
     *@param     salt            the salt 
     *@param     iterationCount  the iteration count   
     *
     */
    public PBEParameter(byte[] salt, int iterationCount) {
        // Any salt length is accepted here. The 8-byte rule is only enforced when encoding.
        this.salt = new ASN1OctetString(salt);
        this.iterationCount = new ASN1Integer(iterationCount);
        
    }
    
    /**
     * Returns the iteration count from the parameter
     */
    public int getIterationCount() {
        // intValue keeps only the low 32 bits, so a decoded count of 2^32 + 5 returns 5.
        return iterationCount.toBigInteger().intValue();
    }
    
    /**
     * Returns the salt from the parameter
     */
    public byte[] getSalt() {
        return salt.toByteArray();
    }
    
    /**
     * Decodes the salt and iteration count from the stream.
     */
    public void decodeContents(ASN1InputStream istr) throws ASN1ParsingException {
        // Fields are read in SEQUENCE order, salt first, then iteration count.
        salt.decode(istr);
        iterationCount.decode(istr);
        if (salt.actualLength() != 8)
            throw new ASN1ParsingException(Resources.getMessage("221"));
    }
    
    /**
     * Encodes the salt and iteration count to the stream.
     */
    public void encodeContents(ASN1OutputStream ostr) throws ASN1EncodingException {
        // The length is checked before anything is written, so a bad salt produces no partial
        // output.
        if (salt.actualLength() != 8) 
            throw new ASN1EncodingException(Resources.getMessage("221"));
        salt.encode(ostr);
        iterationCount.encode(ostr);
        
    }
    
}

/*
 * Models a three-part ASN.1 SEQUENCE: a keyinfo AlgorithmIdentifier, an x509 AlgorithmIdentifier
 * held in the field named version, and a BIT STRING of key bytes. decodeFrom and encodeTo visit
 * the members in that same order, so the two must be changed together. Unlike the keyinfo
 * AlgorithmIdentifier, decoding here checks neither a version value nor trailing data.
 */
package com.zalmerix.security.keyinfo;

import com.zalmerix.security.asn1.Asn1BitString;
import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;

/**
 * ASN.1 SEQUENCE of an {@link AlgorithmIdentifier}, an x509 algorithm
 * identifier and a BIT STRING.
 */
public class PrivateKeyInfo extends Asn1Sequence {
    private AlgorithmIdentifier algorithm;
    private com.zalmerix.security.x509.AlgorithmIdentifier version;
    private Asn1BitString keyBytes;
    

    /**
     * Empty members give decodeFrom targets to fill.
     */
    public PrivateKeyInfo() {
        algorithm = new AlgorithmIdentifier();
        version = new com.zalmerix.security.x509.AlgorithmIdentifier();
        keyBytes = new Asn1BitString();
    }
    
    public PrivateKeyInfo(AlgorithmIdentifier algorithm,
                            com.zalmerix.security.x509.AlgorithmIdentifier version, 
                            byte[] keyBytes) {
                                
        this.algorithm = algorithm;
        this.version = version;
        // The raw key bytes are wrapped as a BIT STRING, and getEncoded later hands back its
        // content.
        this.keyBytes = new Asn1BitString(keyBytes);
    }
    
    public AlgorithmIdentifier getAlgorithm() { 
        return algorithm;
    }
    
    public com.zalmerix.security.x509.AlgorithmIdentifier getVersion() { 
        return version;
    }
    
    /**
     * return the contents of the BIT STRING
     */
    public byte[] getEncoded() { 
        // Returns only the BIT STRING content, not a DER encoding of the whole sequence.
        return keyBytes.getContent();
    }
    
    public void decodeFrom(DERReader derReader) throws Asn1Exception {
        algorithm.accept(derReader);
        version.accept(derReader);
        keyBytes.accept(derReader);
    }
    
    public void encodeTo(Asn1Visitor dest) throws EncodeException {
        algorithm.accept(dest);
        version.accept(dest);
        keyBytes.accept(dest);
    }

}

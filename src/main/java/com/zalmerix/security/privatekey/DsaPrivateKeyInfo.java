package com.zalmerix.security.privatekey;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1OctetString;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.DerReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.IntegerValue;
import com.zalmerix.security.asn1.TlvReader;
import com.zalmerix.security.key.DsaPrivateKey;
import com.zalmerix.security.keyparams.DsaDomainParams;
import com.zalmerix.tls.provider.TLSKeyFactory;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAPrivateKeySpec;

/**
 * This class is used to decode the encapsulated DSA private
 * key into a DSA private key spec. The DSA key is in the format
 * as defined by PKCS #8:
 * <PRE>
 * PrivateKeyInfo ::= SEQUENCE {
 *     version                   Version,
 *     privateKeyAlgorithm       AlgorithmIdentifier,
 *     privateKey                PrivateKey,
 *     attributes           [0]  IMPLICIT Attributes OPTIONAL  }
 * </PRE>
 */
public class DsaPrivateKeyInfo extends Asn1Sequence {
    /**
     * Starts at zero, so a constructed object encodes version 0; decodeFrom replaces it with the
     * value read.
     */
    IntegerValue version = new IntegerValue(IntegerValue.ZERO);
    com.zalmerix.security.x509.AlgorithmIdentifier keyAlgorithm;
    Asn1OctetString keyData;
    
    public DsaPrivateKeyInfo() {
        keyAlgorithm = new com.zalmerix.security.x509.AlgorithmIdentifier();
        keyData = new Asn1OctetString();
    }
    
    public DsaPrivateKeyInfo(com.zalmerix.security.x509.AlgorithmIdentifier 
    							algorithmId, byte[] key) {
        keyAlgorithm = algorithmId;
        keyData = new Asn1OctetString(key);
    }

    public byte[] getEncoded() {
		return keyData.getContent();
	}

	/**
	 * Transform this object to a private key.
	 */
	public PrivateKey toPrivateKey() {
		try {
			String keyAlg = keyAlgorithm.getAlgorithmName();
			// The whole structure, version and algorithm included, goes to the factory, not only
			// the key bytes.
			byte[] data = this.toByteArray();
			TLSKeyFactory keyFactory =
				TLSKeyFactory.getInstance(keyAlg);
			// Names are matched ignoring case; any algorithm other than DSA or ECDSA leaves the
			// format null.
			String keyFormat = null;
			if (keyAlg.equalsIgnoreCase("DSA")) {
				keyFormat = "dsa_pkcs8";
			} else if (keyAlg.equalsIgnoreCase("ECDSA")) {
				keyFormat = "pkcs8";
			}
			return keyFactory.generatePrivate(data, keyFormat); 

		} catch (NoSuchAlgorithmException e) {
			// Callers get null when the factory does not know the algorithm name.
			return null;
		}
		
	}
    
	 public com.zalmerix.security.x509.AlgorithmIdentifier getKeyAlgorithm() {
		 return keyAlgorithm;
	 }

	protected void decodeFrom(DERReader derReader) throws Asn1Exception {
		version.accept(derReader);
		keyAlgorithm.accept(derReader);
		int tag = derReader.readTag();
        
        // 4 is the OCTET STRING tag; any other value is read as raw bytes
        if(tag == 4) {
		    keyData.accept(derReader);
        } else {
            // Other tags are still accepted: the content bytes, of the length that follows the
            // tag, become the key data.
            TlvReader tlvReader = new TlvReader(derReader);
            keyData = new Asn1OctetString();
            byte[] content = tlvReader.readBytes(derReader.readLength());
            keyData.setContent(content);
        }
		// Nothing may follow the key data, so the optional [0] attributes field is rejected.
		if(!derReader.atEnd()) {
			throw new Asn1Exception(Resources.getMessage("228"));
		}
    }

	protected void encodeTo(Asn1Visitor dest) throws EncodeException {
		version.accept(dest);
		keyAlgorithm.accept(dest);
		keyData.accept(dest);
    }
	
    /**
     * Get DSA private key spec from this object.
     */
    
	public DSAPrivateKeySpec getDsaPrivateKeySpec() {
		
		// Stays null for a parameters tag other than SEQUENCE or NULL, and on any Asn1Exception.
		DSAPrivateKeySpec result = null;
		try {
			// 16 is the SEQUENCE tag: parameters hold the DSA domain parameters
			if (keyAlgorithm.getParameters().getTag() == 16) {
				// The key data must hold one DER INTEGER; BigInteger reads its content as
				// big-endian two's complement, so content 00 80 gives 128.
				DSAParams params = ((
					DsaDomainParams)keyAlgorithm.getParameters()).getParams();
				DerReader derReader = new DerReader(keyData.getContent());
                IntegerValue keyValue = new IntegerValue();
                keyValue.accept(derReader);
                
				result = new DSAPrivateKeySpec(new BigInteger(keyValue.getContent()), 
					params.getP(),
					params.getQ(), params.getG());

			// 5 is the NULL tag: the key data carries the whole DSA key
			} else if (keyAlgorithm.getParameters().getTag() == 5) {       
                // Here the whole key data is decoded as a DsaPrivateKey and its own key spec is
                // returned.
                DerReader derReader = new DerReader(keyData.getContent());
				DsaPrivateKey dsaKey = new DsaPrivateKey();
				dsaKey.accept(derReader);
				result = dsaKey.toKeySpec();
			}
		} catch (Asn1Exception e) {
			result = null;
		}
		return result;
	}


}

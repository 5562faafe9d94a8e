package com.zalmerix.security.pkcs7;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1Sequence;
import com.zalmerix.security.asn1.Asn1Tags;
import com.zalmerix.security.asn1.Asn1Visitor;
import com.zalmerix.security.asn1.DERReader;
import com.zalmerix.security.asn1.EncodeException;
import com.zalmerix.security.asn1.IntegerValue;
import com.zalmerix.security.x509.Certificate2;

import java.util.Vector;

/**
 * This class is used to decode the content of a SignedData 
 * object. Only the digest algorithms identifiers and the
 * certificate chain are of interest for the TLS client and so
 * the remainder of the data is discarded after parsing.
 * 
 * SignedData ::= SEQUENCE {
 *    version Version, 
 *        digestAlgorithms DigestAlgorithmIdentifiers, 
 *        contentInfo ContentInfo, 
 *        certificates
 *           [0] IMPLICIT ExtendedCertificatesAndCertificates 
 *           OPTIONAL, 
 *        crls
 *           [1] IMPLICIT CertificateRevocationLists OPTIONAL, 
 *        signerInfos SignerInfos }
 */
 
public class SignedData extends Asn1Sequence {
	public static final byte certificatesTag = Asn1Tags.withHighBit((byte)0);
	public static final byte crlsTag = Asn1Tags.withHighBit((byte)1);

	/**
	 * Read but not compared with any value, so every version is accepted.
	 */
	private IntegerValue version = new IntegerValue();
	
	private DigestAlgorithmSet digestAlgorithms =
		new DigestAlgorithmSet();
	
	private ContentInfo contentInfo = new ContentInfo();
	
	private SignedDataSet certificates;
	
	// We discard all data from the signerInfos element.
	private NullSet signerInfos = new NullSet();
	
	
	public SignedData() {
		// The set is matched and read under certificatesTag rather than the plain SET tag.
		certificates = new SignedDataSet();	
		certificates.setTagValue(certificatesTag);
	}
	
	public ContentInfo getContentInfo() {
		return contentInfo;
	}
	
	/**
	 * Get the certificates in this object.
     * @return Vector containing x509 certificate objects. 
     * @see Certificate2
	 */
	public Vector getCertificates() {
        // A new Vector on each call; entries whose certificate is null are skipped, and it stays
        // empty when no certificates were present.
        Vector chain = new Vector();
        Certificate2 cert = null;
        for(int i = 0; i < certificates.size(); i++) {
            cert = ((CertificateEntry)certificates.get(i)).getCertificate();  
		    if(cert != null) {
                chain.addElement(cert);
            }
        }
        return chain;
	}

	protected void decodeFrom(DERReader source) throws Asn1Exception {
		version.accept(source);
		digestAlgorithms.accept(source);
		contentInfo.accept(source);
		
		int tag = source.readTag();

		// The certificates field is optional: it is consumed only when its tag comes next, and the
		// tag is then read again for the following element.
		if(tag == certificatesTag) {
			certificates.accept(source);
			tag = source.readTag();
		}
		
		// CRLs are not handled; their presence fails the whole decode.
		if(tag == crlsTag) {
			throw new Asn1Exception(Resources.getMessage("226"));
		}
		
		// Consumed so the reader moves past signerInfos; its content is discarded.
		signerInfos.accept(source);
		
		
	}

	protected void encodeTo(Asn1Visitor dest) throws EncodeException {
		// Decode-only: encoding always throws.
		throw new EncodeException(Resources.getMessage("227"));
	}
	
}

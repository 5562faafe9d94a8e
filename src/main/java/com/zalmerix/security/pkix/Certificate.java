/*
 * Holds a parsed certificate as three parts: the TBSCertificate, the signature algorithm and the
 * signature bits. Most getters delegate to the TBSCertificate or the algorithm identifier.
 * Decoding keeps the exact bytes read for the TBSCertificate, and encoding writes those bytes back
 * instead of re-encoding the parsed object, so the signed data survives a decode and encode round
 * trip unchanged.
 */
package com.zalmerix.security.pkix;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1BitString;
import com.zalmerix.security.asn1.ASN1EncodingException;
import com.zalmerix.security.asn1.ASN1InputStream;
import com.zalmerix.security.asn1.ASN1OutputStream;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Sequence;

import java.math.BigInteger;

/**
 A certificate.
 <pre>
 Certificate  ::=  SEQUENCE  {
        tbsCertificate          TBSCertificate,
        signatureAlgorithm      AlgorithmIdentifier,
        signature               BIT STRING  }
 </pre>
 */
public class Certificate extends ASN1Sequence {

	private TBSCertificate tbsCertificate = new TBSCertificate();

	private AlgorithmIdentifier sigAlgId = new AlgorithmIdentifier();

	private ASN1BitString signature = new ASN1BitString();

	/**
	 * Null until decodeContents runs; while null, getSignedData returns null and encodeContents
	 * encodes tbsCertificate instead.
	 */
	private byte[] rawTBSCertificate = null;

	/**
	    Returns the signed data (TBSCertificate)
	 */
	public byte[] getSignedData() {

		return (rawTBSCertificate);
	}

	public TBSCertificate getTBSCertificate() {

		return (tbsCertificate);
	}

	public int getVersion() {

		return (tbsCertificate.getVersion());
	}

	public BigInteger getSerialNumber() {

		return (tbsCertificate.getSerialNumber());
	}

	public AlgorithmIdentifier getSignatureAlgorithmId() {

		return (sigAlgId);
	}

	public byte[] getSignatureBytes() {

		return (signature.toByteArray());
	}

	public String getSignatureAlgorithm() {

		return (sigAlgId.getAlgorithm());
	}

	public String getSignatureAlgOID() {

		return (sigAlgId.getOID().toString());
	}

	public Name getIssuer() {

		return (tbsCertificate.getIssuer());
	}

	public Name getSubject() {

		return (tbsCertificate.getSubject());
	}

	public Validity getValidity() {

		return (tbsCertificate.getValidity());
	}

	public SubjectPublicKeyInfo getPublicKeyInfo() {

		return (tbsCertificate.getPublicKeyInfo());
	}

	public Extensions getExtensions() {

		return (tbsCertificate.getExtensions());
	}

	public String toString() {

		// Every value read here is dereferenced without checks, so toString needs a fully decoded
		// certificate with validity dates.
		final StringBuffer s = new StringBuffer();
		final String sn = getSerialNumber().toString();
		final String idn = getIssuer().toString();
		final String sdn = getSubject().toString();
		final String nb = getValidity().getStart().getTime().toString();
		final String na = getValidity().getExpiration().getTime().toString();
		final String sig = getSignatureAlgorithm();
		final String nl = System.getProperty("line.separator");
		// Only the serial-number label gets an extra space before its value; every line ends with
		// the platform line separator.
		s.append(Resources.getMessage("177") + " " + sn + nl);
		s.append(Resources.getMessage("178") + idn + nl);
		s.append(Resources.getMessage("179") + sdn + nl);
		s.append(Resources.getMessage("180") + nb + nl);
		s.append(Resources.getMessage("181") + na + nl);
		s.append(Resources.getMessage("182") + sig + nl);
		return (s.toString());
	}

	/**
	 * Parse the contents.
	 */
	protected void decodeContents(ASN1InputStream istr)
			throws ASN1ParsingException {

		istr.beginComment("Reading Certificate");

		// Keeping of read bytes is switched on just around tbsCertificate.decode and off again
		// before the algorithm identifier, so getKeptBytes holds only the TBSCertificate bytes.
		istr.disableKeepReadBytes();
		istr.enableKeepReadBytes();
		istr.beginComment("Reading tbs certificate");
		tbsCertificate.decode(istr);
		istr.endComment();
		// keep the raw TBSCertificate bytes; they are the signed data and
		// are written back unchanged when encoding
		rawTBSCertificate = istr.getKeptBytes();

		istr.disableKeepReadBytes();
		istr.beginComment("Reading signature algorithm");
		sigAlgId.decode(istr);
		istr.endComment();

		istr.beginComment("Reading signature");
		signature.decode(istr);
		istr.endComment();
		istr.endComment();
	}

	/**
	 * Encode the contents.
	 */
	protected void encodeContents(ASN1OutputStream ostr)
			throws ASN1EncodingException {

		// Once a certificate has been decoded, changes made through getTBSCertificate do not reach
		// the output, because the kept raw bytes take precedence.
		if (rawTBSCertificate != null)
			ostr.write(rawTBSCertificate, 0, rawTBSCertificate.length);
		else
			tbsCertificate.encode(ostr);
		sigAlgId.encode(ostr);
		signature.encode(ostr);
	}
}

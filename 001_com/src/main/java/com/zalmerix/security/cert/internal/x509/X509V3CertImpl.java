/*
 * Adapts a decoded Certificate object to the java.security.cert.X509Certificate API. The
 * constructors decode DER input into the wrapped Certificate, and most accessors delegate to it.
 * The issuer and subject principals and the public key are built on first use and cached in
 * fields. verify maps the signature algorithm name to a Signature instance, feeds it the
 * to-be-signed bytes and checks the stored signature. Extension queries go through getExtensions;
 * most of them turn parse failures into defaults, while extended key usage rethrows them as
 * CertificateParsingException.
 */
package com.zalmerix.security.cert.internal.x509;

import com.bea.sslplus.WeblogicHandler;
import com.zalmerix.locale.Resources;
import com.zalmerix.security.asn1.ASN1OID;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1Type;
import com.zalmerix.security.asn1.DERInputStream;
import com.zalmerix.security.pkix.BasicConstraints;
import com.zalmerix.security.pkix.Certificate;
import com.zalmerix.security.pkix.ExtendedKeyUsage;
import com.zalmerix.security.pkix.Extension;
import com.zalmerix.security.pkix.Extensions;
import com.zalmerix.security.pkix.KeyUsage;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.Signature;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public final class X509V3CertImpl extends X509Certificate
{
	// Standard X509 Certificate interface
	public static final int v1 = 0;
	public static final int v2 = 1;
	public static final int v3 = 2;
	/**
	 * Starts as an empty Certificate; the byte and stream constructors decode into it, and the
	 * package constructor replaces it.
	 */
	private Certificate cert = new Certificate();
	/**
	 * May still be null after the attempt if key creation failed, so isCachedPublicKey, not
	 * nullness, records that decoding was tried.
	 */
	private PublicKey cachePublicKey = null;
	private boolean isCachedPublicKey = false;
	// Principals wrapping the DNs, built on first use
	private transient Principal subjectDN;
	private transient Principal issuerDN;

	/**
	 * Only meaningful once getPublicKey has run, and only set for algorithms whose name starts
	 * with EC.
	 */
	private boolean isKeyCompressed = false;

	/** Create a certificate from it's encoded form

		@param in contains a binary encoded X509 certificate
	*/
	public X509V3CertImpl( InputStream in ) throws CertificateParsingException
	{
		try
		{
			DERInputStream der = new DERInputStream( in );
			cert.decode( der );
		} catch ( ASN1ParsingException e )
		{
			// Only the parser's message is carried into the new exception.
			throw new CertificateParsingException( e.getMessage() );
		}
	}

	/** Create a certificate from it's encoded form

		@param encoded contains the bytes of a binary encoded X509 certificate
	*/
	public X509V3CertImpl( byte[] encoded ) throws CertificateParsingException
	{
		try
		{
			cert.decode( encoded );
		} catch ( ASN1ParsingException e )
		{
			throw new CertificateParsingException( e.getMessage() );
		}
	}

	X509V3CertImpl( Certificate cert )
	{
		// Keeps the caller's object by reference, so later changes to it show through every
		// accessor.
		this.cert = cert;
	}

	private X509V3CertImpl() {}
	
	public void checkValidity()
		throws CertificateExpiredException,
		CertificateNotYetValidException
	{
		checkValidity( new Date() );
	}

	/**
	 * Both bounds are inclusive, because before and after are strict: a date equal to the start or
	 * the expiration passes.
	 */
	public void checkValidity( Date d )
		throws CertificateExpiredException,
		CertificateNotYetValidException
	{
		Date begin = cert.getValidity().getStart().getTime();
		Date end = cert.getValidity().getExpiration().getTime();

		if( d.before( begin ) )
			throw new CertificateNotYetValidException(Resources.getMessage("30") + begin.toString() );
		if( d.after( end ) )
			throw new CertificateExpiredException( Resources.getMessage("29") + end.toString() );
	}

	public Principal getIssuerDN()
	{
		// Built once and reused on later calls.
		if( issuerDN == null )
			issuerDN = new PrincipalImpl( cert.getIssuer() );
		return issuerDN;
	}

	public Date getNotAfter()
	{
		return cert.getValidity().getExpiration().getTime();
	}
	public Date getNotBefore()
	{
		return cert.getValidity().getStart().getTime();
	}

	public BigInteger getSerialNumber()
	{
		return cert.getSerialNumber();
	}

	public String getSigAlgName()
	{
		return cert.getSignatureAlgorithm();
	}
	public String getSigAlgOID()
	{
		return cert.getSignatureAlgOID();
	}
	public byte[] getSigAlgParams()
	{
		ASN1Type t = cert.getSignatureAlgorithmId().getParameters();
		// Null when the algorithm identifier has no parameters; otherwise the parameters' DER
		// re-encoding.
		if( t == null )
			return null;
		return t.encode();
	}
	public byte[] getSignature()
	{
		return cert.getSignatureBytes();
	}
	public Principal getSubjectDN()
	{
		if( subjectDN == null )
			subjectDN = new PrincipalImpl( cert.getSubject() );
		return subjectDN;
	}

	public byte[] getTBSCertificate()
	{
		// These are the bytes verify feeds to the Signature before checking getSignature against
		// them.
		return cert.getSignedData();
	}

	public int getVersion()
	{
		return cert.getVersion();
	}

	/** Return the DER encoded certificate.
	*/
	public byte[] getEncoded() throws CertificateEncodingException
	{
		return cert.encode();
	}

	/** Verify the certificates signature. This just delegates
		to verify( pk, signature algorithm )
	*/
	public void verify( PublicKey pk )
		throws NoSuchAlgorithmException,
		InvalidKeyException,
		NoSuchProviderException,
		SignatureException
	{
		// Uses the certificate's own algorithm name; if that is null, the overload throws
		// NoSuchProviderException.
		verify( pk, getSigAlgName() );
	}

	/** Verify the certificates signature.

		@param pk is use to validate the certificates signature
		@param algname specifies the signature algorithm
	 */
	public void verify( PublicKey pk, String algname )
		throws NoSuchAlgorithmException,
		NoSuchProviderException,
		InvalidKeyException,
		SignatureException
	{
		Signature sig = null;

		// A missing name is reported as NoSuchProviderException, not NoSuchAlgorithmException.
		if( algname == null )
		{
			throw new NoSuchProviderException( Resources.getMessage("14") );
		}

		byte[] signature = getSignature();

		// This test must come before the plain DSA substring test, since a name like
		// "SHA256withECDSA" also contains "DSA" and would otherwise be mapped to SHA1withDSA.
		if( algname.indexOf( "ECDSA" ) >= 0 )
		{
			sig = Signature.getInstance( algname );
		} else
		if( algname.equals( "SHA/DSA" ) || algname.equals( "SHA-1/DSA" ) )
		{
			sig = Signature.getInstance( "SHA1withDSA" );
		} else
		if( algname.indexOf( "DSA" ) >= 0 )
		{
			sig = Signature.getInstance( "SHA1withDSA" );
		} else
		if( algname.equals( "MD5withRSA" ) )
		{
			sig = Signature.getInstance( algname );
		} else
		if( algname.equals( "SHA1withRSA" ) )
		{
			sig = Signature.getInstance( algname );
		} else
		if( algname.equals( "SHAwithRSA" ) )
		{
			sig = Signature.getInstance( algname );
		} else
		if( algname.equals( "MD2withRSA" ) )
		{
			sig = Signature.getInstance( algname );
		}
		// An unmatched name and missing signature bytes both end here, with the algorithm name
		// appended to the message.
		if( sig == null || signature == null )
		{
			throw new NoSuchProviderException( Resources.getMessage("24") + algname );
		}
		// Signature requires initVerify, then update, then verify; exceptions from the first two
		// propagate unchanged.
		sig.initVerify( pk );
		sig.update( getTBSCertificate() );
		if( !sig.verify( signature ) )
		{
			throw new SignatureException( Resources.getMessage("60") );
		}
	}

	/** Return a printable representation of this certificate.
	*/
	public String toString()
	{
		return cert.toString();
	}

	public boolean isKeyCompressed() {
	    // The compression flag is only set as a side effect of decoding the key.
	    if (!this.isCachedPublicKey) this.getPublicKey();
	    return this.isKeyCompressed;
	}

	/** Return the public key associated with this certificate
	*/
	public PublicKey getPublicKey()
	{
	    // Decoding is attempted once; caught failures are swallowed, so later calls return null
	    // without retrying.
	    if (!isCachedPublicKey) {
		try
		{
			SubjectPublicKeyInfo pki = cert.getPublicKeyInfo();

			byte[] encoded = pki.encode();
			String algname = pki.getAlgId().getAlgorithm();

			// EC points not starting with 0x04 are compressed
			if (algname.startsWith("EC")) {
			    byte[] keyData = pki.getKey();
			    // An EC point whose first byte is 0x04 is uncompressed; a first byte of 0x02 or
			    // 0x03 makes this true.
			    this.isKeyCompressed = keyData[0] != (byte)0x04;
			}

			// The factory is chosen by the SubjectPublicKeyInfo's algorithm name and given the
			// whole encoded structure in X509 form.
			KeyFactory kf = KeyFactory.getInstance(algname);
			this.cachePublicKey = kf.createPublicKey(encoded, "X509");
		} catch (IllegalArgumentException e) {
		    WeblogicHandler.debugEaten(e);
		} catch (NoSuchAlgorithmException noAlgEx) {
		    WeblogicHandler.debugEaten(noAlgEx);
		}
		// Set whether or not the try succeeded, which is what makes the attempt one-shot.
		this.isCachedPublicKey = true;
	    }
		return this.cachePublicKey;
	}

	public Certificate getCertificate() {
	    return this.cert;
	}

	public Extensions getExtensions() {
	    return this.cert.getExtensions();
	}

	public int getBasicConstraints() {
	    // Returns the basic constraints path length; -1 means there are no extensions, no basic
	    // constraints, or they failed to parse.
	    try {
		Extensions exts = this.getExtensions();
		if (exts != null) {
		    BasicConstraints bc = exts.getBasicConstraints();
		    if (bc == null) {
			return -1;
		    } else {
			return bc.getPathLen();
		    }
		} else {
		    return -1;
		}
	    } catch (ASN1ParsingException e) {
		WeblogicHandler.debugEaten(e);
		return -1;
	    }
	}

	public boolean[] getKeyUsage() {
	    // When the extension is absent or fails to parse, this stays 0 and all nine entries come
	    // back false.
	    int rawUsage = 0x00000000;
	    try {
		Extensions exts = this.getExtensions();
		if (exts != null) {
		    KeyUsage ku = exts.getKeyUsage();
		    if (ku != null) {
			rawUsage = ku.getBits();
		    }
		}
	    } catch (ASN1ParsingException e) {
		WeblogicHandler.debugEaten(e);
	    }

	    // the highest bit maps to the first usage flag
	    boolean[] usageArray = new boolean[9];
	    // The mask starts at bit 23 and shifts up to bit 31 over nine steps. Bit 23 fills index 8
	    // and bit 31 fills index 0, so rawUsage 0x80000000 sets only usageArray[0].
	    for (int i = 0, list = 0x00800000; i < 9; list <<= 1, i++) {
		usageArray[8 - i] = (rawUsage & list) != 0;
	    }
	    return usageArray;
	}

	public Set getCriticalExtensionOIDs() {
	    Extensions e = this.getExtensions();
	    // Null, not an empty set, when there are no extensions or no critical ones. Otherwise each
	    // call builds a new HashSet of dotted OID strings, which callers may modify.
	    if (e == null) return null;
	    Vector vect = e.getCriticalExtensionOIDs();
	    if (vect.size() == 0) {
		return null;
	    } else {
		Set set = new HashSet();
		for (int i = 0; i < vect.size(); i++) {
		    set.add(String.valueOf((ASN1OID)vect.elementAt(i)));
		}
		return set;
	    }
	}

	public Set getNonCriticalExtensionOIDs() {
	    // Same shape as the critical variant: null for no extensions or none non-critical,
	    // otherwise a fresh set of OID strings.
	    Extensions e = this.getExtensions();
	    if (e == null) return null;
	    Vector vect = e.getNonCriticalExtensionOIDs();
	    if (vect.size() == 0) {
		return null;
	    } else {
		Set set = new HashSet();
		for (int i = 0; i < vect.size(); i++) {
		    set.add(String.valueOf((ASN1OID)vect.elementAt(i)));
		}
		return set;
	    }
	}

	public byte[] getExtensionValue(String oid) {
	    // extension names are dot-separated OID's
	    Extensions e = this.getExtensions();
	    if (e != null) {
		// Returns null when there are no extensions or the OID is not present.
		Extension ext = e.getExtension(oid);
		if (ext != null) {
		    byte[] retVal;
		    byte[] value = ext.getValue();
		    // The raw value is wrapped as a DER OCTET STRING: tag 0x04, then the encoded length,
		    // then the value. For example, a 10-byte value with a one-byte length gives 1 + 1 + 10
		    // = 12 bytes.
		    byte[] lengthInBytes = SSLPlusSupport.encodeLengthDER(value.length);
		    int totalLength = 1 + value.length + lengthInBytes.length;
		    retVal = new byte[totalLength];

		    //Build the DEROctetString for the value
		    retVal[0] = (byte)0x04;
		    System.arraycopy(lengthInBytes, 0, retVal, 1, lengthInBytes.length);
		    System.arraycopy(value, 0, retVal, 1 + lengthInBytes.length, value.length);
		    return retVal;
		}
	    }
	    return null;
	}

	public boolean hasUnsupportedCriticalExtension() {
	    Set set = this.getCriticalExtensionOIDs();
	    // Works on the fresh set from getCriticalExtensionOIDs, so removing from it affects
	    // nothing else. The result is true when any critical OID other than the three listed
	    // remains.
	    if (set == null) return false;
	    // the extensions that Extensions decodes: key usage, basic constraints, extended key usage
	    set.removeAll(Arrays.asList(new String[] {"2.5.29.15", "2.5.29.19", "2.5.29.37"}));
	    return !set.isEmpty();
	}

	public boolean[] getSubjectUniqueID() {
	    // Unique IDs are never exposed; both getters throw.
	    throw new RuntimeException(Resources.getMessage("258"));
	}

	public boolean[] getIssuerUniqueID() {
	    throw new RuntimeException(Resources.getMessage("259"));
	}

	private List convert(Vector vector) {
		if (vector == null) {
			return null;
		}
		// A Vector is returned as is, not copied, so callers share it with the ExtendedKeyUsage
		// object.
		if (vector instanceof List) {
			return vector;
		} else {
			List retval = new ArrayList(vector.size());
			for (Enumeration enumeration = vector.elements();
				enumeration.hasMoreElements(); ) {
				retval.add(enumeration.nextElement());
			}

			return retval;
		}
	}

	/**
	 * Returns null when there are no extensions or no extended key usage. Parse failures are
	 * rethrown as CertificateParsingException carrying the parser's message.
	 */
	public List getExtendedKeyUsage() throws CertificateParsingException {
		Extensions extensions = this.getExtensions();
		if (extensions == null) {
			return null;
		}
		try {
			ExtendedKeyUsage extKU = extensions.getExtendedKeyUsage();
			if (extKU == null) {
				return null;
			}
			return convert(extKU.keyPurposes());
		} catch (ASN1ParsingException e) {
			throw new CertificateParsingException("Failed to obtain extended key usage: " + e.getMessage());
		}
	}
}

package com.zalmerix.tls.cert.interfaceimpl;

import com.zalmerix.security.asn1.ASN1OctetString;
import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.DERInputStream;
import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.security.pkix.ExtendedKeyUsage;
import com.zalmerix.tls.TLSKeyStore;
import com.zalmerix.tls.cert.BasicConstraintsPolicy;
import com.zalmerix.tls.cert.ExtendedTrustManager;
import com.zalmerix.tls.cert.GenericTrustManager;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.util.SSLLog;
import com.zalmerix.tls.util.log.SSLAuditor;

import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** 
 * An X509 implementation of GenericTrustManager and ExtendedTrustManager.
 */
public class GenericTrustManagerImpl implements GenericTrustManager,
                                                ExtendedTrustManager {

    /* Inspect chains for alternatives until this many attempts are made, then use the lowest error chain. */
    private static final int MAX_ATTEMPTS = 10;

    /* The chain that last passed verifyChain without any error. */
    private X509Certificate[] verifiedChain = null;

    /* Legacy policy that is no longer supported; entering it is a programming error. */
    public class BugBasicConstraintsPolicy implements BasicConstraintsPolicy
    {
	public boolean handle( int flags, int pathLength, ProtocolVersion tlsVersion,
	                       X509Certificate[] currentChain, int position )
	{
	    // Reaching this method means the legacy policy was installed directly through
	    // setBasicConstraintsPolicy.
	    throw new IllegalStateException( "it is a prgoramming error to enter into this method." );
	}
    }

    /* When the handshake protocol faces a proper implementation of BasicConstraints,
     * the decision of whether the handshake should proceed to be valid is asked.
     * This implementation checks path lengths.
     */
    public class DefaultBasicConstraintsPolicy implements BasicConstraintsPolicy
    {
	public boolean handle( int flags, int pathLength, ProtocolVersion tlsVersion,
	                       X509Certificate[] currentChain, int position)
	{
	    // The peer and the anchor are always accepted; only intermediates are limited.
	    if ( ( 0 == position ) || ( ( currentChain.length - 1 ) == position ) )
	    {
		return true;
	    }

	    // getBasicConstraints returns -1 for a non-CA certificate or when the extension is absent.
	    if ( pathLength < 0 )
	    {
		SSLLog.log( 1, DefaultBasicConstraintsPolicy.this, "Certificate not CA or missing basic constraint extension" );
		return false;
	    }
	    // MAX_VALUE is returned by getBasicConstraints when no path length limit is set.
	    if ( Integer.MAX_VALUE == pathLength ) {
		return true;
	    }

	    // Attention:  the root certificate really does not have a pathLen
	    // so that if chain is little endian, a pathLength of 2 in the
	    // intermediate cert would mean chain.length-1 == 2.
	    if (pathLength + 1 < position) {
		SSLLog.log(1, DefaultBasicConstraintsPolicy.this, "Basic constraints pathLen exceeded");
		return false;
	    }
	    return true;
	}
    }

    /* By default assume that basicConstraints is specified properly. */
    private BasicConstraintsPolicy basicConstraintsPolicy = new DefaultBasicConstraintsPolicy();

    /* default to base version support. */
    private ProtocolVersion protocolVersion = ProtocolVersions.TLS10;

    private TLSKeyStore ks = null;

    /**
     * Trust manager class constructor.
     */
    public GenericTrustManagerImpl(TLSKeyStore ks) 
    {
	this.ks = ks;
    }

    public X509Certificate[] getAcceptedIssuers()
    {
	X509Certificate[] toReturn = null;
	Enumeration e = ks.aliases();
	ArrayList caList = new ArrayList();
	while ( e.hasMoreElements() )
	{
	    String alias = (String)e.nextElement();
	    // Only trusted certificate entries count as issuers; key entries are skipped.
	    if ( ks.isCertificateEntry(alias))
	    {
		caList.add((X509Certificate) ks.getCertificate(alias));
	    }
	}
	if (caList.size() > 0)
	{
	    X509Certificate[] tc = new X509Certificate[caList.size()];
	    tc = (X509Certificate[])caList.toArray(tc);
	    toReturn = tc;
	}
	// toReturn stays null when the key store has no certificate entries; verifyChain relies on
	// this null result to report an empty issuer list.
	return X509V3CertImpl.convertCertificates(toReturn);
    }

    /**
     * This method does special processing for the X509 specification V3.
     * @param currentChain - the current chain in the construction of the
     *                       chain
     * @param chainLen - index of the certificate being checked in the chain
     * @param isTrustedCert - is this the root certificate?
     * @param isPeerCert - is this the peer end entity cert?
     * @param certIdx - index of the certificate being checked in the chain
     * @param authenticationType - local endpoint's view of the authentication
     *                             type (prior to reverse mapping)
     * @param oid - object identifier string of the certificate extension to be
     *              processed
     * @param isClient - is this the verification of the client's certificate?
     * @return - 0 if the critical extension is recognized; otherwise -1.
     */
    private int handleCriticalExtension(X509Certificate[] currentChain,
                                         int chainLen, boolean isTrustedCert,
                                         boolean isPeerCert, int certIdx,
                                         String authenticationType,
                                         String oid,
                                         boolean isClient )
    {
	// Basic Constraints
	if (oid.equals( "2.5.29.19" )) {
	    return 0;
	}
	// Key Usage
	if (oid.equals( "2.5.29.15" )) {
	    return 0;
	}
	// Extended Key Usage
	if (oid.equals( "2.5.29.37" )) {
	    return 0;
	}
	// Accepted like the standard extensions above, without any content check.
	if (oid.equals( "2.23.131.2.1" )) {
	    return 0;
	}

	// Certificate Policies
	if (oid.equals("2.5.29.32")) {
	    return 0;
	}
	// Subject Alternative Name
	if (oid.equals("2.5.29.17")) {
	    return 0;
	}
	// Issuer Alternative Name
	if (oid.equals("2.5.29.18")) {
	    return 0;
	}

	// Returning -1 here makes the caller reject the whole chain immediately.
	SSLLog.log( 1, this, "Unrecognized critical extension" );
	return -1;
    }

    /**
     * Invoked when the parsing of the certificates is needed.
     * @param cert the X509 certificate to parse for extended key purpose.
     * @param isClient the authorization stamp.
     * @param isCACert whether the certificate is a CA certificate.
     * @return 0 if it is successful (of course the extended key purpose for
     *           the certificate parsed is appropriate; otherwise,
     *           return -1.
     */
    private int checkExtendedKeyUsage(X509Certificate cert,
                               boolean isClient, boolean isCACert )
    {
	byte encodedExtension[] = cert.getExtensionValue( "2.5.29.37" );
	// No extended key usage extension means no restriction, so the certificate passes.
	if ( encodedExtension == null ) {
	    return 0;
	}

	ExtendedKeyUsage eku = new ExtendedKeyUsage();
	try {
	    DERInputStream extensionDer = new DERInputStream( encodedExtension );
	    ASN1OctetString extn = new ASN1OctetString();
	    extn.decode( extensionDer );
	    eku.decode( extn.toByteArray() );
	}
	catch ( ASN1ParsingException ex ) {
	    SSLLog.log( 1, this, ex );
	    return -1;
	}
        // CA certificates pass once the extension decodes; only the end entity needs the TLS
        // client or server purpose.
        if ( isCACert ) {
            return 0;
        }
	List purposes = eku.keyPurposes();
	Iterator it = purposes.iterator();
	boolean found = false;
	while ( it.hasNext() ) {
	    String oid = (String)it.next();
	    // client authentication / server authentication key purposes
	    if ( ( isClient && oid.equals( "1.3.6.1.5.5.7.3.2" ) ) ||
		 ( ( !isClient ) && oid.equals( "1.3.6.1.5.5.7.3.1" ) ) ) {
		found = true;
		break;
	    }
	}
	if ( !found ) {
	    SSLLog.log( 1, this, "Missing required extended key usage flag" );
	    return -1;
	}
	return 0;

    }

    /**
     * Evaluate an error value, the basis of the evaluation is to assign
     * a value to the bit combination.
     * @param error - the bit errors
     * @return 500 if the error is -1 (scored as the worst); otherwise the
     *         sum of the weights of the error bits that are set
     */
    private int evaluateError( int error )
    {
	// Worked example: error 0x0A (expired plus bad signature) scores 1 + 50 = 51; error 0x11 (name
	// mismatch plus exception) scores 200.
	SSLLog.log( 3, this, "Error is currently: " + error );
	// -1 means a certificate was rejected outright by a usage, extension or constraint check, so
	// it ranks below every combination of error bits, whose maximum sum is 351.
	if ( error == -1 ) {
	    return 500;
	}
	int value = 0;
	if ( ( error & 1 ) != 0 ) {
	    value += 100;
	}
	if ( ( error & 2 ) != 0 ) {
	    value += 1;
	}
	if ( ( error & 4 ) != 0 ) {
	    value += 100;
	}
	if ( ( error & 8 ) != 0 ) {
	    value += 50;
	}
	if ( ( error & 0x10 ) != 0 ) {
	    value += 100;
	}
	return value;
    }

    /**
     * Tries candidate chains anchored at the accepted issuers and keeps
     * the error of the best scoring one.
     * @param chain - the chain to build and evaluate
     * @param authenticationType - the authentication type (short cut)
     * @param isClient - is this certificate for the client?
     * @return 0 if a candidate chain verified; otherwise the best error found
     */
    public int verifyChain(X509Certificate[] chain, String authenticationType,
                            boolean isClient ) {

	String description = "";

	chain = X509V3CertImpl.convertCertificates( chain );

	// Reordering must happen before anchoring, because the anchorer and the per-link
	// issuer/subject check assume peer-first order.
	chain = filterByCorrectIssuer( chain );

	X509Certificate[] acceptedIssuers;

	// A null result means the key store holds no certificate entries, so no chain can ever be
	// anchored.
	if ( null == ( acceptedIssuers = getAcceptedIssuers() ) )
	{
	    description = "Accepted issuers is empty";
	    SSLLog.log( 1, this, description );
	    SSLAuditor.audit( chain, description );
	    return 16;
	}

	if (SSLLog.willLog(3, this)) {
	    try {
		SSLLog.log(3, this, "verifyChain: Chain to verify");
		for ( int i = 0; chain != null  && i < chain.length; i++)
		    SSLLog.log(3, this, chain[i] );
		SSLLog.log(3, this, "verifyChain: Chain to verify END");

	    } catch (Exception ex) {
		SSLLog.log(3, this, ex);
	    }
	    try {
		SSLLog.log(3, this, "verifyChain: Accepted issuers");
		for ( int i = 0; acceptedIssuers != null && i < acceptedIssuers.length ; i++)
		    SSLLog.log(3, this, acceptedIssuers[i] );
		SSLLog.log(3, this, "verifyChain: Accepted issuers END");
	    } catch (Exception ex) {
		SSLLog.log(3, this, ex);
	    }
	}

	// Both start at MAX_VALUE so the first scored candidate always replaces them, and MAX_VALUE
	// left afterwards means nothing was scored.
	int bestError = Integer.MAX_VALUE;
	int bestErrorValue = Integer.MAX_VALUE;
	int validateErr = 0;

	Anchorer anchorer = new Anchorer( acceptedIssuers, chain );

	X509Certificate[] current = null;
	int attemptCount = 0;

	while ( true )
	{
	    attemptCount++;
	    try
	    {
		current = anchorer.getNextCandidateChain();
		if ( null == current )
		{
		    break;
		}
		validateErr = verifyCandidateChain( current, authenticationType, isClient );
	    }
	    catch ( CertificateException ex )
	    {
		description = "failed to verify candidate chain, exception:" + ex.getMessage();
		SSLLog.log( 1, this, description, ex );
		SSLAuditor.audit( chain, description );
		// An exception while building or checking a candidate still counts as an attempt; the bit
		// is ORed onto whatever validateErr held from the previous candidate.
		validateErr |= 0x10;
	    }

	    // Scores are compared rather than raw bits because bit values do not reflect severity: a
	    // lone expiry (2) scores 1, a name mismatch (1) scores 100, so an expired but well formed
	    // chain is preferred.
	    int currValue = evaluateError( validateErr );
	    if ( currValue < bestErrorValue )
	    {
		bestErrorValue = currValue;
		bestError = validateErr;
	    }

	    // Only a fully clean candidate is recorded as the verified chain; a chain that merely
	    // scored best is never stored.
	    if ( validateErr == 0 )
	    {
		verifiedChain = current;
		SSLLog.log( 1, this, "Breaking with err_none" );
		break;
	    }

	    // attemptCount is incremented before the check, so up to MAX_ATTEMPTS + 1 candidates are
	    // examined before giving up.
	    if ( attemptCount > MAX_ATTEMPTS )
	    {
		SSLLog.log( 1, this, "Breaking after exceeding MAX_ATTEMPTS" );
		break;
	    }
	}

	if ( bestErrorValue == Integer.MAX_VALUE )
	{
	    // Reached when the loop ended before any candidate was scored, e.g. the anchorer produced
	    // no chain at all on the first attempt; the result is then the same 16 used for an empty
	    // issuer list.
	    description = "Didn't manage to get any anchoring";
	    SSLLog.log( 1, this, description );
	    SSLAuditor.audit( chain, description );
	    bestError = 16;
	}

	return bestError;
    }

    protected X509Certificate[] filterByCorrectIssuer( X509Certificate[] chain )
    {
	// Chains of zero or one certificate have no links to reorder and are returned as given.
	if (chain == null || chain.length < 2)
	    return chain;

	boolean needDelta = false;
	/* check for a need to filter*/
	for ( int sp = 1 ; sp < chain.length && ( !needDelta ) ; sp++ )
	{
	    Principal candidateAuthorityName = chain[sp-1].getIssuerDN();
	    Principal nextSubjectName = chain[sp].getSubjectDN();
	    Principal currentIssuer = chain[sp].getIssuerDN();
	    if ( !candidateAuthorityName.equals( nextSubjectName ) )
	    {
		needDelta = true;
	    }
	    if ( nextSubjectName.equals( currentIssuer ) )
	    {
		if ( sp != chain.length - 1 )
		{
		    needDelta = true;
		}
	    }
	}
	if ( !needDelta )
	{
	    return chain;
	}

	String beforeSummary = null;
	
	if (SSLLog.willLog(3, this)) {
	    beforeSummary = summary(chain);
	}

	int sp = 1;
	// Each step finds the issuer of chain[sp-1] among the remaining entries and swaps it into
	// position sp. The array passed in is modified in place, so callers see the reordered
	// contents.
	Outer: while ( sp < chain.length )
	{
	    /* get the issuer name.*/
	    Principal candidateAuthorityName = chain[sp-1].getIssuerDN();
	    Principal previousSubjectName = chain[sp-1].getSubjectDN();
	    boolean done = false;
	    /* a self-signed certificate ends the chain, so nothing is searched
	     * for it and anything after it is truncated.
	     */
	    if ( !candidateAuthorityName.equals( previousSubjectName ) )
	    {
		for ( int l=sp; l < chain.length; l++)
		{
		    /* optimization: the guess at correct order might be right...*/
		    X509Certificate pc = chain[l];
		    Principal nextSubjectName = pc.getSubjectDN();
		    if ( candidateAuthorityName.equals( nextSubjectName ) )
		    {
			if ( l != sp )
			{
			    chain[l] = chain[sp];
			    chain[sp] = pc;
			}
			done = true;
			break;
		    }
		}
	    }
	    if ( done )
	    {
		sp++;
		continue Outer;
	    }

	    /* fall-through forces the chain to be truncated */
	    X509Certificate[] tc = new X509Certificate[sp];
	    System.arraycopy( chain, 0, tc, 0, sp );
	    chain = tc;
	    break; 
	}

	if (SSLLog.willLog(3, this)) 
	{
	    String afterSummary = summary(chain);
	    SSLLog.log( 3, this, "Cert delta: " + chain[0].getSubjectDN() + "\n" + beforeSummary + "\n" + afterSummary );
	}
	return chain;
    }

    /**
     * Uses identity hash codes so the log shows which array entries moved without printing
     * certificate contents; it expects a non-empty array.
     */
    protected String summary(X509Certificate[] chain) {
	String summary = "";
	for (int i = 0; i < chain.length ; i++)
	{
	    if ( i == 0 )
	    {
		summary = summary + "[ ";
	    }
	    else
	    {
		summary = summary + ", ";
	    }
	    summary = summary + System.identityHashCode( chain[i] );
	    if ( i == chain.length - 1 )
	    {
		summary = summary + " ]";
	    }
	}
	return summary;
    }
    /**
     * Verifies one candidate chain, ordered from the peer certificate to
     * the trust anchor.
     * @param candidateChain - the chain to evaluate
     * @param authenticationType - the authentication type (short cut)
     * @param isClient - is this certificate for the client?
     * @return the error bits found, 1 for an empty chain, or -1 if a
     *         certificate was rejected outright
     */
    public int verifyCandidateChain(X509Certificate[] candidateChain, String authenticationType,
                            boolean isClient ) {

	String description = "";

        try {

            if(SSLLog.willLog(3, this))                
            	    if(candidateChain != null)
            	    {
			SSLLog.log( 3, this, "Verifying candidate chain[" + candidateChain.length + "] " + authenticationType + " " + isClient );
                	for ( int i=0; i < candidateChain.length; i++)
                	{
                	    SSLLog.log( 3, this, "Certificate " + i + "\n" + candidateChain[i] );
                	}
            	    }

	    int validateErr = 0;
	    /* Is the chain null or 0 length? */
	    if ( ( null == candidateChain ) || ( 0 == candidateChain.length  ) ) {
		description = "Chain is null or 0 length";
		SSLLog.log( 1, this, description );
		SSLAuditor.audit( candidateChain, description );
		return 1;
	    }

	    for ( int ii = 0; ii < candidateChain.length; ii++ )
	    {
		if ( SSLLog.willLog( 3, this ) )
		{
		    SSLLog.log( 3, this, "Considering cert " + ii + " in the chain" );
		}
		X509Certificate currentCert = candidateChain[ii];
		Principal currentIssuer = currentCert.getIssuerDN();
		boolean isPeerCert = ( 0 == ii );
		boolean isTrustedCert = ( ii == ( candidateChain.length - 1 ) );
		/* check that issuer[i] == subject[i+1] */
		if ( ( ii + 1 ) != candidateChain.length ) {
		    Principal nextSubject = candidateChain[ii+1].getSubjectDN();
		    if ( !nextSubject.equals( currentIssuer ) ) {
			description = "current issuer and next subject do not match";
			SSLLog.log( 1, this, description );
			SSLAuditor.audit( candidateChain, description );
			validateErr |= 1;
		    }
		}
		/* check the signature of the current cert. */
		if ( ( ( validateErr & 8 ) == 0 )
                    && ( ( validateErr & 0x10 ) == 0 )
		    && ( ii + 1 ) != candidateChain.length ) {
		    try {
			currentCert.verify( candidateChain[ii+1].getPublicKey() );
		    }
		    catch ( Exception ex ) {
			description = "invalid signature";
			SSLLog.log( 3, this, description, ex );
			SSLAuditor.audit( candidateChain, description );
			validateErr |= 8;
		    }
		}
		/* check the dates */
		if ( ( validateErr & 2 ) == 0 ) {
		    try { currentCert.checkValidity(); }
		    catch ( Exception ex ) {
			description = "expired certificate";
			SSLLog.log( 3, this, description, ex );
			SSLAuditor.audit( candidateChain, description );
			validateErr |= 2;
		    }
		}
		boolean basicConstraintsAreCritical = false;
		Set oids = currentCert.getCriticalExtensionOIDs();
		/* handle any critical extensions */
		if ( oids != null ) {
		    Iterator i = oids.iterator();
		    while ( i.hasNext() ) {
			String oid = i.next().toString();
			// Noted so the basic constraints policy can be told whether the extension was marked
			// critical.
			if ( oid.equals( "2.5.29.19" ) ) {
			    basicConstraintsAreCritical = true;
			}
			int rc = handleCriticalExtension( candidateChain, ii, isTrustedCert,
			    isPeerCert, ii,
			    authenticationType, oid, isClient );
			if ( rc != 0 ) {
			    description = "critical extension check failed";
			    SSLLog.log( 1, this, description );
			    SSLAuditor.audit( candidateChain, description );
			    // Any unrecognized critical extension rejects the whole chain at once with -1,
			    // without checking the remaining certificates.
			    return -1;
			}
		    }
		}
		/* only need to perform checks if the cert is not the trust anchor */
		if ( !isTrustedCert ) {
		    // Every certificate that is neither peer nor anchor is treated as a CA and must carry
		    // keyCertSign when key usage is present.
		    if ( 0 != checkKeyUsage( candidateChain[ii], authenticationType, isClient, !isPeerCert ) ) {
			description = "Check key usage failed";
			SSLLog.log( 1, this, description );
			SSLAuditor.audit( candidateChain, description );
			return -1;
		    }
		    /* CA certs pass the extended key usage check once the extension parses */
		    if ( 0 != checkExtendedKeyUsage( candidateChain[ii], isClient, !isPeerCert ) ) {
			description = "Check Extended Key Usage failed";
			SSLLog.log( 1, this, description );
			SSLAuditor.audit( candidateChain, description );
			return -1;
		    }
		    /* check the basic constraints */
		    int pathLength = candidateChain[ii].getBasicConstraints();
		    // Bits 1 and 4 are both set exactly when pathLength is non-negative, i.e. the
		    // certificate is a CA; bit 8 can never be set here because anchors skip this block.
		    int flags = 0;
		    if ( pathLength >= 0 ) {
			flags |= 1;
		    }
		    if ( basicConstraintsAreCritical ) {
			flags |= 2;
		    }
		    if ( pathLength >= 0 ) {
			flags += 4;
		    }
		    if ( isPeerCert ) {
			flags += 16;
		    }
		    if ( isTrustedCert ) {
			flags += 8;
		    }
		    boolean bcOK = basicConstraintsPolicy.handle( flags, pathLength, protocolVersion, candidateChain, ii );
		    if ( !bcOK ) {
			description = "Check basic constraint failed";
			SSLLog.log( 1, this, description );
			SSLAuditor.audit( candidateChain, description );
			return -1;
		    }
		}
	    }
	    if ( SSLLog.willLog( 1, this ) )
	    {
		SSLLog.log( 1, this, "going to return: " + validateErr );
	    }
	    return validateErr;
        } finally {
	    SSLLog.log( 3, this, "Verifying candidate chain END" );
	}
    }

    /**
     * Key usage is a bit string that identifies the permitted use of the
     * public key that is contained in the certificate.
     *
     * @param cert - the X509 certificate containing info about the key usage.
     * @param authenticationType - the key exchange name, or null if unknown
     * @param isClient - is this certificate for the client?
     * @param isCA - is this a CA certificate?
     * @return 0 if no error or -1 on a key usage error
     */
    public int checkKeyUsage( X509Certificate cert, String authenticationType,
                               boolean isClient, boolean isCA) {
        boolean keyUsage[] = cert.getKeyUsage();
        if ( keyUsage == null ) {
            return 0;
        }
	/* There are nine key usage bits. */
        if ( keyUsage.length < 9 ) {
            SSLLog.log( 1, this, "Certificate has incorrect length key usage " + keyUsage.length );
            return -1;
        }
        // For CA certificates only keyCertSign matters; the authentication type is ignored.
        if ( isCA ) {
	    /* keyCertSign */
	    if ( ! keyUsage[ 5 ] ) {
	        SSLLog.log( 1, this, "CA cert doesn't have key cert sign bit set" );
	        return -1;
            }
            return 0;
        }
        /* bit 0 = digitalSignature, bit 2 = keyEncipherment, bit 4 = keyAgreement */
        if ( isClient ) {
            // With an unknown key exchange, either signing or key agreement is enough for a client
            // certificate.
            if ( null == authenticationType ) {
                if ( ( !keyUsage[0] ) && ( !keyUsage[ 4 ] ) ) {
		    SSLLog.log( 1, this, "Key usage sign and key agree missing" );
                    return -1;
                }
                return 0;
            }
            // ECDH and ECDHE client certificates need digitalSignature under every listed version;
            // other client key exchanges pass with no further check.
            if ( ( protocolVersion.equals( ProtocolVersions.TLS10 ) || protocolVersion.equals( ProtocolVersions.TLS11 ) || 
                   protocolVersion.isTLS12() ) &&
                 ( ( "ECDH_ECDSA".equals( authenticationType ) ) ||
                   ( "ECDH_RSA".equals( authenticationType ) ) ||
                   ( "ECDHE_ECDSA".equals( authenticationType ) ) ||
                   ( "ECDHE_RSA".equals( authenticationType ) ) ) &&
                 ( !keyUsage[0] ) ) {
		SSLLog.log( 1, this, "Key usage sign missing for KE_ECDH.*" );
		return -1;
            }
        } else {
            // With an unknown key exchange, a server certificate passes when any one of
            // encipherment, agreement or signing is set.
            if ( null == authenticationType ) {
		if ( ( !keyUsage[ 2 ] ) && 
		     ( !keyUsage[ 4 ] ) &&
		     ( !keyUsage[ 0 ] )) {
                    SSLLog.log( 1, this, "Key encryption, key agreement and sign not present" );
                    return -1;
                } else {
                    SSLLog.log( 1, this, "Key Encryption, key agreement and sign present" );
                    return 0;
                }
            }
	    if ( "NULL".equals( authenticationType ) ) {
	        return 0;
	    }
	    else if ( "DHE_DSS".equals( authenticationType ) ) {
		if (!keyUsage[0]) {
		    SSLLog.log( 1, this, "Sign not set for KE_DHE_DSS" );
		    return -1;
		}
	    } else if ( "DHE_DSS_EXPORT".equals( authenticationType ) ) {
		if (!keyUsage[0]) {
		    SSLLog.log( 1, this, "Sign not set for KE_DHE_DSS_EXPORT" );
		    return -1;
		}
	    } else if ( "DHE_DSS_EXPORT1024".equals( authenticationType ) ) {
		if (!keyUsage[0]) {
		    SSLLog.log( 1, this, "Sign not set for KE_DHE_DSS_EXPORT1024" );
		    return -1;
		}
	    } else if ( "DHE_RSA".equals( authenticationType ) ) {
		if (!keyUsage[0]) {
		    SSLLog.log( 1, this, "Sign not set for KE_DHE_RSA" );
		    return -1;
		}
	    } else if ( "DHE_RSA_EXPORT".equals( authenticationType ) ) {
		return 0;
	    } else if ( "DH_anon".equals( authenticationType ) ) {
		return 0;
	    } else if ( "DH_anon_EXPORT".equals( authenticationType ) ) {
		return 0;
	    } else if ( "ECDH_anon".equals( authenticationType ) ) {
		return 0;
	    } else if ( "ECDH_ECDSA".equals( authenticationType ) ) {
		if (!keyUsage[4]) {
		    SSLLog.log( 1, this, "Agree not set for KE_ECDH_ECDSA" );
		    return -1;
		}
	    } else if ( "ECDH_RSA".equals( authenticationType ) ) {
		if (!keyUsage[4]) {
		    SSLLog.log( 1, this, "Agree not set for KE_ECDH_RSA" );
		    return -1;
		}
	    } else if ( "ECDHE_RSA".equals( authenticationType )) {
		if (!keyUsage[0]) {
		    SSLLog.log( 1, this, "Sign not set for KE_ECDHE_RSA" );
		    return -1;
		}
	    } else if ( "ECDHE_ECDSA".equals( authenticationType ) ) {
		if (!keyUsage[0]) {
		    SSLLog.log( 1, this, "Sign not set for KE_ECDHE_ECDSA" );
		    return -1;
		}
	    } else if ( "RSA".equals( authenticationType ) ) {
		if (!keyUsage[2]) {
		    SSLLog.log( 1, this, "Encrypt not set for KE_RSA" );
		    return -1;
		}
	    } else if ( "RSA_EXPORT".equals( authenticationType ) ) {
		// The cast assumes an RSA public key; the required bit depends on the modulus size: 512
		// bits or less needs keyEncipherment, anything larger needs digitalSignature.
		RSAPublicKey key = (RSAPublicKey)cert.getPublicKey();
		int keylength = key.getModulus().bitLength();
		if ( ( keylength <= 512 ) && ( !keyUsage[2] ) ) {
		    SSLLog.log( 1, this, "Keylength <= 512 and missing encrypt for KE_RSA_EXPORT" );
		    return -1;
		}
		if ( ( keylength > 512 ) && ( !keyUsage[0] ) ) {
		    SSLLog.log( 1, this, "Keylength > 512 and missing sign for KE_RSA_EXPORT" );
		    return -1;
		}
	    } else if ( "RSA_EXPORT1024".equals( authenticationType ) ) {
		RSAPublicKey key = (RSAPublicKey)cert.getPublicKey();
		int keylength = key.getModulus().bitLength();
		if ( ( keylength <= 1024 ) && ( !keyUsage[2] ) ) {
		    SSLLog.log( 1, this, "KeyLength <= 1024 and missing encrypt for KE_RSA_EXPORT1024" );
		    return -1;
		}
		if ( ( keylength > 1024 ) && ( !keyUsage[0] ) ) {
		    SSLLog.log( 1, this, "KeyLength > 1024 and missing sign for KE_RSA_EXPORT1024" );
		    return -1;
		}
	    }
        }
        // Key exchange names not listed above pass without any key usage check.
        return 0;
    }

    public void setBasicConstraintsBug( boolean newBasicConstraintsBug )
    {
	// Both branches install the default policy, so the legacy policy can never be selected through
	// this setter.
	if ( newBasicConstraintsBug )
	{
	    SSLLog.log( 1, this, "User requested 'Bug' BasicConstraintsPolicy.  That implementation is no longer supported due to security issue.  Please avoid calling TLSSystem.setX509BasicConstraintBug(true) in the futre." );
	    SSLLog.log( 1, this, "Using 'Default' BasicCosntraintsPolicy" );
	    basicConstraintsPolicy = new DefaultBasicConstraintsPolicy();
	}
	else
	{
	    SSLLog.log( 1, this, "Using 'Default' BasicConstraintsPolicy" );
	    basicConstraintsPolicy = new DefaultBasicConstraintsPolicy();
	}
    }

    public BasicConstraintsPolicy getBasicConstraintsPolicy()
    {
	return basicConstraintsPolicy;
    }

    public void setBasicConstraintsPolicy( BasicConstraintsPolicy policy )
    {
	// Replaces the policy used for every later verification, including a null policy, which would
	// fail at the next intermediate check.
	basicConstraintsPolicy = policy;
    }

    public void setProtocolVersion( ProtocolVersion protocolVersion )
    {
	// Affects only the ECDH client key usage rule in checkKeyUsage.
	this.protocolVersion = protocolVersion;
    }

    public ExtendedTrustManager getExtendedTrustManager()
    {
	return this;
    }

    public X509Certificate[] getVerifiedChain()
    {
	// Null until some call to verifyChain succeeds; a later failed verification leaves the
	// previously verified chain in place.
	return verifiedChain;
    }
}

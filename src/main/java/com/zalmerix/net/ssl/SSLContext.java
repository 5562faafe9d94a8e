package com.zalmerix.net.ssl;

import com.zalmerix.net.ssl.socket.SessionDbAdapter;
import com.zalmerix.net.ssl.socket.SslServerSocketFactoryImpl;
import com.zalmerix.net.ssl.socket.SslSocketFactory;
import com.zalmerix.tls.connection.TLSConfig;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
	This class is used as a factory for SSLSocketFactory and SSLServerSocketFactory.
	It is also the central place to set trust managers, authentication
	certificate chains, trusted certificates, RSA export keys, the session
	data base and the cipher suite restrictions used by the sockets it creates.
*/
public final class SSLContext
{
	/**
		Constructs an SSLContext instance with the given hello protocol.
	*/
	public static SSLContext getInstance (String version)
	{
		SSLContext sslContext = new SSLContext();
		sslContext.setHelloProtocol(version);
		return sslContext;
	}

	/**
		Sets the hello protocol version.
		@throws IllegalArgumentException if the hello protocol
	    version is not accepted.
	*/
	public void setHelloProtocol (String protocolVersion)
			throws IllegalArgumentException
	{
		system.setProtocolVersion(protocolVersion);		
	}
	
	/**
	   Installs a custom trust manager in this SSLContext.
	 */	
	public void setTrustManager (TrustManager trustManager)
	 {
	 	system.getKeyManager().addTrustManager(trustManager);
	 }
	
	/**
		Installs a custom trust manager along with an Object
		handed back to it when certificates are checked.
	 */
	public void setTrustManager (TrustManager trustManager, Object certData)
	{
		system.getKeyManager().addTrustManager(trustManager);
		system.getKeyManager().setCertificateCallbackData(certData);
	}
	
	/**
		Disables the default list of trusted certificates.
	 */
	public void disableDefaultTrustedCertificates ()
	{
		system.getKeyManager().disableDefaultTrustedCertificates();
	}
	
	/** 
	   This method is used to add RSA keys to be used
	    to complete RSA-EXPORT key exchanges.
	 */
	public void addRSAExportKey (KeyPair keyPair) throws
						InvalidKeyException, NoSuchAlgorithmException
	{
		system.getKeyManager().addRSAExportKey(keyPair);	
		system.refreshCipherSuites();
	}
	
	/**
	   This method is used to generate short RSA keys for RSA-EXPORT
	    suites.
		 @param keysize the length in bits of the generated key
		 @param rng the random number generator
		 @throws NoSuchAlgorithmException if the algorithm RSA
		 can not be found in the security providers installed.
		 @return the generated key pair
	 */
	public KeyPair generateRSAExportKey (int keysize, SecureRandom rng) 
		throws NoSuchAlgorithmException
	{
		return system.getKeyManager().generateRSAExportKey(keysize, rng);
	}
	
	/**
	   This method is used to install an authentication certificate chain
	   along with the DER encoding of the local key.
	   @param newAuthChain the certificate chain
	   @param localKeyDER the DER encoding of the key.
	 */
	public void addAuthChain (X509Certificate[] newAuthChain, byte[] localKeyDER)
	{
        system.getKeyManager().addAuthChain (newAuthChain, localKeyDER);
	}
	
	/**
	   Installs an authentication certificate chain along with the
	   private key of the local entity.
	   @param newAuthChain the certificate chain
		@param localKey the private key
	*/
	public void addAuthChain (X509Certificate[] newAuthChain, PrivateKey localKey)
	{
		system.getKeyManager().addAuthChain(newAuthChain, localKey);
		// doit refaire ttes les cipherSuites
		system.refreshCipherSuites();
	}
	
	public void removeAuthChain (X509Certificate authChain)
	{
		system.getKeyManager().removeAuthChain (authChain);
		// doit refaire ttes les cipherSuites
		system.refreshCipherSuites();
		
	}
	
	/**
		Adds a certificate to the trusted certificates.
		@param certificate the certificate to trust
	*/
	public void addTrustedCertificate (X509Certificate certificate)
			throws CertificateException	
	{
	   system.getKeyManager().addTrustedCertificate(certificate);
	}

	/**
	 * loadLocalIdentity.
	 * Loads the local identity (certificate chain and corresponding
	 * private key) from the stream.
	 *
	 * @param  is The stream holding the identity.
	 * @param  password The password used to recover the data stored in 
	 *                  the stream. 
	 * @exception KeyManagementException if the identity could not be loaded.
	 */
	public final void loadLocalIdentity (InputStream is, char[] password)
		throws KeyManagementException 
	{
		system.getKeyManager().loadLocalIdentity(is, password);
		system.refreshCipherSuites(); 
	}

	/**
	 * loadTrustedCertificates.
	 * Loads trusted certificates from the stream.
	 */	
	public final void loadTrustedCertificates (InputStream is) 
		throws KeyManagementException 
	{
		system.getKeyManager().loadTrustedCertificates(is);		
	}
	
	/**
	 * setRNG
	 * This method sets the new random number generator.
	 * @param rng The new random generator.
	 */
	public void setRNG (SecureRandom rng)
	{
		TLSConfig.setSecureRandom(rng);
	}
	
	/**
	 * setSessionDB
	 */
	public void setSessionDB (SessionDB sessionDB)
	{
		system.setSessionDB (new SessionDbAdapter(sessionDB));
	}
	
	/**
		setIsExportLimited
		This method is used to restrict the sockets to exportable
		cipher suites only.
	 */
	public void setIsExportedLimited (boolean exportOnly)	
	{
		system.setExportOnly (exportOnly);
	}
	
	/** 
		setIsStrongCipherSuiteLimited
	 */
	public void setIsStrongCipherSuiteLimited (boolean filterNull)
	{
		system.setFilterNull (filterNull);
	}
	
	/**
		setServerGatedCryptoEnabled
		Enables or disables Server Gated Cryptography.
	 */
	public void setServerGatedCryptoEnabled (boolean forceSGC)
	{
		system.setChainCheck (forceSGC);
	}

	/**
		Get the protocol version of the hello msgs between this client
		and the server.
	 */
	public String getHelloProtocol ()
	{
		return system.getProtocolVersion();
		
	}
	
	/**
	 * getAuthChain.
	 * This method is used to retrieve a certificate 
	 * chain from the cert database.
	 * @param DNLName the DN of the wanted chain.
	 * @param ncerts the number of certificates.
	 */
	
	public X509Certificate[] getAuthChain (String DNLName, int ncerts)
	{
		return system.getKeyManager().getAuthChain(DNLName, ncerts);
	}
			
	/**
		Instantiates an <code>SSLSocketFactory</code> object using the
		settings of this context.
	 */
	public final SSLSocketFactory getSocketFactory ()
	{
		return new SslSocketFactory (system);
	}
	
	/**
		Instantiates an <code>SSLServerSocketFactory</code> object using the
		settings of this context.
	 */
	public final SSLServerSocketFactory getServerSocketFactory ()
	{
		return new SslServerSocketFactoryImpl(system);
	}
	
	/**
		Indicates if the system ignores the basic constraints extension of a
		certificate
		@param enabled true if the bug is enabled
	*/
	public void setX509BasicConstraintBug(boolean enabled)	
	{
		TLSConfig.setSkipCertCheck(enabled);		
	}
	
	/**
		Returns true if the system ignores the basic constraint extension of 
		a certificate
		@return true if the bug is enabled
	*/
	public boolean getX509BasicConstraintBug ()
	{
		return TLSConfig.isSkipCertCheck();		
	}
	
	/**
		Enables or disables the handshake roll back bug.
		@param enabled true if the bug is enabled
	*/	
	public void setHandshakeRollBackBug(boolean enabled)
	{
		TLSConfig.setSessionReuse(enabled);		
	}
	
	public boolean getHandshakeRollBackBug ()
	{
		return TLSConfig.isSessionReuse();
	}
	
	/**
		Returns the version of the library.
		@return the version.
	 */
	public String getLibVersion ()
	{
		return "V4.0.0";		
	}
	
	/**
		Sets the debugging flag.
	 */
	public void setDebugFlag ()
	{
		system.enableAutoStart();		
	}
	
	/**
		Sets the maximum write fragment length.
		@param fragmentLength the fragment length
	*/
	public void setWriteFragmentLength (int fragmentLength)
	{
		system.setMaxFragmentLength(fragmentLength);
	}
	
	/**
		Can be used on SocketFactories.
	 */
	public void resetEnabledCipherSuites(String[] suites)
	{
		system.setCipherSuites(suites);
	}
	
	/**
		Installs the mobile trust certificates.
	 */
	public void installMobileTrustCertificates ()
	{
		system.getKeyManager().installMobileTrustCertificates();
	}

	TLSConfig system = new TLSConfig ();
}

package com.zalmerix.jsse.provider.jdk1_5;

import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.TLSKeyStore;
import com.zalmerix.tls.cert.CertLoader;
import com.zalmerix.tls.util.SSLLog;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.ManagerFactoryParameters;

/**
 * This class is used to store the Certificates, along with their private keys in a KeyStore.
 */
public class ZalmerixManagerFactoryParameters implements ManagerFactoryParameters{
    
    /** Certificate Loader */
    private CertLoader cl = null;
    
    /** Creates a new instance of ZalmerixManagerFactoryParameters */
    public ZalmerixManagerFactoryParameters() {
        // One CertLoader holds every loaded identity and trusted certificate. Both factory SPIs
        // read its store when initialized with this object.
        cl = new CertLoader();
    }
    
    /**
     * Loads trusted certificates from an input stream.
     * @param in Input Stream.
     * @exception KeyManagementException If an error occurs with certificate loading.
     */
    public final void loadTrustedCertificates(InputStream in)
    throws KeyManagementException {
        cl.loadTrustedCertificates(in);
    }
    
    /**
     * Returns the KeyStore corresponding to this object.
     * @return KeyStore.
     */
    public TLSKeyStore getZalmerixKeyStore() {
        return cl.getKeyStore();
    }

    /**
     * The key manager factory copies this map into its own HashMap at init.
     */
    public Map getPasswordMap() {
        return cl.getPasswordMap();
    }    
    
    public void addAuthChain(X509Certificate[] x509CertChain, byte[] signer) {
        cl.addAuthChain(x509CertChain, signer);
    }

    public void addAuthChain(X509Certificate[] x509CertChain, PrivateKey key, char[] pass) {
        cl.addAuthChain(x509CertChain, key, pass);
    }

    public void removeAuthChain(X509Certificate x509Cert) {
        cl.removeAuthChain(x509Cert);
    }

    public final void loadLocalIdentity(InputStream in, char[] pass)
    throws KeyManagementException {
        cl.loadLocalIdentity(in, pass);
    }
    
    public void addTrustedCertificate(X509Certificate cert)
	throws CertificateException {
		cl.addTrustedCertificate(cert);
	}

	public void removeTrustedCertificate(X509Certificate cert) {
		cl.removeTrustedCertificate(cert);
	}
	
	/**
	 * Looks up aliases for algo among client aliases first, and among server aliases only when
	 * that returns null. index picks one alias. A negative index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public X509Certificate[] getAuthChain(String algo, int index) {
		String[] allaliases = cl.getKeyManager().getClientAliases( algo, null );
		if( allaliases == null )
			allaliases = cl.getKeyManager().getServerAliases( algo, null );

		// Returns null when no alias matches algo or when index is past the last alias.
		if( allaliases == null ) //still
		{
		      SSLLog.log(3,this,"TLSSystem returning NULL for " + algo);
                	return null;
		}

		if (index >= allaliases.length) {
                      SSLLog.log(3,this,"TLSSystem returning NULL for" + algo);
                      return null;
                }
		
		X509Certificate[] chain = cl.getKeyManager().getCertificateChain( allaliases[index] );
                SSLLog.log(3,this,"Returning chain of " + chain.length + " certs for " + algo);
		
		return cl.getKeyManager().getCertificateChain( allaliases[index] );
	}
	
	/**
	 * Returns the first accepted issuer whose public key algorithm equals authType exactly, e.g.
	 * "RSA". index is not used. Returns null when nothing matches.
	 */
	public X509Certificate getTrustedCert(String authType, int index) 
	{
		X509Certificate[] allCerts = X509V3CertImpl.convertCertificates( cl.getTrustManager().getAcceptedIssuers());
		
		if( allCerts != null )
		{
			for( int i=0; i<allCerts.length; i++ )
			{
				//decide based on the algorithm as index makes little sense in this context
				//(different content of local certificate and trusted CA certificate)
				if( allCerts[i].getPublicKey().getAlgorithm().equals( authType ) ) 
					return allCerts[i];
			}
		}
		
		return null;
	}
}

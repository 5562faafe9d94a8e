package com.zalmerix.tls.cert;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.cert.internal.x509.SSLPlusSupport;
import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.TLSKeyStore;
import com.zalmerix.tls.cert.interfaceimpl.GenericKeyManagerImpl;
import com.zalmerix.tls.cert.interfaceimpl.GenericTrustManagerImpl;
import com.zalmerix.tls.interfaceimpl.CertificateSupport;
import com.zalmerix.tls.interfaceimpl.TLSKeyStoreImpl;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.KeyFactory;
import com.zalmerix.tls.provider.codec.KeyCodec;
import com.zalmerix.tls.provider.codec.KeyCodecManager;
import com.zalmerix.tls.provider.spec.ECCpresso_ECPublicKey;
import com.zalmerix.tls.util.SSLLog;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This class is the easy to use proxy class for all the Certificates.
 * It provides a simple interface to the programmers to deal with Certificates.
 *
 */
public class CertLoader
{
    private GenericTrustManager tm = null; //The current trustmanager
    private GenericKeyManager km = null; //The current keymanager

    private TLSKeyStore ks = null; //The keystore implementation

    private Map map = null; //The alias password map
    private CertificateSupport certificateSupport;//CertificateSupport

    /**
     * Initializes all the necessary stuff
     */
    public CertLoader()
    {
        //
        //Initialize the password map
        //
        map = new HashMap();

        //
        //Initialize the keystore
        //
        ks = new TLSKeyStoreImpl();

        //
        //Initialize the Trust/Key Managers
        //
        tm = new GenericTrustManagerImpl(ks);
        km = new GenericKeyManagerImpl(ks, map);

    	certificateSupport = new CertificateSupport(tm);

    }

    private String curves[] = null; //The suppurted curves by this implementation

    /**
     * Set the supported elliptic curves. The supported curves should be
     * passed as an array of strings that are the standard reference names
     * of those curves.
     *
     * @param curves the supported curves
     */
    public void setEllipticCurves(String curves[])
    {
        this.curves = curves;
    }

    /* Auxilary counter for trusted certificates */
    private int caID = 0;

    /**
     * Adds a certificate to the list of the trusted certificates by this
     * implementation.
     *
     * @param xcert The certificate to be added
     *
     * @throws java.security.cert.CertificateException when the certificate is invalid
     */
    public void addTrustedCertificate(X509Certificate xcert)
    throws java.security.cert.CertificateException
    {
        try
        {
            // Aliases are "ca0", "ca1", ... in order of addition, skipping aliases already held;
            // caID is bumped only after the keystore accepts the entry.
            while (ks.containsAlias("ca" + caID))
                caID++;
            ks.setCertificateEntry("ca" + caID, xcert);
        }
        catch (java.security.KeyStoreException e)
        {
            SSLLog.log(3, this, e); //ERROR - currently we can not add certificates to the keystore
            throw new java.security.cert.CertificateException(e.getMessage());
        }
        caID++;
    }


    /**
     * Removes a certificate from the list of the trusted certificates by this
     * implementation.
     *
     * @param xcert The certificate to be removed
     */
    public void removeTrustedCertificate(X509Certificate xcert)
    {
        try
        {
            String alias = ks.getCertificateAlias(xcert);
            if (alias != null)
            {
                ks.deleteEntry(alias);
            }
        }
        catch (java.security.KeyStoreException e)
        {
            SSLLog.log(3, this, e);
        }
        // The counter drops even when no alias was found or deletion failed; a later add skips
        // aliases still held by another certificate.
        caID--;
    }


    /**
     * This method will load all the trusted certificates from the several places
     * they belong
     *
     * @throws java.security.KeyManagementException
     */
    public final void loadTrustedCertificates(InputStream si) throws java.security.KeyManagementException
    {
        X509Certificate[] chain = SSLPlusSupport.getTrustedCertificates(si);
        int added = 0;
        String last_msg = "No certs loaded";
        // A failure on one certificate does not stop the rest; only a load where none succeeded is
        // reported as an error.
        for(int i=0;i<chain.length;i++)
        try
        {
            addTrustedCertificate(chain[i]);
            added++;
        }
        catch (java.security.cert.CertificateException e)
        {
            SSLLog.log(3, this, e); //ERROR - currently we can not add certificates to the keystore
            last_msg = e.getMessage();
        }
        // The message is that of the last failure, or "No certs loaded" when the stream gave no
        // certificates.
        if (added == 0) throw new java.security.KeyManagementException(last_msg);
    }

    /**
     * Adds authentication chain to our local keystore
     *
     * @param xcerts the authentication chain
     * @param pk the private key
     *
     */


    public void addAuthChain(X509Certificate[] xcerts, byte[] pk)
    {
        // The chain must be non-empty; the leaf certificate's key algorithm selects the key
        // factory, with "EC"/"ECC" mapped to "ECDSA".
        String algorithm = xcerts[0].getPublicKey().getAlgorithm();
        PrivateKey pk2 = null;
        if( algorithm.equalsIgnoreCase("ECC") || algorithm.equalsIgnoreCase("EC") )
        {
            algorithm = "ECDSA";
        }
        try
        {
        	KeyFactory kf = (KeyFactory)TLSSystem.getProviderManager().createObject("TLS", "KF", algorithm, 0);
        	KeyCodec keyCodec = KeyCodecManager.getCodec(null, false, algorithm, 1, "PKCS8", false);
        	pk2 = kf.createPrivateKey(keyCodec.decode(pk));
        }
        catch (Exception e)
        {
            SSLLog.log(3, this, e);
        }
        // If decoding failed, pk2 is still null here and the chain is not added.
        if (pk2 == null)
            return;
        this.addAuthChain(xcerts, pk2, null);
    }

    /**
     * Adds authentication chain to our local keystore
     *
     * @param xcerts the authentication chain
     * @param pk the private key
     * @param alias_password the alias password, or null to generate one
     */
    public void addAuthChain(X509Certificate[] xcerts, PrivateKey pk, char[] alias_password)
    {
        String algorithm = xcerts[0].getPublicKey().getAlgorithm();
        PrivateKey key = pk;
        if (alias_password == null)
        {
            // Eight random bytes become the alias password; each byte yields one char under the
            // platform default charset.
            byte b[] = new byte[8];

            SecureRandom r = new SecureRandom();
            r.nextBytes(b);
            alias_password = new String(b).toCharArray();
        }
        try
        {
            // The key is re-created through the provider's own factory from its PKCS8 encoding; on
            // any failure or empty encoding the given key is kept.
            byte b[] = key.getEncoded();
            if ( b !=null && b.length != 0 )
            {
                KeyFactory kf = (KeyFactory)TLSSystem.getProviderManager().createObject("TLS", "KF", algorithm, 0);
                KeyCodec keyCodec = KeyCodecManager.getCodec(null, false, algorithm, 1, "PKCS8", false);
                PrivateKey kb = kf.createPrivateKey(keyCodec.decode(b));
                if(kb != null)
                {
                    key = kb;
                }
            }
        }
        catch (Exception e)
        {//Do nothing
        }

        // Alias is algorithm name plus a per-algorithm counter, e.g. the third RSA chain is
        // "RSA2"; an EC key signed with RSA gives "HYBRID0".
        String indxAlgorithm = getMappedAlgorithm(xcerts[0]);
        try
        {
            int indx = getNextIndex(indxAlgorithm);
            int next;
            while (ks.containsAlias(indxAlgorithm + indx) && (next = getNextIndex(indxAlgorithm)) != indx)
                indx = next;
            String alias = new String(indxAlgorithm+new Integer(indx).toString());
            // The password is recorded before the keystore call, so on failure the map still holds
            // an entry for the alias.
            map.put(alias, alias_password);

            ks.setKeyEntry(alias, key, alias_password, xcerts);
        }
        catch (java.security.KeyStoreException e)
        {
            // Rolls back the counter so the failed index is reused by the next chain of the same
            // algorithm.
            setPreviousIndex(indxAlgorithm);
            SSLLog.log(3, this, e); //ERROR - currently we can not add certificates to the keystore
        }
    }

    private int indxRSA =0;
    private int indxDSA =0;
    private int indxECC =0;
    private int indxHYBRID =0;
    /**
     * Returns the current counter value and then increments it; unknown algorithms always get
     * index 0 without advancing a counter.
     */
    public int getNextIndex(String indxAlgorithm)
    {
        if(indxAlgorithm.equals("RSA"))
            return indxRSA++;
        if(indxAlgorithm.equals("DSA"))
            return indxDSA++;
        // Any name containing "EC" (such as "ECDSA") shares one counter; this check runs before
        // "HYBRID" but "HYBRID" contains no "EC".
        if((indxAlgorithm.indexOf("EC"))>=0)
            return indxECC++;
        if(indxAlgorithm.equals("HYBRID"))
            return indxHYBRID++;
        return 0;
    }
    /**
     * Undoes one getNextIndex call for the same algorithm name, using the same matching rules.
     */
    public void setPreviousIndex(String indxAlgorithm)
    {
        if(indxAlgorithm.equals("RSA"))
            indxRSA--;
        if(indxAlgorithm.equals("DSA"))
            indxDSA--;
        if((indxAlgorithm.indexOf("EC"))>=0)
            indxECC--;
        if(indxAlgorithm.equals("HYBRID"))
            indxHYBRID--;

    }
    /**
     * An EC key whose certificate is signed with an RSA signature algorithm is classed as
     * "HYBRID"; other EC keys as "ECDSA"; non-EC names pass through unchanged.
     */
    private String getMappedAlgorithm(X509Certificate xcert)
    {
        String algorithm = xcert.getPublicKey().getAlgorithm();
        if( algorithm.equalsIgnoreCase("ECC") || algorithm.equalsIgnoreCase("EC") )
        {
            String sigAlgorithmName = xcert.getSigAlgName();
            if (sigAlgorithmName.equals("SHA1withRSA") ||
                sigAlgorithmName.equals("MD5withRSA") ||
                sigAlgorithmName.equals("MD2withRSA"))
                algorithm = "HYBRID";
            else
                algorithm = "ECDSA";
        }
        return algorithm;
    }

    public void removeAuthChain(X509Certificate xcert)
    {
        try {
            String indxAlgorithm = getMappedAlgorithm(xcert);
            String alias2 = ks.getCertificateAlias(xcert);
            if (alias2 != null)
                ks.deleteEntry(alias2);
            // Runs even when no alias was found, with alias2 null.
            if(!ks.containsAlias(alias2)){
                setPreviousIndex(indxAlgorithm);
            }
        }catch (java.security.KeyStoreException e){
            SSLLog.log(3, this, e);
        }
    }
    /**
     * Returns an authentication chain from our local keystore
     *
     * @param indxAlgorithm the algorithm of the chain
     * @param indx the index of the chain for that algorithm
     * @return the authentication chain, or null if none is found
     */
    public X509Certificate[] getAuthChain(String indxAlgorithm, int indx)
    {

        String indxInt = new Integer(indx).toString();
        ArrayList al = new ArrayList();
        X509Certificate[] xcerts = null;
        // Maps the requested name onto the alias prefixes used by addAuthChain: any EC name to
        // "ECDSA", other DSA names to "DSA".
        if(indxAlgorithm.indexOf("EC")>=0)
            indxAlgorithm = "ECDSA";
        //
        // we make sure ECDSA does not get translated by this check.  ECDSA
        // contains DSA in some supported string names and what we have to do
        // is only convert DSA to DSA in that case
        //
        if((indxAlgorithm.indexOf("DSA")>=0) &&
           (!indxAlgorithm.equalsIgnoreCase("ECDSA")))
            indxAlgorithm = "DSA";
        String alias1 = new String(indxAlgorithm+indxInt);
        Certificate[] tmpCerts = ks.getCertificateChain(alias1);
        if (tmpCerts !=null){
            int x509num =0;
            // Non-X.509 entries in the stored chain are dropped; a chain with none left returns
            // null.
            for(int i=0;i<tmpCerts.length;i++){
                if(tmpCerts[i] instanceof X509Certificate){
                    al.add(tmpCerts[i]);
                }
            }
            if(al.size() != 0)
            {
                xcerts = new X509Certificate[al.size()];
                xcerts = (X509Certificate[])al.toArray(xcerts);
                return xcerts;
            }
        }
        return null;
    }
    /**
     * Loads the local and private parts of the authorization chain flavor
     * of the certificate
     *
     * @param si The inputstream
     * @param password The password
     *
     * @throws java.security.KeyManagementException On error
     */
    public final void loadLocalIdentity(InputStream si, char[] password) throws java.security.KeyManagementException
    {
        Vector v = SSLPlusSupport.getLocalIdentity(si, password);
        // The last element of the vector is the private key; the elements before it are the
        // certificate chain.
        X509Certificate[] xcerts = new X509Certificate[v.size()-1];
        for(int i=0; i < xcerts.length; i++) {
            xcerts[i] = (X509Certificate)v.elementAt(i);
            //verify if we have a supported curve
            PublicKey pubKey = ((X509V3CertImpl)v.elementAt(i)).getPublicKey();
            if(pubKey instanceof ECCpresso_ECPublicKey) {
                ECCpresso_ECPublicKey key = (ECCpresso_ECPublicKey)pubKey;
                String curve = key.getCurve();
                // A null or empty curve list means any curve is accepted.
                if (curves != null && curves.length != 0) {
                    boolean curveIsSupported = false;
                    for (int j = 0; j < curves.length; j++) {
                        if (curve.equalsIgnoreCase(curves[j])){
                            curveIsSupported = true;
                            break;
                        }
                    }
                    if (!curveIsSupported)
                        throw new KeyManagementException("The Certificate contains curve " + curve + " which is not supported.");
                }
            }
        }

        // The leaf certificate's public key must match the private key before the chain is stored;
        // the load password also becomes the alias password.
        PublicKey pubKey = (((X509V3CertImpl)v.elementAt(0)).getPublicKey());
        PrivateKey privKey = (PrivateKey)v.lastElement();
        if (certificateSupport.CheckIfKeyMatch(pubKey, privKey))
            addAuthChain(xcerts, (PrivateKey)v.lastElement(), password);
        else
            throw new KeyManagementException(Resources.getMessage("3"));


    }
    /**
     * Returns the local key store
     *
     * @return the keystore
     */
    public TLSKeyStore getKeyStore()
    {
        return ks;
    }

    /**
     * Returns the current key manager
     *
     * @return the key manager
     */
    public GenericKeyManager getKeyManager()
    {
        return km;
    }

    /**
     * Returns the current trust manager
     *
     * @return the trust manager
     */
    public GenericTrustManager getTrustManager()
    {
        return tm;
    }

    /**
     * Returns the password map
     *
     * @return the password map
     */
    public Map getPasswordMap()
    {
        return map;
    }
}

package com.zalmerix.tls.interfaceimpl;

import com.zalmerix.security.cert.internal.x509.PKCS8;
import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.tls.TLSKeyStore;
import com.zalmerix.tls.util.SSLLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TLSKeyStoreImpl implements TLSKeyStore
{
    Map map = null;

    public TLSKeyStoreImpl()
    {
        map = new HashMap();
    }

    public TLSKeyStoreImpl( TLSKeyStoreImpl ksi )
    {
        // The copy is shallow: entries are shared, so a key decrypted through one store is
        // decrypted in the other as well.
        map = new HashMap( ksi.map );
    }

    /**
     * Returns the aliases of all entries in this key store
     * @return the enumeration of aliases
     */
    public Enumeration aliases()
    {
        return new AliasMap();
    }

    /**
     * Checks to see whether the alias has been set
     * @param alias
     * @return true if the given alias has been set
     * @return false if the given alias is null or has not been set yet
     */
    public boolean containsAlias( String alias )
    {
        return map.containsKey( alias );
    }

    /**
     * Deletes the entry at the given alias
     * @param alias
     * @exception KeyStoreException if the alias is not found
     */
    public void deleteEntry( String alias ) throws KeyStoreException
    {
        if ( map.containsKey( alias ) )
        {
            map.remove( alias );
            return;
        }

        throw new KeyStoreException( "The keystore does not contain the specified alias" );
    }

    /**
     * Returns the certificate from a certificateEntry or a keyEntry (
     * in which case, getCertificateChain()[0] will be returned )
     * @param alias
     * @return the found certificate
     * @return null if the alias is null or not found
     */
    public Certificate getCertificate( String alias )
    {
        if ( map.containsKey( alias ) )
        {
            MapEntry mapEntry = (MapEntry)map.get( alias );

            if ( mapEntry != null )
            {
                if ( mapEntry instanceof KeyEntry )
                {
                    // A key entry always has a chain, since both setKeyEntry methods reject null,
                    // but an empty chain would make index 0 fail here.
                    return ( (KeyEntry)mapEntry ).getCertificateChain()[ 0 ];
                }

                if ( mapEntry instanceof CertEntry )
                {
                    return ( (CertEntry)mapEntry ).getCertificate();
                }
            }
        }

        return null;
    }

    /**
     * Returns the alias of the cert if it matches the given certificate
     * @param cert
     * @return the found alias
     * @return null if not found
     */
    public String getCertificateAlias( Certificate cert )
    {
        Iterator iter = map.entrySet().iterator();
        java.security.cert.X509Certificate certValue = null;
        MapEntry mapEntry = null;
        Map.Entry mapSet = null;

        while ( iter.hasNext() )
        {
            mapSet = (Map.Entry)iter.next();

            mapEntry = (MapEntry)mapSet.getValue();

            if ( mapEntry != null )
            {
                if ( mapEntry instanceof KeyEntry )
                {
                    // A key entry is matched by its first chain certificate only, the same one
                    // getCertificate returns.
                    certValue = ( (KeyEntry)mapEntry ).getCertificateChain()[ 0 ];
                }
                else
                {
                    if ( mapEntry instanceof CertEntry )
                    {
                        certValue = ( (CertEntry)mapEntry ).getCertificate();
                    }
                }

                // certValue carries over from the previous loop pass if an entry is neither kind,
                // and it is null if such an entry comes first.
                if ( certValue.equals( cert ) )
                {
                    // HashMap order is unspecified, so if two aliases hold equal certificates
                    // either one may be returned.
                    return( mapSet.getKey().toString() );
                }
            }
        }

        return null;
    }

    /**
     * Returns the certificate chain at the given alias
     * @param alias
     * @return the certificate chain
     * @return null if the alias is null or not found or if it is not a key entry
     */
    public Certificate[] getCertificateChain( String alias )
    {
        if ( map.containsKey( alias ) )
        {
            MapEntry mapEntry = (MapEntry)map.get( alias );

            if ( mapEntry != null )
            {
                if ( mapEntry instanceof KeyEntry )
                {
                    return ( (KeyEntry)mapEntry ).getCertificateChain();
                }
            }
        }

        return null;
    }

    /**
     * Returns the date of the keystore entry at the given alias
     * @param alias
     * @return the date
     * @return null if the alias is null or not found
     */
    public Date getCreationDate( String alias )
    {
        if ( map.containsKey( alias ) )
        {
            MapEntry mapEntry = (MapEntry)map.get( alias );

            if ( mapEntry != null )
            {
                return mapEntry.getCreationDate();
            }
        }

        return null;
    }

    /**
     * Returns the key at the given alias, decrypted with the given password
     * @param alias
     * @param pwd
     * @return the key
     * @return null if the alias is null or not found or not a key entry
     * @exception NoSuchAlgorithmException
     * @exception UnrecoverableKeyException
     */
    public Key getKey( String alias, char[] pwd )
        throws NoSuchAlgorithmException, UnrecoverableKeyException
    {
        if ( map.containsKey( alias ) )
        {
            MapEntry mapEntry = (MapEntry)map.get( alias );

            if ( mapEntry != null )
            {
                if ( mapEntry instanceof KeyEntry )
                {
                    return ( (KeyEntry)mapEntry ).getKey( pwd );
                }
            }
        }

        return null;
    }

    /**
     * Returns true if the given alias corresponds to the certificate entry
     * @param alias
     * @return true if this is a certificate entry
     * @return false if the alias is null or not found or not a certificate entry
     */
    public boolean isCertificateEntry( String alias )
    {
        if ( map.containsKey( alias ) )
        {
            MapEntry mapEntry = (MapEntry)map.get( alias );

            if ( mapEntry != null )
            {
                if ( mapEntry instanceof CertEntry )
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true if the given alias corresponds to the key entry
     * @param alias
     * @return true if this is a key entry
     * @return false if the alias is null or not found or not a key entry
     */
    public boolean isKeyEntry( String alias )
    {
        if ( map.containsKey( alias ) )
        {
            MapEntry mapEntry = (MapEntry)map.get( alias );

            if ( mapEntry != null )
            {
                if ( mapEntry instanceof KeyEntry )
                {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Loading is not supported; always throws an IOException
     * @param stream
     * @param password
     */
    public void load( InputStream stream, char[] password )
        throws IOException, NoSuchAlgorithmException, CertificateException
    {
        throw new IOException( "Method unsupported" );
    }


    /**
     * Sets the certificate entry at the given alias
     * @param alias
     * @param cert
     * @exception KeyStoreException
     */
    public void setCertificateEntry( String alias, Certificate cert ) throws KeyStoreException
    {
        try
        {
            // getPublicKey is called before any cast, so a certificate that yields no public key
            // is rejected here and nothing is stored; the cast to X509Certificate only happens on
            // that error path.
            if ( cert.getPublicKey() == null )
            {
                Principal subj = ( (java.security.cert.X509Certificate)cert ).getSubjectDN();

                throw new KeyStoreException( "Could not get public key for : " + subj.toString() );
            }

            // CertEntry re-parses the certificate from its encoding, so a certificate that cannot
            // be encoded or parsed fails here and the map is left unchanged.
            CertEntry certEntry = new CertEntry( cert );

            // An existing entry under the same alias, key or certificate, is silently replaced.
            map.put( alias, certEntry );
        }
        catch ( CertificateException cex )
        {
            SSLLog.log( 3, this, cex );

            throw new KeyStoreException( "Certificate format not supported" );
        }
    }

    /**
     * Sets the key entry at the given alias
     * @param alias
     * @param encoded key
     * @param certificate chain
     * @exception KeyStoreException
     */
    public void setKeyEntry( String alias, byte[] encoded, Certificate[] chain )
        throws KeyStoreException
    {
        // The null check comes before parsing because KeyEntry reads chain.length and would fail
        // on null.
        if ( chain == null )
        {
            throw new KeyStoreException( "A certificate chain must accompany the private key" );
        }

        try
        {
            // Only the chain is parsed now; the encoded key stays encrypted until getKey is first
            // called with a password.
            map.put( alias, new KeyEntry( chain, encoded ) );
        }
        catch ( CertificateException cex )
        {
            SSLLog.log( 3, this, cex );

            throw new KeyStoreException( "Unsupported certificate chain type" );
        }
    }

    /**
     * Sets the key entry at the given alias
     * @param alias
     * @param key interface
     * @param password
     * @param certificate chain
     * @exception KeyStoreException
     */
    public void setKeyEntry( String alias, Key keyInterface, char[] password, Certificate[] chain )
        throws KeyStoreException
    {
        try
        {
            // Only private keys are stored; the type check runs before the null checks, so a
            // public key with a null chain still reports "Key not supported".
            if ( ( keyInterface instanceof PrivateKey ) == false )
            {
                throw new KeyStoreException( "Key not supported" );
            }

            if ( ( chain == null ) || ( password == null ) )
            {
                throw new KeyStoreException( "A certificate chain and password must accompany the private key" );
            }

            // The key is kept already decrypted, and the password is kept only to be compared on
            // later getKey calls.
            map.put( alias, new KeyEntry( chain, keyInterface, password ) );
        }
        catch ( CertificateException cex )
        {
            SSLLog.log( 3, this, cex );

            throw new KeyStoreException( "Certificate chain format not supported" );
        }
    }

    public int size()
    {
        return map.size();
    }

    /**
     * Storing is not implemented; always throws an IOException
     * @param stream
     * @param password
     * @exception IOException
     * @exception NoSuchAlgorithmException
     * @exception CertificateException
     */
    public void store( OutputStream stream, char[] password )
        throws IOException, NoSuchAlgorithmException, CertificateException
    {
        throw new IOException( "Method not implemented" );
    }

    /**
     * Iterates the live key set; changing the store while enumerating can make nextElement throw
     * ConcurrentModificationException.
     */
    protected class AliasMap implements Enumeration
    {
        Iterator iter = null;

        public AliasMap()
        {
            iter = map.keySet().iterator();
        }

        public boolean hasMoreElements()
        {
            return iter.hasNext();
        }

        public Object nextElement()
        {
            return iter.next();
        }
    }

    /**
     * The creation date is taken when the entry object is built, so replacing an alias resets its
     * date.
     */
    protected static class MapEntry
    {
        Date creationDate = null;

        public MapEntry()
        {
            creationDate = new Date();
        }

        public Date getCreationDate()
        {
            return creationDate;
        }
    }

    protected static class CertEntry extends MapEntry
    {
        X509V3CertImpl cert = null;

        public CertEntry( Certificate cert ) throws CertificateParsingException, CertificateEncodingException
        {
            this.cert = new X509V3CertImpl( cert.getEncoded() );
        }

        public java.security.cert.X509Certificate getCertificate()
        {
            return cert;
        }
    }

    protected static class KeyEntry extends MapEntry
    {
        java.security.cert.X509Certificate[] chain = null;
        byte[] protectedKey = null;
        PrivateKey decryptedPK = null;
        String password = null;

        /**
         * Each certificate is re-encoded and parsed into X509V3CertImpl so stored entries do not
         * keep the caller's certificate objects.
         */
        private KeyEntry( Certificate[] chain ) throws CertificateParsingException, CertificateEncodingException
        {
            //
            // Convert the chain to X509V3CertImpl
            //
            this.chain = new X509V3CertImpl[ chain.length ];

            for ( int i = 0; i < chain.length; i ++ )
            {
                this.chain[ i ] = new X509V3CertImpl( chain[ i ].getEncoded() );
            }
        }

        public KeyEntry( Certificate[] chain, byte[] key ) throws CertificateParsingException, CertificateEncodingException
        {
            this( chain );
            protectedKey = key;
        }

        public KeyEntry( Certificate[] chain, Key pk, char[] password ) throws CertificateParsingException, CertificateEncodingException
        {
            this( chain );
            decryptedPK = (PrivateKey)pk;
            this.password = new String( password );
        }

        public java.security.cert.X509Certificate[] getCertificateChain()
        {
            return chain;
        }

        public Key getKey( char[] pwd ) throws UnrecoverableKeyException
        {
            try
            {
                // A null decryptedPK means the entry came from encoded bytes; once decrypted the
                // key is cached and later calls fall into the else branch.
                if ( decryptedPK == null )
                {
                    // first time we are asked
                    decryptedPK = PKCS8.decrypt( protectedKey, new String( pwd ) );
                    // later calls check the password that opened the key
                    password = new String( pwd );

                    return decryptedPK;
                }
                else
                {
                    // we were constructed from a PK, since it's already decrypted, just
                    // check to make sure the supplied password is valid

                    if ( new String( pwd ).equals( password ) == false )
                    {
                        throw new UnrecoverableKeyException( "Error decrypting private key" );
                    }

                    return decryptedPK;
                }
            }
            catch ( CertificateParsingException cpe )
            {
                SSLLog.log( 3, this, cpe );

                throw new UnrecoverableKeyException( "Error decrypting private key" );
            }
        }
    }

}

package com.zalmerix.tls;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * the repository store of keys and certificates for this TLS
 * implementation, also known as the keystore
 */
public interface TLSKeyStore
{
    /**
     * Gets enumeration of sting aliases stored in the keyStore. Can return
     * an empty eset.
     * @return A set of type String of aliases in the keyStore
     */
    public Enumeration aliases();

    /**
     * Gets true if the given alias exists in this KeyStore.
     * @param alias the alias
     * @return true if alias exists
     */
    public boolean containsAlias(String alias);

    /**
     * deletes Entry associated with alias
     * @param String alias to be deleted
     * @throws KeyStoreException
     */
    public void deleteEntry(String alias) throws KeyStoreException;

    /**
     * gets Certification associated with alias. 
     * @param String alias
     * @return Certificate
     */
    public java.security.cert.Certificate getCertificate(String alias);

    /**
     * gets AliasName associated with Certificate
     * @param Certificate to retrieve Alias name
     * @return String Alias Name
     */
    public String getCertificateAlias(Certificate cert);

    /**
     * Gets the certificate chain associated with the alias.
     * @param alias an alias
     * @return an array containing the certificate chain associated with the alias, null
     *         if undefined.
     */
    public Certificate[] getCertificateChain(String alias);

    /**
     * Get the creation date of the given entry.
     * @param alias the alias
     * @return the creation date of this entry, or null if the given alias does
     *         not exist
     */
    public Date getCreationDate(String alias);


    /**
     * Recovers the key stored under the alias using the given password; a wrong password or a
     * damaged entry gives an UnrecoverableKeyException.
     */
    public Key getKey(String alias, char[] password)
            throws NoSuchAlgorithmException, UnrecoverableKeyException;

    /**
     * returns true if the entry associated with the alias exists
     * @param alias the alias
     * @return true if Entry exists
     */
    public boolean isCertificateEntry(String alias);

    /**
     * Gets true if this alias corresponds to a private key.
     * @param alias
     * @return true is this alias exists, else false
     */
    public boolean isKeyEntry(String alias);

    /**
     * Loads the store from the input stream.
     * @param stream the data stream
     * @param password the password to check integrity of the keystore, no check
     *                 is performed if null
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     */
    public void load(InputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException;

    /**
     * Module Internal only
     * This assigns an alias to the Certificate given
     * @param String alias
     * @param Certificate be alias
     * @throws KeyStoreException
     */
    public void setCertificateEntry(String alias, Certificate cert)
            throws KeyStoreException;

    /**
     * Module Internal only
     * assigns alias and encrypted key and possible cert chain to keystore.
     * @param String alias
     * @param byte[] encrypteKey
     * @param Cert[] issuerCreds
     * @throws KeyStoreException
     */

    public void setKeyEntry(String alias, byte[] key, Certificate[] chain)
            throws KeyStoreException;

    /**
     * Module Internal only
     * assigns alias and key and possible cert chain to keystore
     * @param String alias
     * @param Key key
     * @param Certificate  issuerCreds
     * @throws KeyStoreException
     */
    public void setKeyEntry(String alias, Key key, char[] password,
                            Certificate[] chain)
            throws KeyStoreException;

    /**
     * Gets size of number of Keys or Certs stored in the KeyStore
     * @return int Size
     */
    public int size();


    /**
     * stores the contents of this keyStore to output stream provided
     * @param stream the output stream to use
     * @param password the password to protect the keystore contents
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     */
    public void store(OutputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException;
} // KeyStore

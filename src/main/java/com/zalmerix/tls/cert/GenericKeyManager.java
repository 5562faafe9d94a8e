package com.zalmerix.tls.cert;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * This interface declares methods which are used to determine a particular
 * certificate with it's corresponding keys.
 *
 */
public interface GenericKeyManager
{
    /**
     * Returns the certificate chain for the the particular alias
     *
     * @param alias the certificate's alias
     * @return the certificate chain
     */
    public X509Certificate[] getCertificateChain(String alias);


    /**
     * Returns the private key which corresponds to the particular alias
     *
     * @param alias the certificate's alias
     * @return the private key
     */
    public PrivateKey getPrivateKey(String alias);

    /**
     * Get the aliases that correspond to a suitable server
     *
     * @param keyType the key type as returned from the key exchange
     * @param issuers the list of acceptable CA certificates
     *
     * @return the list of suitable not null aliases
     */
    public String[] getServerAliases(String keyType, Principal[] issuers);

    /**
     * Get the aliases that correspond to a suitable client
     *
     * @param keyType the key type as returned from the key exchange
     * @param issuers the list of acceptable CA certificates
     *
     * @return the list of suitable not null aliases
     */
    public String[] getClientAliases(String keyType, Principal[] issuers);

    /**
     * Choose a suitable server alias from list of aliases
     *
     * @param keyType the key type as returned from the key exchange
     * @param issuers the list of acceptable CA certificates
     * @param socket the connection socket
     *
     * @return this is the alias which will be used for the current connection
     */
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket);

    /**
     * Choose a suitable client alias from list of aliases
     *
     * @param keyTypes the key types as returned from the key exchange
     * @param issuers the list of acceptable CA certificates
     * @param socket the connection socket
     *
     * @return this is the alias which will be used for the current connection
     */
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket);
}

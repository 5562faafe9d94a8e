package com.zalmerix.jsse.jdk1_5;

import com.zalmerix.tls.TLSKeyStore;
import com.zalmerix.tls.cert.interfaceimpl.GenericKeyManagerImpl;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.X509KeyManager;

/**
 * JSSE key manager that passes every call unchanged to a GenericKeyManagerImpl built over the same
 * key store and password map. It makes no alias choices of its own.
 */
public class X509KeyManagerImpl_jdk15 implements X509KeyManager {
    
    /** Generic Key Manager Implementation Class */
    private GenericKeyManagerImpl gkm = null;
    
    /** TLS Key Store */
    private TLSKeyStore tlsKeyStore = null;
    
    /** Password Map */
    private Map pwdMap = null;
    
    /**
     * Creates a new instance of X509KeyManagerImpl_jdk15
     * @param tlsKeyStore The TLS Key Store to use
     * @param pwdMap Password Map
     */
    public X509KeyManagerImpl_jdk15(TLSKeyStore tlsKeyStore, Map pwdMap) {
        // These references are kept next to the generic manager, which is handed the very same
        // store and map.
        this.tlsKeyStore = tlsKeyStore;
        this.pwdMap = pwdMap;
        
        // Create a Generic Key Manager
        gkm = new GenericKeyManagerImpl(tlsKeyStore, pwdMap);
    }
    
     /** Returns the alias of that specific certificate which the client will send on the server's X509 certificate request message
      */
    public String chooseClientAlias(String[] keyType, Principal[] issuers,Socket socket)
    {
    	// A null or empty result comes straight from the generic manager. Nothing here checks or
    	// replaces it.
    	return gkm.chooseClientAlias( keyType, issuers, socket );
    }

     /** Returns the alias of that specific certificate which the Server will send to the client on SSL handshake 
      */
    public String chooseServerAlias(String keyType, Principal[] issuers,Socket socket)
    {
    	return gkm.chooseServerAlias( keyType, issuers, socket );
    	
    }
    	
     /**  Retrieves the certificate chain associated with the specified alias
     */
    public X509Certificate[] getCertificateChain(String alias)
    {
    	return gkm.getCertificateChain( alias );
    }

         /* Retrieves all of the client-side aliases for authenticating the 
         * SSL client to the server.
         */   
    public String[] getClientAliases(String keyType, Principal[] issuers)
    {
    	return gkm.getClientAliases( keyType, issuers );
    }
    
         /*
         * Retrieves all of the server-side aliases for authenticating the 
         * SSL server to the client.
         */   
    public String[] getServerAliases(String keyType, Principal[] issuers)
    {
    	return gkm.getServerAliases( keyType, issuers );
    }
    
    /* Retrieves the private key  */
    public PrivateKey getPrivateKey(String alias)
    {
    	return gkm.getPrivateKey( alias );
    }
}

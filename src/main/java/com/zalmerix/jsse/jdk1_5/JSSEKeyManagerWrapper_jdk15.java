package com.zalmerix.jsse.jdk1_5;

import com.zalmerix.tls.cert.GenericKeyManager;
import com.zalmerix.tls.util.SSLLog;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.X509KeyManager;

/**
 * Lets the engine use the first X509KeyManager of a JSSE KeyManager array. With none, the
 * context has no keys: every lookup answers null.
 */
public class JSSEKeyManagerWrapper_jdk15 implements GenericKeyManager {

    private X509KeyManager km = null;

    public JSSEKeyManagerWrapper_jdk15(KeyManager[] managers) {
        for (int i = 0; (managers != null) && (i < managers.length); i++) {
            if (managers[i] instanceof X509KeyManager) {
                km = (X509KeyManager) managers[i];
                SSLLog.log(3, this, "Set JSSE key manager");
                break;
            }
        }
    }

    public X509Certificate[] getCertificateChain(String alias) {
        return km == null ? null : km.getCertificateChain(alias);
    }

    public PrivateKey getPrivateKey(String alias) {
        return km == null ? null : km.getPrivateKey(alias);
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return km == null ? null : km.getServerAliases(keyType, issuers);
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return km == null ? null : km.getClientAliases(keyType, issuers);
    }

    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return km == null ? null : km.chooseServerAlias(keyType, issuers, socket);
    }

    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        return km == null ? null : km.chooseClientAlias(keyTypes, issuers, socket);
    }
}

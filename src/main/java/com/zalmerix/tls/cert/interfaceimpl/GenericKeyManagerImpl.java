package com.zalmerix.tls.cert.interfaceimpl;

import com.zalmerix.security.cert.internal.x509.PrincipalImpl;
import com.zalmerix.tls.TLSKeyStore;
import com.zalmerix.tls.cert.GenericKeyManager;
import com.zalmerix.tls.util.SSLLog;

import java.net.Socket;
import java.security.Key;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * The GenericKeyManager over a TLSKeyStore: it offers the key entries whose leaf certificate holds
 * a key of the asked type, optionally issued under one of the given authorities. The password of
 * each key entry is taken from the password map.
 * <p>
 * Key types: RSA, DSA, ECDSA (any EC key; also EC, EC_EC) and HYBRID (an EC key certified with an
 * RSA signature; also EC_RSA). Text after the type (curve, point format and signature hints, as
 * in "ECDSA;secp256r1...") is ignored: ProtectedKeyManager checks those.
 */
public class GenericKeyManagerImpl implements GenericKeyManager
{
    private final TLSKeyStore keyStore;
    private final Map passwords;

    /**
     * @param keyStore the store of the key entries
     * @param passwords the password (char[] or String) of each key entry, by alias
     */
    public GenericKeyManagerImpl(TLSKeyStore keyStore, Map passwords)
    {
        this.keyStore = keyStore;
        this.passwords = passwords;
    }

    public X509Certificate[] getCertificateChain(String alias)
    {
        Certificate[] chain = keyStore.getCertificateChain(alias);
        if (chain == null) {
            return null;
        }
        X509Certificate[] x509 = new X509Certificate[chain.length];
        System.arraycopy(chain, 0, x509, 0, chain.length);
        return x509;
    }

    public PrivateKey getPrivateKey(String alias)
    {
        Object password = passwords.get(alias);
        char[] pwd = (password instanceof String) ? ((String)password).toCharArray()
                                                  : (char[])password;
        try {
            Key key = keyStore.getKey(alias, pwd);
            return (key instanceof PrivateKey) ? (PrivateKey)key : null;
        } catch (Exception e) {
            SSLLog.log(3, this, e);
            return null;
        }
    }

    public String[] getServerAliases(String keyType, Principal[] issuers)
    {
        return getAliases(keyType, issuers);
    }

    public String[] getClientAliases(String keyType, Principal[] issuers)
    {
        return getAliases(keyType, issuers);
    }

    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
    {
        String[] aliases = getAliases(keyType, issuers);
        return (aliases == null) ? null : aliases[0];
    }

    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket)
    {
        for (int i = 0; keyTypes != null && i < keyTypes.length; i++) {
            String[] aliases = getAliases(keyTypes[i], issuers);
            if (aliases != null) {
                return aliases[0];
            }
        }
        return null;
    }

    /**
     * @return the aliases of the suitable key entries, in alphabetical order; null if none
     */
    private String[] getAliases(String keyType, Principal[] issuers)
    {
        if (keyType == null) {
            return null;
        }
        ArrayList all = new ArrayList();
        for (Enumeration e = keyStore.aliases(); e.hasMoreElements(); ) {
            all.add(e.nextElement());
        }
        Collections.sort(all);
        ArrayList found = new ArrayList();
        for (int i = 0; i < all.size(); i++) {
            String alias = (String)all.get(i);
            if (!keyStore.isKeyEntry(alias)) {
                continue;
            }
            X509Certificate[] chain = getCertificateChain(alias);
            if (chain != null && chain.length > 0 && keyTypeMatches(keyType, chain[0])
                && issuedBy(chain, issuers)) {
                found.add(alias);
            }
        }
        return found.isEmpty() ? null : (String[])found.toArray(new String[found.size()]);
    }

    private static boolean keyTypeMatches(String keyType, X509Certificate leaf)
    {
        String type = keyType.toUpperCase();
        for (int i = 0; i < type.length(); i++) {
            char c = type.charAt(i);
            if ((c < 'A' || c > 'Z') && c != '_') {
                type = type.substring(0, i);
                break;
            }
        }
        String keyAlg = leaf.getPublicKey().getAlgorithm().toUpperCase();
        boolean ecKey = keyAlg.startsWith("EC");
        if (type.equals("HYBRID") || type.equals("EC_RSA")) {
            return ecKey && leaf.getSigAlgName().toUpperCase().indexOf("RSA") >= 0;
        }
        if (type.startsWith("EC")) {
            return ecKey;
        }
        return keyAlg.equals(type);
    }

    /** @return whether there are no issuers given, or a certificate of the chain has one */
    private static boolean issuedBy(X509Certificate[] chain, Principal[] issuers)
    {
        if (issuers == null || issuers.length == 0) {
            return true;
        }
        for (int i = 0; i < chain.length; i++) {
            // X500Principal compares names in canonical form (case, spacing, string types)
            X500Principal issuer = chain[i].getIssuerX500Principal();
            for (int j = 0; j < issuers.length; j++) {
                if (issuer.equals(toX500(issuers[j]))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static X500Principal toX500(Principal p)
    {
        try {
            if (p instanceof X500Principal) {
                return (X500Principal)p;
            }
            if (p instanceof PrincipalImpl) {
                return new X500Principal(((PrincipalImpl)p).getEncoded());
            }
            return (p == null) ? null : new X500Principal(p.getName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

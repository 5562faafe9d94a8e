package com.zalmerix.ecc.system;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

/**
 * The registry of the toolkit's schemes: a scheme is asked for by its type (e.g.
 * <code>CryptoTransform.TYPE</code>) and its name, and each call gives a new instance.
 */
public final class CryptoManager {

    private static final String TRANSFORM = "com.zalmerix.ecc.scheme.CryptoTransform";
    private static final String SCHEME = "com.zalmerix.ecc.scheme.";
    private static final String RSA = "com.zalmerix.ecc.rsa.";

    /** Keys "type/name", values the implementing class names. */
    private static final Hashtable schemes = new Hashtable();

    static {
        String[][] table = {
            {"AES", SCHEME + "AES"},
            {"ARC2", SCHEME + "ARC2"},
            {"ARC4", SCHEME + "JCECipher"},
            {"DES", SCHEME + "JCECipher"},
            {"TDES", SCHEME + "JCECipher"},
            {"GCM", SCHEME + "JCECipher"},
            {"MD2", SCHEME + "Digest"},
            {"MD5", SCHEME + "Digest"},
            {"SHA-1", SCHEME + "Digest"},
            {"SHA-224", SCHEME + "Digest"},
            {"SHA-256", SCHEME + "Digest"},
            {"SHA-384", SCHEME + "Digest"},
            {"SHA-512", SCHEME + "Digest"},
            {"DH", SCHEME + "DH"},
            {"DHKEYGEN", SCHEME + "DLKeyGen"},
            {"DSA", SCHEME + "DSA"},
            {"DSAKEYGEN", SCHEME + "DLKeyGen"},
            {"ECDH", SCHEME + "ECDH"},
            {"ECDSA", SCHEME + "ECDSA"},
            {"ECMQV", SCHEME + "ECMQV"},
            {"KEYGEN", SCHEME + "ECKeyGen"},
            {"KEYFAC", SCHEME + "ECKeyFactory"},
            {"RSA", RSA + "RSA"},
            {"RSAKEYFAC", RSA + "RSAKeyFactory"},
            {"NoHash", RSA + "NoHash"},
            {"EME-PKCS1-v1_5-Encode", RSA + "PKCS1_5Enc"},
            {"EME-PKCS1-v1_5-Decode", RSA + "PKCS1_5Dec"},
            {"EMSA-PKCS1-v1_5-Encode", RSA + "EMSAEncode"},
            {"RawRSA", RSA + "EMSAEncode"},
        };
        for (int i = 0; i < table.length; i++) {
            schemes.put(TRANSFORM + "/" + table[i][0], table[i][1]);
        }
    }

    private CryptoManager() {
    }

    /**
     * Registers (or replaces) the scheme <code>name</code> of type <code>type</code>, served by
     * the class named <code>impl</code>. No scheme of the toolkit takes a parameter, so
     * <code>param</code> is not kept.
     */
    public static void addScheme(String name, String type, String impl, Object param) {
        if (name == null || type == null || impl == null) {
            throw new IllegalArgumentException("wrong params");
        }
        schemes.put(type + "/" + name, impl);
    }

    /**
     * Makes a new instance of the scheme <code>name</code>. The class is built by its
     * constructor without arguments, or else by the one that takes the scheme name.
     *
     * @exception IllegalArgumentException if no such scheme is known or it cannot be built.
     */
    public static Object getInstance(String type, String name) throws IllegalArgumentException {
        String impl = (String) schemes.get(type + "/" + name);
        if (impl == null) {
            throw new IllegalArgumentException(name + " not found.");
        }
        try {
            Class c = Class.forName(impl);
            try {
                Constructor named = c.getConstructor(new Class[] {String.class});
                return named.newInstance(new Object[] {name});
            } catch (NoSuchMethodException e) {
                return c.getConstructor().newInstance();
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalArgumentException(name + ": " + e.getCause());
        } catch (Exception e) {
            throw new IllegalArgumentException(name + ": " + e);
        }
    }
}

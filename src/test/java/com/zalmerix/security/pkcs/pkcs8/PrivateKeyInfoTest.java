package com.zalmerix.security.pkcs.pkcs8;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;

import org.junit.jupiter.api.Test;

import com.zalmerix.security.pkcs.pkcs1.RSAPrivateKey;
import com.zalmerix.security.pkix.AlgorithmIdentifier;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;

class PrivateKeyInfoTest {

    @Test
    void rsaKeyFromTheJdkDecodesAsPkcs8AndPkcs1() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        RSAPrivateCrtKey jdk = (RSAPrivateCrtKey) kp.getPrivate();

        PrivateKeyInfo info = new PrivateKeyInfo();
        info.decode(jdk.getEncoded());
        RSAPrivateKey pkcs1 = new RSAPrivateKey();
        pkcs1.decode(info.getRawKey());
        RSAPrivateCrtKeySpec spec = pkcs1.getKeySpec();
        assertEquals(jdk.getModulus(), spec.getModulus());
        assertEquals(jdk.getPrivateExponent(), spec.getPrivateExponent());
        assertEquals(jdk.getPrimeP(), spec.getPrimeP());
        assertEquals(jdk.getCrtCoefficient(), spec.getCrtCoefficient());
        assertArrayEquals(jdk.getEncoded(), info.encode());

        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
        spki.decode(kp.getPublic().getEncoded());
        com.zalmerix.security.pkcs.pkcs1.RSAPublicKey pub = new com.zalmerix.security.pkcs.pkcs1.RSAPublicKey();
        pub.decode(spki.getKey());
        assertEquals(((RSAPublicKey) kp.getPublic()).getModulus(), pub.getModulus());
        assertEquals(((RSAPublicKey) kp.getPublic()).getPublicExponent(), pub.getPublicExponent());
    }

    @Test
    void dsaKeySpecWithDssOrNullParameters() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA");
        kpg.initialize(1024);
        DSAPrivateKey jdk = (DSAPrivateKey) kpg.generateKeyPair().getPrivate();

        // parameters in the algorithm identifier, x alone in the key octets
        PrivateKeyInfo info = new PrivateKeyInfo();
        info.decode(jdk.getEncoded());
        DSAPrivateKeySpec spec = info.getDSAKeySpec();
        assertEquals(jdk.getX(), spec.getX());
        assertEquals(jdk.getParams().getP(), spec.getP());
        assertEquals(jdk.getParams().getG(), spec.getG());

        // NULL parameters, the key octets hold parameters and x
        byte[] withNull = new PrivateKeyInfo(new AlgorithmIdentifier("1.2.840.10040.4.1", null),
                new com.zalmerix.security.sslplus.DSAPrivateKey(jdk.getParams(), jdk.getX()).encode()).encode();
        PrivateKeyInfo info2 = new PrivateKeyInfo();
        info2.decode(withNull);
        DSAPrivateKeySpec spec2 = info2.getDSAKeySpec();
        assertEquals(jdk.getX(), spec2.getX());
        assertEquals(jdk.getParams().getQ(), spec2.getQ());
    }
}

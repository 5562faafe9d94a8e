package com.zalmerix.tls.provider.ka;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmerix.tls.provider.KeyAgreement;
import com.zalmerix.tls.provider.ct.ECCpressoPrng;
import com.zalmerix.tls.provider.kpg.ECCpresso_ECDSAKeyPairGenerator;
import com.zalmerix.tls.provider.spec.ECCParameters;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.spec.DHParameterSpec;

import org.junit.jupiter.api.Test;

class KeyAgreementTest {

    @Test
    void dhAgreesWithTheJdk() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH");
        kpg.initialize(new DHParameterSpec(new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD1"
            + "29024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245"
            + "E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381"
            + "FFFFFFFFFFFFFFFF", 16), BigInteger.valueOf(2)));
        KeyPair a = kpg.generateKeyPair();
        KeyPair b = kpg.generateKeyPair();
        KeyAgreement ka = new ECCpresso_DHKeyAgreement();
        ka.init(a.getPrivate(), new ECCpressoPrng());
        ka.doPhase(b.getPublic(), true);
        javax.crypto.KeyAgreement jdk = javax.crypto.KeyAgreement.getInstance("DH");
        jdk.init(b.getPrivate());
        jdk.doPhase(a.getPublic(), true);
        // both without leading zero bytes
        byte[] expected = new BigInteger(1, jdk.generateSecret()).toByteArray();
        if (expected[0] == 0) {
            expected = java.util.Arrays.copyOfRange(expected, 1, expected.length);
        }
        assertArrayEquals(expected, ka.generateSecret());
        assertThrows(InvalidKeyException.class, () -> ka.doPhase(a.getPrivate(), true));
        assertThrows(IllegalStateException.class, () -> ka.doPhase(b.getPublic(), false));
    }

    @Test
    void ecdhBothSidesAgreeOnGeneratedKeys() throws Exception {
        ECCpressoPrng prng = new ECCpressoPrng();
        for (String curve : new String[] { "secp256r1", "SECT163K1" }) {
            ECCpresso_ECDSAKeyPairGenerator kpg = new ECCpresso_ECDSAKeyPairGenerator();
            kpg.initialize(new ECCParameters(curve), prng);
            KeyPair a = kpg.genKeyPair();
            KeyPair b = kpg.genKeyPair();
            KeyAgreement ka1 = new ECCpresso_ECDHKeyAgreement();
            ka1.init(a.getPrivate(), prng);
            ka1.doPhase(b.getPublic(), true);
            KeyAgreement ka2 = new ECCpresso_ECDHKeyAgreement();
            ka2.init(b.getPrivate(), prng);
            ka2.doPhase(a.getPublic(), true);
            assertArrayEquals(ka1.generateSecret(), ka2.generateSecret(), curve);
        }
    }
}

package com.zalmerix.tls.provider.jce;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmerix.tls.provider.ct.ECCpressoPrng;
import com.zalmerix.tls.provider.spec.ECCParameters;
import com.zalmerix.tls.provider.spec.GenericKey;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/** The engine's wrappers over the JDK's JCE objects, as ProviderManager attaches them. */
class JceWrapperTest {

    @Test
    void digestMacAndCipher() throws Exception {
        JceMd md = new JceMd();
        md.setUnderlyingObject(java.security.MessageDigest.getInstance("SHA-256"));
        assertArrayEquals(HexFormat.of().parseHex("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"),
            md.digest("abc".getBytes(StandardCharsets.US_ASCII)));

        JceMac mac = new JceMac();
        mac.setUnderlyingObject(javax.crypto.Mac.getInstance("HmacSHA1"));
        mac.init(new GenericKey("Jefe".getBytes(StandardCharsets.US_ASCII)));
        assertArrayEquals(HexFormat.of().parseHex("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79"),
            mac.doFinal("what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII)));

        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        byte[] plain = new byte[32];
        JceCipher enc = new JceCipher();
        enc.setUnderlyingObject(javax.crypto.Cipher.getInstance("AES/CBC/NoPadding"));
        enc.init(1, new GenericKey(key, "AES"), iv);
        byte[] c = enc.doFinal(plain, 0, plain.length);
        JceCipher dec = new JceCipher();
        dec.setUnderlyingObject(javax.crypto.Cipher.getInstance("AES/CBC/NoPadding"));
        dec.init(2, new GenericKey(key, "AES"), iv);
        assertArrayEquals(plain, dec.doFinal(c, 0, c.length));
    }

    @Test
    void ecKeysSignatureAndAgreement() throws Exception {
        ECCpressoPrng prng = new ECCpressoPrng();
        JceKpg kpg = new JceKpg();
        kpg.setUnderlyingObject(java.security.KeyPairGenerator.getInstance("EC"));
        kpg.initialize(new ECCParameters("SECP256R1"), prng);
        KeyPair a = kpg.genKeyPair();
        KeyPair b = kpg.genKeyPair();

        byte[] msg = "server key exchange".getBytes(StandardCharsets.US_ASCII);
        JceSig sig = new JceSig();
        sig.setUnderlyingObject(java.security.Signature.getInstance("SHA256withECDSA"));
        sig.initSign(a.getPrivate(), prng);
        sig.update(msg);
        byte[] s = sig.sign();
        sig.initVerify(a.getPublic());
        sig.update(msg);
        assertTrue(sig.verify(s));
        sig.initVerify(a.getPublic());
        msg[0] ^= 1;
        sig.update(msg);
        assertFalse(sig.verify(s));

        JceKa ka1 = new JceKa();
        ka1.setUnderlyingObject(javax.crypto.KeyAgreement.getInstance("ECDH"));
        ka1.init(a.getPrivate(), prng);
        ka1.doPhase(b.getPublic(), true);
        JceKa ka2 = new JceKa();
        ka2.setUnderlyingObject(javax.crypto.KeyAgreement.getInstance("ECDH"));
        ka2.init(b.getPrivate(), prng);
        ka2.doPhase(a.getPublic(), true);
        assertArrayEquals(ka1.generateSecret(), ka2.generateSecret());
    }
}

package com.zalmerix.security.pkcs.pkcs10;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.Test;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.pkix.AlgorithmIdentifier;
import com.zalmerix.security.pkix.Name;
import com.zalmerix.security.pkix.SubjectPublicKeyInfo;

class CertificateRequestTest {

    @Test
    void encodeThenDecode() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        SubjectPublicKeyInfo jdkKey = new SubjectPublicKeyInfo();
        jdkKey.decode(kp.getPublic().getEncoded());

        CertificateRequestInfo info = new CertificateRequestInfo("CN=Request, O=Zalmerix, C=US",
                new AlgorithmIdentifier("1.2.840.113549.1.1.1", null), jdkKey.getKey());
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(kp.getPrivate());
        signer.update(info.encode());
        byte[] sig = signer.sign();
        byte[] der = new CertificateRequest(info,
                new AlgorithmIdentifier("1.2.840.113549.1.1.11", null), sig).encode();

        // a well-formed, correctly signed request for another reader
        PKCS10CertificationRequest bc = new PKCS10CertificationRequest(der);
        assertTrue(bc.isSignatureValid(new JcaContentVerifierProviderBuilder().build(kp.getPublic())));
        assertEquals("CN=Request,O=Zalmerix,C=US", bc.getSubject().toString());

        CertificateRequest decoded = new CertificateRequest();
        decoded.decode(der);
        assertEquals("CN=Request, O=Zalmerix, C=US",
                decoded.getCertificateRequestInfo().getSubject().toString());
        assertEquals("SHA256withRSA", decoded.getAlgorithmIdentifier().getAlgorithm());
        assertArrayEquals(kp.getPublic().getEncoded(),
                decoded.getCertificateRequestInfo().getPublicKeyInfo().encode());
        assertArrayEquals(sig, decoded.getSignature());
        assertArrayEquals(der, decoded.encode());
    }

    @Test
    void subjectNames() throws Exception {
        // a state or locality that is no PrintableString is held as a UTF8String
        Name name = new Name("L=K\u00f6ln, ST=Nordrhein-Westfalen, C=DE");
        assertEquals("L=K\u00f6ln,ST=Nordrhein-Westfalen,C=DE", X500Name.getInstance(name.encode()).toString());
        assertThrows(ASN1ParsingException.class, () -> new Name("SERIALNUMBER=42"));
    }
}

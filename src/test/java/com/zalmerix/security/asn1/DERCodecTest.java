package com.zalmerix.security.asn1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import com.zalmerix.security.pkcs.pkcs1.DSSParams;
import com.zalmerix.security.pkix.Attributes;

class DERCodecTest {

    private static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    private static String hex(byte[] b) {
        return HexFormat.of().withUpperCase().formatHex(b);
    }

    @Test
    void integersOidsAndBitStrings() throws Exception {
        assertEquals("020100", hex(new ASN1Integer(0).encode()));
        assertEquals("02020080", hex(new ASN1Integer(128).encode()));
        assertEquals("0202FF7F", hex(new ASN1Integer(-129).encode()));
        ASN1Integer i = new ASN1Integer();
        i.decode(hex("02020080"));
        assertEquals(BigInteger.valueOf(128), i.toBigInteger());
        // explicit [0], as the certificate version
        ASN1Integer v = new ASN1Integer(2);
        v.setExplicitTag(ASN1Tag.getExplicitTag((byte) 0));
        assertEquals("A003020102", hex(v.encode()));
        ASN1Integer v2 = new ASN1Integer();
        v2.setExplicitTag(ASN1Tag.getExplicitTag((byte) 0));
        v2.decode(hex("A003020102"));
        assertEquals(BigInteger.TWO, v2.toBigInteger());

        assertEquals("06092A864886F70D01010B", hex(new ASN1OID("1.2.840.113549.1.1.11").encode()));
        ASN1OID oid = new ASN1OID();
        oid.decode(hex("06092A864886F70D01010B"));
        assertEquals("1.2.840.113549.1.1.11", oid.toString());
        // an arc past four base-128 digits is refused
        assertNull(new ASN1OID("1.2.268435456").toString());

        assertEquals("030300A50F", hex(new ASN1BitString(new byte[] {(byte) 0xA5, 0x0F}).encode()));
        ASN1BitString bits = new ASN1BitString();
        bits.decode(hex("030304A5F0"));
        assertEquals(4, bits.getUnusedBits());
        assertArrayEquals(hex("A5F0"), bits.toByteArray());

        // long form length
        byte[] octets = new ASN1OctetString(new byte[300]).encode();
        assertEquals("0482012C", hex(octets).substring(0, 8));
        ASN1OctetString os = new ASN1OctetString();
        os.decode(octets);
        assertEquals(300, os.actualLength());
    }

    @Test
    void utf8AndPrintableStrings() throws Exception {
        UTF8String u = new UTF8String();
        u.setValue("Gr\u00fc\u00dfe");
        assertEquals("0C074772C3BCC39F65", hex(u.encode()));
        UTF8String u2 = new UTF8String();
        u2.decode(hex("0C074772C3BCC39F65"));
        assertEquals("Gr\u00fc\u00dfe", u2.getString());
        // BMPString holds UTF-16BE, UniversalString UCS-4, whatever the platform charset
        assertEquals("1E04004700FC", hex(new ASN1BMPString("G\u00fc").encode()));
        ASN1UniversalString univ = new ASN1UniversalString();
        univ.setValue("G\u00fc");
        assertEquals("1C0800000047000000FC", hex(univ.encode()));

        ASN1PrintableString p = new ASN1PrintableString();
        p.setValue("Test 1");
        assertEquals("1306546573742031", hex(p.encode()));
        ASN1PrintableString p2 = new ASN1PrintableString();
        p2.decode(p.encode());
        assertEquals("Test 1", p2.getString());
        // '@' is no PrintableString character
        assertThrows(ASN1ParsingException.class, () -> new ASN1PrintableString().setValue("a@b"));
    }

    @Test
    void utcAndGeneralizedTimes() throws Exception {
        ASN1UTCTime utc = new ASN1UTCTime();
        utc.getTime().setTimeInMillis(java.time.Instant.parse("2025-03-04T05:06:07Z").toEpochMilli());
        assertEquals("170D3235303330343035303630375A", hex(utc.encode()));
        ASN1UTCTime utc2 = new ASN1UTCTime();
        utc2.decode(hex("170B323530333034303530365A")); // 2503040506Z, no seconds
        assertEquals(java.time.Instant.parse("2025-03-04T05:06:00Z").toEpochMilli(),
                     utc2.getTime().getTimeInMillis());

        ASN1GeneralizedTime gen = new ASN1GeneralizedTime();
        gen.getTime().setTimeInMillis(java.time.Instant.parse("2051-01-01T00:00:00Z").toEpochMilli());
        byte[] encoded = gen.encode();
        assertEquals("180F32303531303130313030303030305A", hex(encoded));
        ASN1GeneralizedTime gen2 = new ASN1GeneralizedTime();
        gen2.decode(encoded);
        assertEquals(gen, gen2);
    }

    @Test
    void sequenceAndSortedSetOf() throws Exception {
        byte[] seq = new DSSParams(BigInteger.ONE, BigInteger.TWO, BigInteger.valueOf(3)).encode();
        assertEquals("3009020101020102020103", hex(seq));
        DSSParams params = new DSSParams();
        params.decode(new DERInputStream(new ByteArrayInputStream(seq)));
        assertEquals(BigInteger.valueOf(3), params.getG());

        Attributes set = new Attributes(new ASN1Integer());
        set.addItem(new ASN1Integer(300));
        set.addItem(new ASN1Integer(5));
        set.addItem(new ASN1Integer(1));
        byte[] encoded = set.encode();
        assertEquals("310A0201010201050202012C", hex(encoded));
        Attributes decoded = new Attributes(new ASN1Integer());
        decoded.decode(encoded);
        assertEquals(3, decoded.size());
        assertEquals(BigInteger.valueOf(300), ((ASN1Integer) decoded.getItem(2)).toBigInteger());
    }

    private static String refusal(ASN1Type type, String hex) {
        return assertThrows(ASN1ParsingException.class, () -> type.decode(hex(hex))).getMessage();
    }

    @Test
    void truncatedOrWronglyTaggedInputIsRefused() {
        assertEquals("211", refusal(new DSSParams(), "30090201010201020201"));
        assertEquals("204", refusal(new ASN1Integer(), "040105"));
        assertEquals("207", refusal(new ASN1Integer(), "220105"));
        assertEquals("208", refusal(new DSSParams(), "1000"));
        assertEquals("210", refusal(new DSSParams(), "300C020101020102020103020104"));
        assertEquals("206", refusal(new ASN1OctetString(), "04850000000001"));
        assertEquals("274 65535", refusal(new ASN1OctetString(), "048400010000"));
    }
}

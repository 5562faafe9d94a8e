/*
 * Converts RSA keys between byte encodings and Java key specs, chosen by the format string and
 * public/private flag held by KeyCodec. Encoding works only for public keys in the "SSL" format.
 * Decoding sends public keys to decodePublic, and private keys in "PKCS8" or "PKCS1" form to the
 * PKCS#1 parser; a PKCS#8 blob is first unwrapped to its inner key. Every failure path ends in a
 * null result rather than an exception reaching the caller.
 */
package com.zalmerix.tls.provider.codec;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.pkcs.pkcs1.RSAPrivateKey;
import com.zalmerix.security.pkcs.pkcs8.PrivateKeyInfo;
import com.zalmerix.tls.record.Util;
import com.zalmerix.tls.util.SSLLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateParsingException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAKeyCodec extends KeyCodec
{
    public RSAKeyCodec( String format, boolean isPublicKey )
    {
        super( format, isPublicKey );
    }

    public byte[] encode(KeySpec ks)
    {
        // Format names are compared case-sensitively. A private key, or a public key in any other
        // format, takes the null branch below.
        if( isPublicKey && format.equals("SSL") )
        {
            // The caller must pass an RSAPublicKeySpec here; any other spec type throws
            // ClassCastException.
            RSAPublicKeySpec rsaks = (RSAPublicKeySpec) ks;

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            try
            {
                // Each number goes through Util.toUnsignedInteger and then
                // Util.writeBytesLength16, and the call order fixes the layout: modulus first,
                // then public exponent.
                Util.writeBytesLength16(Util.toUnsignedInteger(rsaks.getModulus()),out);
                Util.writeBytesLength16(Util.toUnsignedInteger(rsaks.getPublicExponent()), out);
            }
            catch( IOException ioe )
            {
                return null;
            }

            return out.toByteArray();
        }
        else
        {
            return null;
        }
    }

    public KeySpec decode(byte[] data)
    {
        try
        {
            if( isPublicKey )
            {
                return decodePublic(data);
            }
            else if( format.equals("PKCS8") )
            {
                // Both private formats finish in decodePKCS1RSAPrivateKey, so either one yields an
                // RSAPrivateCrtKeySpec.
                return decodePKCS8RSAPrivateKey(data);
            }
            else if( format.equals("PKCS1"))
            {
                return decodePKCS1RSAPrivateKey(data);
            }
            else
            {
                return null;
            }
        }
        catch( CertificateParsingException cpe )
        {
        
            // Parse errors from either private path were already logged and converted by the
            // helpers; here they become a null return.
            return null;
        }
    }

    private RSAPrivateCrtKeySpec decodePKCS8RSAPrivateKey( byte[] pkcs8key ) throws CertificateParsingException
    {
        try
        {
            PrivateKeyInfo keyInfo = new PrivateKeyInfo();
            keyInfo.decode( pkcs8key );
            // The raw key bytes taken from the PKCS#8 wrapper are handed on and parsed as a PKCS#1
            // structure.
            return decodePKCS1RSAPrivateKey(keyInfo.getRawKey());
        }
        catch( ASN1ParsingException e )
        {
            SSLLog.log( 3, this, e );
            // ASN.1 errors are logged at level 3 and rethrown as CertificateParsingException,
            // which decode turns into null.
            throw new CertificateParsingException(e.getMessage());
        }
    }
    private RSAPrivateCrtKeySpec decodePKCS1RSAPrivateKey( byte[] pkcs1key ) throws CertificateParsingException
    {
        try
        {
            RSAPrivateKey privateKey = new RSAPrivateKey();
            privateKey.decode(pkcs1key);
            RSAPrivateCrtKeySpec spec = privateKey.getKeySpec();
            return spec;
        }
        catch( ASN1ParsingException e )
        {
            SSLLog.log( 3, this, e );
            throw new CertificateParsingException(e.getMessage());
        }
    }
}

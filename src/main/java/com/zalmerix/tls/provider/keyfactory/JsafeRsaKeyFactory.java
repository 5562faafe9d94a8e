/*
 * Creates RSA keys backed by the JSAFE key classes. Construction probes the JSAFE cipher so that a
 * missing library fails early. Private keys in PKCS#8 form are handed over as bytes, while PKCS#1
 * keys are first decoded into their CRT components. Public keys come either from encoded bytes or
 * from a modulus and exponent.
 */
package com.zalmerix.tls.provider.keyfactory;

import COM.rsa.jsafe.JSAFE_AsymmetricCipher;
import COM.rsa.jsafe.JSAFE_InvalidParameterException;
import COM.rsa.jsafe.JSAFE_UnimplementedException;

import com.zalmerix.tls.provider.TLSKeyFactory;
import com.zalmerix.tls.provider.keys.JsafeRsaPrivateKey;
import com.zalmerix.tls.provider.keys.JsafeRsaPublicKey;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateParsingException;
import java.security.spec.RSAPrivateCrtKeySpec;

public final class JsafeRsaKeyFactory extends TLSKeyFactory
{
    public JsafeRsaKeyFactory()
    {
        // load the JSAFE RSA cipher; a missing library surfaces here
        try
        {
            // The returned cipher is discarded; only loading the classes matters.
            JSAFE_AsymmetricCipher.getInstance("RSA/PKCS1Block02Pad", "Java");
        }
        catch (NoClassDefFoundError ncdfe)
        {
            // Only a missing class stops construction; the two JSAFE exceptions below are ignored.
            throw ncdfe;
        }
        catch (JSAFE_UnimplementedException jue)
        {
        }
        catch (JSAFE_InvalidParameterException jipe)
        {
        }
    }

    public PrivateKey generatePrivate(final byte[] bRawKey,
        final String szEncoding)
    {
        // A null encoding is treated as PKCS#8; any name other than "pkcs8" and "rsa_pkcs1"
        // returns null.
        if ((szEncoding == null) || (szEncoding.equals("pkcs8")))
        {
            return new JsafeRsaPrivateKey(bRawKey);
        }
        else if (szEncoding.equals("rsa_pkcs1"))
        {
            try
            {
                final RSAPrivateCrtKeySpec oKeySpec = decodePkcs1RSA(bRawKey);
                return new JsafeRsaPrivateKey(
                    oKeySpec.getModulus(),
                    oKeySpec.getPublicExponent(),
                    oKeySpec.getPrivateExponent(),
                    oKeySpec.getPrimeP(),
                    oKeySpec.getPrimeQ(),
                    oKeySpec.getPrimeExponentP(),
                    oKeySpec.getPrimeExponentQ(),
                    oKeySpec.getCrtCoefficient());
            }
            catch (CertificateParsingException cpe)
            {
                // A PKCS#1 parse failure is reported as null, the same result as an unknown
                // encoding.
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    public PublicKey generatePublic(final byte[] bRawKey,
        final String szEncoding)
    {
        // The encoding name is ignored; the bytes go to JsafeRsaPublicKey as given.
        return new JsafeRsaPublicKey(bRawKey);
    }

    public PublicKey generatePublic(final BigInteger oModulus,
        final BigInteger oExponent)
    {
        return new JsafeRsaPublicKey(oModulus, oExponent);
    }
}

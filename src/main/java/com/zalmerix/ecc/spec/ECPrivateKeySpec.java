package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.asn1der.asn1.ASN1OctetString;
import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPrivateKey;
import com.zalmerix.ecc.scheme.CurveList;

import java.math.BigInteger;

public class ECPrivateKeySpec implements ECPrivateKey {

    /** The key in byte array format. */
    private byte[] keyBytes;

    /** The curve parameters, may be null. */
    private ECParams params;

    /** The version of the codec to use for encoding. */
    private int codecVersion;

    /** The codec for encoding/decoding. */
    private transient CryptoCodec codec = null;

    /**
     * Constructor which parses the encoded key.
     *
     * @param codecVer
     *     The codec version to use for encoding.
     * @param ecParams
     *     The parameters. If null, they are looked up by the curve name
     *     decoded from <VAR>ecKey</VAR>.
     * @param ecKey
     *     key data to decode.
     * @param offset
     *     the offset in the array.
     * @param len
     *     the length of the key data.
     */
    public ECPrivateKeySpec(final int codecVer, final ECParams ecParams,
                            final byte[] ecKey, final int offset, final int len)
    {
        codecVersion = codecVer;
        params = ecParams;
        String name = null;
        if (params != null)
        {
            name = params.getOID();
        }
        /* mode 2: decode */
        getCodec().init(2,
                        (name == null) ? null : new Object[] { name } );
        Object[] res = getCodec().codecToObject(ecKey,
                                                offset,
                                                len, 
                                                true);
        if (res[2] instanceof ASN1OctetString)
        {
            keyBytes = ((ASN1OctetString)res[2]).toByteArray();
        }
        else
        {
            keyBytes = (byte[])res[2];
        }
        String curveName = res[1].toString();
        if (!curveName.equals("ECParameters"))
        {
            if (curveName.equals("ImplicitlyCA") ||
                (name == null) || !curveName.equals(name))
            {
                /*
                 * we have to lookup to compute domain parameters.
                 */
                params = CurveList.byName(curveName);
            }
        }
        else
        {
            throw new IllegalArgumentException("cannot decode full params");
        }
    }

    /**
     * Constructor
     *
     * @param codecVer
     *     The version of the codec to use.
     * @param expV
     *     the value of the exponent.
     * @param ecParams
     *     The params for this key. The order field of the params determines
     *     the length of the key in the spec.
     */
    public ECPrivateKeySpec(final int codecVer, final BigInteger expV,
                            final ECParams ecParams)
    {
        codecVersion = codecVer;
        params = ecParams;
 
        byte[] expBytes = expV.toByteArray();

        /** strip off any leading zeros. */
        int i = 0;
        while ((i < expBytes.length) && (expBytes[i] == 0))
        {
            i++;
        }

        this.keyBytes = new byte[ecParams.getPointOrder().length];

        int offset = keyBytes.length - (expBytes.length - i);
        System.arraycopy(expBytes, i, keyBytes, offset, expBytes.length - i);
    }

    /**
     * Get the codec for this key spec.
     *
     * @return the codec.
     */
    private CryptoCodec getCodec()
    {
        if (codec == null)
        {
            codec = CryptoCodec.getInstance("ECPrivateKey", codecVersion);
        }
        return codec;
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof ECPrivateKeySpec)
        {
            ECPrivateKeySpec p = (ECPrivateKeySpec)obj;
            if (params.equals(p.getECParams()))
            {
                int start1 = 0;
                int len1 = this.keyBytes.length;
                while ((start1 < keyBytes.length) && (keyBytes[start1] == 0))
                {
                    start1++;
                    len1--;
                }

                int start2 = 0;
                int len2 = p.keyBytes.length;
                while ((start2 < p.keyBytes.length) &&
                       (p.keyBytes[start2] == 0))
                {
                    start2++;
                    len2--;
                }
                /*
                 * immediately return the result once we have determined
                 * the two vectors are the same length
                 */

                if (len1 != len2)
                {
                    return false;
                }
                for (int i = 0; i < len1; i++)
                {
                    if (keyBytes[keyBytes.length - (i+1)] !=
                            p.keyBytes[p.keyBytes.length - (i+1)])
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public int hashCode()
    {
        return new BigInteger(1, keyBytes).hashCode();
    }

    /**
     * Returns the name of the algorithm using this key.
     * 
     * @return
     *      the name of the algorithm.
     */
    public String getAlgorithm()
    {
        return new String("ECC");
    }

    /**
     * Return the domain parameters for this key. If none are set, the
     * "ImplicitlyCA" parameters are looked up.
     * @return The parameters of this key.
     */
    public ECParams getECParams()
    {
        if (params == null)
        {
            params = CurveList.byName("ImplicitlyCA");
        }
        return params;
    }

    /**
     * Get the encoded form of this key in the current format.
     *
     * @return
     *     the encoded key.
     */
    public byte[] getEncoded()
    {
        String name = null;
        if (params != null)
        {
            name = params.getOID();
        }
        /* mode 1: encode */
        getCodec().init(1,
                       (name == null) ? null : new Object[] { name });
        Object[] res = getCodec().codecToObject(keyBytes, 0, keyBytes.length,
                                                true);
        return (byte[])res[1];
    }

    /**
     * Get the private key.
     *
     * @return the private key value.
     */
    public byte[] getExp()
    {
        byte[] tmp = new byte[keyBytes.length];
        System.arraycopy(keyBytes, 0, tmp, 0, tmp.length);
        return tmp;
    }

    /**
     * Returns the format of the codec used for this key.
     * 
     * @return the format.
     */
    public String getFormat()
    {
        return getCodec().getFormat();
    }

    public String toString()
    {
        return new StringBuffer("[ key: ").
                                append("<private>").
                                append(" curve: ").
                                append(params.toString()).
                                append(" ] ").toString();
    }
}

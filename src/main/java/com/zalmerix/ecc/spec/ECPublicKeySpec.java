package com.zalmerix.ecc.spec;

import com.zalmerix.ecc.codec.CryptoCodec;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.ECPublicKey;
import com.zalmerix.ecc.interfaces.PointParams;
import com.zalmerix.ecc.scheme.CurveList;

public class ECPublicKeySpec implements ECPublicKey {

    /** the point data */
    private PointParams point = null;

    /** the curve parameters */
    private ECParams params = null;

    /** the codec version */
    private int version;

    /** the point format used for encoding */
    private int pointFormat;

    /** the codec for encoding/decoding */
    private transient CryptoCodec codec = null;

    /**
     * Constructor which parses the encoded key.
     *
     * @param codecVer
     *     The codec version to use for encoding.
     * @param hint
     *     The point format used when encoding this key.
     * @param ecParams
     *     The parameters. If null, they are looked up by the curve name
     *     decoded from <VAR>ecKey</VAR>.
     * @param ecKey
     *     point data to decode.
     * @param offset
     *     the offset in the array.
     * @param len
     *     the length of the point data.
     */
    public ECPublicKeySpec(final int codecVer, final int hint,
                           final ECParams ecParams, final byte[] ecKey,
                           final int offset, final int len)
    {
        version = codecVer;
        pointFormat = hint;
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
        byte[] pointData = (byte[])res[2];
        point = new PointSpec(pointData,
                              0,
                              pointData.length,
                              params);
    }

    /**
     * Constructor which allows external generation of a <code>PointParams</code>.
     * 
     * @param codecVer
     *     The version of the codec to use.
     * @param format
     *     The format the point data is being encoded in.
     * @param pointParams
     *     The point representation of this key
     * @param ecParams
     *     The params for this key.
     */
    public ECPublicKeySpec(final int codecVer, final int format,
                           final PointParams pointParams,
                           final ECParams ecParams)
    {
        version = codecVer;
        pointFormat = format;
        if (pointParams == null)
        {
            throw new IllegalArgumentException("parameters cannot be null.");
        }
        this.point = pointParams;
        this.params = ecParams;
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
            codec = CryptoCodec.getInstance("ECPublicKey", version);
        }
        return codec;
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof ECPublicKeySpec)
        {
            ECPublicKeySpec p = (ECPublicKeySpec)obj;
            if (point.equals(p.getPoint()))
            {
                if (params.equals(p.getECParams()))
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public int hashCode()
    {
        return point.hashCode();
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
     * Return the domain parameters for this key.
     * @return The parameters of this key.
     */
    public ECParams getECParams()
    {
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
        return getEncoded(pointFormat);
    }

    /**
     * Get the encoded form of this key in the specified format.
     *
     * @param format
     *     the format to encode in.
     * @return
     *     the encoded key.
     */
    public byte[] getEncoded(final int format)
    {
        byte[] key = point.getEncoded(format);
        String name = null;
        if (params != null)
        {
            name = params.getOID();
        }
        /* mode 1: encode */
        getCodec().init(1,
                       (name == null) ? null : new Object[] { name });
        Object[] res = getCodec().codecToObject(key, 0, key.length, true);
        return (byte[])res[1];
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

    /**
     * Get the point representation of this key.
     * 
     * @return the point data
     */
    public PointParams getPoint()
    {
        return point;
    }

    /**
     * Get the X-coordinate of the point for the public key.
     *
     * @return
     *      the x-coordinate in byte-array format.
     */
    public byte[] getX()
    {
        return point.getX();
    }

    /**
     * Get the Y-coordinate of the point for the public key.
     *
     * @return
     *      the y-coordinate in byte array format.
     */
    public byte[] getY()
    {
        return point.getY();
    }

    public String toString()
    {
        return new StringBuffer("[ key: ").append(point.toString()).
                                append(" params: ").
                                append(params.toString()).
                                append(" ] ").toString();
    }
}

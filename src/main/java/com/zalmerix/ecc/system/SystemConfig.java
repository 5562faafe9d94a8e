package com.zalmerix.ecc.system;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * The system configuration.
 */
public final class SystemConfig extends Hashtable
{
    public static final int RAW = 10;
    public static final int ASN1 = 11;
    public static final int UNCOMPRESSED = 4;
    public static final int COMPRESSED = 2;
    public static final int HYBRID = 6;
    public static final int SB = 16;
    public static final int ANSI = 32;
    public static final int EXPAND = 1;
    public static final int HASH = 17;
    public static final int NOHASH = 18;

    public static final String ECDSA = "ECDSA";
    public static final String ECDH = "ECDH";
    public static final String ECMQV = "ECMQV";
    public static final String ECES = "ECES";
    public static final String ECAES = "ECAES";

    private static final String FORMAT_KEY = "format";
    private static final String CONFORMANCE_KEY = "conformance";
    private static final String CURVE_KEY = "curve";
    private static final String COMPRESSION_KEY = "compression";
    private static final String HASH_KEY = "hash";

    /** The global system config. */
    private static SystemConfig INSTANCE = new SystemConfig();

    /** The config set for the current thread; null where the thread uses the global one. */
    private static final ThreadLocal THREAD_CONFIG = new ThreadLocal();

    /** construct a SystemConfig with default values. */
    private SystemConfig()
    {
        /** set some defaults. */
        put(FORMAT_KEY + ".global", new Integer(ASN1));
        put(CONFORMANCE_KEY + ".global", new Integer(SB));
        put(COMPRESSION_KEY + ".global", new Integer(COMPRESSED));
        put(HASH_KEY + ".global", new Integer(HASH));
        put(CURVE_KEY + ".global", "sect163k1");
    }

    /**
     * Get the SystemConfig object.
     *
     * @return the config of the current thread if one is set, else the global system config.
     */
    public static SystemConfig getConfig()
    {
        SystemConfig config = (SystemConfig)THREAD_CONFIG.get();
        return (config != null) ? config : INSTANCE;
    }

    /**
     * Get the config set for the current thread.
     *
     * @return the thread's config, or null if the thread uses the global one.
     */
    public static SystemConfig getCurrentThreadSystemConfig()
    {
        return (SystemConfig)THREAD_CONFIG.get();
    }

    /**
     * Set the config of the current thread; null makes the thread use the global one again.
     *
     * @param config
     *            the config for this thread, or null.
     */
    public static void setCurrentThreadSystemConfig(final SystemConfig config)
    {
        if (config == null)
            THREAD_CONFIG.remove();
        else
            THREAD_CONFIG.set(config);
    }

    /**
     * Get a new config with the default values, apart from the global one.
     *
     * @return a new default config.
     */
    public static SystemConfig getNewDefaultInstance()
    {
        return new SystemConfig();
    }

    /**
     * Read in a system config from <code>InputStream is</code>.
     *
     * @param is
     *            the input stream to read the config from.
     * @return the system config.
     * @exception IOException
     *                if is is not a system config file.
     */
    public static SystemConfig getConfig(final InputStream is)
            throws IOException
    {
        ObjectInputStream ois = new ObjectInputStream(is)
        {
            protected Class resolveClass(final ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException
            {
                String name = desc.getName();
                if (!name.equals(SystemConfig.class.getName())
                        && !name.equals("java.util.Hashtable")
                        && !name.equals("java.lang.Integer")
                        && !name.equals("java.lang.Number"))
                {
                    throw new InvalidClassException(name,
                            "class not allowed in a system config.");
                }
                return super.resolveClass(desc);
            }

            protected Class resolveProxyClass(final String[] interfaces)
                    throws IOException, ClassNotFoundException
            {
                throw new InvalidClassException(
                        "proxy classes not allowed in a system config.");
            }
        };
        Object obj = null;
        try
        {
            obj = ois.readObject();
        }
        catch (final ClassNotFoundException e)
        {
            throw new IOException(e.getMessage());
        }
        if (obj instanceof SystemConfig)
        {
            INSTANCE = (SystemConfig)obj;
            return INSTANCE;
        }
        else
        {
            throw new IOException("not a system config file.");
        }
    }

    /**
     * Get the conformance for this system. One of SB, ANSI
     *
     * @return conformance.
     */
    public int getConformance()
    {
        Object res = get(CONFORMANCE_KEY + ".global");
        if (res != null)
            return ((Integer)res).intValue();
        throw new IllegalStateException("no global conformance.");
    }

    /**
     * Get the conformance for the parameter set <code>params</code>. One
     * of SB or ANSI.
     *
     * @param params
     *            the params to get conformance for.
     * @return conformance.
     */
    public int getConformance(final String params)
    {
        Object res = get(CONFORMANCE_KEY + params);
        if (res != null)
            return ((Integer)res).intValue();
        return getConformance();
    }

    /**
     * Get the default curve for this system.
     *
     * @return curve.
     */
    public String getCurve()
    {
        Object res = get(CURVE_KEY + ".global");
        if (res != null)
            return new String((String)res);
        throw new IllegalStateException("no global curve.");
    }

    /**
     * Get the default curve for the parameter set <code>params</code>.
     *
     * @param params
     *            the params to get curve for.
     * @return the curve for params.
     */
    public String getCurve(final String params)
    {
        Object res = get(CURVE_KEY + params);
        if (res != null)
            return new String((String)res);
        return getCurve();
    }

    /**
     * Get the default format for this system.
     *
     * @return format.
     */
    public int getFormat()
    {
        Object res = get(FORMAT_KEY + ".global");
        if (res != null)
            return ((Integer)res).intValue();
        throw new IllegalStateException("no global format.");
    }

    /**
     * Get the format for the parameter set <code>params</code>.
     * 
     * @param params
     *            the params to get format for.
     * @return the format for params.
     */
    public int getFormat(final String params)
    {
        Object res = get(FORMAT_KEY + params);
        if (res != null)
            return ((Integer)res).intValue();
        return getFormat();
    }

    /**
     * Get the default hash-type.
     *
     * @return hash-type.
     */
    public int getHashType()
    {
        Object res = get(HASH_KEY + ".global");
        if (res != null)
            return ((Integer)res).intValue();
        throw new IllegalStateException("no global hash-type.");
    }

    /**
     * Get the default compression. One of UNCOMPRESSED, COMPRESSED,
     * HYBRID
     * 
     * @return compression.
     */
    public int getPtCompression()
    {
        Object res = get(COMPRESSION_KEY + ".global");
        if (res != null)
            return ((Integer)res).intValue();
        throw new IllegalStateException("no global compression.");
    }

    /**
     * Get the compression for the parameter set <code>params</code>. One
     * of UNCOMPRESSED, COMPRESSED or HYBRID.
     *
     * @param params
     *            the params to get compression for.
     * @return the compression for params.
     */
    public int getPtCompression(final String params)
    {
        Object res = get(COMPRESSION_KEY + params);
        if (res != null)
            return ((Integer)res).intValue();
        return getPtCompression();
    }

    /**
     * Set the default conformance. One of SB, ANSI.
     *
     * @param conformance
     *            conformance.
     */
    public void setConformance(final int conformance)
    {
        switch (conformance)
        {
        case ANSI:
        case SB:
            put(CONFORMANCE_KEY + ".global", new Integer(conformance));
            break;
        default:
            throw new IllegalStateException("conformance unknown.");
        }
    }

    /**
     * Set the default curve.
     *
     * @param curve
     *            curve, must not be null.
     */
    public void setCurve(final String curve)
    {
        if (curve == null)
        {
            throw new IllegalArgumentException("curve is null.");
        }
        put(CURVE_KEY + ".global", new String(curve));
    }

    /**
     * Set the default format. One of ASN1 or RAW.
     *
     * @param format
     *            format.
     */
    public void setFormat(final int format)
    {
        switch (format)
        {
        case ASN1:
        case RAW:
            put(FORMAT_KEY + ".global", new Integer(format));
            break;
        default:
            throw new IllegalStateException("format unknown.");
        }
    }

    /**
     * Set the default hash-type. One of HASH or NOHASH.
     *
     * @param hashFlag
     *            hash-flag.
     */
    public void setHashType(final int hashFlag)
    {
        switch (hashFlag)
        {
        case HASH:
        case NOHASH:
            put(HASH_KEY + ".global", new Integer(hashFlag));
            break;
        default:
            throw new IllegalStateException("conformance unknown.");
        }
    }

    /**
     * Set the default compression. One of COMPRESSED, UNCOMPRESSED or
     * HYBRID.
     *
     * @param compression
     *            compression.
     */
    public void setPtCompression(final int compression)
    {
        switch (compression)
        {
        case UNCOMPRESSED:
        case COMPRESSED:
        case HYBRID:
            put(COMPRESSION_KEY + ".global", new Integer(compression));
            break;
        default:
            throw new IllegalStateException("compression unknown.");
        }
    }

    /**
     * Write this SystemConfig to the OutputStream <code>os</code>.
     *
     * @param os
     *            the output stream to write to.
     * @exception IOException
     *                if there is something wrong with the stream.
     */
    public void store(final OutputStream os) throws IOException
    {
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(this);
    }
}

package com.zalmerix.ecc.fips;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Switches the crypto toolkit into FIPS mode. Before the mode is entered the toolkit checks its own
 * integrity: the signature handed in (the text of the FIPSSignature.txt resource that ships with a
 * validated build) must be the hex SHA-256 digest of the code of the toolkit's approved
 * algorithms. No signature ships with this build, so FIPS mode is refused.
 */
public final class FIPSManager
{
    /** The classes of the approved algorithms whose code the integrity signature covers. */
    private static final String[] MODULE_CLASSES = {
        "/com/zalmerix/ecc/scheme/AES.class",
        "/com/zalmerix/ecc/scheme/DH.class",
        "/com/zalmerix/ecc/scheme/DSA.class",
        "/com/zalmerix/ecc/scheme/ECDH.class",
        "/com/zalmerix/ecc/scheme/ECDSA.class",
        "/com/zalmerix/ecc/rsa/RSA.class"
    };

    private static final FIPSManager instance = new FIPSManager();

    private boolean fipsMode = false;

    private FIPSManager()
    {
    }

    /** @return the toolkit's FIPS manager */
    public static FIPSManager getInstance()
    {
        return instance;
    }

    /**
     * Enters FIPS mode once the toolkit's integrity is confirmed.
     *
     * @param signature the integrity signature (hex SHA-256 of the approved algorithms' code)
     * @throws FIPSException if the signature is missing or does not match
     */
    public synchronized void activateFIPSMode(String signature) throws FIPSException
    {
        if (signature == null || signature.length() == 0) {
            throw new FIPSException("No FIPS integrity signature");
        }
        if (!signature.equalsIgnoreCase(moduleDigest())) {
            throw new FIPSException("FIPS integrity check failed");
        }
        fipsMode = true;
    }

    /** Leaves FIPS mode. */
    public synchronized void deactivateFIPSMode()
    {
        fipsMode = false;
    }

    private static String moduleDigest() throws FIPSException
    {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[4096];
            for (int i = 0; i < MODULE_CLASSES.length; i++) {
                InputStream in = FIPSManager.class.getResourceAsStream(MODULE_CLASSES[i]);
                if (in == null) {
                    throw new FIPSException("FIPS module part missing: " + MODULE_CLASSES[i]);
                }
                try {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        sha.update(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            return HexFormat.of().formatHex(sha.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new FIPSException(e.toString());
        } catch (IOException e) {
            throw new FIPSException(e.toString());
        }
    }
}

package com.zalmerix.tls.psk;

import java.io.InputStream;
import java.security.KeyManagementException;

/**
 * Holds the pre-shared keys of a TLS system. Each key has a local alias, by which the
 * application picks the key its side offers (TLSContext.setPSKParam), an identity and an
 * optional identity hint.
 */
public interface PSKManager
{
    /**
     * @return true if keys are available, so the PSK cipher suites may be used
     */
    public boolean isPSKEnabled();

    /**
     * Adds the keys read from the stream.
     */
    public void loadFromStream(InputStream in)
        throws KeyManagementException;

    /**
     * @return the key with this identity (as sent by a client), or null
     */
    public PSK getPSK(byte[] identity);

    /**
     * @return the key with this alias, or null (also for a null alias)
     */
    public PSK getPSKByAlias(byte[] alias);

    /**
     * @return the key with this identity hint (as sent by a server), or null (also for a null or
     *         empty hint)
     */
    public PSK getPSKByHint(byte[] hint);
}

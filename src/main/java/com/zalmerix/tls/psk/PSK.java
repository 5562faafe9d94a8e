package com.zalmerix.tls.psk;

/**
 * A pre-shared key (RFC 4279): the identity the client names it by, the optional hint a server
 * sends for it, and the key itself.
 */
public final class PSK
{
    private final byte[] identifier;
    private final byte[] hint;
    private final byte[] key;

    /**
     * @param identifier the PSK identity sent in the ClientKeyExchange
     * @param hint the PSK identity hint sent in the ServerKeyExchange, or null for none
     * @param key the pre-shared key
     */
    public PSK(byte[] identifier, byte[] hint, byte[] key)
    {
        this.identifier = identifier;
        this.hint = hint;
        this.key = key;
    }

    public byte[] getIdentifier()
    {
        return identifier;
    }

    /**
     * @return the identity hint, or null if this key has none
     */
    public byte[] getHint()
    {
        return hint;
    }

    public byte[] getKey()
    {
        return key;
    }
}

package com.zalmerix.tls.provider.keyinterfaces;

import java.security.PrivateKey;

/**
 * A private key interface commonly used by all providers.
 *
 * @see java.security.PrivateKey
 * @see java.security.Key
 */
public interface ProviderPrivateKey
    extends PrivateKey {

}

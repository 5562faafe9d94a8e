package com.zalmerix.tls.provider.keyinterfaces;

import java.security.PublicKey;

/**
 * A public key interface commonly used by all providers.
 *
 * @see java.security.PublicKey
 * @see java.security.Key
 */
public interface ProviderPublicKey
    extends PublicKey {

}

package com.zalmerix.tls;

/**
 * Interface that should be implemented by any TLSContext that will be used in an  <b>SSLSocket</b> context.
 */
public interface ExtendedTLSContext {
    
}

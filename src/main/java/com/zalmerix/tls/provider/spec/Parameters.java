package com.zalmerix.tls.provider.spec;

/**
 * Marker interface for algorithm parameters.
 */
public interface Parameters {}

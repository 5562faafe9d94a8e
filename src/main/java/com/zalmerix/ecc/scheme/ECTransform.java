package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.system.SystemConfig;

/**
 * Base of the elliptic curve schemes: adds the variant, the conformance (SystemConfig.SB or
 * SystemConfig.ANSI) the scheme follows.
 */
public abstract class ECTransform extends CryptoTransform {

    protected int variant;

    protected ECTransform(String name) {
        super(name);
        this.variant = SystemConfig.getConfig().getConformance();
    }

    public void setConformance(int conformance) {
        if (conformance != SystemConfig.SB && conformance != SystemConfig.ANSI) {
            throw new IllegalArgumentException("conformance unknown.");
        }
        this.variant = conformance;
    }
}

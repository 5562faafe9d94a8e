package com.zalmerix.ecc.util;

import com.zalmerix.ecc.jcae.jdk1_5.JDK1_5Translator;

/**
 * The translator between the toolkit's EC keys and the JDK's (java.security.interfaces and
 * java.security.spec, present since JDK 1.5).
 */
public final class JDKVersion {

    private JDKVersion() {
    }

    public static JDK1_5Translator getTranslator() {
        return JDK1_5Translator.getInstance();
    }
}

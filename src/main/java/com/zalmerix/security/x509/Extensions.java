/*
 * Holds the extension list as a SEQUENCE OF Extension elements. Lookups search the list linearly
 * by dotted OID string. The typed getters decode the matching extension's value bytes into a fresh
 * object on each call and return null when that extension is absent.
 */
package com.zalmerix.security.x509;

import com.zalmerix.security.asn1.Asn1Exception;
import com.zalmerix.security.asn1.Asn1Object;
import com.zalmerix.security.asn1.ConstructedValue2;

import java.util.Vector;

/**
 * <pre>
 *  Extensions ::= SEQUENCE OF Extension
 * </pre>
 *
 */
public class Extensions extends ConstructedValue2 {

    public Extensions() {
        super(new Extension());
    }

    /**
     * Returns the first extension whose OID string equals oid, so a duplicate OID later in the
     * list is never returned; a null oid or no match gives null.
     */
    public Extension getExtension(String oid) {
        if (oid == null) {
            return null;
        }

        for (int i = 0; i < size(); ++i) {
            Asn1Object object = elementAt(i);
            if (object != null && object instanceof Extension &&
                    oid.equals(((Extension)object).getOid().toString())) {
                return (Extension)object;
            }
        }
        return null;
    }

    /**
     * Collects ObjectIdentifier objects, not strings, in list order; an empty Vector, never null,
     * means there are no critical extensions.
     */
    public Vector getCriticalExtensions() {
        Vector oids = new Vector();
        for (int i = 0; i < size(); ++i) {
            Extension extension = (Extension)elementAt(i);
            if (extension.isCritical()) {
                oids.addElement(extension.getOid());
            }
        }
        return oids;
    }

    public Vector getNonCriticalExtensions() {
        Vector oids = new Vector();
        for (int i = 0; i < size(); ++i) {
            Extension extension = (Extension)elementAt(i);
            if (!extension.isCritical()) {
                oids.addElement(extension.getOid());
            }
        }
        return oids;
    }

    /**
     * Decodes on every call; malformed value bytes raise Asn1Exception rather than returning null.
     */
    public BasicConstraints getBasicConstraints() throws Asn1Exception {
        Extension extension = getExtension("2.5.29.19");

        if (extension == null) {
            return null;
        }
        BasicConstraints basicConstraints = new BasicConstraints();
        basicConstraints.decode(extension.getValue());
        return basicConstraints;
    }

    public KeyUsage getKeyUsage() throws Asn1Exception {
        Extension extension = getExtension("2.5.29.15");

        if (extension == null) {
            return null;
        }
        KeyUsage keyUsage = new KeyUsage();
        keyUsage.decode(extension.getValue());
        return keyUsage;
    }

    public OidSequence getExtendedKeyUsage() throws Asn1Exception {
        Extension extension = getExtension("2.5.29.37");

        if (extension == null) {
            return null;
        }
        OidSequence extendedKeyUsage = new OidSequence();
        extendedKeyUsage.decode(extension.getValue());
        return extendedKeyUsage;
    }

}

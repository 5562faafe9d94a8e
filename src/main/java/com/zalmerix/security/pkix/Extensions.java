package com.zalmerix.security.pkix;

import com.zalmerix.security.asn1.ASN1ParsingException;
import com.zalmerix.security.asn1.ASN1SequenceOf;
import com.zalmerix.security.asn1.ASN1Type;

import java.util.Vector;

/**
 * Extensions ::= SEQUENCE SIZE (1..MAX) OF Extension
 * 
 */
public class Extensions extends ASN1SequenceOf {
	public Extensions() {
		super(new Extension());
	}

    /**
     * Retrieves the Extension with the specified OID.
     * @param oid the OID of the Extension to retrieve
     * @return the Extension with the specified OID, null if it does not exist.
     */
    public Extension getExtension(String oid) {
        ASN1Type temp = null;
        if(oid == null) {
            return null;
        }
        // Items are scanned in order, so when an OID repeats the first matching Extension wins; an
        // empty sequence always yields null.
        for(int i = 0; i < size(); i++) {
            temp = getItem(i);
            // Items that are not Extension instances are skipped here, unlike the OID list methods
            // below, which cast every item.
            if(temp != null && temp instanceof Extension) { 
                if(oid.equals(((Extension)temp).getOID().toString())) {
                    return (Extension)temp;
                }
            }
        }
        return null;
    }

    /**
     * Returns all the OIDs of the critical extensions.
     * @return A Vector containing the OIDs.
     */
    public Vector getCriticalExtensionOIDs() {
        Vector v = new Vector();
        Extension e;
        for(int i = 0; i < size(); i++) {
            // Every item is cast to Extension; an item of any other type throws
            // ClassCastException.
            e = (Extension)getItem(i);
            if(e.isCritical()) {
                // The Vector holds the OID objects returned by getOID, not their strings, unlike
                // the String key taken by getExtension.
                v.addElement(e.getOID());
            }
        }
        return v;
    }

    /**
     * Returns all the OIDs of the non-critical extensions.
     * @return A Vector containing the OIDs.
     */
    public Vector getNonCriticalExtensionOIDs() {
        Vector v = new Vector();
        Extension e;
        for(int i = 0; i < size(); i++) {
            // Every item is cast to Extension; an item of any other type throws
            // ClassCastException.
            e = (Extension)getItem(i);
            if(!e.isCritical()) {
                v.addElement(e.getOID());
            }
        }
        return v;
    }

    /**
     * Convenience function for retrieving BasicConstraints.  BasicConstraints
     * are not parsed into the extension Object.
     * @return the BasicConstraints for this certificate
     * @throws ASN1ParsingException thrown if an error occurs while decoding
     * the Extension.
     */
    public BasicConstraints getBasicConstraints() throws ASN1ParsingException {
        // Each call decodes the extension value again into a new object; absence returns null
        // rather than throwing.
        Extension ext = getExtension("2.5.29.19");
        if(ext == null) {
            return null;
        }
        BasicConstraints bc = new BasicConstraints();
        // A malformed value surfaces as ASN1ParsingException to the caller.
        bc.decode(ext.getValue());
        return bc;
    }

    /**
     * Convenience function for retrieving KeyUsage.  KeyUsage are not parsed
     * into the extension Object.
     * @return the KeyUsage for this certificate.
     * @throws ASN1ParsingException thrown if an error occurs while decoding
     * the Extension.
     */
    public KeyUsage getKeyUsage() throws ASN1ParsingException {
        // Each call decodes a new KeyUsage from the raw extension value; null when the extension
        // is absent.
        Extension ext = getExtension("2.5.29.15");
        if(ext == null) {
            return null;
        }
        KeyUsage ku = new KeyUsage();
        ku.decode(ext.getValue());
        return ku;
    }

    /**
     * Convenience function for retrieving ExtendedKeyUsage.  ExtendedKeyUsage 
     * are not parsed into the extension Object.
     * @return the ExtendedKeyUsage for this certificate.
     * @throws ASN1ParsingException thrown if an error occurs while decoding
     * the Extension.
     */
    public ExtendedKeyUsage getExtendedKeyUsage() 
      throws ASN1ParsingException {
        // Each call decodes a new ExtendedKeyUsage; null when the extension is absent.
        Extension ext = getExtension("2.5.29.37");
        if(ext == null) {
            return null;
        }
        ExtendedKeyUsage eku = new ExtendedKeyUsage();
        eku.decode(ext.getValue());
        return eku;
    }
}

/*
 * Resolves a curve identifier to elliptic-curve parameters and keeps each built result in an
 * in-memory list. An identifier is a canonical name, an alternate name, an OID, or a bit size plus
 * a field type. The static initializer fills one Properties table with three kinds of keys:
 * "<id>.resolveName" entries that map any identifier to a canonical name, the "fp" and "f2m" lists
 * of canonical names, and "size.<bits>" lists. byName and byOID look up the canonical name, check
 * the cache, then call loadCurve, which runs buildSpec and appends a CacheEntry. bySize picks a
 * name from the size list that also appears in the field-type list before loading it. All callers
 * share the static table and cache.
 */
package com.zalmerix.ecc.scheme;

import com.zalmerix.ecc.curves.CurveProps;
import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.interfaces.FpParams;
import com.zalmerix.ecc.spec.F2mParameterSpec;
import com.zalmerix.ecc.spec.FFParameterSpec;
import com.zalmerix.ecc.spec.FpParameterSpec;
import com.zalmerix.ecc.system.SystemConfig;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * List of named curves found under com.zalmerix.ecc.curves; loads curves by name/oid/size.
 */
public final class CurveList {

    // types of curves
    public static final int FPCURVE  = 0;
    /**
     * FPCURVE and F2MCURVE are the values bySize compares against its type argument and CacheEntry
     * stores as fieldType; bySize treats any type other than FPCURVE as binary-field.
     */
    public static final int F2MCURVE = 1;

    /**
     * Every identifier key carries this suffix, e.g. "secp112r1" is stored under
     * "secp112r1.resolveName", so identifier keys cannot collide with the "fp", "f2m" or "size."
     * keys in the same table.
     */
    private static final String RESOLVE_SUFFIX = ".resolveName";
    /**
     * Prefix for keys listing canonical names by bit size, e.g. "size.160".
     */
    private static final String SIZE_PREFIX = "size.";

    /**
     * Keys whose values are space-separated canonical names of prime-field and binary-field
     * curves; bySize uses them to filter a size list by field type.
     */
    private static final String FP_TYPE="fp";
    private static final String F2M_TYPE="f2m";
    /**
     * Cache of loaded curves as CacheEntry objects, appended by loadCurve and never removed,
     * scanned linearly by name in byName and by size and type in bySize.
     */
    private static Vector entries;
    /**
     * Single table for identifier resolution, type lists and size lists, filled once by the
     * constructor.
     */
    private static Properties aliases= new Properties();

    static {
        // Running the private constructor here fills the static tables when the class is first
        // initialized; the instance itself is discarded.
        new CurveList();
    }
    /**
     * Fills the alias table. Each canonical name maps to itself, and each alternate name and OID
     * maps to it too. The canonical name is also the simple class name under
     * com.zalmerix.ecc.curves, with '-' replaced by '_' (see buildSpec).
     */
    private CurveList() {
        // entry for SECP112R1:
        // [ALIAS]SECP112R1.resolveName=secp112r1
        String prefix = "secp112r1";
        // Each put maps one identifier key to one canonical name, and a repeated key would replace
        // the earlier mapping, so every identifier resolves to exactly one curve.
        aliases.put(prefix+RESOLVE_SUFFIX, "secp112r1");
        aliases.put("1.3.132.0.6"+RESOLVE_SUFFIX, "secp112r1");

        // [ALIAS]SECP112R2.resolveName=secp112r2
        prefix = "secp112r2";
        aliases.put(prefix+RESOLVE_SUFFIX, "secp112r2");
        aliases.put("1.3.132.0.7"+RESOLVE_SUFFIX, "secp112r2");

        // [ALIAS]SECP128R1.resolveName=secp128r1
        prefix = "secp128r1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("secp128rA"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.28"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECP128R2.resolveName=secp128r2
        prefix = "secp128r2";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("secp128rB"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.29"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECP160K1.resolveName=secp160k1
        prefix = "secp160k1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.9"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECP160R1.resolveName=secp160r1
        prefix = "secp160r1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.8"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECP160R2.resolveName=secp160r2
        prefix = "secp160r2";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.30"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECP192K1.resolveName=secp192k1
        prefix = "secp192k1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("secp192kA"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.31"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECP192R1.resolveName=secp192r1
        prefix = "secp192r1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("secp192rA"+RESOLVE_SUFFIX, prefix);
        aliases.put("P-192"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.2.840.10045.3.1.1"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECP224K1.resolveName=secp224k1
        prefix = "secp224k1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("secp224kA"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.32"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECP224R1.resolveName=secp224r1
        prefix = "secp224r1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("P-224"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.33"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECP256K1.resolveName=secp256k1
        prefix = "secp256k1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.10"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECP256R1.resolveName=secp256r1
        prefix = "secp256r1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("P-256"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.2.840.10045.3.1.7"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]P-384.resolveName=P-384
        prefix = "P-384";
        // Here the canonical name is "P-384", so buildSpec loads class P_384, and "secp384r1" is
        // only an alternate; P-521, K-409, B-409, K-571 and B-571 follow the same pattern.
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("secp384r1"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.34"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]P-521.resolveName=P-521
        prefix = "P-521";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("secp521r1"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.35"+RESOLVE_SUFFIX, prefix);

        //f2m
        // [ALIAS]SECT113R1.resolveName=sect113r1
        prefix = "sect113r1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.4"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT113R2.resolveName=sect113r2
        prefix = "sect113r2";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.5"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT131R1.resolveName=sect131r1
        prefix = "sect131r1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("sect131rC"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.22"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT131R2.resolveName=sect131r2
        prefix = "sect131r2";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("sect131rD"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.23"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT163K1.resolveName=sect163k1
        prefix = "sect163k1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("K-163"+RESOLVE_SUFFIX, prefix);
        aliases.put("ec163a02"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.1"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT163R1.resolveName=sect163r1
        prefix = "sect163r1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("ec163b02"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.2"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT163R2.resolveName=sect163r2
        prefix = "sect163r2";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("B-163"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.15"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT193R1.resolveName=sect193r1
        prefix = "sect193r1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("sect193rA"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.24"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT193R2.resolveName=sect193r2
        prefix = "sect193r2";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("sect193rB"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.25"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT233K1.resolveName=sect233k1
        prefix = "sect233k1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("K-233"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.26"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT233R1.resolveName=sect233r1
        prefix = "sect233r1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("B-233"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.27"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT239K1.resolveName=sect239k1
        prefix = "sect239k1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("ec239a03"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.3"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT283K1.resolveName=sect283k1
        prefix = "sect283k1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("K-283"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.16"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT283R1.resolveName=sect283r1
        prefix = "sect283r1";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("B-283"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.17"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]K-409.resolveName=K-409
        prefix = "K-409";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("sect409k1"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.36"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]B-409.resolveName=B-409
        prefix = "B-409";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("sect409r1"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.37"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]K-571.resolveName=K-571
        prefix = "K-571";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("sect571k1"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.38"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]B-571.resolveName=B-571
        prefix = "B-571";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("sect571r1"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.39"+RESOLVE_SUFFIX, prefix);

        // entry for EC160P01:
        // [ALIAS]EC160P01.resolveName=ec160p01
        prefix = "ec160p01";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.40"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]EC192P01.resolveName=ec192p01
        prefix = "ec192p01";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.41"+RESOLVE_SUFFIX, prefix);

        // entry for SECP224rA:
        // [ALIAS]SECP224rA.resolveName=secp224rA
        prefix = "secp224rA";
        // Some canonical names get no OID or alternate key, so they resolve only by their own name
        // or through a size list.
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);

        // [ALIAS]EC113A01.resolveName=ec113a01
        prefix = "ec113a01";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.18"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT131rA.resolveName=sect131rA
        prefix = "sect131rA";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT131rB.resolveName=sect131rB
        prefix = "sect131rB";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT163rA.resolveName=sect163rA
        prefix = "sect163rA";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);

        // [ALIAS]EC163A03.resolveName=ec163a03
        prefix = "ec163a03";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("sect163kA"+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.13"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT233KA.resolveName=sect233kA
        prefix = "sect233kA";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT233RA.resolveName=sect233rA
        prefix = "sect233rA";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);

        // [ALIAS]EC239B02.resolveName=ec239b02
        prefix = "ec239b02";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("1.3.132.0.14"+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT277rA.resolveName=sect277rA
        prefix = "sect277rA";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT277rB.resolveName=sect277rB
        prefix = "sect277rB";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT277kA.resolveName=sect277kA
        prefix = "sect277kA";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);

        // [ALIAS]SECT277kB.resolveName=sect277kB
        prefix = "sect277kB";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);       

        // entry for wTLS5:
        // [ALIAS]wTLS5.resolveName=wTLS5
        prefix = "wTLS5";
        aliases.put(prefix+RESOLVE_SUFFIX, prefix);
        aliases.put("1.2.840.10045.3.0.1"+RESOLVE_SUFFIX, prefix);

        // entry for Fp curves:
        aliases.put(FP_TYPE, "secp112r1 secp112r2 secp128r1 secp128r2 secp160k1 secp160r1 secp160r2 secp192k1"+
                             " secp192r1 secp224k1 secp224r1 secp256k1 secp256r1 ec160p01 ec192p01 P-384 P-521"+
                             " secp224rA");

        // entry for F2m curves:
        aliases.put(F2M_TYPE, "sect113r1 sect113r2 sect131r1 sect131r2 sect163k1 sect163kA sect163r1"+
                              " sect163r2 sect193r1 sect193r2 sect233k1 sect233r1 sect239k1 sect283k1 sect283r1"+
                              " ec113a01 ec163a03 ec239b02 B-409 B-571 K-409 K-571 sect131rA sect131rB sect163rA"+
                              " sect233kA sect233rA sect277kA sect277kB sect277rA sect277rB wTLS5");

        // size-section :
        aliases.put(SIZE_PREFIX+"112", "secp112r1 secp112r2");
        // bySize walks each size list in order and takes the first name found in the matching type
        // list, e.g. size 163 with F2MCURVE picks sect163k1.
        aliases.put(SIZE_PREFIX+"113", "sect113r1 sect113r2 ec113a01");
        aliases.put(SIZE_PREFIX+"128", "secp128r1 secp128r2");
        aliases.put(SIZE_PREFIX+"131", "sect131r1 sect131r2 sect131rA sect131rB");
        aliases.put(SIZE_PREFIX+"160", "secp160k1 secp160r1 secp160r2 ec160p01");
        aliases.put(SIZE_PREFIX+"163", "sect163k1 sect163r1 sect163r2 ec163a03 sect163rA sect163kA wTLS5");
        aliases.put(SIZE_PREFIX+"192", "secp192k1 secp192r1 ec192p01");
        aliases.put(SIZE_PREFIX+"193", "sect193r1 sect193r2");
        aliases.put(SIZE_PREFIX+"224", "secp224k1 secp224r1 secp224rA");
        aliases.put(SIZE_PREFIX+"233", "sect233k1 sect233r1 sect233kA sect233rA");
        aliases.put(SIZE_PREFIX+"239", "sect239k1 ec239b02");
        aliases.put(SIZE_PREFIX+"256", "secp256k1 secp256r1");
        aliases.put(SIZE_PREFIX+"277", "sect277kA sect277kB sect277rA sect277rB");        
        aliases.put(SIZE_PREFIX+"283", "sect283k1 sect283r1");
        aliases.put(SIZE_PREFIX+"384", "P-384");
        aliases.put(SIZE_PREFIX+"409", "B-409 K-409");
        aliases.put(SIZE_PREFIX+"521", "P-521");
        aliases.put(SIZE_PREFIX+"571", "B-571 K-571");

        // The cache is created here, after the table is filled; byName and bySize use it without a
        // null check, so this has to run before either of them.
        if (!aliases.isEmpty()) {
            entries = new Vector();
        } else {
            throw new IllegalStateException("cannot open curves list.");
        }
    }

    /**
     * One cached curve: byName matches on the canonical name, bySize on the size and the
     * FPCURVE/F2MCURVE field type, and the stored parameters are what callers get back. The size
     * is whatever params.getSize() reported at load time.
     */
    static class CacheEntry {
        private String     name;
        private int        size;
        private int        fieldType;
        private ECParams   params = null;

        CacheEntry(String name, int size, int fieldType, ECParams params) {
            this.name = name;
            this.size = size;
            this.fieldType = fieldType;
            this.params = params;
        }
    }

    /**
     * Resolves via "<name>.resolveName". An unknown identifier returns null, while a known
     * identifier whose curve cannot be built throws IllegalArgumentException. Lookup is
     * case-sensitive, so "SECP112R1" is not a key and only "secp112r1" is; a null name throws
     * NullPointerException from name.equals.
     */
    public static ECParams byName(String name) {
        String resolvedAlias;
    
        if (name.equals("ImplicitlyCA")) {
            // "ImplicitlyCA" is replaced by the curve configured in SystemConfig, which must
            // itself be a known identifier such as "secp256r1" or an OID; otherwise this method
            // returns null.
            resolvedAlias = aliases.getProperty(SystemConfig.getConfig().getCurve()+RESOLVE_SUFFIX);
        } else {
            resolvedAlias = aliases.getProperty(name+RESOLVE_SUFFIX);
        }

        if (resolvedAlias == null) {
            return null;
        }

        // look in the cache if the value has been resolved
        for (Enumeration en = entries.elements(); en.hasMoreElements();) {
            CacheEntry entry = (CacheEntry) en.nextElement();
            // The match is on the canonical name, so "P-256", "1.2.840.10045.3.1.7" and
            // "secp256r1" all hit the same cached entry once any of them has loaded it.
            if (entry.name.equals(resolvedAlias)) {
                return entry.params;
            }
        }

        // if not load the curve (loadCurve caches it)
        ECParams params = loadCurve(resolvedAlias);
        // Reached when the identifier resolves but no ECParams could be built; unlike an unknown
        // identifier this throws, and the message uses the name as the caller passed it.
        if (params == null) 
            throw new IllegalArgumentException(name+" not found.");
        return params;
    }

    /**
     * OIDs are stored as identifier keys in the same table as names, so byName resolves them
     * unchanged; e.g. "1.3.132.0.33" resolves to "secp224r1". Any name passed here is accepted as
     * well.
     */
    public static ECParams byOID(String oid) {
        return byName(oid);
    }

    /**
     * Returns a curve of the given bit size and field type, or null when no size list exists for
     * that size. It throws IllegalArgumentException when the size list holds no name of the
     * requested type, e.g. bySize(163, FPCURVE), because every name in "size.163" sits only in the
     * f2m list. It may also return null when loading fails, since no null check follows loadCurve.
     */
    public static ECParams bySize(int size, int type) {
        ECParams params = null;
        String resolvedAlias  = null;
        boolean found = false;

        // look in the cache if the value have already been resolved
        for (Enumeration en = entries.elements(); en.hasMoreElements();) {
            CacheEntry entry = (CacheEntry) en.nextElement();
            // Any cached curve of matching size and type satisfies this, even one loaded earlier
            // through byName, so which curve comes back can depend on earlier calls.
            if ((entry.size == size) && (entry.fieldType == type)) {
                return entry.params;
            }
        }

        String keyBySize = SIZE_PREFIX+size;
        resolvedAlias = aliases.getProperty(keyBySize);
        if (resolvedAlias == null) {
            return null;
        }

        // Every type value other than FPCURVE selects the f2m list.
        String listByType = aliases.getProperty((type == FPCURVE) ? FP_TYPE : F2M_TYPE);
        if (listByType == null) {
            return null;
        }

        StringTokenizer st = new StringTokenizer(resolvedAlias);
        while(st.hasMoreTokens()) {
            resolvedAlias = st.nextToken();
            // indexOf tests whether the token occurs anywhere in the space-separated list string
            // rather than comparing whole tokens; e.g. "secp192k1" is found in the fp list string.
            if (listByType.indexOf(resolvedAlias) != -1) {
                found = true;
                break;
            }
        }

        if (found == false) {
            throw new IllegalArgumentException("curve not found.");
        }
        // A failed build gives null here rather than an exception, and a successful one is
        // appended to the cache by loadCurve.
        params = loadCurve(resolvedAlias);
        return params;
    }

    /**
     * Builds the spec for a canonical name and caches it only when it is an ECParams, recording
     * FPCURVE for FpParams instances and F2MCURVE for any other ECParams. Anything else, including
     * a null from buildSpec, returns null and leaves the cache unchanged.
     */
    private static ECParams loadCurve(String name) {
        Object spec = buildSpec(name);
        if (spec instanceof ECParams) {
            ECParams params = (ECParams) spec;
            entries.addElement(new CacheEntry(name, 
                                              params.getSize(),
                                              params instanceof FpParams ? FPCURVE : F2MCURVE,
                                              params));
            return params;
        }
        return null;
    }
    /**
     * Loads the class com.zalmerix.ecc.curves.<name>, with '-' turned into '_' (e.g. "P-256"
     * becomes "P_256"). It turns the class's properties into a parameter spec. Every failure
     * returns null: missing class, empty properties, unknown type, missing required fields, or a
     * bad hex number.
     */
    private static Object buildSpec(String name) {
        Properties props;
        // A canonical name such as "P-256" is not a legal Java class name, hence the mapping to
        // "P_256"; the underscore form is also what the spec receives as its name.
        String entry = name.replace('-','_');

        try {
            // Any exception from loading, instantiating or casting the class ends in a null
            // return, including a class that is not a CurveProps.
            CurveProps crv = (CurveProps)Class.forName("com.zalmerix.ecc.curves."+entry).newInstance();
            props = crv.getProperties();
        }
        catch (Exception e) {
            return null;
        }
        if (props.isEmpty()) {
            return null;
        }

        // The type must be exactly "fp" or "f2m"; it selects which extra fields are required and
        // which spec class is built.
        String type = props.getProperty("type");
        if ((type == null) || !(type.equals("fp") || type.equals("f2m"))) {
            return null;
        }

        // Every number is read as a hexadecimal string, and these five are required for both field
        // types.
        String a = props.getProperty("a");
        String b = props.getProperty("b");
        String baseAtX = props.getProperty("baseAtX");
        String baseAtY = props.getProperty("baseAtY");
        String order = props.getProperty("n");

        if ((a == null) || (b == null) || (baseAtX == null) || (baseAtY == null) || (order == null)) {
            return null;
        }

        // seed and oid may be absent and are passed on as null. h is not null-checked, and
        // Integer.parseInt throws NumberFormatException on null, so a missing h ends in the null
        // return in the catch below.
        String seed = props.getProperty("seed");
        String cofactor = props.getProperty("h");
        String oid = props.getProperty("oid");

        FFParameterSpec spec = null;
        try {
            if (type.equals("fp")) {
                String p = props.getProperty("p");
                
                if (p == null) {
                    return null;
                }
                // A coefficient containing "-" is parsed as a negative hex number and brought into
                // range by adding p once: with p = "17" (23) and a = "-3", the stored value is 23
                // - 3 = 20, i.e. 0x14. toByteArray gives two's-complement big-endian bytes, so a
                // positive value whose top bit is set gains a leading 0x00 byte.
                spec = new FpParameterSpec(
                                           (a.indexOf("-")!=-1) ? new BigInteger(p,16).add(new BigInteger(a,16)).toByteArray():new BigInteger(a,16).toByteArray(),
                                           (b.indexOf("-")!=-1) ? new BigInteger(p,16).add(new BigInteger(b,16)).toByteArray():new BigInteger(b,16).toByteArray(),
                                           (seed == null) ? null : new BigInteger(seed,16).toByteArray(), 
                                           new BigInteger(baseAtX,16).toByteArray(),
                                           new BigInteger(baseAtY,16).toByteArray(),
                                           new BigInteger(order,16).toByteArray(),
                                           Integer.parseInt(cofactor,16),
                                           new BigInteger(p,16).toByteArray(), 
                                           new String(entry), 
                                           oid
                                           );
            } else { // f2m with trinomial / pentanomial basis
                // m is the field degree in hex and is required here; k1, k2 and k3 are optional
                // and are passed as -1 when missing.
                String m = props.getProperty("m");
                if (m == null) {
                    return null;
                }
                String k1 = props.getProperty("k1");
                String k2 = props.getProperty("k2");
                String k3 = props.getProperty("k3");
                
                // For binary fields a negative coefficient is offset by adding the parsed degree m
                // instead of p, e.g. m = "A3" (163) and a = "-1" give 162.
                spec = new F2mParameterSpec(
                                            (a.indexOf("-")!=-1) ? new BigInteger(m,16).add(new BigInteger(a,16)).toByteArray():new BigInteger(a,16).toByteArray(),
                                            (b.indexOf("-")!=-1) ? new BigInteger(m,16).add(new BigInteger(b,16)).toByteArray():new BigInteger(b,16).toByteArray(),
                                            (seed == null) ? null : (new BigInteger(seed,16).toByteArray()),
                                            new BigInteger(baseAtX,16).toByteArray(),
                                            new BigInteger(baseAtY,16).toByteArray(),
                                            new BigInteger(order,16).toByteArray(),
                                            Integer.parseInt(cofactor,16),
                                            Integer.parseInt(m,16),
                                            k1==null?-1:Integer.parseInt(k1,16),
                                            k2==null?-1:Integer.parseInt(k2,16),
                                            k3==null?-1:Integer.parseInt(k3,16),
                                            new String(entry), 
                                            oid
                                            );
            }
        } catch (NumberFormatException nfe) {
            // Malformed hex in any numeric field, or a missing h, returns null here rather than
            // throwing; byName turns that null into an IllegalArgumentException.
            return null;
        }

        // The result is typed as FFParameterSpec, and loadCurve caches it only if it is also an
        // ECParams.
        return spec;
    }

}

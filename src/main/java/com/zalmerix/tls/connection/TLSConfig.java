package com.zalmerix.tls.connection;

import com.zalmerix.io.InputSSLIO;
import com.zalmerix.io.OutputSSLIO;
import com.zalmerix.security.asn1.ASN1Type;
import com.zalmerix.security.cert.internal.x509.ServerGatedCryptoCert;
import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.TLSSessionDB;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteRegistry;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The <code>TLSConfig</code> class holds the settings used to create client
 * and server TLS connections.
 */
public final class TLSConfig
        implements Serializable, Cloneable {

    /**
     * The constructor replaces this with a fresh cache, so every config owns its own session
     * database unless setSessionDB is called.
     */
    private TLSSessionDB sessionDB = new SessionCache();
    private Vector cipherSuites = new Vector();
    private Vector availableCipherSuites = new Vector();
    private KeyManager keyManager;
    private ProtocolVersion protocolVersion;
    private boolean exportOnly = false;
    private boolean filterNull = true;
    private boolean autoStart = false;
    private boolean chainCheck = false;
    /**
     * Output limit handed to each new connection. setMaxFragmentLength only accepts 1 to 0x4000
     * (16384).
     */
    private int maxFragmentLength = 0x4000; // 16K by default

    /**
     * Controls whether certificate checking will be done or not. Default is
     * false. This is a global variable therefore all TLSConfig will be
     * affected by any changes.
     */
    private static boolean skipCertCheck = false;

    /**
     * Controls whether session reusing will be done or not. Default is false.
     * This is a global variable therefore all TLSConfig will be affected by any
     * changes.
     */
    private static boolean sessionReuse = false;

    /**
     * The maximum record size.
     */
    private static int maxRecordSize = 65535;

    /**
     * Created lazily by getSecureRandom and shared by every TLSConfig in the process.
     */
    private static SecureRandom secureRandom;

    /**
     * Constructs a <code>TLSConfig</code> object with a new
     * <code>KeyManager</code>.
     */
    public TLSConfig() {
        this(new KeyManager());
    }

    /**
     * Constructs a <code>TLSConfig</code> object that uses key store
     * <code>keyManager</code>.
     *
     * @param keyManager a set of components that maintains the current
     *                   keystore type, keystore name <code>name</code> and
     *                   keystore <code>password</code>
     */
    public TLSConfig(KeyManager keyManager) {
        // This refreshes cipher suites, so filterNull, exportOnly and chainCheck must already hold
        // their defaults. The refresh throws IllegalStateException if the filters leave no suite.
        setKeyManager(keyManager);
        this.sessionDB = new SessionCache();
        this.protocolVersion = ProtocolVersions.TLS1_2HI;
        // Sets process-wide system properties only when they are absent, so values the application
        // already set are kept.
        if (System.getProperty("UsePointCompression") == null) {
            Properties props = System.getProperties();
            props.put("UsePointCompression", "no");
            System.setProperties(props);
        }
        if (System.getProperty("GuessPointCompression") == null) {
            Properties props = System.getProperties();
            props.put("GuessPointCompression", "yes");
            System.setProperties(props);
        }

    }

    /**
     * Sets this connection's keystore to keystore <code>km</code> and
     * refreshes all cipher suites accordingly.
     *
     * @param km the Keystore management component containing the key store to
     *           set.
     */
    public void setKeyManager(final KeyManager km) {
        // Assigned before the refresh. If the refresh throws, the new key manager stays in place.
        this.keyManager = km;
        /*
         * Cipher suites are closely related to the key store; do not update
         * the key store without refreshing all cipher suites.
         */
        refreshCipherSuites();
    }

    /**
     * Returns the current Keystore management component for this connection.
     *
     * @return the key store management for this connection.
     */
    public KeyManager getKeyManager() {
        return keyManager;
    }

    /**
     * Refresh and create the list of all cipher suites for the current key
     * store type.
     */
    public void refreshCipherSuites() {

        // Rebuilds from the full registry, so any list from setCipherSuites or prependCipherSuite
        // is discarded.
        CipherSuiteRegistry.reset();

        CipherSuite[] suites = com.zalmerix.tls.ciphersuite.CipherSuiteRegistry
                .getSuites();
        // removed all cipher suites in memory.
        cipherSuites.removeAllElements();
        // if filters are not enabled then add all cipher suites.
        for (int i = 0; i < suites.length; i++) {
            // Drops anonymous key exchange suites and suites with NULL in the name while
            // filterNull is set. Drops non-exportable suites while exportOnly is set.
            if ((filterNull
                    && (suites[i].getKeyExchange().equalsIgnoreCase("Anonymous")
                    || suites[i].getName().indexOf("NULL") != -1))
                    || (exportOnly && !suites[i].isExportable())) {
                continue;
            } else {
                cipherSuites.addElement(suites[i]);
            }
        }
        // An empty supported list is refused here. That leaves cipherSuites empty, and
        // availableCipherSuites is not recomputed.
        if (cipherSuites.size() == 0) {
            throw new IllegalStateException(com.zalmerix.locale.Resources
                    .getMessage("82"));
        }
        computeAvailableCipherSuites();
    }

    /**
     * Returns <code>true</code> if <code>TLSConfig</code> object only allows
     * exportable cipher suites only.
     *
     * @return <code>true</code> if <code>TLSConfig</code> object only allows
     * exportable cipher suites only, <code>false</code> otherwise.
     */
    public boolean isExportOnly() {
        return exportOnly;
    }

    /**
     * Returns <code>true</code> if <code>TLSConfig</code> object
     * allows only non-null cipher suites. The default setting is
     * <code>true</code>.
     *
     * @return <code>true</code> if <code>TLSConfig</code> object
     * allows only non-null cipher suites. The default setting is
     * <code>true</code>.
     */
    public boolean isFilterNull() {
        return filterNull;
    }

    public boolean isChainCheck() {
        return chainCheck;
    }

    /**
     * A <code>TLSConfig</code> object with <code>exportOnly</code>
     * turned on will encrypt all application data using only its exportable
     * cipher suites.
     *
     * @param exportOnly <code>true</code> to turn on use of exportable
     *                   cipher suites only, <code>false</code> otherwise.
     */
    public void setExportOnly(boolean exportOnly) {
        this.exportOnly = exportOnly;
        /*
         * Cipher suites are closely related to the export-only flag; do not
         * update the export only flag without refreshing all cipher suites.
         */
        refreshCipherSuites();
    }

    /**
     * Sets the null cipher suite filter on <code>filterNull</code> into
     * this <code>TLSConfig</code> object.
     *
     * @param filterNull <code>true</code> to enable filtering of null
     *                   cipher suites, <code>false</code> otherwise.
     */
    public void setFilterNull(boolean filterNull) {
        this.filterNull = filterNull;
        /*
         * Cipher suites are closely related to the null control flags, do not
         * update these flags without refreshing with all cipher suites.
         */
        refreshCipherSuites();
    }

    public void setChainCheck(boolean chainCheck) {
        this.chainCheck = chainCheck;
    }

    /**
     * Computes the list of available cipher suites, list of allowed cipher
     * suites that can be used based on current keystore type, cert type, ...
     */
    private void computeAvailableCipherSuites() {

        /*
         * Remove all available cipher suites. This list will be re-created.
         */

        availableCipherSuites.removeAllElements();

        // Available suites depend on which certificate chains the key manager holds. Each chain is
        // probed at index 0 by type.
        boolean hasRsa = false, hasDsa = false, hasEcdsa = false, hasCorrectCert = false, hasHybrid = false;
        X509Certificate[] cert;
        if ((cert = keyManager.getCertificateChain("RSA", 0)) != null) {
            hasRsa = true;
        }
        if (keyManager.getCertificateChain("SHA1withDSA", 0) != null) {
            hasDsa = true;
        }
        if (keyManager.getCertificateChain("ECDSA", 0) != null) {
            hasEcdsa = true;
        }
        if (keyManager.getCertificateChain("HYBRID", 0) != null) {
            hasHybrid = true;

        }
        // hasCorrectCert is only computed for an RSA chain with chainCheck on. Inside the RSA
        // branches it lets non-exportable suites through even under exportOnly.
        if (hasRsa && chainCheck) {
            ServerGatedCryptoCert ctChecker = new ServerGatedCryptoCert(cert);
            int certType = ctChecker.getSGCCertificateType(false);
            if (certType != 0) {
                hasCorrectCert = true;
            }
        }
        for (int i = 0; i < cipherSuites.size(); i++) {
            CipherSuite suite = (CipherSuite) cipherSuites.elementAt(i);

            // The block length value sorts suites by the certificate they need: DSA (2, 3, 4), RSA
            // (10, 11, 6, 7, 8), ECDSA (5), HYBRID (12), or none (1, 9). Any other value is never
            // made available.
            switch (suite.getBlockLength()) {
                case 2:
                    if (hasDsa) {
                        if (suite.isExportable() || !exportOnly) {
                            availableCipherSuites.addElement(suite);
                        }
                    }
                    break;

                case 10:
                    if (hasRsa) {
                        if (suite.isExportable() || !exportOnly) {
                            availableCipherSuites.addElement(suite);
                        }
                    }
                    break;

                case 4:
                    if (hasDsa) {
                        if (suite.isExportable() || !exportOnly) {
                            availableCipherSuites.addElement(suite);
                        }
                    }
                    break;

                case 3:
                    if (hasDsa) {
                        if (suite.isExportable() || !exportOnly) {
                            availableCipherSuites.addElement(suite);
                        }
                    }
                    break;

                case 11:
                    if (hasRsa) {
                        if (suite.isExportable() || !exportOnly) {
                            availableCipherSuites.addElement(suite);
                        }
                    }
                    break;

                case 5:
                    if (hasEcdsa) {
                        if (suite.isExportable() || !exportOnly) {
                            availableCipherSuites.addElement(suite);
                        }
                    }
                    break;

                case 12:
                    if (hasHybrid) {
                        if (suite.isExportable() || !exportOnly) {
                            availableCipherSuites.addElement(suite);
                        }
                    }
                    break;

                // these suites need no server certificate
                case 1:
                case 9:
                    if (suite.isExportable() || !exportOnly) {
                        availableCipherSuites.addElement(suite);
                    }
                    break;

                case 6:
                    if (hasRsa) {
                        if (suite.isExportable() || !exportOnly
                                || hasCorrectCert) {
                            availableCipherSuites.addElement(suite);
                        }
                    }
                    break;
                // Offered when a temporary 512-bit key exists or the RSA modulus is at most 512
                // bits. For example, a 1024-bit certificate key needs getTemporaryKey(512) to
                // return a key.
                case 7:
                    if (hasRsa) {
                        RSAPublicKey publicKey = (RSAPublicKey) keyManager
                                .getCertificateChain("RSA", 0)[0].getPublicKey();

                        int modLen = publicKey.getModulus().bitLength();
                        if (keyManager.getTemporaryKey(512) != null || modLen <= 512) {

                            if (suite.isExportable() || !exportOnly
                                    || hasCorrectCert) {

                                availableCipherSuites.addElement(suite);
                            }
                        }
                    }
                    break;
                // Same rule with a 1024-bit limit. A 2048-bit modulus needs a temporary 1024-bit
                // key.
                case 8:
                    if (hasRsa) {
                        RSAPublicKey publicKey = (RSAPublicKey) keyManager
                                .getCertificateChain("RSA", 0)[0].getPublicKey();

                        int modLen = publicKey.getModulus().bitLength();
                        if (keyManager.getTemporaryKey(1024) != null || modLen <= 1024) {

                            if (suite.isExportable() || !exportOnly
                                    || hasCorrectCert) {

                                availableCipherSuites.addElement(suite);
                            }
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Returns a list of cipher suite names that this connection supports.
     *
     * @return an <code>String</code> array containing the names of the
     * cipher suites supported.
     */
    public String[] getCipherSuiteNames() {
        // Order follows cipherSuites, which is the preference order set by setCipherSuites or
        // prependCipherSuite.
        Enumeration e = cipherSuites.elements();
        String[] cipherNames = new String[cipherSuites.size()];
        int index = 0;
        while (e.hasMoreElements()) {
            CipherSuite cs = (CipherSuite) e.nextElement();
            cipherNames[index++] = cs.getName();
        }
        return cipherNames;
    }

    /**
     * Returns a list of the names of the cipher sites that are currently
     * available for this connection to use.
     *
     * @return a <code>String</code> array containing the names of the
     * cipher suites currently available for this connection to use.
     * @see #setExportOnly(boolean)
     */
    public String[] getAvailableCipherNames() {
        Enumeration e = availableCipherSuites.elements();
        String[] cipherNames = new String[availableCipherSuites.size()];
        int index = 0;
        while (e.hasMoreElements()) {
            CipherSuite cs = (CipherSuite) e.nextElement();
            cipherNames[index++] = cs.getName();
        }
        return cipherNames;
    }

    /**
     * Returns a list of all cipher suite names that this connection can
     * possibly support.
     *
     * @return an <code>String</code> array containing the names of the
     * possible cipher suites supported.
     */
    public static String[] getAllCipherSuiteNames() {
        return com.zalmerix.tls.ciphersuite.CipherSuiteRegistry
                .getSuiteNames();
    }

    /**
     * Modifies the set of cipher suites available for the connection. The
     * parameter must be an array of cipher suite names. The strings in this
     * array are matched up with the supported cipher suites. No additional
     * cipher suites are allowed.
     *
     * @param cipherSuiteNames the list of cipher suites names that will be
     *                         available for this connection.
     * @return a <code>String</code> array containing the names of the
     * cipher suites currently enabled.
     * @throws IllegalArgumentException if <code>cipherSuiteNames</code>
     *                                  includes the name of an unknown cipher
     *                                  suite, or of a non-exportable one
     *                                  while export-only is set.
     */
    public String[] setCipherSuites(String[] cipherSuiteNames)
            throws IllegalArgumentException {

        // Every name is resolved before anything changes. One unknown or disallowed name throws
        // and leaves the current list intact.
        Vector vectorOfCipherSuites = new Vector();

        for (int i = 0; i < cipherSuiteNames.length; i++) {
            try {
                CipherSuite newCs = CipherSuiteRegistry
                        .getSuiteByName(cipherSuiteNames[i]);

                // Under exportOnly, a non-exportable name is rejected with that name in the
                // message.
                if (exportOnly && !newCs.isExportable()) {
                    throw new IllegalArgumentException(
                            com.zalmerix.locale.Resources.getMessage("45")
                                    + cipherSuiteNames[i]);
                }
                vectorOfCipherSuites.addElement(newCs);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalArgumentException(
                        cipherSuiteNames[i]
                                + " "
                                + com.zalmerix.locale.Resources
                                .getMessage("134"));

            }
        }
        // Replaces the list in the given order. Duplicates in the input stay duplicated, and an
        // empty input leaves no supported suites without throwing.
        cipherSuites.removeAllElements();
        for (int i = 0; i < vectorOfCipherSuites.size(); i++) {
            cipherSuites.addElement(vectorOfCipherSuites.elementAt(i));
        }
        /*
         * Cipher suites are closely related to the supported cipher suites,
         * therefore it is necessary to recompute available cipher suites.
         */
        computeAvailableCipherSuites();
        return getCipherSuiteNames();
    }

    /**
     * Appends the name of cipher suite <code>cipherSuiteName</code> in
     * front of the list of all supported cipher suites.
     *
     * @param cipherSuiteName the name of cipher suite to be appended in
     *                        front of all other cipher suites.
     * @return a <code>String</code> array containing the names of the
     * cipher suites currently enabled.
     */
    public String[] prependCipherSuite(String cipherSuiteName) {
        // The remove step runs first so the suite is not listed twice. An unknown name is ignored,
        // but availability is still recomputed.
        try {
            removeCipherSuite(cipherSuiteName);

            CipherSuite newCs = CipherSuiteRegistry
                    .getSuiteByName(cipherSuiteName);
            cipherSuites.insertElementAt(newCs, 0);
        } catch (NoSuchAlgorithmException ignored) {
        }

        /*
         * Cipher suites are closely related to the supported cipher suites,
         * therefore it is necessary to recompute available cipher suites.
         */
        computeAvailableCipherSuites();
        return getCipherSuiteNames();
    }

    /**
     * Removes all currently supported cipher suites whose names match
     * <code>cipherSuiteName</code>. The last remaining cipher suite is
     * never removed.
     *
     * @param cipherSuiteName name of cipher suites that are to be removed.
     *
     * @return a <code>String</code> array containing the names of the
     * remaining cipher suites supported.
     */
    public String[] removeCipherSuite(String cipherSuiteName) {

        // Removal happens only when the name exists in the registry and more than one suite
        // remains, so the list never becomes empty through this method.
        boolean f = true;

        // if cipher suite does not exist then do not remove.
        try {
            CipherSuiteRegistry.getSuiteByName(cipherSuiteName);
        } catch (NoSuchAlgorithmException e) {
            f = false;
        }

        // only one cipher suite left don't, do not remove this.
        if (cipherSuites.size() == 1) {
            f = false;
        }

        if (f) {
            // Iterates over a copy so removing elements from the Vector does not shift the indexes
            // being read.
            CipherSuite[] currentCipherSuites = new CipherSuite[cipherSuites
                    .size()];
            cipherSuites.copyInto(currentCipherSuites);

            for (int i = 0; i < cipherSuites.size(); i++) {
                CipherSuite cs = currentCipherSuites[i];

                if (cs.equals(cipherSuiteName)) {
                    cipherSuites.removeElement(cs);
                }
            }
        }

        /*
         * Cipher suites are closely related to the supported cipher suites,
         * thefore it is necessary to recompute available cipher suites.
         */
        computeAvailableCipherSuites();
        return getCipherSuiteNames();
    }

    /**
     * Returns the secure random.
     *
     * @return the secure random used throughout <code>TLSConfig</code>.
     */
    public synchronized static SecureRandom getSecureRandom() {
        if (secureRandom == null) {
            secureRandom = new SecureRandom();
        }
        return secureRandom;
    }

    /**
     * Sets the secure random used throughout <code>TLSConfig</code>.
     *
     * @param secureRandom the secure random to be used throughout
     *                     <code>TLSConfig</code>.
     */
    public synchronized static void setSecureRandom(SecureRandom secureRandom) {
        // Affects every TLSConfig and every later caller of getSecureRandom. Passing null makes
        // the next get create a new instance.
        TLSConfig.secureRandom = secureRandom;
    }

    /**
     * Returns the session data cache database used by this connection to lookup
     * session information.
     *
     * @return the session database for this connection.
     */
    public synchronized TLSSessionDB getSessionDB() {
        return sessionDB;
    }

    /**
     * Sets the session data cache database to <code>sessionsDB</code> for
     * this connection. The default session database is a
     * <code>SessionCache</code>.
     *
     * @param sessionDB the session data database to be set for this connection.
     */
    public synchronized void setSessionDB(TLSSessionDB sessionDB) {
        this.sessionDB = sessionDB;
    }

    /**
     * Returns the current protocol version.
     */
    public String getProtocolVersion() {
        return protocolVersion.toString();
    }

    /**
     * Sets the current protocol version to the one named
     * <code>protocol</code>, such as those in <code>ProtocolVersions</code>.
     */
    public void setProtocolVersion(String protocol)
            throws IllegalArgumentException {
        // Takes effect only for connections created afterwards. Each connection gets its own
        // ProtocolVersion built from this name.
        this.protocolVersion = new ProtocolVersion(protocol);
    }

    /**
     * Creates a server-side <code>TLSConnectionImpl</code> object bound to
     * input and output IO streams <code>inputStream</code> and
     * <code>outputStream</code> respectively.
     *
     * @param inputStream  input SSL IO stream.
     * @param outputStream output SSL IO stream.
     * @return a new server-side <code>TLSConnectionImpl</code> object bound
     * to input and output IO streams <code>inputStream</code> and
     * <code>outputStream</code> respectively.
     */
    public TLSConnection createServerConnection(InputSSLIO inputStream,
                                                OutputSSLIO outputStream, Serializable sesionID) {

        // The connection gets copies of both lists, so later changes to this config do not alter
        // it. The suite objects themselves are shared.
        Vector vCipherSuites = (Vector) cipherSuites.clone();
        Vector vAvailableCipherSuites = (Vector) availableCipherSuites.clone();

        TLSConnectionImpl s = new TLSConnectionImpl(inputStream, outputStream,
                sesionID, sessionDB, new ProtocolVersion(this
                .getProtocolVersion()), vCipherSuites,
                vAvailableCipherSuites, keyManager, true, exportOnly,
                chainCheck);
        // Renegotiation starts before the output limit and try mode are applied.
        if (autoStart) {
            s.renegotiate();
        }
        s.setOutputLimit(maxFragmentLength);
        // Reads the global sessionReuse flag, so toggling it affects every config for connections
        // created afterwards.
        if (sessionReuse) {
            s.setTryMode(sessionReuse);
        }
        return s;
    }

    /**
     * Creates a client-side <code>TLSConnectionImpl</code> object bound to
     * input and output IO streams <code>inputStream</code> and
     * <code>outputStream</code> respectively.
     *
     * @param inputStream  input SSL IO stream.
     * @param outputStream output SSL IO stream.
     * @return a new client-side <code>TLSConnectionImpl</code> object bound
     * to input and output IO streams <code>inputStream</code> and
     * <code>outputStream</code> respectively.
     */
    public TLSConnection createClientConnection(InputSSLIO inputStream,
                                                OutputSSLIO outputStream, Serializable sessionID) {

        // Same copying and setup order as createServerConnection, but with the client-side flag.
        Vector vCipherSuites = (Vector) cipherSuites.clone();
        Vector vAvailableCipherSuites = (Vector) availableCipherSuites.clone();

        TLSConnectionImpl s = new TLSConnectionImpl(inputStream, outputStream,
                sessionID, sessionDB, new ProtocolVersion(this
                .getProtocolVersion()), vCipherSuites,
                vAvailableCipherSuites, keyManager, false, exportOnly,
                chainCheck);

        if (autoStart) {
            s.renegotiate();
        }
        s.setOutputLimit(maxFragmentLength);
        if (sessionReuse) {
            s.setTryMode(sessionReuse);
        }
        return s;
    }

    /**
     * Turns skipping certificate checking on or off.
     *
     * @param skip <code>true</code> if skipping certificate checking,
     *             <code>false</code> otherwise.
     */
    public synchronized static void setSkipCertCheck(boolean skip) {
        // Static and process-wide: one call changes behaviour for every TLSConfig.
        skipCertCheck = skip;
    }

    /**
     * Returns true if skipping certificate checking is enabled.
     */
    public synchronized static boolean isSkipCertCheck() {
        return skipCertCheck;
    }

    /**
     * Turns on/off session reuse.
     */
    public synchronized static void setSessionReuse(boolean b) {
        sessionReuse = b;
    }

    /**
     * Returns true if session reuse is on, false if off.
     */
    public synchronized static boolean isSessionReuse() {
        return sessionReuse;
    }

    /**
     * Sets the record size.
     */
    public synchronized static void setMaxRecordSize(int length)
            throws IllegalArgumentException {
        // Accepts 1 to 0xFFFFFF (16777215). The value is also pushed to ASN1Type as its maximum object
        // length, so it limits ASN.1 decoding process-wide.
        if (0 < length && length < 0x1000000) {
            maxRecordSize = length;

            ASN1Type.setMaxObjectLength(maxRecordSize);

        } else {
            throw new IllegalArgumentException(com.zalmerix.locale.Resources
                    .getMessage("281"));
        }
    }

    /**
     * Gets the record size.
     */
    public synchronized static int getMaxRecordSize() {
        return maxRecordSize;
    }

    /**
     * If enabled, connections created afterwards start renegotiating as soon
     * as they are created.
     */
    public synchronized void enableAutoStart() {
        // There is no way shown here to turn this off again.
        autoStart = true;
    }

    /**
     * Sets the output limit of connections created afterwards.
     */
    public void setMaxFragmentLength(int length) {
        // An out-of-range value only prints a message and keeps the previous limit. It does not
        // throw.
        if (length <= 0 || length > 0x4000) {
            System.out.println(com.zalmerix.locale.Resources
                    .getMessage("253"));
        } else {
            maxFragmentLength = length;
        }
    }
}

package com.zalmerix.tls.interfaceimpl;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Class to encapsulate the behavior of a protocol
 * version and to keep the version negotiated on a connection.
 */

public final class ProtocolVersion implements Serializable, ProtocolVersions
{
    private String description = null;
    private int major, minor;
    private int recordMajor, recordMinor;

    // indexes into allProtocols: 0,1,2,3 or 4 (SSL2, SSL3, TLS1, TLS1.1, TLS1.2)
    private int recordVer  = 1000;
    private int protocolVer  = 0;

    /**
     * Index order is significant: position 0 is the oldest protocol and 4 the newest, and every
     * comparison of recordVer and protocolVer depends on it.
     */
    private static String[] allProtocols = {"SSL2", "SSL3", "TLS1", "TLS1.1", "TLS1.2"};
    /**
     * Row i lists extra spellings for allProtocols[i], so getIndex maps them to the same index.
     */
    private static String[][] allProtocolAlternates = {
        {"SSLv2"},
        {"SSLv3"},
        {"TLSv1", "TLS1.0", "TLSv1.0"},
        {"TLSv1.1"},
        {"TLSv1.2"}
    };

    public ProtocolVersion(int major, int minor)
    {
        this.major = major;
        this.minor = minor;
        this.recordMajor = major;
        this.recordMinor = minor;
        description = setDescription(major, minor);
        protocolVer = getIndex(description);
        recordVer = protocolVer;
    }

    public ProtocolVersion(ProtocolVersion pv)
    {
        this.major = pv.major;
        this.minor = pv.minor;
        this.recordMajor = pv.recordMajor;
        this.recordMinor = pv.recordMinor;
        this.description = setDescription(major, minor);
        // The record index is taken from the copied record bytes, so a copy keeps a record version
        // lower than its protocol version.
        recordVer = getIndex(setDescription(recordMajor, recordMinor));
        protocolVer = getIndex(setDescription(major, minor));
    }

    /**
     * Reads the two version bytes, then takes the record bytes from recordVersion. This throws
     * IllegalArgumentException when the read version is lower than the record version.
     */
    public ProtocolVersion(InputStream in, ProtocolVersion recordVersion)
    throws IOException
    {
        // Throws IllegalArgumentException when the two bytes are not a supported version.
        this(in);
        this.recordMajor = recordVersion.getMajor();
        this.recordMinor = recordVersion.getMinor();
        recordVer = getIndex(setDescription(
            recordMajor,recordMinor));
        initialProtocolVersion(setDescription(
            major,minor),setDescription(
            recordMajor,recordMinor));
    }

    /**
     * Returns the index of a primary or alternate name, ignoring case, or -1 when the name is
     * unknown.
     */
    private static  int getIndex(String string){
        for (int i=0;i<allProtocols.length;i++){
            if (string.equalsIgnoreCase(allProtocols[i]))
            return i;
        }
        for (int i=0;i<allProtocolAlternates.length;i++){
            String[] list = allProtocolAlternates[i];
            for (int j=0;j<list.length;j++){
                if (string.equalsIgnoreCase(list[j]))
                    return i;
            }
        }
        return -1;
    }

    public ProtocolVersion(){
        this("TLS1");
    }

    /**
     *
     * @param verIndex  verIndex can be 0 to 4 representing all supported protocols:
     * SSLv2, SSLv3, TLSv1, TLSv1.1 and TLSv1.2. Protocol and record version
     * is set to this protocol.
     * e.g. verIndex = 0, this is set SSLv2-SSLv2.
     * 1 is SSLv3-SSLv3, 2 is TLSv1-TLSv1, 3 is TLSv1.1-TLSv1.1, 4 is TLSv1.2-TLSv1.2
     */
    public ProtocolVersion(int verIndex){
        // Builds a "record-protocol" pair from the same name twice. For example, 3 becomes
        // "TLS1.1-TLS1.1".
        this(allProtocols[verIndex] + "-" + allProtocols[verIndex]);
    }
    /**
     * Each entry has to be a valid protocol string (see isVersionValid(String)).
     * The highest entry becomes the protocol version and the lowest entry
     * becomes the record version.
     * @param protocols
     */
    public ProtocolVersion(String[] protocols){
        // recordVer starts at 1000 and protocolVer at 0, so the first valid entry always replaces
        // both. After the loop they hold the lowest and the highest index.
        String high=null, low=null;
        for (int i=0;i<protocols.length;i++){
            if (isVersionValid(protocols[i])){
                int index = getIndex(protocols[i]);
                // The comparisons use >= and <=, so on ties the later spelling of the same version
                // wins.
                if (recordVer >= index){
                    recordVer = index;
                    low = protocols[i];
                }
                if (protocolVer <= index){
                    protocolVer  = index;
                    high = protocols[i];
                }
            } else
                throw new IllegalArgumentException(Resources.getMessage("133"));
        }
        initialProtocolVersion(high,low);
    }

    public ProtocolVersion(String version)
    {
        // Rejects strings before any field is set. Only strings accepted by isVersionValid reach
        // the branches below.
        if (!isVersionValid(version)){
            throw new IllegalArgumentException(Resources.getMessage("133"));
        }
        // Overwritten by initialProtocolVersion, which stores the protocol part, e.g. "TLS1" for
        // "TLS1/2HI".
        description = version;
        if (version.equalsIgnoreCase("TLS1.2") ||
            version.equalsIgnoreCase("TLSv1.2")){
            initialProtocolVersion("TLS1.2","TLS1.2");
        } else if (version.equalsIgnoreCase("TLS1.1") ||
            version.equalsIgnoreCase("TLSv1.1")) {
            initialProtocolVersion("TLS1.1","TLS1.1");
        } else if (version.equalsIgnoreCase("TLS1") ||
            version.equalsIgnoreCase("TLSv1")) {
            initialProtocolVersion("TLS1","SSL3");
        } else if(version.equalsIgnoreCase("SSLv3") ||
            version.equalsIgnoreCase("SSL3") || version.equalsIgnoreCase("SSL3/2HI")) {
            initialProtocolVersion("SSL3","SSL2");
        } else if(version.equalsIgnoreCase("SSLv2") ||
            version.equalsIgnoreCase("SSL2")) {
            initialProtocolVersion("SSL2","SSL2");
        } else if(version.equalsIgnoreCase("TLS1/2HI")) {
            initialProtocolVersion("TLS1","SSL2");
        } else if(version.equalsIgnoreCase("TLS1-ONLY")) {
            initialProtocolVersion("TLS1","TLS1");
        } else if(version.equalsIgnoreCase("TLS1.1-ONLY")) {
            initialProtocolVersion("TLS1.1","TLS1.1");
        } else if(version.equalsIgnoreCase("TLS1.2-ONLY")) {
            initialProtocolVersion("TLS1.2","TLS1.2");
        } else if(version.equalsIgnoreCase("SSL3-ONLY")) {
            initialProtocolVersion("SSL3","SSL3");
        } else if(version.equalsIgnoreCase("ANY")) {
            initialProtocolVersion("TLS1.2","SSL2");
        } else if (version.indexOf("-") > 0){
            // e.g String version = "SSL2-TLS1.1" or "SSL3-TLS1" (record-protocol)
                String v1 = version.substring(0,version.indexOf("-")).toUpperCase();
                String v2 = version.substring(version.indexOf("-")+1).toUpperCase();
                // The order is swapped: the text is record-protocol, but the call takes protocol
                // first. For example, "SSL3-TLS1" gives protocol TLS1 and record SSL3.
                initialProtocolVersion(v2,v1);
        }
    }

    /**
     * Reads one byte for major and one for minor. The record version starts equal to the protocol
     * version.
     */
    public ProtocolVersion(InputStream in) throws IOException
    {
        major = Util.readUInt8(in);
        minor = Util.readUInt8(in);
        recordMajor = major;
        recordMinor = minor;
        // Throws IllegalArgumentException for byte pairs that name no supported version.
        description = setDescription(major, minor);
        protocolVer = getIndex(description);
        recordVer = getIndex(description);
    }

    /**
     *
     * @param higher  String representation of the protocol version, e.g. TLSv1.1 or TLS1.1
     * @param lower   String representation of the record version, e.g. SSLv2
     */
    public ProtocolVersion(String higher, String lower){
        // Both names must be known spellings. Composite strings such as "ANY" are rejected here.
        if ((getIndex(lower) != -1) && (getIndex(higher) != -1))
            initialProtocolVersion(higher, lower);
        else
            throw new IllegalArgumentException(Resources.getMessage("133"));
    }

    /**
     * Sets the description, indexes and wire bytes from two names. The protocol index must not be
     * below the record index, so ("SSL3","TLS1") throws because 1 < 2.
     */
    private void initialProtocolVersion(String higher, String lower){
        description = higher;
        protocolVer = getIndex(higher);
        recordVer = getIndex(lower);
        if (protocolVer < recordVer){
            throw new IllegalArgumentException("Invalid Protocol Setting " +
                "Protocol version have to be higher than Record version.");
        }

        //record and protocol version major and minor field for sending out
        if (higher.equalsIgnoreCase("TLSv1.2") || higher.equalsIgnoreCase("TLS1.2")){
            major = 3;
            minor = 3;
        } else if (higher.equalsIgnoreCase("TLSv1.1") || higher.equalsIgnoreCase("TLS1.1")){
            major = 3;
            minor = 2;
        } else if (higher.equalsIgnoreCase("TLSv1") || higher.equalsIgnoreCase("TLS1") || higher.equalsIgnoreCase("TLS1.0")){
            major = 3;
            minor = 1;
        } else if(higher.equalsIgnoreCase("SSLv3") ||
            higher.equalsIgnoreCase("SSL3")) {
            major =3;
            minor = 0;
        } else if (higher.equalsIgnoreCase("SSLv2") || higher.equalsIgnoreCase("SSL2")){
            major = 0;
            minor = 2;
        }

        // The record bytes follow the lower name, so a TLS1-SSL2 setting gives protocol 3.1 and
        // record 0.2.
        if (lower.equalsIgnoreCase("TLSv1.2") || lower.equalsIgnoreCase("TLS1.2")){
            recordMajor = 3;
            recordMinor = 3;
        } else if (lower.equalsIgnoreCase("TLSv1.1") || lower.equalsIgnoreCase("TLS1.1")){
            recordMajor = 3;
            recordMinor = 2;
        } else if (lower.equalsIgnoreCase("TLSv1") || lower.equalsIgnoreCase("TLS1") || lower.equalsIgnoreCase("TLS1.0")){
            recordMajor = 3;
            recordMinor = 1;
        } else if(lower.equalsIgnoreCase("SSLv3") ||
            lower.equalsIgnoreCase("SSL3")) {
            recordMajor =3;
            recordMinor = 0;
        } else if (lower.equalsIgnoreCase("SSLv2") || lower.equalsIgnoreCase("SSL2")){
            recordMajor = 0;
            recordMinor = 2;
        }
    }

    /**
     * Checks the record bytes, not the protocol bytes, so TLS1-SSL2 returns true.
     */
    public boolean isSSL2Hello(){
        if (recordMajor == 0 && recordMinor == 2) return true;
        return false;
    }

    public boolean isTLS10orAboveHello(){
        if (recordVer >= 2) return true;
        return false;
    }

    public boolean isSSL3orAboveHello(){
        if (recordVer >= 1) return true;
        return false;
    }

    public boolean isSSL20(){
        if (major ==0 && minor ==2) return true;
        return false;
    }

    public boolean isSSL30(){
        if (major == 3 && minor==0) return true;
        return false;
    }

    public boolean isTLS10(){
        if (major==3 && minor ==1) return true;
        return false;
    }

    public boolean isTLS11(){
        if (major==3 && minor ==2) return true;
        return false;
    }

    public boolean isTLS12(){
        if (major==3 && minor ==3) return true;
        return false;
    }

    /**
     * True when the record index is below the index of the current major/minor, e.g. record SSL3
     * with protocol TLS1.
     */
    public boolean isRollBack(){
        if (recordVer >= getIndex(setDescription(major,minor)))
            return false;
        return true;
    }

    public boolean isRollForward(){
        if (recordVer <= getIndex(setDescription(major,minor)))
            return false;
        return true;
     }
    public int getMajor()
    {
        return major;
    }

    public int getMinor()
    {
        return minor;
    }

    public int getRecordMajor()
    {
        return recordMajor;
    }

    public int getRecordMinor(){
        return recordMinor;
    }

    public int getRecordVer(){
        return recordVer;
    }

    public int getProtocolVer(){
        return protocolVer;
    }

    /**
     * Makes the record bytes equal the protocol bytes but leaves recordVer unchanged.
     */
    public void resetRecord(){
        recordMajor = major;
        recordMinor = minor;
    }

    public String getDescription(){
        return description;
    }

    /**
     * Lists every protocol from highest to lowest. For protocolVer 4 and recordVer 1 this gives
     * TLS1.2, TLS1.1, TLS1, SSL3.
     */
    public String[] getEnabledProtocols(){
        if (protocolVer >= recordVer){
            String [] enabledProtocol = new String [protocolVer - recordVer +1];
            for (int i=0, j=protocolVer;j>=recordVer;j--,i++){
                enabledProtocol[i] = new String(allProtocols[j]);
            }
            return enabledProtocol;
        } else
            return new String[0];
    }

    /**
     * Returns the shared static array itself; writes to it change every later lookup.
     */
    public static String[] getSupportedProtocols(){
        return  allProtocols;
    }

    /**
     * Only the protocol bytes are compared; record versions are ignored. A String argument that
     * isVersionValid rejects makes this throw IllegalArgumentException instead of returning false.
     */
    public boolean equals(Object o)
    {
        if (o instanceof ProtocolVersion) {
            ProtocolVersion that = (ProtocolVersion)o;
            return that.major == major && that.minor == minor;
        } else if (o instanceof String) {
            return this.equals(new ProtocolVersion((String)o));
        } else
            return false;
    }

    /**
     * The casts keep the low 8 bits, which is exact for the supported values 0, 2 and 3.
     */
    public byte[] toByteArray()
    // Should only be used for versions with a major byte and minor byte
    {
        return new byte[]{(byte)major,(byte)minor};
    }

    public String toString(){
        return getDescription();
    }

    /**
     * Throws for unsupported pairs, so callers get one of the five primary names.
     */
    private String setDescription(int major, int minor)
    {
        if (!isVersionValid(major,minor))
            throw new IllegalArgumentException(Resources.getMessage("133"));

        if (major==3 && minor==3) return "TLS1.2";
        if (major==3 && minor==2) return "TLS1.1";
        if (major==0 && minor==2) return "SSL2";
        if (major==3 && minor==0) return "SSL3";
        if (major==3 && minor==1) return "TLS1";

        return null;
    }

    /**
     *
     * @param major
     * @param minor
     * @return true if major and minor name a supported protocol version.
     */
    public static boolean isVersionValid(int major, int minor){
        if ((major==3 && minor==3) || //TLSv1.2
            (major==3 && minor==2) || //TLSv1.1
            (major==0 && minor==2) || //SSLv2
            (major==3 && minor==0) || //SSLv3
            (major==3 && minor==1))   //TLSv1
            return true;
        return false;
    }

    /**
     * The valid protocol strings (lower or upper case) are
     * TLSv1.2, TLS1.2, TLSv1.1, TLS1.1, TLSv1, TLS1, SSLv2, SSL2, SSLv3, SSL3, ANY,
     * SSL3/2HI, TLS1/2HI, TLS1-ONLY, SSL3-ONLY, TLS1.1-ONLY, TLS1.2-ONLY
     * or a "record-protocol" pair whose record part is lower or equal to its protocol part.
     *
     * @param version java.lang.String
     * @return true if version is one of the valid protocol strings.
     */
    public static boolean isVersionValid(String version){
        if (version.equalsIgnoreCase("TLSv1.2") || version.equalsIgnoreCase("TLS1.2") ||
            version.equalsIgnoreCase("TLSv1.1") || version.equalsIgnoreCase("TLS1.1") ||
            version.equalsIgnoreCase("TLSv1") || version.equalsIgnoreCase("TLS1") ||
            version.equalsIgnoreCase("SSLv3") || version.equalsIgnoreCase("SSL3") ||
            version.equalsIgnoreCase("SSLv2") || version.equalsIgnoreCase("SSL2") ||
            version.equalsIgnoreCase("SSL3/2HI") || version.equalsIgnoreCase("ANY") ||
            version.equalsIgnoreCase("TLS1/2HI") || version.equalsIgnoreCase("TLS1-ONLY") ||
            version.equalsIgnoreCase("SSL3-ONLY") || version.equalsIgnoreCase("TLS1.1-ONLY") ||
            version.equalsIgnoreCase("TLS1.2-ONLY")) {
            return true;
        } else if (version.indexOf("-") > 0){
            // e.g String version = "SSL2-TLS1.1" or "SSL3-TLS1" (record-protocol)
            String v1 = version.substring(0,version.indexOf("-")).toUpperCase();
            String v2 = version.substring(version.indexOf("-")+1).toUpperCase();
            // Check valid combinations: record has to be lower or equal to protocol.
            if ((getIndex(v1) != -1) && (getIndex(v2) != -1)){
                // Protocol has to be the higher or equal to record
                if (getIndex(v1) > getIndex(v2))
                    return false;
                else
                    return true;
            } else
                return false;
        }
        return false;
    }

    /**
     * This method returns a two elements int[] array. The element [0] is the
     * highest protocol version common to client and server, the element [1]
     * is the highest of both record versions. In case that client and server
     * have no version overlap and the client protocol version is higher than
     * the server's, element [1] is set to element [0].
     *
     * @param client
     * @param server
     * @return {highest protocol index, lowest record index}
     */
    public static int[] getCompatiableRange(ProtocolVersion client,
                                  ProtocolVersion server){
        // The protocol is the lower of the two maxima and the record is the higher of the two
        // minima. For client TLS1.2-TLS1.2 (4,4) and server TLS1-SSL2 (2,0) this gives high 2 and
        // low 4.
        int versionHigh = Math.min(server.getProtocolVer(),client.getProtocolVer());
        int versionLow = Math.max(client.getRecordVer(),server.getRecordVer());

        // With no overlap and the client higher, the example above becomes {2,2}. If the server is
        // the higher one, low stays above high.
        if (versionHigh < versionLow){
            //case client {TLS1.2-TLS1.2} server {TLS1-SSL2}
            // client protocol version is higher than server, use the common protocol version
            if (client.getProtocolVer() > server.getProtocolVer())
                versionLow = versionHigh;
        }
        return new int[] {versionHigh,versionLow};

    }

    /**
     * Convert the internal protocol names into the well known standard
     * names "SSLvx" and "TLSvx".
     */
    public static String[] toStandardNames(String[] names) {
        // A null or empty input is returned as is, not copied.
        if (names == null || names.length == 0) return names;
        String[] standardNames = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase("SSL2")) {
                standardNames[i] = "SSLv2";
            } else if (names[i].equalsIgnoreCase("SSL3")) {
                standardNames[i] = "SSLv3";
            } else if (names[i].equalsIgnoreCase("TLS1")) {
                standardNames[i] = "TLSv1";
            } else if (names[i].equalsIgnoreCase("TLS1.1")) {
                standardNames[i] = "TLSv1.1";
            } else if (names[i].equalsIgnoreCase("TLS1.2")) {
                standardNames[i] = "TLSv1.2";
            } else {
                // Unknown names pass through unchanged, so names already in standard form stay as
                // they are.
                standardNames[i] = names[i];
            }
        }
        return standardNames;
    }
}

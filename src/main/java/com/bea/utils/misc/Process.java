package com.bea.utils.misc;

import java.util.Date;
import java.util.Properties;

/**
 * Process is a class that encapsulates processing of the external representation of a license.
 */
public class Process {

    static final String COMPONENT    = "component";
    static final String EXPIRATION   = "expiration";
    static final String IP           = "ip";
    static final String TYPE         = "type";
    static final String UNITS        = "units";
    static final String COMPANY      = "company";
    static final String LICENSEE     = "licensee";
    static final String SERIAL       = "serial";
    static final String SIGNATURE    = "signature";

    static final String VAL_UNLIMITED  = "unlimited";
    static final String VAL_UNLIMITED2 = "*";
    static final String VAL_ANY        = "any";
    static final String VAL_TYPE_EVAL  = "EVAL";
    static final String VAL_TYPE_SDK   = "SDK";
    static final String VAL_TYPE_RTK   = "RTK";
    static final String VAL_TYPE_ISV   = "ISV";
    static final String VAL_TYPE_IDK   = "IDK";
    static final String VAL_NEVER      = "never";
    static final String VAL_NO_TURN_CLOCK_SERIAL_ID = "I";
    static final String VAL_ISVEND     = " - ISV";

    private String product = null;
    private String release = null;
    private Properties compProp = null;
    private String component = null;
    private String ip = null;
    private String expiration = null;
    private String units = null;
    private String type = null;
    private long drt = 0;
    private int genType = 0;

    Process() {
    }

    Process(String product, String release) {
        this.product = product;
        this.release = release;
    }

    public String getProduct() {
        return product;
    }

    void setProduct(String product) {
        this.product = product;
    }

    public String getRelease() {
        return release;
    }

    void setRelease(String release) {
        this.release = release;
    }

    public String getComponent() {
        return component;
    }

    void setComponent(String component) {
        this.component = component;
    }

    public String getIP() {
        return ip;
    }

    void setIp(String ip) {
        this.ip = ip;
    }

    public String getType() {
        return type;
    }

    void setType(String type) {
        this.type = type;
    }

    public String getUnits() {
        return units;
    }

    public String getExpiration() {
        return expiration;
    }

    void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    /**
     * Returns the value for the passed key.
     */
    String getKeyValue(String key) {
        // Throws NullPointerException until setProperties has been called. getProperty and
        // isValidValue depend on this too.
        return compProp.getProperty(key);
    }

    /**
     * The cached fields are copied out once at this point. Later changes to the Properties object
     * are seen by getKeyValue but not by the getters.
     */
    void setProperties(Properties pCompProp) {
        compProp = pCompProp;
        component  = compProp.getProperty(COMPONENT);
        expiration = compProp.getProperty(EXPIRATION);
        ip         = compProp.getProperty(IP);
        type       = compProp.getProperty(TYPE);
        units      = compProp.getProperty(UNITS);
    }

    /**
     * Returns a Properties object for the read external representation.
     */
    public Properties getProperties() {
        return compProp;
    }

    public String getProperty(String key) {
        return getKeyValue(key);
    }

    /**
     * Tells whether the date has passed or not.
     * If the expiration is not set then it is deemed to be expired.
     */
    public boolean isExpired() {
        // A null expiration counts as already expired, not as a license that never ends.
        if (expiration == null)  // default license expiration is now
            return true;
        return ProcessUtil.isExpired(expiration);
    }

    /**
     * Returns the date when the license should expire, or null if it cannot be parsed.
     */
    final Date getExpiry() {
        try {
            return ProcessUtil.stringToDate(expiration);
        } catch(Exception ex) {
            return null;
        }
    }

    /**
     * Tells whether the license will expire within number of days.
     */
    final boolean willExpire(int days) {
        // An expiration that fails to parse gives a null expiry, which is treated as expiring now,
        // so the result is true.
        Date expiry = getExpiry();
        if (expiry == null)     // default expiry is now
            return true;
        Date today  = new Date();
        // This relies on addDays changing the Date in place. Its return value is not used.
        ProcessUtil.addDays(today, days);
        return today.after(expiry);
    }

    /**
     * Tells whether the signature of the license is valid or not.
     */
    public boolean isValidSig() throws ProcessException {
        try {
            // Any failure while checking the signature becomes a ProcessException, so a bad or
            // missing property is reported as an error, not as false.
            return ProcessUtil.validateCRC(product, release, compProp);
        } catch(Exception ex) {
            throw new ProcessException("Error: license signature validation error.");
        }
    }

    /**
     * Tells whether the ip of the license is valid or not.
     */
    public boolean isValidIP() {
        return ProcessUtil.isValidIP(ip);
    }

    /**
     * Tells whether the units of the license is valid or not.
     */
    public boolean isValidUnits(int val) {
        return ProcessUtil.isValidUnits(val, units);
    }

    /**
     * Tells whether the value for the key is valid or not.
     */
    public boolean isValidValue(String key, int val) {
        return ProcessUtil.isValidValue(compProp.getProperty(key), val);
    }

    /**
     * Tells whether the value for the key is valid or not.
     */
    public boolean isValidValue(String key, String val) {
        return ProcessUtil.isValidValue(compProp.getProperty(key), val);
    }

    void setDRT(long drtIn) {
        // The incoming value is stored in transformed form, and getDRT returns that transformed
        // value, not the argument.
        drt = (drtIn ^ 0xfbeabeabeabeabeaL) + 54324596431567550L;
    }

    public long getDRT()
    {
        return drt;
    }


    int getGenType()
    {
        return genType;
    }

    void setGenType(int genTypeIn)
    {
        genType = genTypeIn;
    }

    /**
     * Returns a string representation of the object.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Product='").append(getProduct()).append("' ");
        sb.append("Release='").append(getRelease()).append("' ");
        sb.append("Type='").append(getType()).append("' ");
        sb.append("IP='").append(getIP()).append("' ");
        sb.append("Units='").append(getUnits()).append("' ");
        // No trailing space is added after DRT, so the Expiration entry follows it directly.
        // Expired is computed fresh on every call.
        sb.append("DRT='").append(getDRT()).append("'");
        sb.append("Expiration='").append(getExpiration()).append("' ");
        sb.append("Expiry='").append(getExpiry()).append("' ");
        sb.append("Expired='").append(isExpired()).append("' ");
        return sb.toString();
    }

}

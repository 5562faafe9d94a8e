package com.zalmerix.tls.interfaceimpl;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.TLSConnection;

import java.util.EventObject;

/**
 * This class provides accessor methods for retrieving information about an
 * alert.
 *
 */
public final class AlertEvent extends EventObject {
    // Error codes for SSLv2 errors mapped onto equivalent SSLv3 values
    public static final int SSL2_PE_NO_CIPHER                  = 0x01;
    /**
     * SSLv2 error codes share the int space with TLS alert codes; they stay below 10 and so never
     * collide with any TLS value except that 0x01 to 0x06 are unused by TLS.
     */
    public static final int SSL2_PE_NO_CERTIFICATE             = 0x02;
    public static final int SSL2_PE_BAD_CERTIFICATE            = 0x04;
    public static final int SSL2_PE_UNSUPPORTED_CERTIFICATE_TYPE = 0x06;
    // alert codes from SSL/TLS specs
    public static final int CLOSE_NOTIFY                     = 0;
    public static final int UNEXPECTED_MESSAGE               = 10;
    public static final int BAD_RECORD_MAC                   = 20;
    public static final int DECRYPTION_FAILED                = 21;
    public static final int RECORD_OVERFLOW                  = 22;
    public static final int DECOMPRESSION_FAILURE            = 30;
    public static final int HANDSHAKE_FAILURE                = 40;
    public static final int NO_CERTIFICATE                   = 41;
    public static final int BAD_CERTIFICATE                  = 42;
    public static final int UNSUPPORTED_CERTIFICATE          = 43;
    public static final int CERTIFICATE_REVOKED              = 44;
    public static final int CERTIFICATE_EXPIRED              = 45;
    public static final int CERTIFICATE_UNKNOWN              = 46;
    public static final int ILLEGAL_PARAMETER                = 47;
    public static final int UNKNOWN_CA                       = 48;
    public static final int ACCESS_DENIED                    = 49;
    public static final int DECODE_ERROR                     = 50;
    public static final int DECRYPT_ERROR                    = 51;
    public static final int EXPORT_RESTRICTION               = 60;
    public static final int PROTOCOL_VERSION                 = 70;
    public static final int INSUFFICIENT_SECURITY            = 71;
    public static final int INTERNAL_ERROR                   = 80;
    public static final int USER_CANCELLED                   = 90;
    public static final int NO_RENEGOTIATION                 = 100;
    public static final int UNSUPPORTED_EXTENSION            = 110;
    public static final int CERTIFICATE_UNOBTAINABLE         = 111;
    public static final int UNRECOGNIZED_NAME                = 112;
    public static final int BAD_CERTIFICATE_STATUS_RESPONSE  = 113;
    public static final int BAD_CERTIFICATE_HASH_VALUE       = 114;

    /** Tells whether or not this alert is fatal */
    private boolean fatal;
    /** The code of the alert. */
    private int type;
    /** If this alert has been ignored. */
    private boolean ignored = false;
    /** A description of the alert. */
    private String description = null;

    /**
     * Constructs an alert event.
     *
     * @param source The connection that originated the event.
     * @param fatal If <tt>true</tt>, then the alert is fatal.
     * @param type The code of the alert.
     * @param description A String that describes the alert.
     */
    public AlertEvent(TLSConnection source,
                      boolean fatal, int type, String description) {
        super(source);
        this.fatal = fatal;
        this.type = type;
        // note that if it's not fatal, then it's automatically ignored
        this.ignored = !fatal;
        this.description = description;
    }

    /**
     * Tells whether or not this alert is fatal.
     *
     * @return <tt>true</tt> if this alert is fatal; <tt>false</tt> if not.
     */
    public boolean isFatal() {
        return fatal;
    }

    /**
     * Returns the code of the alert.
     *
     * @return One of the values of this class which represents the code of
     * the alert.
     */
    public int getType() {
        return type;
    }

    /**
     * Returns a description of this alert.
     *
     * @return A String describing the alert.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Tells whether or not this alert was ignored.
     *
     * @return <tt>true</tt> if this alert has been ignored; <tt>false</tt> if
     * not.
     */
    public boolean isIgnored() {
        return ignored;
    }

    /**
     * Sets whether or not this alert has been ignored.
     *
     * @param ignored Specifies whether or not this alert has been ignored.
     */
    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    /**
     * Returns the connection that originated this event. This method is
     * equivalent to {@link java.util.EventObject#getSource()}
     *
     * @return The connection that originated this event.
     */
    public TLSConnection getConnection() {
        // The cast holds because the only constructor takes a TLSConnection as the source.
        return (TLSConnection)this.source;
    }

    /**
     * Returns a string representation of this alert event
     *
     * @return a string representation of this alert event
     */
    public String toString() {
      StringBuffer sb = new StringBuffer();
      if (fatal)
        sb.append(Resources.getMessage("48")); // Fatal
      else
        sb.append(Resources.getMessage("144")); // Warning
      // Either the ignored text or a colon separates the severity from the alert name, so the two
      // labels never run together.
      if (ignored)
        sb.append(Resources.getMessage("50")); // Ignored
      else
        sb.append(":");
      sb.append(getAlertString(type));

      // A null description adds nothing, so toString never prints the word null.
      if (description != null)
        sb.append("\n" + description);
      
      return sb.toString();
    }
    
    /**
     * Returns a string description of the provided alert type.
     * 
     * @param type The code of the alert.
     * @return a string description of the provided alert type.
     */
    public static String getAlertString(int type) {
    	StringBuffer sb = new StringBuffer();
      // Several codes share message keys: NO_CERTIFICATE and SSL2_PE_NO_CERTIFICATE both use key
      // 73, and BAD_CERTIFICATE and SSL2_PE_BAD_CERTIFICATE both use key 3; the SSLv2 cases add
      // the prefix from key 244.
      switch (type) {
        case CLOSE_NOTIFY:
          sb.append(Resources.getMessage("25")); // Close_notify alert.
          break;
        case UNEXPECTED_MESSAGE:
          sb.append(Resources.getMessage("137")); // Unexpected_message alert.
          break;
        case BAD_RECORD_MAC:
          sb.append(Resources.getMessage("9")); // Bad_record_mac alert.
          break;
        case DECRYPTION_FAILED:
          sb.append(Resources.getMessage("36")); // Decryption_failed alert.
          break;
        case RECORD_OVERFLOW:
          sb.append(Resources.getMessage("106")); // Record_overflow alert.
          break;
        case DECOMPRESSION_FAILURE:
          sb.append(Resources.getMessage("35")); // Decompression_failure alert.
          break;
        case HANDSHAKE_FAILURE:
          sb.append(Resources.getMessage("49")); // Handshake_failure alert.
          break;
        case NO_CERTIFICATE:
          sb.append(Resources.getMessage("73")); // No_Certificate alert.
          break;
        case BAD_CERTIFICATE:
          sb.append(Resources.getMessage("3")); // Bad_Certificate.
          break;
        case UNSUPPORTED_CERTIFICATE:
          sb.append(Resources.getMessage("135")); // UnsupportedCert.
          break;
        case CERTIFICATE_REVOKED:
          sb.append(Resources.getMessage("31")); // Cert_revoked.
          break;
        case CERTIFICATE_EXPIRED:
          sb.append(Resources.getMessage("28")); // Cert_expired.
          break;
        case ILLEGAL_PARAMETER:
          sb.append(Resources.getMessage("52")); // Illegal_parameter alert.
          break;
        case UNKNOWN_CA:
          sb.append(Resources.getMessage("127")); // Unknown_CA alert.
          break;
        case ACCESS_DENIED:
          sb.append(Resources.getMessage("0")); // Access_denied alert.
          break;
        case DECODE_ERROR:
          sb.append(Resources.getMessage("34")); // Decode_error alert.
          break;
        case DECRYPT_ERROR:
          sb.append(Resources.getMessage("37")); // Decrypt_error alert.
          break;
        case EXPORT_RESTRICTION:
          sb.append(Resources.getMessage("46")); // Export_restriction alert.
          break;
        case PROTOCOL_VERSION:
          sb.append(Resources.getMessage("102")); // Protocol_version alert.
          break;
        case INSUFFICIENT_SECURITY:
          sb.append(Resources.getMessage("57")); // Insufficient_security alert.
          break;
        case INTERNAL_ERROR:
          sb.append(Resources.getMessage("59")); // Internal_error alert.
          break;
        case USER_CANCELLED:
          sb.append(Resources.getMessage("138")); // User_canceled alert.
          break;
        case NO_RENEGOTIATION:
          sb.append(Resources.getMessage("77")); // No_renegotiation alert.
          break;
        case BAD_CERTIFICATE_STATUS_RESPONSE:
          sb.append(Resources.getMessage("300")); // Bad_certificate_status_response
          break;
        case SSL2_PE_NO_CIPHER:
          sb.append(Resources.getMessage("244")); // SSL_PE
          sb.append(Resources.getMessage("245")); // No Cipher alert.
          break;
        case SSL2_PE_NO_CERTIFICATE:
          sb.append(Resources.getMessage("244")); // SSL_PE
          sb.append(Resources.getMessage("73")); // No_Certificate alert.
          break;
        case SSL2_PE_BAD_CERTIFICATE:
          sb.append(Resources.getMessage("244")); // SSL_PE
          sb.append(Resources.getMessage("3")); // BadCert
          break;
        case SSL2_PE_UNSUPPORTED_CERTIFICATE_TYPE:
          sb.append(Resources.getMessage("244")); // SSL_PE
          sb.append(Resources.getMessage("135")); // UnsupportedCert
          break;
        // Codes with no case here, such as CERTIFICATE_UNKNOWN, UNSUPPORTED_EXTENSION and the
        // other extension alerts, get the generic message from key 128.
        default:
          sb.append(Resources.getMessage("128")); // any other alert type
          break;
      }
      return sb.toString();
    }
}

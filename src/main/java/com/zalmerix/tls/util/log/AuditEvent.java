package com.zalmerix.tls.util.log;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Sends to publish a message along with date (timestamp), remote host info (ip, certificates), message type.
 */
public class AuditEvent implements Serializable {

    /**
     * Every field may stay null; toString and SSLAuditor both allow for that.
     */
    private Date timeStamp;
    /**
     * Holds one of the SSLAuditor TYPE_ constants: 1 alert, 2 certificate validation, 3 handshake.
     */
    private int type;
    private String ip;
    /**
     * The array is stored and returned as given, so a caller changing it later also changes this
     * event.
     */
    private X509Certificate[] certificates;
    private String description;

    /**
     * Retrieves the time, if exists, of the current audit event as a Date object.
     * @return the time of the audit event.
     */
    public Date getTimeStamp() {
        return this.timeStamp;
    }

    /**
     * Sets the time stamp, if exists, of the current audit event.
     * @param timeStamp The time of the audit event.
     */
    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Retrieves the type of the current audit event. The possible types are defined in SSLAuditor.
     * @return the type of the audit event.
     *
     * @see SSLAuditor
     */
    public int getType() {
        return this.type;
    }

    /**
     * Sets the type of the current audit event. The possible types are defined in SSLAuditor.
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Retrieves the IP of the remote host if exists, as a String.
     * @return the IP of the remote host.
     */
    public String getIp() {
        return this.ip;
    }

    /**
     * Sets the IP of the remote host.
     * @param ip the ip of the remote host
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Retrieves the list of certificates, if exist, of the remote host behind the current audit event.
     * @return the certificates of the remote host.
     */
    public X509Certificate[] getCertificates() {
        return this.certificates;
    }

    /**
     * Sets the list of certificates of the remote host behind the current audit event.
     * @param certificates the list of certificates of the remote host.
     */
    public void setCertificates(X509Certificate[] certificates) {
        this.certificates = certificates;
    }

    /**
     * Retrieves the message describing the audit event.
     * @return a description of audit event.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Sets the message describing the audit event.
     * @param description The description of the audit event.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Auditevent in string format.
     */
    public String toString() {
        // Each field goes on its own line using the platform separator, with brackets around the
        // value so empty values stay visible.
        String ls = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();
        String typeName = "Unknown";
        // These numbers match SSLAuditor.TYPE_ALERT, TYPE_CERTIFICATE_VALIDATION and
        // TYPE_HANDSHAKE; any other value prints as Unknown.
        if (this.type == 1) {
            typeName = "Alert";
        } else if (this.type == 2) {
            typeName = "Certificate";
        } else if (this.type == 3) {
            typeName = "Handshake";
        }
        sb.append("Type:[" + typeName + "]");
        sb.append(ls);
        sb.append("Time stamp:[" + (this.timeStamp == null ? ""
                                    : this.timeStamp.toString()) + "]");
        sb.append(ls);
        sb.append("IP:[" + (this.ip == null ? "" : this.ip) + "]");
        sb.append(ls);
        sb.append("Certificates:[");
        // Null and empty arrays both print as "Certificates:[]"; a null entry inside the array
        // would throw here.
        if (this.certificates != null && this.certificates.length > 0) {
            sb.append(ls);
            for (int i=0; i<this.certificates.length; i++) {
                sb.append(this.certificates[i].toString());
                sb.append(ls);
            }
        }
        sb.append("]");
        sb.append(ls);
        // Unlike the other fields, a null description prints as the text "null".
        sb.append("Description:[" + this.description + "]");
        sb.append(ls);
        return sb.toString();
    }
}

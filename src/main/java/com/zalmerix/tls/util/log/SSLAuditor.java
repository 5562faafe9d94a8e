package com.zalmerix.tls.util.log;

import com.zalmerix.tls.TLSConnection;
import com.zalmerix.tls.interfaceimpl.AlertEvent;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Interesting facts are reported here. Components can make use of this interface to send
 * interesting parts of the SSL connection establishment. Users can register a listener to
 * receive interesting information for later use in many possible applications such as
 * auditing and statistics collection.
 */

public class SSLAuditor {

    /**
     * Specifies that the audit is caused by an SSL/TLS alert.
     */
    public static final int TYPE_ALERT = 1;

    /**
     * Specifies that the audit is caused by a certificate validation error.
     */
    public static final int TYPE_CERTIFICATE_VALIDATION = 2;

    /**
     * Specifies that the audit is caused by a handshake error.
     */
    public static final int TYPE_HANDSHAKE = 3;

    /**
     * Only one listener at a time; register replaces any earlier one, and deregister turns
     * auditing off.
     */
    private static AuditEventListener ael = null;

    /**
     * Registers an AuditEventListener to receive events from an SSLAuditor.
     *
     * @param auditEventListener the listener to be invoked.
     */
    public static void register(AuditEventListener auditEventListener) {
        if (auditEventListener == null) {
            throw new IllegalArgumentException(
                "Null audit event listener.");
        }
        ael = auditEventListener;
    }

    /**
     * Removes the auditor.
     */
    public static void deregister() {
        ael = null;
    }

    /**
     * Publishes alert events that need to be audited.
     *
     * @param connection     the ssl connection that causes the alert.
     * @param alertEvent the alert event occurred.
     */
    public static void audit(TLSConnection connection, AlertEvent alertEvent) {
        // Without a listener, no event is built.
        if (ael == null) {
            return;
        }
        AuditEvent auditEvent = new AuditEvent();
        auditEvent.setTimeStamp(new Date());
        if (connection != null && connection.getSession() != null) {
            // The peer ID is used as the IP; it is stored as whatever its toString returns.
            Serializable ip = connection.getSession().getPeerID();
            if (ip != null) {
                auditEvent.setIp(ip.toString());
            }
        }
        auditEvent.setType(SSLAuditor.TYPE_ALERT);
        // alertEvent must not be null, because toString is called on it.
        auditEvent.setDescription(alertEvent.toString());
        ael.onAudit(auditEvent);
    }

    /**
     * Publishes certificate validation errors that need to be audited.
     *
     * @param certificates the certificates sent by the remote host. Can be null.
     * @param description a description of certificate validation error.
     */
    public static void audit(X509Certificate[] certificates, String description) {
        if (ael == null) {
            return;
        }
        AuditEvent auditEvent = new AuditEvent();
        auditEvent.setTimeStamp(new Date());
        auditEvent.setCertificates(certificates);
        auditEvent.setType(SSLAuditor.TYPE_CERTIFICATE_VALIDATION);
        auditEvent.setDescription(description);
        ael.onAudit(auditEvent);
    }

    /**
     * Publishes exceptions occurred during handshaking.
     *
     * @param connection       The connection the exception occurred on.
     * @param description the description of the exception.
     */
    public static void audit(TLSConnection connection, String description) {
        if (ael == null) {
            return;
        }
        AuditEvent auditEvent = new AuditEvent();
        auditEvent.setTimeStamp(new Date());
        if (connection != null && connection.getSession() != null) {
            Serializable ip = connection.getSession().getPeerID();
            if (ip != null) {
                auditEvent.setIp(ip.toString());
            }
            // The cast fails with ClassCastException if the session gives an array that is not of
            // type X509Certificate[].
            auditEvent.setCertificates((X509Certificate[]) connection.getSession()
				    .getPeerCertificates());
        }
        auditEvent.setType(SSLAuditor.TYPE_HANDSHAKE);
        auditEvent.setDescription(description);
        ael.onAudit(auditEvent);
    }


}

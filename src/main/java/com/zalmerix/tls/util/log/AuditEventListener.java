package com.zalmerix.tls.util.log;

/**
 * Only one listener is kept, in SSLAuditor.register, and each event is passed to it on the thread
 * that raised it.
 */
public interface AuditEventListener {

    /**
     * Receives the audit event.
     *
     * @param ae the audit event.
     */
    public void onAudit(AuditEvent ae);

}

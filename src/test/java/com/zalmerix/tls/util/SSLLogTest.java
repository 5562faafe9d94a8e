package com.zalmerix.tls.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.zalmerix.testutil.TLSPair;
import com.zalmerix.testutil.TestCerts;
import com.zalmerix.tls.event.EventAction;
import com.zalmerix.tls.util.log.AuditEvent;
import com.zalmerix.tls.util.log.DefaultSSLLogImplementation;
import com.zalmerix.tls.util.log.SSLAuditor;

/** The engine's log lines, connection message dumps, audit events and warning handlers. */
class SSLLogTest {

    @AfterEach
    void restore() {
        SSLLog.reset();
        SSLAuditor.deregister();
    }

    /** A custom implementation gets the engine's lines up to its level; level 0 keeps the default quiet. */
    @Test
    void logLevelsAndCustomImplementation() throws Exception {
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        DefaultSSLLogImplementation custom = new DefaultSSLLogImplementation() {
            @Override
            public void log(int level, Object owner, Object data) {
                if (willLog(level, owner)) {
                    lines.add(level + " " + data);
                }
            }
        };
        custom.setLogVerboseLevel(9);
        SSLLog.setImplementation(custom);
        assertEquals("pong", new TLSPair().run(c -> { }, c -> { }));
        assertFalse(lines.isEmpty());

        ByteArrayOutputStream quiet = new ByteArrayOutputStream();
        SSLLog.reset();
        SSLLog.setLogVerboseLevel(0);
        SSLLog.setLogPrintStream(new PrintStream(quiet, true));
        assertFalse(SSLLog.willLog(1, this));
        assertEquals("pong", new TLSPair().run(c -> { }, c -> { }));
        assertEquals(0, quiet.size());
        assertThrows(NullPointerException.class, () -> SSLLog.setImplementation(null));
    }

    /** TLSConnection.setLogging dumps each handshake message on the connection's own stream. */
    @Test
    void connectionDumpsHandshakeMessages() throws Exception {
        ByteArrayOutputStream dump = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(dump, true);
        assertEquals("pong", new TLSPair().run(c -> c.setLogging(ps, 9), c -> { }));
        String out = dump.toString();
        for (String msg : new String[] {"CLIENT HELLO", "SERVER HELLO", "CERTIFICATE", "SERVER HELLO DONE",
            "CLIENT KEY EXCHANGE", "CHANGE CIPHER SPEC", "FINISHED"}) {
            assertTrue(out.contains(" " + msg + "\n"), msg);
        }
        assertTrue(out.contains("Subject: CN=localhost"), out);
    }

    /** An untrusted server certificate gives a certificate event and an alert event; close_notify reaches a warning handler. */
    @Test
    void auditEventsAndWarningHandler() throws Exception {
        List<AuditEvent> events = Collections.synchronizedList(new ArrayList<>());
        SSLAuditor.register(events::add);
        assertThrows(IllegalArgumentException.class, () -> SSLAuditor.register(null));

        TLSPair untrusted = new TLSPair(TestCerts.selfSigned(TestCerts.keyPair("RSA", 1024), "CN=other"));
        assertThrows(Exception.class, () -> untrusted.run(c -> { }, c -> { }));
        assertTrue(events.stream().anyMatch(e -> e.getType() == SSLAuditor.TYPE_CERTIFICATE_VALIDATION), events.toString());
        assertTrue(events.stream().anyMatch(e -> e.getType() == SSLAuditor.TYPE_ALERT), events.toString());

        List<Integer> warnings = Collections.synchronizedList(new ArrayList<>());
        new TLSPair().run(c -> c.addWarningHandler(t -> {
            warnings.add(t);
            return new EventAction(EventAction.ACTION_ACK, 0, 0);
        }), c -> { });
        assertEquals(List.of(0), warnings);
    }
}

/*
 * Turns incoming alert bytes into Alert objects and reacts to each one on the owning connection by
 * logging it, firing listener events, closing or dropping. handleAlertMessages reads the stream
 * two bytes at a time. An odd trailing byte is kept in alertFragment so it pairs with the first
 * byte of the next record. handle then applies independent checks on alert type and severity, so
 * one alert can trigger several of them.
 */
package com.zalmerix.tls.record.alert;

import com.zalmerix.tls.event.EventAction;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.event.WarningHandler;
import com.zalmerix.tls.interfaceimpl.CertificateSupport;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;

public final class AlertHandler {

	private TLSConnectionImpl connection;

	// first byte of an alert split across records, or -1 if none pending
	private int alertFragment = -1;

	public AlertHandler(final TLSConnectionImpl connection) {
		this.connection = connection;
	}

	public void handleAlertMessages(final ByteArrayInputStream is)
		throws IOException, HandshakeWouldBlockException {
		// The pending byte becomes the severity and this stream's first byte the type. For
		// example, a 3-byte record yields one alert and keeps byte 3; a following 1-byte record
		// completes the second alert.
		if (alertFragment != -1) {
			handle(new Alert(alertFragment, Util.readUInt8(is)));
		}
		while (is.available() >= 2) {
			handle(new Alert(Util.readUInt8(is), Util.readUInt8(is)));
		}
		// A single leftover byte is saved; otherwise the fragment is reset so a stale byte is
		// never paired with later data.
		if (is.available() > 0) {
			alertFragment = Util.readUInt8(is);
		}
		else {
			alertFragment = -1;
		}
	}

	public void handle(final Alert alert) throws IOException,
		HandshakeWouldBlockException {
		// The verbose level must be copied before dump() is called, since dump output depends on
		// it.
		alert.setVerboseLevel(this.connection.getLoggingVerboseLevel());
		if (connection.willLog(1, this)) {
			connection.log(1, this, alert
				.dump());
		}
		connection.fireAlertReceived(alert);

		// Type 0 closes the read handler and the connection, but the checks below still run for
		// the same alert.
		if (alert.getAlertType() == 0) {
			connection.closeReadHandler();
			connection.close();
		}

		if (alert.getSeverity() == Alert.WARNING) {
			WarningHandler warningHandler = connection.getHandshakeHandler()
				.getWarningHandler();
			// The warning handler is optional. Only when its returned action equals 2 is an
			// alert-sent event fired, built from the action's severity and type, and the
			// connection dropped.
			if (warningHandler != null) {
				EventAction warnAction = warningHandler.handleWarning(alert.getAlertType());
				if (warnAction.getAction() == 2) {
					Alert sentAlert = new Alert(warnAction.getAlertSeverity(), warnAction.getAlertType());
					connection.fireAlertSent(sentAlert,
						"Received user alert, dropping the connection now.");
					connection.drop();
				}

			}
		}

		if (alert.getSeverity() == Alert.FATAL) {
			connection.drop();
		}

		// A type 41 alert received on the server side asks whether the client is trusted with an
		// empty certificate chain. If it is not, a fatal alert 40 event is fired and the
		// connection is dropped.
		if ((alert.getAlertType() == 41)
			&& !connection.isClient()) {

			CertificateSupport certSupport = connection
				.getCertificateSupport();
			X509Certificate[] cert_chain = new X509Certificate[0];
			if (!certSupport.isClientTrusted(cert_chain,
				connection.getHandshakeHandler()
					.getPendingCipherSuite().getDescription(),
				connection.getProtocolVersion(), connection
					.getCertificateCallbackRef())) {
				Alert sentAlert = new Alert(Alert.FATAL,
					40);
				connection.fireAlertSent(sentAlert,
					"Can not make a certificate path to a trusted root.");
				connection.drop();
			}
		}
	}
}

package com.zalmerix.tls.protocol.alert;

import com.zalmerix.tls.connection.TLSConnectionImpl;
import com.zalmerix.tls.event.TLSAlertException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * Processes alerts received from the peer. A close_notify alert closes
 * the connection and a fatal alert invalidates the session.
 */
public final class AlertProcessor
{
	private TLSConnectionImpl connection;
	/**
	 * -1 means no level byte is held over from the previous record.
	 */
	private int pendingLevel = -1;

    /**
     * @param connection The connection to the peer.
     */
    public AlertProcessor(TLSConnectionImpl connection) {
        this.connection = connection;
    }

    /**
     * Processes the alerts contained in a record. A trailing level byte
     * is kept for the next record.
     *
     * @throws TLSAlertException
     */
    public void processRecord(ByteArrayInputStream bufferedInput) throws IOException, TLSAlertException {
		Alert alert;
        if(pendingLevel != -1){
			// Pairs the held-over level with this record's first byte, completing an alert split
			// across records.
			alert = new Alert(pendingLevel, bufferedInput.read());
			processAlert(alert);
        }
        while(bufferedInput.available() >= 2){
			alert = new Alert(bufferedInput.read(), bufferedInput.read());
			processAlert(alert);
        }
        // An odd trailing byte becomes the next level; on an exhausted stream read() returns -1,
        // which clears the pending state.
        pendingLevel = bufferedInput.read();
    }

    public void processAlert(Alert alert) throws IOException, TLSAlertException {
        connection.receiveRecord(alert);

        // close_notify
        if(alert.getDescription() == 0) {
	        connection.closeInput();
	        connection.close();
        }
        if(alert.getLevel() == Alert.LEVEL_FATAL) {
	        connection.invalidateSession();
        }
        // no_certificate: fail the handshake unless an empty chain is acceptable
        if(alert.getDescription() == 41) {
	        // Only the server checks whether an empty client chain is acceptable; a rejection is
	        // answered with a fatal handshake_failure.
	        if (!connection.isClient()) {
		        if (!connection.getKeyStore().checkChain(new X509Certificate[0], "", connection.getVersion(), connection.getCertificateCallback())) {
			        // handshake_failure
			        Alert response = new Alert(Alert.LEVEL_FATAL, 40);
			        connection.exchangeRecord(response);
		        }
	        }
        }
        return;
    }
}

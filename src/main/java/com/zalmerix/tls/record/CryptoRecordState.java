package com.zalmerix.tls.record;

import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.Mac;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.cipher.NullCipher;

import java.security.NoSuchAlgorithmException;

/**
 * The cipher, MAC and sequence number of one direction of the record layer.
 * A new state starts with the NULL cipher and MAC and sequence number 0, as
 * the connection does before the first ChangeCipherSpec.
 */
public final class CryptoRecordState {

	private Cipher cipher;

	private Mac mac;

	/** 64-bit record sequence number (SSL 2.0 uses its low 32 bits). */
	private long sequenceNumber = 0;

	/**
	 * Creates the initial state: NULL cipher, NULL MAC.
	 */
	public CryptoRecordState() {
		this(new NullCipher(), nullMac());
	}

	private static Mac nullMac() {
		try {
			return (Mac) TLSSystem.getProviderManager().createObject("TLS", "MAC", "NULL", 0);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * Creates a state with the given cipher and MAC, sequence number 0.
	 */
	public CryptoRecordState(Cipher cipher, Mac mac) {
		this.cipher = cipher;
		this.mac = mac;
	}

	public Cipher getCipher() {
		return cipher;
	}

	public void setCipher(Cipher cipher) {
		this.cipher = cipher;
	}

	public Mac getMac() {
		return mac;
	}

	public void setMac(Mac mac) {
		this.mac = mac;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	/**
	 * SSL 2.0 sequence number: 32 bits, wrapping to 0 after 0xFFFFFFFF.
	 */
	public int getSSL2SequenceNumber() {
		return (int) sequenceNumber;
	}

	/** Called after each record sent or received in this direction. */
	public void incrementSequenceNumber() {
		sequenceNumber++;
	}
}

package com.zalmerix.tls.record.handshake;

import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.record.Util;
import com.zalmerix.tls.util.SSLLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used to encapsulate the 32 byte random value generated during
 * SSLv3 handshake "Hello" messages.
 */
public final class MessageRandom {

	/**
	 * Random bytes
	 */
	private byte[] randomBytes;

	/**
	 * Constructor for parsing from incoming data
	 * 
	 * @param in
	 *            InputStream source of bytes
	 */
	public MessageRandom(InputStream in) throws IOException {

		// Incoming randoms are always read as 32 bytes, whatever length was used when building
		// outgoing ones.
		randomBytes = new byte[32];

		Util.readFully(randomBytes, in);
	}

	/**
	 * Constructor for providing random bytes, because of the used cryptographic
	 * protocols it's crucial to provide cryptographically secure random bytes
	 * 
	 * @param random
	 *            the random bytes to use
	 */
	public MessageRandom(byte[] random) {
		// The array is stored as given, not copied, so the caller must not reuse it.
		randomBytes = random;
	}

	/**
	 * Constructor for outgoing data
	 */
	public MessageRandom() {
		initialize(32);
	}

	/**
	 * Constructor for outgoing data.
	 */
	public MessageRandom(int len) {
		initialize(len);
	}

	/**
	 * For writing into SSL handshake messages, this also provides additional
	 * support for debug dumping.
	 * 
	 * @return byte[] handshake encoded form of this value.
	 */
	byte[] getRandomBytes() {
		return (randomBytes);
	}

	/**
	 * Initializes the random bytes.
	 * 
	 * @param len
	 *            int length of random data desired
	 */
	private void initialize(int len) {
		try {
			// The first four bytes hold the time, so len must be at least 4; for example, len 32
			// gives 28 random bytes.
			byte[] randomBytes28 = new byte[len - 4]; // 28 bytes for the default length
			TLSSystem.getRandomNumberGenerator().nextBytes(randomBytes28);

			// Seconds since the epoch, cut down to 32 bits.
			long creationTime = System.currentTimeMillis() / 1000L;
			ByteArrayOutputStream out = new ByteArrayOutputStream(32);
			// put the 4 bytes of the time into GMT buf
			int temp = (int) creationTime;
			// ByteArrayOutputStream.write keeps only the low 8 bits, so these four calls write the
			// time big-endian.
			out.write(temp >> 24);
			out.write(temp >> 16);
			out.write(temp >> 8);
			out.write(temp);

			out.write(randomBytes28);

			randomBytes = out.toByteArray();
		} catch (IOException e) {
			SSLLog.log(3, this, e);
		}
	}

	/**
	 * This is a synonyum for getRandomBytes.
	 * 
	 * @return byte[] handshake encoded form of this value.
	 */
	byte[] toByteArray() {
		return (getRandomBytes());
	}

}

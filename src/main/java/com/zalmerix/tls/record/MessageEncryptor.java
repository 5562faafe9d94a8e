package com.zalmerix.tls.record;

import com.zalmerix.io.OutputSSLIO;
import com.zalmerix.locale.Resources;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.ProtocolVersions;
import com.zalmerix.tls.interfaceimpl.TLSConnectionImpl;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.Mac;
import com.zalmerix.tls.provider.Prng;

import java.io.IOException;

/**
 * MACs, encrypts and writes outgoing SSL/TLS records.
 */
public class MessageEncryptor implements ProtocolVersions
{

    /**
     * 16 << 10 is 16384 bytes, the largest plaintext fragment a record may carry.
     */
    public static final int DEFAULT_WRITE_BLOCK_SIZE = 16 << 10;
    // The output stream of messages
    private OutputSSLIO out;

    // The current cypto record state
    private CryptoRecordState cryptoRecordState;

    private TLSConnectionImpl connection;

    private int WRITE_BLOCK_SIZE = DEFAULT_WRITE_BLOCK_SIZE;
    
    /**
     * When set, buildMacForSSL3Plus reports a MAC length of 10 so only the first 10 bytes of the
     * full digest are written.
     */
    boolean isTruncatedHmac = false;

    public MessageEncryptor (TLSConnectionImpl t, OutputSSLIO out)
    {
        this.connection = t;
        this.cryptoRecordState = new CryptoRecordState ();
        this.out = out;
    }

    public void setCryptoRecordState (CryptoRecordState cryptoRecordState)
    {
        this.cryptoRecordState = cryptoRecordState;
    }

    public CryptoRecordState getCryptoRecordState ()
    {
        return cryptoRecordState;
    }


    /**
     *
     * @param type int
     * @param plain byte[]
     * @throws IOException
     * @throws HandshakeWouldBlockException
     */
    void compressEncryptSend (int type, byte[] plain)
        throws IOException, HandshakeWouldBlockException
    {
        compressEncryptSend (type, plain, 0, plain.length);
    }

    /**
     * Reused across records; 13 bytes are needed at most (8 sequence, 1 type, 2 version, 2
     * length).
     */
    byte[] buildMacScratch = new byte[16];

    /**
     * Grown on demand to the digest length and reused; only the leading macLength bytes of a call
     * are meaningful.
     */
    byte[] builtMac = new byte[0];
    
    /**
     * Computes the record MAC into builtMac and returns how many of its bytes go on the wire. The
     * version bytes enter the MAC input only for TLS; SSL 3.0 leaves them out.
     */
    private int buildMacForSSL3Plus (int type,
        byte[] plain, int plainOffset, int plainLength, boolean isTLS1, byte recordMajor, byte recordMinor)
    {
    	CryptoRecordState cryptoRecordStateLocal = this.cryptoRecordState;
        Mac mac = cryptoRecordStateLocal.getMac ();
        mac.reset();
        
        int macLength = mac.getMacLength (); // Note, this is the digest's length
        
        int macLengthCustomized;
       
        /*
         * With truncated HMAC only the first 10 bytes of the MAC are sent.
         */
        if( isTruncatedHmac && macLength > 0 ) {
	        macLengthCustomized = 10;
        }else{
        	macLengthCustomized = macLength;
        }
        
        byte[] scratch = buildMacScratch;
        
        // Grows the shared buffer so doFinal has room for the full digest even when fewer bytes
        // are sent.
        if (builtMac.length<macLength) {
        	builtMac = new byte[macLength];
        }
        
        byte[] builtMac = this.builtMac;
        
        int sz = 0;
        
        // The 64-bit sequence number is written big-endian, e.g. 1 becomes 00 00 00 00 00 00 00
        // 01.
        long sequenceNumber = cryptoRecordStateLocal.getSequenceNumber ();

        int seqHigh = (int) (sequenceNumber >> 32);

        int seqLow = (int) sequenceNumber;

        scratch[sz++] = (byte) (seqHigh >> 24);

        scratch[sz++] = (byte) (seqHigh >> 16);

        scratch[sz++] = (byte) (seqHigh >> 8);

        scratch[sz++] = (byte) (seqHigh);

        scratch[sz++] = (byte) (seqLow >> 24);

        scratch[sz++] = (byte) (seqLow >> 16);

        scratch[sz++] = (byte) (seqLow >> 8);

        scratch[sz++] = (byte) (seqLow);

        scratch[sz++] = (byte) type;
        if (isTLS1)
        {
            scratch[sz++] = recordMajor;
            scratch[sz++] = recordMinor;
        }
        // Length is two bytes big-endian, so plainLength must stay below 65536; 300 becomes 01 2C.
        scratch[sz++] = (byte) (plainLength >> 8);
        scratch[sz++] = (byte) plainLength;

        mac.update (scratch, 0, sz); //seq num, type, version, length

        mac.update (plain, plainOffset, plainLength); //data

        mac.doFinal (builtMac, 0);
        
        return macLengthCustomized;
    }


    /**
     * Write plain to the output stream after MACing and encrypting it
     *
     * @param type The type of packet
     * @param plain The plain bytes that should be sent
     * @throws java.io.IOException
     * @throws HandshakeWouldBlockException
     */
    void compressEncryptSend (int type, byte[] plain, int offset, int length)
        throws IOException, HandshakeWouldBlockException
    {
    	
    	// Record type 0 or SSL 2.0 application data after the handshake is routed to the SSL 2.0
    	// writer and never touches the sequence number here.
    	TLSConnectionImpl t = this.connection;
    	
        // 23 = application data
        if (type==23)
        {
        	t.recordApplicationData(false);
        }

        OutputSSLIO out = this.out;
        CryptoRecordState cryptoRecordStateLocal = this.cryptoRecordState;
        String mode = t.getHandshakeHandler().getWriteMode();
        try
        {
			if (t.returnDebugFlag ())
			{
				t.log (0, this,
						"Write "
								+ Util.buildDebugMessage (type, plain, offset, length, 2)
								+ "End Write");
			}
			int temp = -1;
			temp = t.getLoggingVerboseLevel ();
			if (temp >= 1 && (length > 0))
			{
				// 21 = alert
				if (type != 21)
				{
					if (t.isClient ())
					{
						t.log (1, this, "S<--Local " + type);
					}
					else
					{
						t.log (1, this, "C<--Local " + type);
					}
				}
			}
			
			ProtocolVersion version = t.getProtocolVersion ();
			if (type == 0
					|| (version.isSSL20 () && type == 23 && t
							.isHandshakeComplete ()))
			{
				compressEncryptSendVersion2 (plain, offset, length);
				return;
			}
			if (temp >= 1 && type == 23
					&& (length > offset))
			{
				t.log (1, this, "  APPLICATION DATA");
				t.log (1, this, "Data[" + length + "]\n");
			}

            // Decides whether the version bytes enter the MAC input.
            boolean isTLS1 = version.isTLS10 () || version.isTLS11 ()
					|| version.isTLS12 ();
			
            byte record_major = (byte) version.getRecordMajor ();
            byte record_minor = (byte) version.getRecordMinor ();
            
            int cipher_block_size = 0;
            // The AEAD path is taken only once the cipher spec has changed and the mode of the suite
            // in force for writing is GCM or CCM; otherwise the MAC-then-encrypt path is used.
            if (t.getHandshakeHandler ().getChangeCipherSpec ()
					&& ("GCM".equalsIgnoreCase (mode) || "CCM".equalsIgnoreCase (mode)))
			{
				
				// Additional data is 13 bytes: 8 sequence, 1 type, 2 version, 2 plaintext length.
				byte aad[] = new byte[13];
				long sequenceNumber = cryptoRecordStateLocal.getSequenceNumber ();

				int seqHigh = (int) (sequenceNumber >> 32);

				int seqLow = (int) sequenceNumber;

				aad[0] = (byte) (seqHigh >> 24);
				aad[1] = (byte) (seqHigh >> 16);
				aad[2] = (byte) (seqHigh >> 8);
				aad[3] = (byte) (seqHigh);

				aad[4] = (byte) (seqLow >> 24);
				aad[5] = (byte) (seqLow >> 16);
				aad[6] = (byte) (seqLow >> 8);
				aad[7] = (byte) (seqLow);
				aad[8] = (byte) type;
					
                aad[9] = record_major;

                aad[10] = record_minor;

                aad[11] = (byte) (length >> 8);

                aad[12] = (byte)length;
				
				Integer tagLen = new Integer(16);
				Integer pLen = new Integer(length);
				byte[] iv = null;
				Object[] params = { iv, aad, tagLen, pLen };
				Cipher cipher = t.getHandshakeHandler().setAEADWriteCipher(
						params);
				
				// This count, not the record sequence number, is written as the 8-byte explicit
				// field of the record.
				long count = t.getHandshakeHandler().getWriteParameters()
						.getCount();
				encryptAndSendRecordForAEADCiphers(type, record_major,
						record_minor, plain, offset, length, null, 0, cipher,
						count, out, builtRecord);
				
				
			} else {
				
				int macLength = buildMacForSSL3Plus (type, plain, offset, length, isTLS1, record_major, record_minor);
				
				Cipher cipher = cryptoRecordStateLocal.getCipher ();
				cipher_block_size = cipher.getBlockSize ();
				
				encryptAndSendRecordForSSL3Plus (type, record_major, record_minor,
						plain, offset, length, builtMac, macLength, cipher,
						cipher_block_size, out, builtRecord);
			}
            // Incremented only after a record is written, so a thrown IOException leaves the
            // sequence number unchanged.
            cryptoRecordStateLocal.incrementSequenceNumber ();
        }
        catch (IOException ioe)
        {
            //connection closed unexpectedly
            t.enforceSessionStatusAfterUnexpectedClose();
            throw ioe;
        }

    }


	/**
	 * Shared output buffer; one record (header, explicit IV, data, MAC, padding) must fit in 20000
	 * bytes.
	 */
	byte[] builtRecord = new byte[20000];

	// For padding randomization
	private Prng randomNumberGenerator;
	private byte[] randomByteHolder;
	private int randomIndex;
	

	private void encryptAndSendRecordForSSL3Plus (int type, byte record_major,
			byte record_minor, byte[] plain, int plainOffset, int plainLength,
			byte[] builtMac, int macLength, Cipher cipher,
			int cipher_block_size, OutputSSLIO out, byte[] builtRecord)
			throws IllegalStateException, IOException
	{
        
        int sz = 5;

        
        builtRecord[0] = (byte) type;

        builtRecord[1] = record_major;

        builtRecord[2] = record_minor;

        
        // TLS 1.1 and 1.2 block ciphers start each record with one random block that is encrypted
        // with the data, so consecutive records do not chain from the previous ciphertext.
        if (record_major == 3 && (record_minor == 2 || record_minor == 3)
        		&& cipher_block_size != 0)
		{
            byte[] nonce = new byte[cipher_block_size];

            Prng random = TLSSystem.getRandomNumberGenerator();
            
            random.nextBytes (nonce);
            
            sz += cipher.update (nonce, 0, cipher_block_size, builtRecord, sz);
        }

        sz += cipher.update(plain, plainOffset, plainLength,builtRecord,sz);
        
        
        if (macLength > 0) {
            sz += cipher.update(builtMac, 0, macLength, builtRecord, sz);
        }

        /*
         * Now add padding The Padding is as follows:
         *  byte x;
         *  byte a[i == x]; i <= 0..x (inclusive) and a[i] == x
         * So... if x == 0 then a[0] = 0;
         * if x == 1 then a[0] = 1, a[1] = 1
         * if x == 2 then a[0] = 2, a[1] = 2, a[2] = 2
         */
        if (cipher_block_size != 0)
        {
            /*
             * The bytes of padding added is such that only a full block is
             * output by the MAC and Cipher operations
             */

            int bytesOfPadding = -((plainLength + macLength) % cipher_block_size);
			// Always between 1 and cipher_block_size, e.g. 20 data + 20 MAC with block 16 gives -8
			// + 16 = 8.
			bytesOfPadding += cipher_block_size; // to make positive
			/*
			 * Randomize Cipher block padding
			 */
			ProtocolVersion pv = connection.getProtocolVersion();
			// Extra whole blocks of padding are added only for TLS, capped at 255 bytes in total.
			if (!pv.isSSL20() && !pv.isSSL30())
			{
				int maximumPaddingLength = connection.getMaximumPaddingLength();
				if (maximumPaddingLength > 0xff) // no more than 255 bytes
				{
					maximumPaddingLength = 0xff;
				}
				else if (maximumPaddingLength < 0)
				{
					maximumPaddingLength = 0;
				}
				// E.g. cap 255, padding 8, block 16 gives (255-8)/16 = 15 extra blocks possible.
				int maxExtraPaddingCount = (maximumPaddingLength - bytesOfPadding) / cipher_block_size;
				if (maxExtraPaddingCount > 0)
				{
					/*
					 * Replace simple padding with randomized padding;
					 */
					if (this.randomNumberGenerator == null)
					{
						randomNumberGenerator = TLSSystem
								.getRandomNumberGenerator();

						randomByteHolder=new byte[200];
						getFreshRandom ();
					}
					
					// Picks 0..maxExtraPaddingCount extra blocks from a buffered random byte; the
					// modulo makes the choice slightly uneven when the count does not divide 256.
					int howMany = (randomByteHolder[randomIndex]&0xff) % (maxExtraPaddingCount + 1);
					
					randomIndex++;
					// The 200-byte buffer is refilled once every byte has been used.
					if (randomIndex >= randomByteHolder.length)
					{
						getFreshRandom ();
					}
					bytesOfPadding += howMany * cipher_block_size;
				}
			}

            // The returned array is shared and must not be modified.
            byte[] paddedBiPart = Paddings.getPadding (bytesOfPadding);

            sz += cipher.update (paddedBiPart, 0, bytesOfPadding, builtRecord, sz);
             
        }

        
       
		// Header length covers everything after the 5-byte header.
		int temp = sz - 5;
		
		builtRecord[3] = (byte) (temp >>> 8);

		builtRecord[4] = (byte) temp;
		

		out.write(builtRecord, 0, sz);
	}

	private void getFreshRandom ()
	{
		randomNumberGenerator.nextBytes (randomByteHolder);
		randomIndex = 0;
	}

	private void encryptAndSendRecordForAEADCiphers (int type,
			byte record_major, byte record_minor, byte[] plain, int plainOffset,
			int plainLength, byte[] builtMac, int macLength, Cipher cipher,
			long sequenceNumberLocal, OutputSSLIO out, byte[] builtRecord)
			throws IllegalStateException, IOException
	{
		/*
		 * Record header followed by the 8-byte explicit counter,
		 * then the encrypted fragment
		 */
		int sz = 13;

		builtRecord[0] = (byte) type;

		builtRecord[1] = record_major;

		builtRecord[2] = record_minor;

		// Bytes 5 to 12 hold the explicit counter, big-endian, before the ciphertext that starts
		// at 13.
		int temp = (int) (sequenceNumberLocal >> 32);
		builtRecord[5] = (byte) (temp >> 24);
		builtRecord[6] = (byte) (temp >> 16);
		builtRecord[7] = (byte) (temp >> 8);
		builtRecord[8] = (byte) (temp);
		temp = (int) (sequenceNumberLocal);
		builtRecord[9] = (byte) (temp >> 24);
		builtRecord[10] = (byte) (temp >> 16);
		builtRecord[11] = (byte) (temp >> 8);
		builtRecord[12] = (byte) (temp);

		// The fragment length in the header counts the 8 explicit bytes plus all ciphertext the
		// cipher outputs.
		sz += cipher.update(plain, plainOffset, plainLength, builtRecord, sz);

		temp = sz - 5;
		builtRecord[3] = (byte) (temp >>> 8);
		builtRecord[4] = (byte) temp;
		out.write(builtRecord, 0, sz);
	}

    /**
     * SSL 2.0 record writer: the MAC covers data, padding and then a 32-bit sequence number, and
     * the MAC is placed before the data.
     */
    void compressEncryptSendVersion2 (byte[] plain, int offset, int length)
        throws IOException, HandshakeWouldBlockException
    {
        Mac mac = cryptoRecordState.getMac ();
        Cipher cipher = cryptoRecordState.getCipher ();
        int payloadsize = 0;
        OutputSSLIO out = this.out;

        int macLength = mac.getMacLength (); // Note, this is the digest's length
        if (builtMac.length<macLength) {
        	builtMac = new byte[macLength];
        }
        mac.reset();
        
        //MAC over the data, the padding and the sequence number
        if (length > 0) {
            mac.update(plain, offset, length);
        }

        byte[] pad=null;

        //padding is needed for cbc mode block cipher
        int cipher_block_size=cipher.getBlockSize();
        if (cipher_block_size > 1) {
            // Padding here is always 1 to cipher_block_size bytes, e.g. 10 + 16 with block 8 gives
            // 6.
            int bytesOfPadding = cipher_block_size - (length + macLength) % cipher_block_size;
            pad = Paddings.getPadding (bytesOfPadding);

            //now with padding
            mac.update(pad);
        }

        int sequenceNumber=cryptoRecordState.getSSL2SequenceNumber();

        buildMacScratch[0] = (byte) (sequenceNumber >> 24);
        buildMacScratch[1] = (byte) (sequenceNumber >> 16);
        buildMacScratch[2] = (byte) (sequenceNumber >> 8);
        buildMacScratch[3] = (byte) (sequenceNumber);

        mac.update (buildMacScratch, 0, 4); //seq num

        mac.doFinal(builtMac, 0);

        int sz;
        // Not read after this point.
        payloadsize=macLength+length;
        if (pad!=null) {
            payloadsize+=pad.length;
            //3 bytes for record header == record length
            sz = 3;
        }
        else {
            //2 bytes for record header == record length
            sz = 2;
        }

        byte[] builtRecord = this.builtRecord;

        sz +=cipher.update(builtMac, 0, macLength, builtRecord, sz);

        if (length > 0) {
            sz +=cipher.update(plain, offset, length, builtRecord, sz);
        }
        if (pad!=null) {
            sz +=cipher.update(pad, 0, pad.length, builtRecord, sz);
        }

        // 16383 is the largest body allowed with a 3-byte header.
        if ((sz - (pad!=null?3:2) ) > 16383) {
            connection.getHandshakeHandler().fireSSL2ErrorException(Resources.getMessage("244")+ Resources.getMessage("246"));
        }
        
        if (pad!=null) {
            int tsz = sz - 3;
            builtRecord[0] = (byte) (tsz >> 8);
            builtRecord[1] = (byte) tsz;
            builtRecord[2] = (byte) pad.length;
        }
        else {
            int tsz = sz - 2;
            // A 2-byte header is marked by setting the top bit of the first byte.
            builtRecord[0] = (byte) (tsz >> 8 | (1<<7));
            builtRecord[1] = (byte) tsz;
        }
        
        out.write (builtRecord, 0, sz);
        cryptoRecordState.incrementSequenceNumber ();
    }

    /**
     * Set the size of the writable fragments. If no value is
     * set, the value is set to DEFAULT_WRITE_BLOCK_SIZE which
     * is 16K.
     * @param fragmentLength block size in bytes
     */
    public void setWriteFragmentLength(int fragmentLength){
        WRITE_BLOCK_SIZE = fragmentLength;
    }

    public void setTruncatedHmac(){
    	isTruncatedHmac = true;
    }
    
    /**
     * Fetch the block size
     * @return block size in bytes
     */
    public int getWriteFragmentLength(){
        return WRITE_BLOCK_SIZE;
    }

    /**
     * Padding arrays indexed by length; the array of length n holds n bytes each equal to n-1, so
     * the final byte is the padding-length byte.
     */
    private static class Paddings {
        private static final int INITIAL_PADDING_SIZE = 256;

        private static byte[][] paddings = buildPaddings (INITIAL_PADDING_SIZE);

        /**
         * Builds an internal modifiable padding buffer of the given
         * length
         * @param length requested length
         * @return padding buffer
         */
        private static byte[][] buildPaddings (int length) {
            // if existing padding buffer is sufficient, return it
            if (paddings != null && paddings.length >= length + 1) {
                return paddings;
            }

            // allocate new size
            byte[][] result = new byte[length + 1][];

            // initialize values
            for (int i=0; i<=length; i++) {
                // E.g. length 3 gives {2,2,2}; the unused length 0 entry is empty.
                byte padValue = (byte)(i-1);
                byte[] current = result[i] = new byte[i];
                for (int j=0; j<i; j++) {
                    current[j] = padValue;
                }
            }
            return result;
        }

        /**
         * Fetches the padding of the given length
         * Returned padding values MUST NOT be modified.
         * @param length requested padding length
         * @return padding array
         */
        public static byte[] getPadding (int length) {
            byte[][] toUse = paddings;
            boolean assign = false;
            if (length + 1 > toUse.length) {
                // reallocate a bigger buffer
                toUse = buildPaddings (length);
                assign = true;
            }
            byte[] toReturn = toUse[length];
            if (assign) {
                // Stored only after indexing so other threads always see a complete table.
                paddings = toUse;
            }
            return toReturn;
        }
    }
}

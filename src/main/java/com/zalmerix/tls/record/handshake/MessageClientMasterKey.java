/*
 * Builds and parses the SSL 2.0 CLIENT-MASTER-KEY message: a cipher kind, three lengths, then the
 * clear key part, the RSA-encrypted key part and the IV. On the client, initMessage draws a random
 * secret the size of the key plus the IV, stores it as the premaster secret, has the handler
 * generate the master secret, and sends the secret split into clear and encrypted parts. On the
 * server, the stream constructor parses the parts, then setClientMasterKey checks them against the
 * cipher suite, decrypts and unpads the key part with the RSA private key, and gives the rebuilt
 * secret to the handler as both the premaster and master secret.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.pkcs.pkcs1.PKCS1Padding;
import com.zalmerix.tls.ciphersuite.CipherSuite;
import com.zalmerix.tls.ciphersuite.CipherSuiteSupport;
import com.zalmerix.tls.ciphersuite.CipherSuites;
import com.zalmerix.tls.event.HandshakeWouldBlockException;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

public final class MessageClientMasterKey extends HandshakeMessage {
    private PublicKey peerKey;
    /**
     * After parsing, this holds clear part + encrypted part + IV; setClientMasterKey replaces it
     * with the decrypted form, while initMessage stores clear part + ciphertext + IV.
     */
    private byte[] secret;
    /**
     * TLS-side cipher suite tag, mapped from the SSL 2.0 cipher kind when parsing and taken from
     * the pending suite when sending.
     */
    private int cipher;
    /**
     * The parsed parts are kept separately so that setClientMasterKey can check each length and
     * rebuild the secret.
     */
    private byte[] clear_key        = null;
    private byte[] encrypted_key    = null;
    private byte[] iv_key           = null;

    public MessageClientMasterKey(HandshakeHandler handler, PublicKey pubKey) {
	super(handler);
	peerKey = pubKey;
    }

    public MessageClientMasterKey(HandshakeHandler handler, ByteArrayInputStream in) throws IOException,IllegalArgumentException, HandshakeWouldBlockException  {
	super(handler);

	int tag = Util.readUInt24(in);
		
	cipher = MapCipher.mapCipherToTLS(tag);

	int clear_key_length = Util.readUInt16(in);
	int encrypted_key_length = Util.readUInt16(in);
	int iv_length = Util.readUInt16(in);

	// All three lengths are checked before any array is allocated, so oversized declared lengths
	// are rejected with no allocation.
	if(clear_key_length > 16)
	    throw new IOException(Resources.getMessage("279"));
			    
	if(encrypted_key_length > maxSSL2MasterKeyComponentLength)
	    throw new IOException(Resources.getMessage("279"));

	if(iv_length > 8)
	    throw new IOException(Resources.getMessage("279"));

	clear_key = new byte[clear_key_length];
	Util.readFully(clear_key, in);

	encrypted_key = new byte[encrypted_key_length];
	Util.readFully(encrypted_key, in);

	iv_key = new byte[iv_length];
	Util.readFully(iv_key, in);

	// For example, lengths 11, 128 and 8 give 147 bytes, with the encrypted part at offset 11 and
	// the IV at offset 139.
	secret = new byte[clear_key_length+encrypted_key_length+iv_length];
	System.arraycopy(clear_key, 0, secret, 0, clear_key.length);
	System.arraycopy(encrypted_key, 0, secret, clear_key.length, encrypted_key_length);
	System.arraycopy(iv_key, 0, secret, clear_key.length+encrypted_key_length, iv_length);
    }

    void setClientMasterKey (HandshakeHandler handler, PrivateKey kaPrivateKey)
	throws IOException, InvalidKeyException, HandshakeWouldBlockException {

	int found = 0;
	CipherSuite suite = null;
	suite = CipherSuiteSupport.getCipherSuite(handler.getProtocolNumbers(), cipher);

	// The suite has to exist for these protocol numbers and be in the enabled list; otherwise
	// handleError sends an SSL 2.0 error to the peer.
	if(suite== null)handleError("No Cipher Suite available."); 
	//Check if this Cipher Suite is supported.
	Vector enabledCipherSuites = handler.getConnectionImpl().getEnabledCipherSuitesVector();
	for ( int i=0 ; i < enabledCipherSuites.size() ; i++ ){
	    //If this Ciphersuite is supported by the client continue.
	    if(enabledCipherSuites.contains(suite)){
		found = 1;
		break;
	    }

	}
	if (found==0)handleError("Cannot find any Cipher Suite supported.");

	// The expected clear part is the total key length minus the key material length; for example,
	// a suite with a 16-byte key and 5 bytes of material expects 11 clear bytes.
	int rsa_clear_key_length = ((suite.getCipherKeyLength()) - (suite.getCipherKeyMaterialLength()));

	// RC4 128 takes no clear part, while export RC4 takes exactly the computed clear length; a
	// mismatch fires an SSL 2.0 error.
	if (suite.equals(CipherSuites.TLS_RSA_WITH_RC4_128_MD5)) {
	    if (clear_key.length != 0)
		handler.fireSSL2ErrorException(Resources.getMessage("244") +
					       Resources.getMessage("247"));
	} else if (suite.equals(CipherSuites.TLS_RSA_EXPORT_WITH_RC4_40_MD5)) {
	    if (clear_key.length != rsa_clear_key_length)
		handler.fireSSL2ErrorException(Resources.getMessage("244") +
					       Resources.getMessage("247"));
	}

	// Modulus size in bytes, rounded up: 1024 bits gives 128, and 1025 bits gives 129; the
	// encrypted part has to be exactly this long.
	int len = (((RSAPrivateKey)kaPrivateKey).getModulus().bitLength()+7)/8;
	if (encrypted_key.length != len)
	    handler.fireSSL2ErrorException(Resources.getMessage("244") +
					   Resources.getMessage("248"));

	// Both RC4 suites use no IV, so any IV bytes fire an error.
	if ((suite.equals(CipherSuites.TLS_RSA_WITH_RC4_128_MD5) |
	     suite.equals(CipherSuites.TLS_RSA_EXPORT_WITH_RC4_40_MD5)) &
	    iv_key.length != 0)
	    handler.fireSSL2ErrorException(Resources.getMessage("244") +
					   Resources.getMessage("249"));

	byte[] decrypted_key = null;

	try {
	    // Raw RSA with the private key; the padding is removed separately below, according to the
	    // hello version.
	    Cipher rsaDecryptionCipher =
		(Cipher)TLSSystem.getProviderManager().createObject("TLS", "Cipher","RawRSA", 0);
	    Prng random = TLSSystem.getRandomNumberGenerator();
	    rsaDecryptionCipher.init(2, kaPrivateKey, random);

	    decrypted_key = rsaDecryptionCipher.doFinal(encrypted_key, 0, encrypted_key.length);
	}catch  (NoSuchAlgorithmException e) {

	}

	handler.getProtocolVersion();
	byte[] padRemoved_key;
	// With an SSL 2.0 hello the padding is removed with the checking variant; otherwise plain
	// type-2 removal is used, and a null result fires the rollback error.
	if (handler.getHelloProtocol().equals(ProtocolVersion.SSL20)) {
	    padRemoved_key = PKCS1Padding.removePKCS1PaddingCheck(decrypted_key, true, false);
	} else {
	    padRemoved_key = PKCS1Padding.removePKCS1Type2Padding(decrypted_key);
	    if (padRemoved_key == null)
		handler.fireSSL2ErrorException("Protocol version rollback attempt detected");
	}

	// On a length mismatch, the decrypted part is replaced with random bytes of the right size, so
	// the handshake continues with a full-length key instead of stopping here; for example, a
	// 16-byte key with 11 clear bytes gets 5 random bytes.
	if (clear_key.length+padRemoved_key.length != suite.getCipherKeyLength()) {
	    padRemoved_key = new byte[suite.getCipherKeyLength() - clear_key.length];
	    TLSSystem.getRandomNumberGenerator().nextBytes(padRemoved_key);
	}

	secret = new byte[clear_key.length+padRemoved_key.length+iv_key.length];
	System.arraycopy(clear_key, 0, secret, 0, clear_key.length);
	System.arraycopy(padRemoved_key, 0, secret, clear_key.length,
			 padRemoved_key.length);
	System.arraycopy(iv_key, 0, secret, clear_key.length + padRemoved_key.length,
			 iv_key.length);

	// SSL 2.0 uses the assembled secret directly, so the same bytes serve as both the premaster
	// and the master secret.
	handler.setPremasterSecret(secret);
	handler.setMasterSecret(secret);

    }

    /**
     * Sends an SSL 2.0 error message and flushes it so the peer receives it before the handler
     * processes the error locally.
     */
    private void handleError (String message) throws IOException, HandshakeWouldBlockException{
	HandshakeMessage error = new MessageSSL2Error(handler, 1);
	handler.write(error);
	handler.flush();
	handler.handleSSL2Error(2, 1, message);

    }

    public void initMessage() {
	try {
	    CipherSuite suite = handler.getPendingCipherSuite();

	    handler.getProtocolVersion();
	    this.cipher = suite.getTag(handler.getProtocolNumbers());
			
	    int tag = MapCipher.mapCipherToSSL2(this.cipher);

	    int cipherkey_length = suite.getCipherKeyLength();
	    // The IV length equals the block size of a cipher created for the suite's algorithm and
	    // mode.
	    int iv_length = ((Cipher) TLSSystem.getProviderManager()
			     .createObject("TLS", "Cipher",suite.getCipherAlgMode(), 0))
		.getBlockSize();   
	    int cipherkey_material_length = suite.getCipherKeyMaterialLength();
			
	    int clear_key_length = cipherkey_length - cipherkey_material_length;
	    // The encrypted part on the wire fills the RSA modulus, so its length comes from the peer
	    // key rather than from the key material length.
	    int encrypted_key_length = (((RSAPublicKey)peerKey).getModulus().bitLength()+7)/8;

	    // Layout: key bytes followed by IV bytes; for example, a 16-byte key with 11 clear bytes
	    // and an 8-byte IV gives 24 random bytes: 0–10 clear, 11–15 encrypted, 16–23 IV.
	    byte[] secret = new byte[cipherkey_length+iv_length];
	    TLSSystem.getRandomNumberGenerator().nextBytes(secret);

	    handler.setPremasterSecret(secret);

	    handler.generateMasterSecret();

	    byte[] clear_key = new byte[clear_key_length]; //clear key
	    System.arraycopy(secret, 0, clear_key, 0, clear_key_length);
											
	    byte[] encrypted_key = new byte[cipherkey_material_length]; //to be encrypted key
	    System.arraycopy(secret, clear_key_length, encrypted_key, 0, cipherkey_material_length);

			
	    //compute encrypted key

	    initBufferVersion2(9 + clear_key_length + encrypted_key_length + iv_length);

	    Util.writeUInt24(tag, buffer);
	    Util.writeUInt16(clear_key_length, buffer);
	    Util.writeUInt16(encrypted_key_length, buffer);
	    Util.writeUInt16(iv_length, buffer);

	    buffer.write(clear_key);	

	    byte[] encryptedSecret;
	    
	    // With an SSL 2.0 hello the "RSA" cipher is given the unpadded key part; otherwise the key
	    // part is PKCS#1 type-2 padded to the modulus length by hand and encrypted with raw RSA.
	    if (handler.getHelloProtocol().equals(ProtocolVersion.SSL20)) {
		byte[] padded_key = encrypted_key;
		Cipher cipher = (Cipher) TLSSystem
		    .getProviderManager().createObject("TLS", "Cipher",
						       "RSA", 0);

		cipher.init(1, peerKey, TLSSystem.getRandomNumberGenerator());
		encryptedSecret = cipher.doFinal(padded_key, 0, padded_key.length);
	    } else {
		Prng random = TLSSystem.getRandomNumberGenerator();
		byte[] padded_key = PKCS1Padding.addPKCS1Type2Padding(encrypted_key_length,
								      encrypted_key, random);

		Cipher cipher = (Cipher)TLSSystem.getProviderManager()
		    .createObject("TLS", "Cipher", "RawRSA", 0);
		cipher.init(1, peerKey, TLSSystem.getRandomNumberGenerator());
		encryptedSecret = cipher.doFinal(padded_key, 0, padded_key.length);
	    }


	    buffer.write(encryptedSecret);

	    byte[] iv = new byte[iv_length];
	    System.arraycopy(secret, cipherkey_length, iv, 0, iv_length);
				
	    buffer.write(iv);

	    // The stored secret holds the RSA ciphertext, not the plaintext key part, so it mirrors
	    // the bytes sent rather than the key in use.
	    this.secret = new byte[clear_key_length + encrypted_key_length + iv_length];
	    System.arraycopy(clear_key, 0, this.secret, 0, clear_key.length);
	    System.arraycopy(encryptedSecret, 0, this.secret, clear_key_length,
			     encryptedSecret.length);

	    System.arraycopy(iv, 0, this.secret, clear_key.length + encryptedSecret.length,
			     iv_length);
	} catch(IOException e) { 
			
	    // initMessage declares no checked exceptions, so every failure is wrapped in a
	    // RuntimeException.
	    throw new RuntimeException(e);
	}catch (NoSuchAlgorithmException e2){
	    throw new RuntimeException(e2);
	}catch (InvalidKeyException e3){
	    throw new RuntimeException(e3);
	}catch (HandshakeWouldBlockException e4){
	    throw new RuntimeException(e4);
	}
    }

    byte[] getSecret() { return secret; }
    int getCipherSuiteTag() { return cipher; }
    /**
     * 2 is the SSL 2.0 CLIENT-MASTER-KEY message type.
     */
    public int getHandshakeType() { return 2; }
    public int getMessageType() { return 0; }
	
    public void dump(PrintStream out) {
	if(verboseLevel >= 1)
	    out.println("  SSL2.0 RECORD SSL CLIENT MASTER KEY");

	boolean highVerbose = verboseLevel >= 3;
	if(verboseLevel >= 2) {
	    out.println("    Secret ");
	    if(highVerbose) {
		if(secret != null) MessageDumpUtil.dumpHex(secret, out, "      ");
		else out.println("      NULL");
	    }
	    out.println("    CipherSuiteTag: " + cipher);
	}
    }
}

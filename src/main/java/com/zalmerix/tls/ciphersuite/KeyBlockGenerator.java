package com.zalmerix.tls.ciphersuite;

import com.zalmerix.tls.connection.ProtocolVersion;
import com.zalmerix.tls.connection.ProtocolVersions;
import com.zalmerix.tls.provider.CipherBase;
import com.zalmerix.tls.provider.HashEngine;
import com.zalmerix.tls.provider.MacEngine;
import com.zalmerix.tls.provider.SslPads;
import com.zalmerix.tls.provider.keys.RawKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

/** Derives the MAC secrets, cipher keys and IVs from the master secret.
 */
public final class KeyBlockGenerator implements SslPads, AlgorithmConstants, ProtocolVersions {
    
    private byte[] serverMacKey;

    private byte[] clientMacKey;

    private byte[] clientWriteKey;

    private byte[] serverWriteKey;

    private byte[] clientIv;

    private byte[] serverIv;

    private byte[] serverRandom;

    private byte[] clientRandom;

    private int nonceLength;
    
    private final int blockSize=16;

    private Vector keyBlocks;

    private byte[] masterSecret;

    private CipherSuite suite;
    
    private ProtocolVersion version;

    /** Creates a KeyBlock generator for TLS and SSLv3 types.
     * The key material is generated immediately and stored internally.
     * @param suite Negotiated cipher suite to be used.
     * @param masterSecret The master secret from which all keyblocks are derived.
     * @param serverRandom Random number generated server-side.
     * @param clientRandom Random number generated client-side.
     * @param version Negotiated protocol version.
     * @param clientSide Set to true if the working side of the algorithm is the client's,
     * false otherwise (false means server's).
     * @throws NoSuchAlgorithmException Thrown if any support algorithms do not exist with
     * the given providers, or if the version is neither TLS nor SSLv3.
     */
    public KeyBlockGenerator(CipherSuite suite,
                       byte[] masterSecret,
                       byte[] serverRandom,
                       byte[] clientRandom,
                       ProtocolVersion version,
                       boolean clientSide)
    throws NoSuchAlgorithmException
    {
        this.masterSecret = masterSecret;
        this.suite = suite;
        this.version = version;
        this.serverRandom = serverRandom;
        this.clientRandom = clientRandom;
        
        generateKeyBlocks(serverRandom, clientRandom, clientSide);
    }

    /** Creates a KeyBlock generator for the SSLv2 protocol.
     * @param suite The negotiated cipher suite for the Macs, Iv, and Cipher.
     * @param masterSecret Master secret generated for SSLv2 protocol.
     * @param serverRandom Random number/nonce generated server-side.
     * @param clientRandom Random number/nonce generated client-side.
     * @param version Negotiated protocol version.
     * @param nonceLength Number of trailing bytes of serverRandom that are used.
     * @param clientSide Set to true on the client side, false on the server side.
     * @throws NoSuchAlgorithmException Thrown if the version is not SSLv2 or an
     * algorithm is missing.
     */
    public KeyBlockGenerator(CipherSuite suite,
                       byte[] masterSecret,
                       byte[] serverRandom,
                       byte[] clientRandom,
                       ProtocolVersion version,
                       int nonceLength,
                       boolean clientSide)
    throws NoSuchAlgorithmException
    {
        this.masterSecret = masterSecret;
        this.suite = suite;
        this.version = version;
        this.serverRandom = serverRandom;
        this.clientRandom = clientRandom;
        this.nonceLength = nonceLength;
        
        if(version.equals(ProtocolVersions.SSL2)) {
            initialize(clientSide);
        } else {
            throw new NoSuchAlgorithmException();
        }
    }

    /** Creates a cipher initialized with the client write key and IV.
     * This method should be invoked after the constructor has been executed.
     * @return A client-side initialized cipher.
     */
    public CipherBase createClientCipher() throws NoSuchAlgorithmException {

        String cipherName = suite.getCipherName();
       
        CipherBase cipher = CipherBase.getInstance(cipherName);
        
        cipher.init(2, new RawKey(clientWriteKey,cipherName), clientIv);
       
        return cipher;
    }

    /** Creates a cipher initialized with the server write key and IV.
     * This method should be invoked after the constructor has been executed.
     * @return A server-side initialized cipher.
     */
    public CipherBase createServerCipher() throws NoSuchAlgorithmException {

        String cipherName = suite.getCipherName();
       
        CipherBase cipher = CipherBase.getInstance(cipherName);
     
        
        cipher.init(1, new RawKey(serverWriteKey,cipherName), serverIv);
       
        return cipher;
    }

    /** Retrieves the keyed client-side Mac.
     * This method should be invoked after the constructor has been executed.
     * @return A client-side initialized Mac engine, or null if the key was rejected.
     */
    public MacEngine createClientMac() throws NoSuchAlgorithmException {

        try {
            MacEngine engine = createMac();
            engine.init(new RawKey(serverMacKey.clone()));
            return engine;
        }
        catch(InvalidKeyException kike){
        }
        return null; 
    }

    /** Retrieves the keyed server-side Mac.
     * This method should be invoked after the constructor has been executed.
     * @return A server-side initialized mac engine, or null if the key was rejected.
     */
    public MacEngine createServerMac() throws NoSuchAlgorithmException {

        try {
            MacEngine engine = createMac();
            engine.init(new RawKey(clientMacKey.clone()));
            return engine;
        }
        catch(InvalidKeyException kike){

        }
        return null;
    }

    private MacEngine createMac() throws NoSuchAlgorithmException {

        String macName = suite.getMacName();
        MacEngine engine = null;

        if(version.equals(TLS1)){
            if(macName.equals(SHA_NAME)){
                macName = "HMACSHA1";
            }
            else if(macName.equals(MD5_NAME)){
                macName = "HMACMD5";
            }

            engine = MacEngine.getInstance(macName);

        }
        else if(version.equals(SSL3)){
            if(macName.equals(SHA_NAME)){
                engine = MacEngine.getInstance(SSL3_MAC_SHA_NAME);
            }
            else if(macName.equals(MD5_NAME)){
                engine = MacEngine.getInstance(SSL3_MAC_MD5_NAME);
            }

        }
        else if(version.equals(SSL2)){
            if(macName.equals(SHA_NAME)){
                engine = MacEngine.getInstance(SSL2_MAC_SHA_NAME);
            }
            else if(macName.equals(MD5_NAME)){
                engine = MacEngine.getInstance(SSL2_MAC_MD5_NAME);
            }
        }

        return engine;
    }

    /** Has no effect.
     */
    public void reset() {}

    // one SSL 3.0 expansion round: MD5(secret + SHA(prefix + secret + randoms)),
    // where the prefix is (count + 1) copies of the letter 'A' + count
    private static byte[] ssl3Digest(byte[] secret,
                                     byte[] serverRandom,
                                     byte[] clientRandom,
                                     int count) 
            throws NoSuchAlgorithmException {

        HashEngine md5Engine, shaEngine;
        md5Engine = HashEngine.getInstance(MD5_NAME);
        shaEngine = HashEngine.getInstance(SHA_NAME);
        int n = 0x41 + count;

        byte[] prefix = new byte[count + 1];

        for(int ii=0; ii<=count; ii++){            
            prefix[ii] = (byte)(n);
        }

        shaEngine.update(prefix);
        shaEngine.update(secret);
        shaEngine.update(serverRandom);
        shaEngine.update(clientRandom);

        md5Engine.update(secret);

        byte[] sha = shaEngine.digest();

        return md5Engine.digest(sha);
    }

    /** Computes the SSL 3.0 key expansion.
     * Each round yields 16 bytes.
     * @param secret A byte array from which the keys are derived.
     * @param serverRandom Nonce contributed from the server side.
     * @param clientRandom Nonce contributed from the client side.
     * @param size The number of bytes to be generated.
     * @exception NoSuchAlgorithmException Thrown by implementations which
     * require a one or more algorithms but do not locate them at startup.
     */
    public static byte[] ssl3Expand(byte[] secret,
                                    byte[] serverRandom,
                                    byte[] clientRandom,
                                    int size) throws NoSuchAlgorithmException {

        byte[] key = new byte[size];

        int ii, cursor;
    
        ByteArrayOutputStream baos = new ByteArrayOutputStream(size + 16);
        
        try {
            ii=0;
            cursor = 0;
    
            while(cursor < size){
            
                baos.write(ssl3Digest(secret, serverRandom, clientRandom, ii));
                cursor+=16;
                ii++;
            }

            System.arraycopy(baos.toByteArray(), 0, key, 0, size);
        }
        catch(IOException ioe){
 
        }


        return key;
    }

    /** Calls the TLS pseudo-random function using a seed.
     * The seed is built immediately prior to calling the conventional pseudo-random function.
     * @param secret Master secret or a prior key to build upon.
     * @param label Standardized ASCII string identifying a type of expansion.
     * @param serverRandom Nonce placed first in the seed.
     * @param clientRandom Nonce placed second in the seed.
     * @param count The number of bytes requested.
     * @exception NoSuchAlgorithmException Thrown by implementations which
     * require a one or more algorithms but do not locate them at startup.
     */
    public static byte[] tlsPrfSeed(byte[] secret,
                                   byte[] label,
                                   byte[] serverRandom,
                                   byte[] clientRandom,
                                   int count) throws NoSuchAlgorithmException {

        byte[] seed = new byte[serverRandom.length + clientRandom.length];

        System.arraycopy(serverRandom, 0, seed, 0, serverRandom.length);
        System.arraycopy(clientRandom, 0, seed, serverRandom.length, clientRandom.length);
        
        return tlsPrf(secret, label, seed, count);
    }

    /** Retrieves a TLS pseudo-random array of a certain size.
     * @param secret Master or partial key.
     * @param label Standardized ASCII string identifying an expansion.
     * @param seed Nonces and all extra data to be incorporated.
     * @param count The number of bytes requested.
     * @exception NoSuchAlgorithmException Thrown by implementations which
     * require a one or more algorithms but do not locate them at startup.
     */
    public static byte[] tlsPrf(byte[] secret,
                         byte[] label,
                         byte[] seed,
                         int count) throws NoSuchAlgorithmException {

        byte[] key = null;

        int ii, jj;
        int secretLength = secret.length;
        int subLength = secretLength / 2;

        if(secretLength % 2 != 0){
            subLength++;
        }

        byte[] hashedSecretOne = new byte[subLength];
        byte[] hashedSecretTwo = new byte[subLength];

        for(ii=0; ii<subLength; ii++){
            hashedSecretOne[ii] = secret[ii];
        }

        // the halves share the middle byte when the secret length is odd
        for(ii=0, jj=secretLength/2; ii<subLength; ii++, jj++){
            hashedSecretTwo[ii] = secret[jj];
        }

        RawKey keyOne = new RawKey(hashedSecretOne);
        RawKey keyTwo = new RawKey(hashedSecretTwo);

        MacEngine md5Engine, shaEngine;
        md5Engine = MacEngine.getInstance(HMAC_MD5_NAME);
        shaEngine = MacEngine.getInstance(HMAC_SHA1_NAME);

        try {
            md5Engine.init(keyOne);
            shaEngine.init(keyTwo);
        }
        catch(InvalidKeyException kike){
          
        }

        byte[] newSeed = new byte[label.length + seed.length];

        System.arraycopy(label, 0, newSeed, 0, label.length);
        System.arraycopy(seed, 0, newSeed, label.length, seed.length);

        byte[] md5Result = hmacExpand(md5Engine, newSeed, count);
        byte[] shaResult = hmacExpand(shaEngine, newSeed, count);

        key = new byte[count];

        for(ii=0; ii<key.length; ii++){
            key[ii] = (byte)(md5Result[ii] ^ shaResult[ii]);
        }

        return key;
    }

    private static byte[] hmacExpand(MacEngine engine, byte[] seed, int count){
        
        int macLength = engine.getMacLength();

        int m = count / macLength;

        if(count % macLength != 0){
            m++;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(m*macLength);

        byte[] result = seed.clone();

        for(int ii=0; ii<m; ii++){
            try {
                result = engine.doFinal(result);
                engine.update(result);                    
                baos.write(engine.doFinal(seed));
            }
            catch(IOException ioe){
                System.out.println(ioe);
            }
        }

        return baos.toByteArray();
        
    }
    
    private final void generateKeyBlocks(byte[] serverRandom,
                                         byte[] clientRandom,
                                         boolean clientSide)
        throws NoSuchAlgorithmException
    {
        byte[][] keys = splitKeyBlock(serverRandom, clientRandom);

        if(suite.isExportable()) {
            deriveExportKeys(keys, serverRandom, clientRandom);
        }

        assignKeys(keys, clientSide);
    }
    
    private final void deriveExportKeys(byte[][] keys,
                                        byte[] serverRandom,
                                        byte[] clientRandom) 
        throws NoSuchAlgorithmException
    {
        CipherBase cipherEngine = CipherBase.getInstance(suite.getCipherName());

        int blockLength = cipherEngine.getBlockSize();   
        int suiteKeyLength = suite.getKeyLength();

        if(version.equals(ProtocolVersions.TLS1)){
            
            keys[2] = tlsPrfSeed(keys[2], CLIENT_WRITE_KEY_LABEL,
                              serverRandom, clientRandom, suiteKeyLength);

            keys[3] = tlsPrfSeed(keys[3], SERVER_WRITE_KEY_LABEL, 
                              serverRandom, clientRandom, suiteKeyLength);

            byte[] finalKeys = tlsPrfSeed(new byte[]{}, IV_BLOCK_LABEL,
                                        serverRandom, clientRandom, 2*blockLength);

            System.arraycopy(finalKeys, 0, keys[4], 0, blockLength);
            System.arraycopy(finalKeys, blockLength, keys[5], 0, blockLength);
        }
        else if(version.equals(ProtocolVersions.SSL3)) {

            int securityLength = suite.getKeyLength();

            HashEngine md5Engine = HashEngine.getInstance(MD5_NAME);

            md5Engine.update(keys[2]);
            md5Engine.update(serverRandom);
            md5Engine.update(clientRandom);
            
            if(suite.getCipherName().equals(DES_NAME)) {
                byte[] temp = md5Engine.digest();

                byte[] temp2 = new byte[securityLength];                                
                System.arraycopy(temp, 0, temp2, 0, suite.getKeyLength());
                keys[2] = temp2;                
            }
            else {
                keys[2] = md5Engine.digest();
            }

            md5Engine.update(keys[3]);
            md5Engine.update(clientRandom);
            md5Engine.update(serverRandom);

            keys[3] = new byte[securityLength];
            
            if(suite.getCipherName().equals(DES_NAME)) {
                byte[] temp = md5Engine.digest();
                System.arraycopy(temp, 0, keys[3], 0, suite.getKeyLength());
            }
            else {
                keys[3] = md5Engine.digest();
            }
            
            md5Engine.update(serverRandom);
            md5Engine.update(clientRandom);
            
            if(suite.getCipherName().equals(DES_NAME)) {

                byte[] temp = md5Engine.digest();
                System.arraycopy(temp, 0, keys[4], 0, blockLength);
            }
            else {
                keys[4] = md5Engine.digest();
            }

            md5Engine.update(clientRandom);
            md5Engine.update(serverRandom);

            if(suite.getCipherName().equals(DES_NAME)) {
                byte[] temp = md5Engine.digest();
                System.arraycopy(temp, 0, keys[5], 0, blockLength);
            }
            else {
                keys[5] = md5Engine.digest();
            }
        }
        else {
            throw new NoSuchAlgorithmException();
        }
    }
    
    private final void initialize(boolean clientSide) throws NoSuchAlgorithmException {

        this.keyBlocks = new Vector();

        int suiteKeyLength = suite.getKeyLength();
        CipherBase cipherEngine = CipherBase.getInstance(suite.getCipherName());
        int blockLength = cipherEngine.getBlockSize();

        String macName = suite.getMacName();

        // ASCII '0', incremented for the second key block
        int sum = 0x30;

        byte[] register = new byte[nonceLength];

        System.arraycopy(serverRandom, serverRandom.length-nonceLength, register, 0, nonceLength);

        HashEngine oneEngine = HashEngine.getInstance(macName);


        oneEngine.update(this.masterSecret);
        oneEngine.update((byte) sum);
        oneEngine.update(register);
        oneEngine.update(this.clientRandom);

        byte[] keyBlock = oneEngine.digest();

        this.addKeyBlock(keyBlock);

        sum++;

        HashEngine twoEngine = HashEngine.getInstance(macName);

        twoEngine.update(this.masterSecret);
        twoEngine.update((byte) sum);
        twoEngine.update(register);
        twoEngine.update(this.clientRandom);

        byte[] keyBlock2 = twoEngine.digest();

        this.addKeyBlock(keyBlock2);


        this.clientWriteKey = new byte[suiteKeyLength];
        this.serverWriteKey = new byte[suiteKeyLength];
        this.clientMacKey = new byte[suiteKeyLength];
        this.serverMacKey = new byte[suiteKeyLength];

        if(clientSide) {
            System.arraycopy(keyBlock, 0, this.clientWriteKey, 0, suiteKeyLength);
            System.arraycopy(keyBlock2, 0, this.serverWriteKey, 0, suiteKeyLength);
        }
        else {
            System.arraycopy(keyBlock2, 0, this.clientWriteKey, 0, suiteKeyLength);
            System.arraycopy(keyBlock, 0, this.serverWriteKey, 0, suiteKeyLength);
        }

        System.arraycopy(this.serverWriteKey, 0, this.clientMacKey, 0, suiteKeyLength);
        System.arraycopy(this.clientWriteKey, 0, this.serverMacKey, 0, suiteKeyLength);

        if(blockLength != 0){
            this.clientIv = new byte[blockLength];
            this.serverIv = new byte[blockLength];

            System.arraycopy(this.masterSecret, suiteKeyLength, this.clientIv, 0, blockLength);
            System.arraycopy(this.masterSecret, suiteKeyLength, this.serverIv, 0, blockLength);
        }
    }

    /** Expands the master secret and splits the result into six parts:
     *  two MAC secrets, two cipher keys and two IVs, in that order.
     * @return The six parts of the key block.
     */
    private final byte[][] splitKeyBlock(byte[] serverRandom, byte[] clientRandom) throws NoSuchAlgorithmException {

        byte[][] finalArray = null;
        int a = 0;
        int b = 0;
        int c = 0;
        int d = 0;


        MacEngine macSizeEngine = MacEngine.getInstance(suite.getMacName());
        int macLength = macSizeEngine.getMacLength();

        int readSizeKey = suite.getMacLength();
        int readSizeIv = CipherBase.getInstance(suite.getCipherName()).getBlockSize();

        int totalSize = (2 * macLength) + (2 * readSizeKey) + (2 * readSizeIv);

        byte[] keyBlock = null;

        if(version.equals(ProtocolVersions.TLS1)){
            keyBlock = tlsPrfSeed(masterSecret, SslPads.KEY_EXPANSION_LABEL, clientRandom, serverRandom, totalSize);
        }
        else if(version.equals(ProtocolVersions.SSL3)) {
            keyBlock = ssl3Expand(masterSecret, clientRandom, serverRandom, totalSize);
        }
        else {
            throw new NoSuchAlgorithmException();
        }
        

        byte[] clientMac = new byte[macLength];
        byte[] serverMac = new byte[macLength];
        byte[] clientKey = new byte[readSizeKey];
        byte[] serverKey = new byte[readSizeKey];
        byte[] clientIv =  new byte[readSizeIv];
        byte[] serverIv =  new byte[readSizeIv];

        System.arraycopy(keyBlock, a, clientMac, b, macLength);
        a += macLength;
        System.arraycopy(keyBlock, a, serverMac, b, macLength);
        a += macLength;
        System.arraycopy(keyBlock, a, clientKey, b, readSizeKey);
        a += readSizeKey;
        System.arraycopy(keyBlock, a, serverKey, b, readSizeKey);
        a += readSizeKey;
        System.arraycopy(keyBlock, a, clientIv, b, readSizeIv);
        a += readSizeIv;
        System.arraycopy(keyBlock, a, serverIv, b, readSizeIv);


        finalArray = new byte[][]{ clientMac, serverMac, clientKey, serverKey, clientIv, serverIv };

        return finalArray;
    }
    
    /** Retrieves the two key blocks generated by the SSLv2 constructor.
     * @return Key blocks.
     */
    public byte[][] getKeyBlocks() {

        byte[][] result = new byte[keyBlocks.size()][blockSize];

        for(int ii=0, iiEnd=keyBlocks.size(); ii<iiEnd; ii++){
            result[ii] = (byte[])keyBlocks.elementAt(ii);                
        }

        return result;
    }

    private void addKeyBlock(byte[] keyBlock){
        keyBlocks.addElement(keyBlock);
    }
    
    private final void assignKeys(byte[][] keyBlocks, boolean clientSide) {
        if(clientSide) {
            this.serverMacKey = keyBlocks[1];
            this.clientMacKey = keyBlocks[0];
            this.clientWriteKey = keyBlocks[3];
            this.serverWriteKey = keyBlocks[2];
            this.clientIv = keyBlocks[5];
            this.serverIv = keyBlocks[4];
        }
        else {
            this.serverMacKey = keyBlocks[0];
            this.clientMacKey = keyBlocks[1];
            this.clientWriteKey = keyBlocks[2];
            this.serverWriteKey = keyBlocks[3];
            this.clientIv = keyBlocks[4];
            this.serverIv = keyBlocks[5];
        }
    }
    
    public String toString(){
        return null;
    }
}

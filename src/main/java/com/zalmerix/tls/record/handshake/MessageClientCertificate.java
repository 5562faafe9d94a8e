package com.zalmerix.tls.record.handshake;

import com.zalmerix.locale.Resources;
import com.zalmerix.security.cert.internal.x509.X509V3CertImpl;
import com.zalmerix.security.pkcs.pkcs1.PKCS1Padding;
import com.zalmerix.tls.TLSUtils;
import com.zalmerix.tls.cert.GenericKeyManager;
import com.zalmerix.tls.interfaceimpl.CertificateSupport;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.MessageDigest;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;

/**
 * This defines the structure for a V2Client Certificate handshake message
 */
public final class MessageClientCertificate extends HandshakeMessage {
    
    /**
     *type of the certificate , the Certificate_Challenge and the response data.
     *Certificate is sent in the buffer in DER format.
     */
    private int CertificateType;
    private byte[] Certificate_Challenge;
    private byte[] Response_data;
    private byte[][] KeyMaterials;
    private PrivateKey ClientPrivKey;
    private X509Certificate Client_Certificate;
    private X509Certificate Server_Certificate;
    private final byte[] MD5Encode = { 0x30, 0x20, 0x30, 0x0C, 0x06, 0x08 ,0x2A, (byte)0x86 ,
    0x48, (byte)0x86, (byte)0xF7, 0x0D, 0x02, 0x05, 0x05,0x00 ,0x04 ,0x10 };
    
    
    /**
     * Constructor to create the Client Certificate handshake message.
     * @param handler the associated HandshakeHandler instance
     */
    public MessageClientCertificate(
    HandshakeHandler handler,
    int CertificateType,
    byte[] Certificate_Challenge ,
    X509Certificate Client_Certificate ,
    PrivateKey privKey) {
        super(handler);
        this.CertificateType = CertificateType;
        this.Certificate_Challenge = Certificate_Challenge;
        this.Client_Certificate = Client_Certificate;
        this.ClientPrivKey = privKey;
        KeyMaterials = getKeyMaterial(handler);
        Server_Certificate = handler.getServerCertificate();
        
    }
    
    /**
     * Constructor to create the Certificate handshake message.
     * @param handler the associated HandshakeHandler instance
     */
    public MessageClientCertificate(HandshakeHandler handler,InputStream in)
    throws IOException {
        super(handler);
        CertificateType = Util.readUInt8(in);
        int Certificate_length = Util.readUInt16(in);
        int Response_length = Util.readUInt16(in);
        try {
            byte[] Certificate = new byte[Certificate_length];
            Util.readFully(Certificate,in);
            Response_data = new byte[Response_length];
            Util.readFully(Response_data,in);
            // Convert Byte Buffer to X509Certificate structure
            Client_Certificate = new X509V3CertImpl(Certificate);
        } catch(Exception e) {
            handler.getConnectionImpl().log(3, this, e);
            throw new IOException(Resources.getMessage("267"));
        }
    }
    
    public int getHandshakeType() {
        return 8;
    }
    
    
    public PublicKey getClientPublicKey() {
        return Client_Certificate.getPublicKey();
    }
    
    public int VerifyResponseData(byte[] Certificate_Challenge , HandshakeHandler handler) {
        if(CertificateType == 1) {
            try {
                KeyMaterials = getKeyMaterial(handler);
                this.Certificate_Challenge = Certificate_Challenge;
                /*Byte stream is decrypted using the client's public key obtained from client's certificate
                 *and then compared with the generated Response data. If both these values are same the certificate
                 *and digital signature verification is successful.
                 */
                CertificateSupport CertSupp = handler.getCertificateSupport();
                
                GenericKeyManager km = handler.getKeyManager();
                Server_Certificate = km.getCertificateChain(km.chooseServerAlias("RSA", null, null))[0];
                
                Cipher rsaDecryptionCipher = (Cipher)TLSSystem.getProviderManager().createObject("TLS", "Cipher", "RawRSA", 0);
                
                rsaDecryptionCipher.init(2,getClientPublicKey(),TLSSystem.getRandomNumberGenerator());
                byte[] Client_Sent_Digest_Pad = rsaDecryptionCipher.doFinal(Response_data,0,Response_data.length);
                byte[] Client_Sent_Digest = PKCS1Padding.removePKCS1Padding(Client_Sent_Digest_Pad);
                byte []digest  = generateResponseData();
                
                
                if(!handler.isEqual(Client_Sent_Digest,0,Client_Sent_Digest.length,digest,0,digest.length))
                    return 264;
                else if(!CertSupp.isClientTrusted(TLSUtils.convertToX509CertificateArray(Client_Certificate),
                handler.getPendingCipherSuite().getDescription(),handler.getProtocolVersion(),
                handler.getConnectionImpl().getCertificateCallbackRef())) {
                    
                    return  265;
                    
                } else return 0;
            } catch(Exception e) {
                handler.getConnectionImpl().log(3, this, e);
                throw new InvalidParameterException(e.toString());
            }
        } else return 266;
        
    }
    
    /*
     *AppendMD5 prefixes the given MD5 digest with the DER encoded
     *DigestInfo header for MD5.
     */
    
    
    private byte[] AppendMD5(byte[] Message) {
        byte[] FinalMessage = new byte[Message.length + MD5Encode.length];
        System.arraycopy(MD5Encode , 0 , FinalMessage , 0 , MD5Encode.length);
        System.arraycopy(Message , 0, FinalMessage , MD5Encode.length, Message.length);
        return FinalMessage;
        
    }
    
    
    
    /**
     * Returns the messages type.
     */
    public int getMessageType() {
        return 0;
    }
    
    /**
     * Returns the master_key , client_key , server key
     * arguments of the keymaterials.
     */
    
    private byte[][] getKeyMaterial(HandshakeHandler handler) {
        return handler.getSecurityParameters().getKeyMaterial();
    }
    
    /*
     * The generated Response data ensures that the client also possesses the 
     * MasterKey that was generated during the handshake messages.the client 
     * generates the response data  and then signs it .The server on the other
     * hand knows the componenets used for generation of the response data, and 
     * uses it for comparison with the decrypted byte stream.
     */
    
    private byte[] generateResponseData() {
        try {
            MessageDigest md5 = (MessageDigest)TLSSystem.getProviderManager().createObject("TLS", "MD", "MD5", 0);
            for(int i = 0 ; i < KeyMaterials.length ; i++) 
                md5.update(KeyMaterials[i]);
            md5.update(Certificate_Challenge);
            md5.update(Server_Certificate.getEncoded());
            byte[] digest = md5.digest();
            digest = AppendMD5(digest);
            return digest;
        }
        catch(Exception e) {
        return null;
        }
    }
    
    /**
     * Builds the message buffer.
     */
    public void initMessage() {
        try {
            byte[] ClientCertArray = Client_Certificate.getEncoded();
            int Certificatelength = ClientCertArray.length;
            int modulusSize =
            ((((RSAPrivateKey)ClientPrivKey).getModulus().bitLength())+7)/8;
            Response_data = PKCS1Padding.addPKCS1Padding(modulusSize,generateResponseData());
            Cipher rsaEncryptionCipher = (Cipher)TLSSystem.getProviderManager().createObject("TLS", "Cipher", "RawRSA", 0);
            rsaEncryptionCipher.init(1,ClientPrivKey,TLSSystem.getRandomNumberGenerator());
            byte[] EncryptedResponseData = rsaEncryptionCipher.doFinal(Response_data,0,Response_data.length);
            initBufferVersion2(EncryptedResponseData.length + Certificatelength + 5);
            this.buffer.write(this.CertificateType);
            this.buffer.write(Certificatelength >> 8) ;
            this.buffer.write(Certificatelength);
            int temp = EncryptedResponseData.length;
            this.buffer.write(temp >> 8);
            this.buffer.write(temp);
            this.buffer.write(ClientCertArray);
            this.buffer.write(EncryptedResponseData);
        } catch(Exception e) {
            throw new InvalidParameterException(e.toString());
        }
    }
    
    public void dump(PrintStream out) {
        if(verboseLevel >= 1) {
            out.println("  SSL2.0 RECORD CLIENT CERTIFICATE");
        }
        boolean bigHex = (verboseLevel >= 3);
        if(verboseLevel >= 2) {
            out.println("    Certificate Type: " +  CertificateType );
            if(bigHex) {
                out.println("      Response Data ");
                MessageDumpUtil.dumpHex(Response_data, out, "          ");
                out.println("      Certificate Challenge ");
                MessageDumpUtil.dumpHex(Certificate_Challenge, out, "          ");
            }
            out.println("      Client Certificate ");
            if(bigHex)
                MessageDumpUtil.dumpCert(out, Client_Certificate, "        ");
            
            
        }
    }
    
    
}

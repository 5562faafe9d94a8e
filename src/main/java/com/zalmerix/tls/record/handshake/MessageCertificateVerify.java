/*
 * Builds and parses the TLS CertificateVerify handshake message, in which the client proves it
 * holds the private key for its certificate. The parsing constructor reads the body from an
 * incoming stream. initMessage picks a signing path from the client certificate's public key
 * algorithm (EC, RSA or DSA) and the negotiated protocol version, and signs digests of the
 * handshake taken from the handler. It then writes the encoded body into the inherited buffer. The
 * private helpers for RSA and TLS 1.2 signing store their result in the shared signature field,
 * and the TLS 1.2 helper also stores hashAlg and sigAlg; getSignature and dump read all three.
 */
package com.zalmerix.tls.record.handshake;

import com.zalmerix.security.pkcs.pkcs1.PKCS1Padding;
import com.zalmerix.tls.ProtocolNumbers;
import com.zalmerix.tls.cert.GenericKeyManager;
import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.interfaceimpl.ProtocolVersion;
import com.zalmerix.tls.interfaceimpl.TLSSystem;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.provider.Signature;
import com.zalmerix.tls.record.MessageDumpUtil;
import com.zalmerix.tls.record.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;

/**
 * This defines a CertificateVerify handshake message.
 *
 */
public final class MessageCertificateVerify extends HandshakeMessage implements CryptoNames {
    
    /**
     * hashAlg and sigAlg stay -1 until a TLS 1.2 body is parsed or the TLS 1.2 signing helper
     * runs; getSignature and dump test hashAlg against -1 to decide whether an algorithm pair
     * exists.
     */
    private int hashAlg = -1;
    private int sigAlg = -1;
    
    private byte[] signature;
    
    
    
    /**
     * Used for an outgoing message; the body is produced later by initMessage.
     */
    public MessageCertificateVerify(HandshakeHandler handler) {
        super(handler);
    }
    
    /**
     * Parses a received body; the protocol version taken from the handler decides the layout.
     */
    public MessageCertificateVerify(
    HandshakeHandler handler, ByteArrayInputStream in)
    throws IOException {
        super(handler);
        
        ProtocolVersion version = handler.getProtocolVersion();
        
        X509Certificate[] clientCert = handler.getClientCertChain();
        String keyAlg = clientCert[0].getPublicKey().getAlgorithm();
        
        // In TLS 1.2 the body is one hash byte, one signature byte, then a 16-bit length and the
        // signature; earlier versions carry only the length and the signature. Each single byte is
        // widened as a signed Java byte, and the (byte) casts in getSignature restore the original
        // octet.
        if (version.isTLS12()) {
            hashAlg = Util.readBytes(in, 1)[0];
            sigAlg  = Util.readBytes(in, 1)[0];
            // The signature is stored without its length prefix, and its size is bounded by
            // maxCertificateVerifySignatureLength, which is passed to Util.
            signature = Util.readBytesLength16(in,maxCertificateVerifySignatureLength);
        } else {
            signature = Util.readBytesLength16(in,maxCertificateVerifySignatureLength);
        }
        
    }
    
    
    /**
     * Returns the signed digital signature.
     */
    public byte[] getSignature() {
        // When an algorithm pair is known, it is prepended to the signature without a length
        // prefix; for example, a 256-byte signature yields a 258-byte array starting with hashAlg
        // and sigAlg.
        if(hashAlg != -1) {
            byte [] temp = new byte[signature.length+2];
            temp[0] = (byte)hashAlg;
            temp[1] = (byte)sigAlg;
            System.arraycopy(signature,0,temp,2,signature.length);
            return temp;
        }
        return signature; 
    }
    
    
    /**
     * The client certificate chain and the private key for the client alias must already be
     * available from the handler before this is called.
     */
    public void initMessage() {
        X509Certificate[] clientCert = handler.getClientCertChain();
        String keyAlg = clientCert[0].getPublicKey().getAlgorithm();
        GenericKeyManager km = handler.getKeyManager();
        PrivateKey key = km.getPrivateKey(handler.getClientAlias());
        
        ProtocolVersion version = handler.getProtocolVersion();
        
        // indexOf matches any algorithm name containing "EC", so both "EC" and "ECDSA" keys take
        // this path.
        if(keyAlg.indexOf("EC")>=0) {
            try {
                if (version.isTLS12()) {
                    // The helper sets signature, hashAlg and sigAlg, so the body is written as
                    // hash byte, signature byte, 16-bit length, then signature.
                    signHandshakeMessageHashesTLS12(key, "ECDSA");
                    ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
                    tempStream.write((byte)hashAlg);
                    tempStream.write((byte)sigAlg);
                    Util.writeBytesLength16(this.signature,tempStream);
                    byte[] newSig = tempStream.toByteArray();
                    initBuffer(newSig.length);
                    buffer.write(newSig);
                } else {
                    // Before TLS 1.2, ECDSA signs only the SHA-1 handshake digest with the raw
                    // ECDSA provider; the TLS 1.0/1.1 branch and the SSL 3.0 branch feed the same
                    // digest.
                    Signature sgn = ((Signature)TLSSystem.getProviderManager().createObject("TLS", "SIG", "RawECDSA", 0));
                    sgn.initSign(key, TLSSystem.getRandomNumberGenerator());
                    if(version.isTLS10()||version.isTLS11())
                        sgn.update(handler.getSHA1Digest());
                    else if(version.isSSL30())
                        sgn.update(handler.getSHA1Digest());
                    
                    ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
                    Util.writeBytesLength16(sgn.sign(),tempStream);
                    
                    // In this path the signature field holds the length-prefixed form, which
                    // becomes the whole body.
                    signature = tempStream.toByteArray();
                    int len = signature.length;
                    initBuffer(len);
                    buffer.write(signature);
                }
                
            } catch (NoSuchAlgorithmException e) {
                // Each failure is logged at level 3 and not rethrown, so initMessage returns
                // normally.
                handler.getConnectionImpl().log(3, this, e);
            } catch(InvalidKeyException ef) {
                handler.getConnectionImpl().log(3, this, ef);
            } catch(SignatureException sgn) {
                handler.getConnectionImpl().log(3, this, sgn);
            } catch(IOException ioe) {
                handler.getConnectionImpl().log(3, this, ioe);
            }
            
            
            
        } else if(keyAlg.equals("RSA")) {
            try {
                signature=null;
                byte[] md5_hash = null;
                byte[] sha_hash = null;
                // TLS 1.2 signs the handshake messages under the peer's first available hash. TLS
                // 1.0/1.1 signs the MD5 and SHA-1 digests concatenated, 16 + 20 = 36 bytes. SSL
                // 3.0 signs its own certificate-verify hashes, computed from clones of the running
                // digests.
                if(version.isTLS12()) {
                    signHandshakeMessageHashesTLS12(key, "RSA");
                } else if (version.isTLS10() || version.isTLS11()) {
                    md5_hash = handler.getMD5Digest();
                    sha_hash = handler.getSHA1Digest();
                    rsaSignHandshakeMessageHashes(key, md5_hash, sha_hash);
                }  else if(version.isSSL30()) {
                    md5_hash = handler.getV3CertificateVerifyMD5Hash(handler.getMD5Clone());
                    sha_hash = handler.getV3CertificateVerifySHAHash(handler.getSHAClone());
                    rsaSignHandshakeMessageHashes(key,md5_hash,sha_hash);
                }
                
                ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
                // The two algorithm bytes are prepended only for TLS 1.2, and only once the
                // signing helper has set hashAlg.
                if (version.isTLS12() && hashAlg != -1) {
                    tempStream.write((byte)hashAlg);
                    tempStream.write((byte)sigAlg);
                }
                Util.writeBytesLength16(signature,tempStream);
                
                byte[] newSig = tempStream.toByteArray();
                initBuffer(newSig.length);
                buffer.write(newSig);
                
                
            } catch (NoSuchAlgorithmException e) {
                handler.getConnectionImpl().log(3, this, e);
            } catch(CloneNotSupportedException cln) {
                handler.getConnectionImpl().log(3, this, cln);
            } catch(InvalidKeyException ef) {
                handler.getConnectionImpl().log(3, this, ef);
            } catch(IOException ioe) {
                handler.getConnectionImpl().log(3, this, ioe);
            }
        } else if (keyAlg.equals("DSA")) {
            try {
                byte[] sha_hash = null;
                
                // DSA signs only the SHA-1 digest; for SSL 3.0 this is the version-specific
                // certificate-verify SHA hash.
                if(version.isTLS10orAboveHello()) {
                    sha_hash = handler.getSHA1Digest();
                }
                else if(version.isSSL30()) {
                    sha_hash = handler.getV3CertificateVerifySHAHash(handler.getSHAClone());
                }
                Signature sgn = ((Signature)TLSSystem.getProviderManager().createObject("TLS", "SIG", "RawDSA", 0));
                sgn.initSign(key, TLSSystem.getRandomNumberGenerator());
                sgn.update(sha_hash);
                signature = sgn.sign();
                
                
                
                ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
                // For TLS 1.2 the fixed SHA1/DSA pair is looked up in the protocol number table
                // and written directly, so the hashAlg and sigAlg fields stay -1 on this path.
                if(version.isTLS12()) {
                    tempStream.write((byte)(int)handler.getProtocolNumbers().getProtocolNumber("*","HashAlgorithm","SHA1"));
                    tempStream.write((byte)(int)handler.getProtocolNumbers().getProtocolNumber("*","SignatureAlgorithm","DSA"));
                    
                    
                }
                Util.writeBytesLength16(signature,tempStream);
                
                byte[] newSig = tempStream.toByteArray();
                initBuffer(newSig.length);
                buffer.write(newSig);
                
                
                
                
            }catch (NoSuchAlgorithmException e) {
                handler.getConnectionImpl().log(3, this, e);
            } catch(InvalidKeyException ef) {
                handler.getConnectionImpl().log(3, this, ef);
            } catch(CloneNotSupportedException cln) {
                handler.getConnectionImpl().log(3, this, cln);
            } catch(SignatureException sgn) {
                handler.getConnectionImpl().log(3, this, sgn);
            } catch(IOException ioe) {
                handler.getConnectionImpl().log(3, this, ioe);
            }
            
        }
    }
    
    /**
     * The hashes are concatenated MD5 first, then SHA-1, and encrypted with the private key. If
     * any step of the cipher path throws, the same bytes are signed with the RawRSA signature
     * provider instead.
     */
    private void rsaSignHandshakeMessageHashes(PrivateKey privateKey, byte[] md5_hash, byte[] sha_hash)
    throws NoSuchAlgorithmException, InvalidKeyException {
        
        byte[] hashes = new byte[md5_hash.length + sha_hash.length];
        System.arraycopy(md5_hash, 0 , hashes , 0, md5_hash.length);
        System.arraycopy(sha_hash, 0 , hashes , md5_hash.length, sha_hash.length);
        
        Prng p = TLSSystem.getRandomNumberGenerator();
        String name = "RawRSA";
        try {
            // When a provider selected by the policy matches the check in isnCipherProvider, the
            // "RSA" cipher receives the hashes unpadded. Otherwise, RawRSA is used and PKCS#1
            // padding is added here.
            if (isnCipherProvider("RSA") || isnCipherProvider("RawRSA")) {
                name = "RSA";
            }
            Cipher cipher = (Cipher)TLSSystem.getProviderManager().createObject("TLS", "Cipher", name, 0);
            
            // First, encrypt the concatenated MD5 and SHA hashes using the client's private RSA key.
            cipher.init(1, privateKey, p);
            
            if(name.equals("RawRSA")) {
                // The modulus size in bytes is the bit length rounded up; for example, 2048 bits
                // gives (2048+7)/8 = 256 and 2047 bits also gives 256.
                int modulusSize =
                ((((RSAPrivateKey)privateKey).getModulus().bitLength())+7)/8;
                byte[] response_data =
                PKCS1Padding.addPKCS1Padding(modulusSize,hashes);
                signature = cipher.doFinal(response_data,0,response_data.length);
            } else {
                signature = cipher.doFinal(hashes, 0 , hashes.length);
            }
        } catch (Exception e) {
            try {
                Signature sgn = ((Signature)TLSSystem.getProviderManager().createObject("TLS", "SIG", "RawRSA", 0));
                sgn.initSign(privateKey, p);
                sgn.update(hashes);
                signature = sgn.sign();
                
            } catch(SignatureException sgn) {
                handler.getConnectionImpl().log(3, this, sgn);
                throw new InvalidKeyException("RSA Sign failed."+ sgn.toString());
                
            }
            
        }
        
    }
    
    /**
     * Returns true if any provider name chosen by the policy for this cipher algorithm contains
     * the tested substring; a null or empty list gives false.
     */
    private boolean isnCipherProvider(String alg) throws Exception {
        boolean retVal = false;
        
        String [] providers = TLSSystem.getProviderManager().getProviderPolicy().selectProvider("TLS", "Cipher", alg, 0);
        
        if (providers != null && providers.length > 0) {
            for (int i = 0; i < providers.length; i++) {
                if (providers[i].indexOf("nCipher") >= 0) {
                    retVal = true;
                }
            }
        }
        return retVal;
    }
    
    /**
     * The algorithm name from getFirstAvailablePeerHash must contain "with", and it is also used
     * as the signature provider name; the accumulated handshake messages are signed directly.
     */
    private void signHandshakeMessageHashesTLS12(PrivateKey privateKey, String alg) throws NoSuchAlgorithmException, InvalidKeyException {
        
        ProtocolNumbers pn = handler.getProtocolNumbers();
        String hashMethod = handler.getFirstAvailablePeerHash(alg);
        
        Prng p = TLSSystem.getRandomNumberGenerator();
        try {
            byte [] hash = handler.getHandshakeMessages();
            Signature sgn = ((Signature)TLSSystem.getProviderManager().createObject("TLS", "SIG", hashMethod, 0));
            sgn.initSign(privateKey, p);
            sgn.update(hash);
            signature = sgn.sign();
            
            // For example, "SHA256withRSA" splits into "SHA256" and "RSA", which are uppercased
            // and mapped to the wire numbers stored in hashAlg and sigAlg.
            String hashAlgStr = hashMethod.substring(0,hashMethod.indexOf("with"));
            String sigAlgStr  = hashMethod.substring(hashMethod.indexOf("with")+4);
            
            
            hashAlg = (int)pn.getProtocolNumber("*","HashAlgorithm",hashAlgStr.toUpperCase());
            sigAlg = (int)pn.getProtocolNumber("*","SignatureAlgorithm",sigAlgStr.toUpperCase());
            
        } catch(SignatureException sgn) {
            handler.getConnectionImpl().log(3, this, sgn);
            throw new InvalidKeyException(alg + " Sign failed."+ sgn.toString());
            
        }
        
    }
    
    
    
    /**
     * Returns the messages type.
     */
    public int getHandshakeType() {
        // 15 is the CertificateVerify handshake type number defined by TLS.
        return 15;
    }
    
    /**
     * Level 1 prints the header, level 2 adds the field labels, and level 3 also prints the
     * algorithm names and the signature in hex.
     */
    public void dump(PrintStream out) {
        if (verboseLevel >= 1) {
            out.println("  CERTIFICATE VERIFY");
        }
        boolean bigHex = (verboseLevel >= 3);
        if(verboseLevel >= 2) {
            if (hashAlg != -1) {
                out.println("    Hash Algorithm ");
                if(bigHex)
                    out.println("      " + handler.getHashTypesStr(hashAlg));
                out.println("    Signature Algorithm ");
                if(bigHex)
                    out.println("      " + handler.getSigAlgStr(sigAlg));
            }
            out.println("    Signature ");
            if (bigHex) {
                MessageDumpUtil.dumpHex(signature, out, "      ");
            }
        }
    }
    
    
}

/*
 * Keeps signature and hash algorithm pairs as a flat list of Integers in hash, signature order, so
 * index 2i is a hash and 2i+1 its signature. The list is filled from names looked up in
 * ProtocolNumbers, from raw numbers, or from received bytes by decode. encode writes it back as
 * one byte per value, and getSupportedHashTypesStr maps each pair to a name such as SHA256withRSA
 * for dump. Each init and decode replaces the list, and encode needs one of them to have run
 * first.
 */
package com.zalmerix.tls.extension;

import com.zalmerix.tls.ProtocolNumbers;
import com.zalmerix.tls.record.MessageDumpUtil;

import java.io.PrintStream;
import java.util.ArrayList;

public class TLSSignatureHashAlgorithmsExtension extends TLSExtension {

    // Default Extension Values
    private static final String DEFAULT_EXT_NAME  = "SignatureHashAlgorithms";
    /**
     * getDefaultExtNumber returns this value, but encode takes its tag from ProtocolNumbers
     * instead.
     */
    private static int    DEFAULT_EXT_NUMBER      = 224;

    /** Protocol Numbers */
    private ProtocolNumbers pn                   = null;

    /** Sig and Hash Algorithms */
    private ArrayList supportedSigHashAlg        = null;
 
    public TLSSignatureHashAlgorithmsExtension(ProtocolNumbers pNames) {
        pn = pNames;
    }

    /*
     * Init Function with String types
     */
    public void init(String[] sahaList) {
        if(sahaList == null) {
            supportedSigHashAlg = new ArrayList();
        } else {
            supportedSigHashAlg = new ArrayList();
            Integer hashAlgInt  = null;
            Integer sigAlgInt   = null;
            String hashAlg      = null;
            String sigAlg       = null;
            int seperator       = 0;
            for(int i=0; i<sahaList.length; i++) {
                // Each name is split at the first "with", so "SHA256withRSA" gives hash SHA256 and
                // signature RSA. Without "with" the split point becomes 0, so the hash part is
                // empty and the signature part loses its first four characters.
                seperator = sahaList[i].indexOf("with");
                if(seperator < 0) {
                    seperator = 0;
                }
                hashAlg       = sahaList[i].substring(0, seperator);
                sigAlg        = sahaList[i].substring(seperator+4);
                // Both parts are upper-cased before lookup, so "sha256withrsa" maps to the same
                // numbers as "SHA256withRSA".
                hashAlgInt    = new Integer((int)pn.getProtocolNumber(
                    "*", "HashAlgorithm", hashAlg.toUpperCase()));
                sigAlgInt     = new Integer((int)pn.getProtocolNumber(
                    "*", "SignatureAlgorithm", sigAlg.toUpperCase()));

                supportedSigHashAlg.add(hashAlgInt);
                supportedSigHashAlg.add(sigAlgInt);
            }
        }
    }

    /**
     * Values are stored as given, and a null array throws NullPointerException after the list has
     * been reset.
     */
    public void init(int[] htList) {
        supportedSigHashAlg = new ArrayList();
        for(int i=0; i<htList.length; i++) {
            supportedSigHashAlg.add(new Integer(htList[i]));
        }
    }

    public int getDefaultExtNumber() {
        return DEFAULT_EXT_NUMBER;
    }

    public String getDefaultExtName() {
        return DEFAULT_EXT_NAME;
    }


    public void decode(byte[] extension) {
        supportedSigHashAlg = new ArrayList();
        // Null input or input shorter than two bytes leaves an empty list rather than null, so
        // getSupportedHashTypes then returns an empty array.
        if (extension == null || extension.length < 2) {
            return;
        }

        // Decode the content length
        // extension[0] is a signed byte (in Java) so we need to do a mask
        int encLen = ((extension[0] & 0xff) << 8) | (extension[1] & 0xff);
        // The loop stops at the declared length or at the end of the data, whichever comes first,
        // and ignores any bytes past the declared length. With bytes 00 04 04 01 02 01 the list
        // becomes 4, 1, 2, 1.
        int end = Math.min(encLen + 2, extension.length);
        for(int i=2; i<end; i++) {
            int htNumber = (int)extension[i] & 0xff;
            supportedSigHashAlg.add(new Integer(htNumber));
        }
    }

    public byte[] encode(boolean isClient) {
        // Client
        return encode();
    }

    /** Encodes according to the Extension Draft:
     *   extensions SignatureHashAlgorithmsExtension
     *
     *  enum {
     *       none(0), md5(1), sha1(2), sha224(3), sha256(4), sha384(5),
     *       sha512(6), (255)
     *   } HashAlgorithm;
     *
     *   enum { anonymous(0), rsa(1), dsa(2), ecdsa(3), (255)
     *   } SignatureAlgorithm;
     *
     *   struct {
     *         HashAlgorithm hash;
     *         SignatureAlgorithm signature;
     *   } SignatureHashType;
     *
     *   SignatureHashType supported_signature_algorithms<0..2^16-2>;
     *
     */

    public byte[] encode() {

        // Layout is a two-byte tag, a two-byte extension length, a two-byte list length, then one
        // byte per stored value. Four values give 10 bytes with lengths 6 and 4.
        byte[] encodedExt  = new byte[4 + supportedSigHashAlg.size() + 2];
        byte[] htBytes     = new byte[supportedSigHashAlg.size()];
        int ht             = 0;
        for(int i=0; i<supportedSigHashAlg.size(); i++) {
            ht             = ((Integer)(supportedSigHashAlg.get(i))).intValue();
            // This cast is safe because the value of ht is just one byte
            htBytes[i]     = (byte)ht;
        }
        short tag          = (short)(int)pn.getProtocolNumber(
            "TLS12", "TLSExt", "SignatureHashAlgorithms");
        // the +2 is for the length of the Sigalg list
        short length       = (short)(supportedSigHashAlg.size() + 2);

        // This is the length of the SigAlg array, i.e. not including 
        // itself
        short encLen       = (short)supportedSigHashAlg.size();

        encodedExt[0]      = (byte)(tag >> 8);
        encodedExt[1]      = (byte)tag;
        encodedExt[2]      = (byte)(length >> 8);
        encodedExt[3]      = (byte)length;
        encodedExt[4]      = (byte)(encLen >> 8);
        encodedExt[5]      = (byte)encLen;
        System.arraycopy(
            htBytes, 0, encodedExt, 6, htBytes.length);

        return encodedExt;
    }

    /**
     * Copies the list into a new array, and returns null only before any init or decode.
     */
    public int[] getSupportedHashTypes() {
        if(supportedSigHashAlg != null) {
            int[] ht = new int[supportedSigHashAlg.size()];
            for(int i=0; i<supportedSigHashAlg.size(); i++) {
                ht[i] = ((Integer)supportedSigHashAlg.get(i)).intValue();
            }
            return ht;
        }
        return null;
    }

    /**
     *  Each HaSh and signature algorithm pair is represented in 
     *  the array, the hashInt array will have an even number of values.
     * 
     * @return String array containing the hash type.
     */
    public String[] getSupportedHashTypesStr() {

        int[] hashInt  = getSupportedHashTypes();
        if(hashInt == null) {
            return null;
        }

        // Values are read two at a time, so with an odd count the integer division drops the last
        // value; five values give two names.
        String[] hashStr = new String[hashInt.length/2];

        for(int i=0; i<hashInt.length/2; i++) {
            String hash = null, alg = null;        
            // A number with no matching name leaves hash or alg null, and the concatenation then
            // prints it as null, for example nullwithRSA.
            if(hashInt[2*i] == pn.getProtocolNumber(
                "*", "HashAlgorithm", "MD5")) {
                hash = "MD5";
            } else if(hashInt[2*i] == pn.getProtocolNumber(
                "*", "HashAlgorithm", "SHA1")) {
                hash = "SHA1";
            } else if(hashInt[2*i] == pn.getProtocolNumber(
                "*", "HashAlgorithm", "SHA224")) {
                hash = "SHA224";
            } else if(hashInt[2*i] == pn.getProtocolNumber(
                "*", "HashAlgorithm", "SHA256")) {
                hash = "SHA256";
            } else if(hashInt[2*i] == pn.getProtocolNumber(
                "*", "HashAlgorithm", "SHA384")) {
                hash = "SHA384";
            } else if(hashInt[2*i] == pn.getProtocolNumber(
                "*", "HashAlgorithm", "SHA512")) {
                hash = "SHA512";
            }

            if(hashInt[2*i+1] == pn.getProtocolNumber(
                "*", "SignatureAlgorithm", "RSA")) {
                alg = "RSA";
            } else if(hashInt[2*i+1] == pn.getProtocolNumber(
                "*", "SignatureAlgorithm", "DSA")) {
                alg = "DSA";
            } else if(hashInt[2*i+1] == pn.getProtocolNumber(
                "*", "SignatureAlgorithm", "ECDSA")) {
                alg = "ECDSA";	
            }
            hashStr[i] = hash+"with"+alg;
        }

        return hashStr;
    }

    public void dump(PrintStream out, String shift) {
        out.println(shift+"Supported Hash Types");
        MessageDumpUtil.dumpStringArray(getSupportedHashTypesStr(),
            out, shift+"  ");
    }

}

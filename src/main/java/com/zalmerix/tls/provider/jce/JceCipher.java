/*
 * Adapts a javax.crypto.Cipher, supplied through setUnderlyingObject, to the library's Cipher
 * interface. setUnderlyingObject must run before any other method. It stores the cipher, marks it
 * as AEAD when its algorithm name contains GCM or CCM, sets the provider flags and caches the
 * block size. The update methods then branch on those flags: AEAD ciphers finish in one doFinal
 * per call, and the sunp11bug path feeds whole blocks and a trailing partial block in separate
 * calls, tracking the running remainder in bytesAlreadySent. Checked JCE exceptions are logged and
 * rethrown as IllegalStateException, InvalidKeyException or IllegalArgumentException.
 */
package com.zalmerix.tls.provider.jce;

import com.zalmerix.locale.Resources;
import com.zalmerix.tls.ciphersuite.CryptoNames;
import com.zalmerix.tls.provider.Cipher;
import com.zalmerix.tls.provider.CryptoWrapper;
import com.zalmerix.tls.provider.Prng;
import com.zalmerix.tls.util.SSLLog;

import java.lang.reflect.Constructor;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JceCipher implements CryptoNames, CryptoWrapper, Cipher
{
    private javax.crypto.Cipher jceCipher;
    /**
     * Cached block size: -1 means not yet read, 0 means a stream cipher.
     */
    private int blockSize;
    /**
     * Bytes of an unfinished block already passed to the cipher on the sunp11bug path; it stays
     * below blockSize and is reset by setUnderlyingObject.
     */
    private int bytesAlreadySent;
    private boolean sunp11bug;
    private boolean eracomSlowBug;
    private boolean AEADcipher;

    /**
     * Loaded by the first AEAD init and then shared by all instances.
     */
    private static Class gcmParameterSpec;
    private static Constructor gcmParameterSpecConstructor;

    public void setUnderlyingObject( Object obj )
    {
        bytesAlreadySent = 0;
        jceCipher = (javax.crypto.Cipher) obj;
        String algorithm = jceCipher.getAlgorithm();

        // This is a substring test, so any algorithm string mentioning GCM or CCM, such as
        // "AES/GCM/NoPadding", turns on the one-shot AEAD handling in update.
        if( algorithm.indexOf("GCM") > -1 || algorithm.indexOf("CCM") > -1 )
        {
            AEADcipher = true;
        }
        else
        {
            AEADcipher = false;
        }

        
        String provider = jceCipher.getProvider().getName();
        boolean shouldBuffer = false;
        
        // Set only when the provider name contains SunPKCS11 and the algorithm begins with AES or
        // contains DES or EDE; every other combination clears it.
        if((provider.indexOf("SunPKCS11") != -1) &&
            (algorithm.startsWith("AES") || algorithm.indexOf("DES") != -1 || algorithm.indexOf("EDE") != -1))
        {
            sunp11bug = true;
        }
        else
        {
            sunp11bug = false;
        }

        // Lowercasing makes the "era" substring match case-insensitive.
        provider = provider.toLowerCase();
        if( provider.indexOf("era") != -1 )
        {
            eracomSlowBug = true;
        }

        // Resetting to -1 forces getBlockSize to query the new cipher instead of returning the
        // previous one's size. If that query throws, the failure is logged and ignored, and the
        // field stays -1.
        blockSize = -1;
        // prime pump
        try{
            getBlockSize();
        }
        catch(Throwable t)
        {
            SSLLog.log(3, this, "Ignoring",t);
        }
    }
    
    public int getBlockSize()
    {
        if(blockSize != -1)
        {
            return blockSize;
        }
        blockSize = jceCipher.getBlockSize();
        // A block size of 1 is stored as 0, so callers and the block-splitting test in update
        // (blockSize > 0) treat the cipher as a stream cipher.
        if (blockSize == 1) // stream ciphers
        {
            blockSize = 0;
        }
        return blockSize;
    }

    /**
     * Initializes the cipher with the given key and optional IV.
     *
     */
    public void init( int opmode, Key key, byte[] iv )
            throws InvalidKeyException
    {
        try{
            // The encoded key is cloned so the parity adjustment below never alters the caller's
            // key bytes.
            byte[] key_bytes = key.getEncoded().clone();

            //
            // Set odd parity on DES key bytes
            //
            if (jceCipher.getAlgorithm().startsWith("DES"))
            {
                // This matches any algorithm name starting with DES, DESede included. Each byte
                // gets odd parity by setting or clearing its lowest bit.
                for (int i = 0; i < key_bytes.length; i++)
                {
                    int b = key_bytes[i] & 0xff;
                    // Bit 0 is the parity bit itself, so it is shifted out and only bits 1 to 7
                    // are counted. Example: 0x00 has zero set bits, an even count, so it becomes
                    // 0x01; 0x02 has one set bit, so bit 0 is cleared and the byte stays 0x02.
                    b >>= 1;
                    int parity = 0;
                    for (int j = 0; j < 7; j++)
                    {
                        if (b % 2 == 1) parity++;
                        b >>= 1;
                    }
                    if (parity % 2 == 0)
                    {
                        key_bytes[i] = (byte) (key_bytes[i] | 1);
                    }
                    else
                    {
                        key_bytes[i] = (byte) (key_bytes[i] & 0xfe);
                    }
                }
            }
            
            SecretKeySpec jceKey = new SecretKeySpec( key_bytes, key.getAlgorithm() );
            // An IV is used only when one is given, its length is above zero and the cipher
            // reports a positive block size; otherwise the cipher is initialised with the key
            // alone.
            if((iv != null) && (iv.length > 0) && (jceCipher.getBlockSize() > 0))
            {
                IvParameterSpec ivSpec = new IvParameterSpec( iv );
                jceCipher.init( opmode, jceKey, ivSpec );
            }
            else
            {
                jceCipher.init( opmode, jceKey );
            }
        }
        catch( InvalidAlgorithmParameterException e )
        {
            SSLLog.log( 3, this, e );
            // An unacceptable IV reaches callers as InvalidKeyException, the only checked
            // exception this method declares.
            throw new InvalidKeyException(e.toString());
        }


    }

   /**
    * @throws IllegalStateException on error
    * @return byte[] new buffer from update call
    */
    public byte[] update( byte[] input )
        throws IllegalStateException
    {
        // The whole array is processed; a null input throws NullPointerException at input.length.
        return update(input, 0, input.length);
    }

    public byte[] update(byte[] input,
                          int    inputOffset,
                          int    inputLen)
        throws IllegalStateException
    {
        //
        // AEAD ciphers process all data at once with no "more to follow" option
        //

        if( AEADcipher )
        {
            // Each AEAD update is a complete doFinal, so the caller must pass the whole record in
            // one call.
            return doFinal( input, inputOffset, inputLen );
        }

        if( eracomSlowBug )
        {
            // The slice is copied into a fresh array of exactly inputLen bytes, and the
            // single-argument update is used instead of passing offsets.
            byte[] bad = new byte[inputLen];
            System.arraycopy(input, inputOffset, bad, 0, inputLen );
            return jceCipher.update(bad);
        }

        //
        //  SunPKCS11 workaround: pass whole blocks separately from the trailing partial block
        //
        if( sunp11bug && blockSize >0 )
        {
            // Trace with blockSize 16. With bytesAlreadySent 0 and inputLen 20, leftOver is 4, so
            // 16 bytes and then 4 bytes are sent and bytesAlreadySent becomes 4. A following
            // 10-byte call gives totalSize 14: firstSendLength -4 is clamped to 0 and leftOver 14
            // to 10, so one 10-byte call is made and bytesAlreadySent becomes 14.
            int totalSize = bytesAlreadySent+inputLen;
            int leftOver = (totalSize % blockSize);
            if( leftOver != 0)
            {
                // firstSendLength goes negative when the carried remainder is larger than the
                // whole-block part this call could complete, as in the 10-byte step above.
                int firstSendLength = inputLen-leftOver;
                if( firstSendLength < 0 )
                {
                    firstSendLength = 0;
                }
                byte[] toReturn = null;
                if( firstSendLength != 0)
                {
                    toReturn = jceCipher.update(input,inputOffset,firstSendLength);
                }
                if( leftOver > inputLen )
                {
                    leftOver = inputLen;
                }

                byte[] otherCall = jceCipher.update(input,inputOffset+firstSendLength,leftOver);

                if( toReturn == null )
                {
                    toReturn = otherCall;
                }
                bytesAlreadySent = totalSize % blockSize;
                return toReturn;
            }
            else
            {
                // The running total lands on a block boundary, so the input goes in one call and
                // the carried remainder is cleared.
                bytesAlreadySent = 0;
                return jceCipher.update(input, inputOffset, inputLen);
            }
        }
        else
        {
            return jceCipher.update( input, inputOffset, inputLen );
        }
    }

    /**
     * @throws IllegalStateException on error
     * @return int total bytes written to output buffer (may be 0)
     */
    public int update( byte[] input, int inputOffset, int inputLen,
                        byte[] output, int outputOffset )
        throws IllegalStateException
    {
        //
        // AEAD ciphers process all data at once with no "more to follow" option
        //
        if( AEADcipher )
        {
            // The output array must have room for the whole doFinal result at outputOffset;
            // arraycopy throws otherwise.
            byte[] res = doFinal( input, inputOffset, inputLen );
            System.arraycopy( res, 0, output, outputOffset, res.length);
            return res.length;
        }

        try
        {
            if( eracomSlowBug )
            {
                byte[] badBuffer = new byte[inputLen];
                System.arraycopy(input, inputOffset, badBuffer, 0, inputLen);
                byte[] result = jceCipher.update(badBuffer);
                System.arraycopy(result,0, output, outputOffset, result.length);
                return result.length;
            }

            // Without the sunp11bug flag, or with a stream cipher, the call maps straight onto the
            // JCE output-buffer update.
            if( !sunp11bug || blockSize <=0 )
            {
                return jceCipher.update( input, inputOffset, inputLen,
                    output, outputOffset );
            }

            //
            //  SunPKCS11 workaround: pass whole blocks separately from the trailing partial block
            //
            int totalSize = bytesAlreadySent+inputLen;
            int leftOver  = (totalSize % blockSize);
            if( leftOver != 0 )
            {
                int firstSendLength = inputLen-leftOver;
                if( firstSendLength < 0 )
                {
                    firstSendLength = 0;
                }
                int toReturn = 0;
                if( firstSendLength != 0 )
                {
                    toReturn = jceCipher.update( input, inputOffset, firstSendLength,
                        output, outputOffset );
                    // Advancing outputOffset by the bytes just written places the partial-block
                    // output after the whole-block output, and the return value is their sum.
                    outputOffset += toReturn;
                }
                if( leftOver > inputLen )
                {
                    leftOver = inputLen;
                }

                toReturn += jceCipher.update(input,inputOffset+firstSendLength,leftOver,
                    output,  outputOffset);

                bytesAlreadySent = totalSize % blockSize;
                return toReturn;
            }
            else
            {
                bytesAlreadySent = 0;
                return jceCipher.update(input, inputOffset, inputLen, output, outputOffset);
            }
        }
        catch( Exception e )
        {
            SSLLog.log(3,this, e);
            // Any failure here, a too-small output buffer included, is logged and rethrown as
            // IllegalStateException carrying the original message.
            throw new IllegalStateException(e.getMessage());
        }

    }

    public void init( int opmode,
                      Key key,
                      Prng random )
        throws InvalidKeyException
    {
        // A null Prng becomes a null SecureRandom. The key goes to the cipher unchanged, with no
        // parity adjustment and no IV.
        jceCipher.init( opmode, key, ( random == null ) ? null : random.getSecureRandom() );
    }

    /**
     * @param params iv (byte[]), aad (byte[]), tag length (Integer), payload length (Integer)
     */
    public void init( int opmode, Key key, Object[] params)
        throws IllegalArgumentException
    {
        // Only ciphers marked as AEAD in setUnderlyingObject accept this form; others get
        // IllegalArgumentException.
        if( !AEADcipher )
        {
            throw new IllegalArgumentException( Resources.getMessage("151") );
        }

        // Only opmode 1, the value of ENCRYPT_MODE, selects encryption; any other value selects
        // decryption.
        int mode = ( opmode == 1 ) ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE;

        try
        {
            // params is positional: index 0 is the IV, 1 the AAD and 2 the tag length. A wrong
            // type or a short array throws, and the caller sees IllegalArgumentException.
            byte[] iv = (byte[])params[0];
            byte[] aad = (byte[])params[1];

            Integer tagLen = (Integer)params[2];
            Integer pLen   = (Integer)params[3];

            byte[] bKey = key.getEncoded();

            // The key bytes are always wrapped as an AES key, whatever algorithm the passed key
            // names.
            SecretKey aesKey =  new SecretKeySpec( bKey, "AES" );

            // The spec class and its (byte[], byte[], int) constructor are looked up reflectively
            // once and kept in static fields for later calls.
            if( gcmParameterSpec == null )
            {
                try
                {
                    gcmParameterSpec = Class.forName("com.zalmerix.ecc.spec.GCMParameterSpec");
                    gcmParameterSpecConstructor=gcmParameterSpec.getConstructor(new byte[0].getClass(),new byte[0].getClass(),Integer.TYPE);
                }
                catch(Exception e)
                {
                    SSLLog.log(3,this, "System appears to be missing GCM" );
                    SSLLog.log(3,this, e );

                    // The outer handler below catches this IllegalStateException, so the caller
                    // sees IllegalArgumentException.
                    throw new IllegalStateException( e.getMessage() );
                }
            }

            AlgorithmParameters param = AlgorithmParameters.getInstance("GCM", "Zalmerix");

            // The constructor takes IV, AAD and tag length in that order, so the AAD travels
            // inside the spec; no separate AAD call is made.
            Object paramSpec = gcmParameterSpecConstructor.newInstance( new Object[]{ iv, aad, tagLen } );
            param.init( (AlgorithmParameterSpec) paramSpec );
            // The spec class and its parameters come from the Zalmerix provider, so the cipher
            // must accept that spec type.
            jceCipher.init( mode, aesKey, param.getParameterSpec( gcmParameterSpec ), null );
        }
        catch( Exception e )
        {
            SSLLog.log(3,this, e);
            throw new IllegalArgumentException( Resources.getMessage("151") );
        }
    }

    public byte[] doFinal( byte[] input, int inputOffset, int inputLen )
        throws IllegalStateException
    {
        try
        {
            // Both update forms use this for AEAD processing. Any JCE failure, such as a failed
            // tag check on decryption, becomes IllegalStateException.
            return jceCipher.doFinal( input, inputOffset, inputLen );
        }
        catch( Exception e )
        {
            SSLLog.log( 3, this, e );
            throw new IllegalStateException(e.getMessage());
        }
    }
}

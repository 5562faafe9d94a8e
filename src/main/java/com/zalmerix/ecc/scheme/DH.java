package com.zalmerix.ecc.scheme;

import java.math.BigInteger;
import java.util.Random;

/**
 * <p>Diffie-Hellman shared secret computation: the peer's value is raised
 * to the private exponent modulo the prime. The keys passed to init are
 * the prime, the base value and the exponent, as unsigned big-endian bytes.
 */
public final class DH extends CryptoTransform {

    /**
     * The shared secret, computed once in init and padded to the prime's byte length. reset zeroes
     * it.
     */
    private byte [] result;

    public DH() {
        super("DH");
    }


    /**
     * Only mode 6 is accepted. keys[0] is the prime, keys[1] the value that is raised, and keys[2]
     * the exponent, all read as unsigned big-endian bytes. The result is computed here at once.
     * transform only copies it out.
     */
    public void init( int mode, Object [] keys, Random rand) 
        throws IllegalArgumentException {
    
        if (mode!=6 ||
            (keys==null)||
            (keys.length<2)) {

            throw new IllegalArgumentException("wrong params");
        }

        super.init(mode, keys, rand);
        
        try {
            BigInteger m   = new BigInteger(1, (byte [])keys[0]);
            BigInteger res = new BigInteger(1, (byte [])keys[1]);
            BigInteger par = new BigInteger(1,(byte [])keys[2]);


            // The result is (keys[1] ^ keys[2]) mod keys[0].
            res = res.modPow(par,m);
            
            // toByteArray may add a leading sign byte or drop leading zeros;
            // normalize the result to the length of the prime.
            byte [] modPowByteArray = res.toByteArray();
            // Output length is the byte length of the prime as supplied, leading zeros included.
            int length = ((byte [])keys[0]).length;
            
            result = new byte[length ];

            // Example with a 2-byte prime: a result of 0xFF00 encodes as 00 FF 00, so the sign
            // byte is dropped. A result of 0x05 encodes as 05 and is left-padded to 00 05.
            if (length+1 == modPowByteArray.length) {

                //remove the leading sign byte which is 0x00
                System.arraycopy(modPowByteArray,1,result,0,length);
            }             
            else if (length > modPowByteArray.length ) {
                //left-pad with zeros
                System.arraycopy(modPowByteArray,0,result,length-modPowByteArray.length,modPowByteArray.length);
            }

            else if (length == modPowByteArray.length ) {
              
                result=modPowByteArray;
            }
            
        } catch (Exception e) {
            // The state is cleared before rethrowing, so a failed init leaves no result behind.
            reset();
            e.printStackTrace();
            throw new IllegalArgumentException(e.getMessage());
        }
    }


    /**
     * The output is always the full secret, whatever the input length.
     */
    public int outputSize( int inputLen, boolean isThisLast) 
        throws IllegalStateException {

        if (mode == 6) {
            return result.length;
        } else {
            throw new IllegalStateException("wrong mode");
        }
    }    
 

    public void reset() {

        super.reset();
        
        // The secret bytes are overwritten before the reference is dropped.
        if (result!=null) {
            int i=0;
            while (i<result.length) result[i++] = 0;
        }
            
        result = null;
    }


    /**
     * The input is ignored. This copies the whole secret to out at outOffset and returns its
     * length. out must have at least result.length bytes from outOffset.
     */
    public int transform( byte[] in, int offset, int len,
                          byte[] out, int outOffset, boolean isThisLast )

        throws IllegalArgumentException, IllegalStateException 

    {
        if (mode!=6 )
            throw new IllegalStateException("wrong mode");

        if (out==null || (out.length-outOffset < result.length)) 
            throw new IllegalArgumentException("out buf error");

        System.arraycopy(result, 0, out, outOffset, result.length);
        
        return result.length;
    }
}

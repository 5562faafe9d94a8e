package com.zalmerix.tls.provider.keys;

import java.math.BigInteger;

/**
 * Diffie-Hellman parameters: the prime, the generator and the key length.
 */
public final class DhParams {
    private BigInteger prime;
    private BigInteger generator;
    private int keyLength;
    
    /**
     * Both built-in primes use this generator of 2.
     */
    private static final BigInteger defaultGenerator = BigInteger.valueOf(2);
    private static final BigInteger prime1024 = new BigInteger("179769313486231590770839156793787453197860296048756011706444423684197180216158519368947833795864925541502180565485980503646440548199239100050792877003355816639229553136239076508735759914822574862575007425302077447712589550957937778424442426617334727629299387668709205606050270810842907692932019128194467627007", 10);
    /**
     * Static fields initialise in textual order, so this array must stay above prime512 or that
     * initialiser sees null.
     */
    private static final byte[] prime512Bytes = new byte[] {
        (byte)0xf5,(byte)0x2a,(byte)0xff,(byte)0x3c,(byte)0xe1,(byte)0xb1,(byte)0x29,(byte)0x40,
        (byte)0x18,(byte)0x11,(byte)0x8d,(byte)0x7c,(byte)0x84,(byte)0xa7,(byte)0x0a,(byte)0x72,
        (byte)0xd6,(byte)0x86,(byte)0xc4,(byte)0x03,(byte)0x19,(byte)0xc8,(byte)0x07,(byte)0x29,
        (byte)0x7a,(byte)0xca,(byte)0x95,(byte)0x0c,(byte)0xd9,(byte)0x96,(byte)0x9f,(byte)0xab,
        (byte)0xd0,(byte)0x0a,(byte)0x50,(byte)0x9b,(byte)0x02,(byte)0x46,(byte)0xd3,(byte)0x08,
        (byte)0x3d,(byte)0x66,(byte)0xa4,(byte)0x5d,(byte)0x41,(byte)0x9f,(byte)0x9c,(byte)0x7c,
        (byte)0xbd,(byte)0x89,(byte)0x4b,(byte)0x22,(byte)0x19,(byte)0x26,(byte)0xba,(byte)0xab,
        (byte)0xa2,(byte)0x5e,(byte)0xc3,(byte)0x55,(byte)0xe9,(byte)0x2a,(byte)0x05,(byte)0x5f
    };
    /**
     * The signum of 1 reads the bytes as unsigned. The first byte has its top bit set, so the
     * two's-complement constructor would give a negative number.
     */
    private static final BigInteger prime512 = new BigInteger(1,prime512Bytes);
    /**
     * Construct a DH parameter instance with the default 1024-bit parameters.
     */
    public DhParams () {
        // Gives the same values as DhParams(1024).
        generator = defaultGenerator;
        prime = prime1024;
        keyLength = 1024;
    }
    /**
     * Construct a DH parameter instance with built-in parameters for the
     * provided key size.
     * @param keyLength      The length of the keys to be generated (512 or 1024).
     * @throws IllegalArgumentException if illegal parameter length is specified
     */
    public DhParams (int keyLength)
        throws IllegalArgumentException {
        // Only 512 and 1024 are accepted. Any other length, including 0, throws before a field is
        // set.
        switch (keyLength) {
            case 512:
                this.keyLength = keyLength;
                generator = defaultGenerator;
                prime = prime512;
                break;
            case 1024:
                generator = defaultGenerator;
                prime = prime1024;
                this.keyLength = 1024;
                break;
            default:
                throw new IllegalArgumentException("illegal DH parameter length");
        }
    }
    
    /**
     * Construct a DH parameter instance with a key length of 0.
     * @param prime             The prime of the DH keys.
     * @param generator         The generator of the DH keys.
     */
    public DhParams (BigInteger prime, BigInteger generator) {
        this.prime = prime;
        this.generator = generator;
        // Zero marks that no length was given, and getKeyLength returns 0 for these parameters.
        this.keyLength = 0;
    }
   
    /**
     * Construct a DH parameter instance.
     * @param prime             The prime of the DH keys.
     * @param generator         The generator of the DH keys.
     * @param keyLength         The length of the keys to be generated.
     */
    public DhParams (BigInteger prime, BigInteger generator, int keyLength) {
        // The length is stored as given and is not compared with the bit length of prime.
        this.prime = prime;
        this.generator = generator;
        this.keyLength = keyLength;
    }
    
    /**
     * Answer the length of the DH key.
     *
     * @return The length of the DH key.
     */
    public int getKeyLength () {
        return keyLength;
    }
    /**
     * Answer the prime of the DH parameters.
     *
     * @return The prime of the DH parameters.
     */
    public BigInteger getPrime () {
        return prime;
    }
    
    /**
     * Answer the generator of the DH parameters.
     *
     * @return The generator of the DH parameters.
     */
    public BigInteger getGenerator () {
        return generator;
    }
    
}

package com.zalmerix.tls.provider.keys;

import java.math.BigInteger;

/**
 * Elliptic curve domain parameters.
 */
public final class CurveParams {
    /**
     * Only the constructor assigns these fields, and BigInteger is immutable, so the values a
     * getter returns never change afterwards.
     */
    private BigInteger curvePrime;
    private BigInteger curveA; 
    private BigInteger curveB;
    private BigInteger baseX;
    private BigInteger baseY;
    private BigInteger order;
    private BigInteger cofactor;
    private BigInteger seed;
    
    /** 
     * Construct the curve parameters with the specified curve parameters.
     */
    public CurveParams (
        BigInteger curvePrime,
        BigInteger curveA, 
        BigInteger curveB,
        BigInteger baseX,
        BigInteger baseY,
        BigInteger order,
        BigInteger cofactor,
        BigInteger seed
    ) {
        // No argument is checked; a null is stored and the getter returns it unchanged. All eight
        // parameters are BigInteger, so a caller that swaps two, such as baseX and baseY, still
        // compiles.
        this.curvePrime = curvePrime;
        this.curveA = curveA;
        this.curveB = curveB;
        this.baseX = baseX;
        this.baseY = baseY;
        this.order = order;
        this.cofactor = cofactor;
        this.seed = seed;
    }
    
    /**
     * Answer the curve prime field.
     *
     * @return The curve prime field.
     */
    public BigInteger getCurvePrime () {
        return curvePrime;
    }
    
    /**
     * Answer the curve A parameter.
     *
     * @return The curve A parameter.
     */
    public BigInteger getCurveA () {
        return curveA;
    }
    
    /**
     * Answer the curve B parameter.
     *
     * @return The curve B parameter.
     */
    public BigInteger getCurveB () {
        return curveB;
    }
    
    /**
     * Answer the cofactor.
     *
     * @return The cofactor.
     */
    public BigInteger getCofactor () {
        return cofactor;
    }
   
    /**
     * Answer the X parameter of base point.
     *
     * @return The X parameter of base point.
     */
    public BigInteger getBaseX () {
        return baseX;
    }
    
    /**
     * Answer the Y parameter of base point.
     *
     * @return The Y parameter of base point.
     */
    public BigInteger getBaseY () {
        return baseY;
    }
    
    /**
     * Answer the order.
     *
     * @return The order.
     */
    public BigInteger getOrder () {
        return order;
    }
    
    /**
     * Answer the seed.
     *
     * @return The seed.
     */
    public BigInteger getSeed () {
        return seed;
    }
}

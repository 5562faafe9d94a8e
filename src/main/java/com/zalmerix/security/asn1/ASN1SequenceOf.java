package com.zalmerix.security.asn1;

import com.zalmerix.tls.util.SSLLog;

import java.util.Vector;

/**
 * ASN1SequenceOf is an abstract class for declaring DER SequenceOf structures.
 * <p>
 * DER sequencesOf encapsulate a set of other ASN1 objects.
 * <p>
 * When declaring a new DER SequenceOf, this class must be extended. In the 
 * constructor of the subclass, call the parent's constructor with a pattern
 * object, such as the following:
 * <pre>
 * public MySequenceOf()
 * {
 *     super(new MyASN1Type());
 * }
 * </pre>
 * MyASN1Type is the of class of objects contained in this type.
 * Elements can to this sequenceOf can then be added with addItem. When
 * decoding the Sequence, the pattern is used to determine what type of object
 * is created to read each element of the sequence.
 *
 * @see ASN1SequenceOf
 * @see ASN1Set
 * @see ASN1SetOf
 * @see ASN1Type
 * @see DERInputStream
 * @see DEROutputStream
**/
public abstract class ASN1SequenceOf extends ASN1Sequence
{

    /**
     * The prototype whose runtime class is instantiated for each decoded element; that class needs
     * an accessible no-argument constructor.
     */
    ASN1Type pattern;
    Vector sequence;

    /**
     * Use this constructor for initializing SequenceOf objects to contain
     * objects of the specified pattern class.
     * 
     * @param pattern an object that is the same type of object that will 
     *                              be contained in this sequence
    **/
    public ASN1SequenceOf(ASN1Type pattern)
    {
        this.pattern = pattern;
        sequence = new Vector();
    }

    /** 
     * Returns the number of elements in the sequence.
     *
     * @return the number of elements in the sequence
     */
    public int size()
    {
        return sequence.size();
    }

    /** 
     * Adds an element to the sequence. An element whose tag does not match
     * the pattern's tag is not added.
     *
     * @param item the ASN1Type to be added to this set.
     * @return true if the {@code item} was successfully added; otherwise, false
     **/
    public boolean addItem(ASN1Type item) 
    {
        // Only the tag is compared, so any object carrying the pattern's tag is accepted, whatever
        // its class.
        if (item.tag() == pattern.tag()) {
            sequence.addElement(item);
            return true;
        } else {
            return false;
        }
    }

    /** 
     * Gets the ASN1Type element located at {@code index}.
     *
     * @param index a positive index into the set of children
     * @return the element located at {@code index}
     **/
    public ASN1Type getItem(int index)
    {
        // Out-of-range indexes, negative ones included, give null instead of throwing.
        if(index<0 || index>=sequence.size())
            return null;
        else
            return (ASN1Type)sequence.elementAt(index);
    }

    /** 
     * Removes the ASN1Type element located at {@code index}.
     *
     * @param index a positive index into the set of children
     * @return true if the item was removed, false if the index
     * was not valid.
     **/
    public boolean removeItem(int index)
    {
        // An invalid index leaves the sequence unchanged and reports false.
        if(index<0 || index>=sequence.size())
            return false;
        else {
            sequence.removeElementAt(index);
            return true;
        }
    }


    /**
     * Decodes an ASN1SequenceOf structure based on the supplied stream's data
     *
     */
    protected void decodeContents(ASN1InputStream istr)
                throws ASN1ParsingException
    {
        
        // Decoding replaces any existing elements instead of appending to them.
        sequence = new Vector();
        try {
            // Elements are read until the stream reports end of contents; an empty stream leaves
            // the sequence empty.
            while(!istr.eof()) {
                // A fresh instance per element, so decoded elements never share state with the
                // pattern or with each other.
                ASN1Type object = (ASN1Type)(pattern.getClass().newInstance());
                object.decode(istr);
                sequence.addElement(object);                
            }
        } catch (InstantiationException e) {
            // Reflection failures are logged and rethrown as parsing errors so callers see one
            // exception type.
            SSLLog.log(3, this, e);
            throw new ASN1ParsingException(e.getMessage());
        } catch (IllegalAccessException e) {
            SSLLog.log(3, this, e);
            throw new ASN1ParsingException(e.getMessage());
        }
    }

    /**
     * Encodes the ASN1SequenceOf structure to the supplied stream.
     *
     */
    protected void encodeContents(ASN1OutputStream ostr)
                throws ASN1EncodingException
    {
        // Elements are written in insertion order; no sorting is done here.
        for (int i=0; i<sequence.size(); i++) {
            ASN1Type object = (ASN1Type)sequence.elementAt(i);
            object.encode(ostr);
        }
    }
}

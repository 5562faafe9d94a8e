package com.zalmerix.security.asn1;

import com.zalmerix.tls.util.SSLLog;

import java.util.Vector;

/**
 *
 * A SetOf encapsulates an unordered group of objects with no duplicates.
 * SetOfs are encoded by encoding and concatenating the encoding of its
 * contents in increasing tag order. If two tags are the same, they
 * are encoded in decreasing length order.
 * <p>
 * When declaring a new SetOf, this class must be extended. In the 
 * constructor of the subclass, call the parent's constructor with a pattern
 * object. For example:
 * <pre>
 * public MySetOf()
 * {
 *     super(new MyASN1Type());
 * }
 * </pre>
 * MyASN1Type is the of class of objects contained in this type.
 * Elements can to this sequenceOf can then be added with addItem. When
 * decoding the Sequence, the pattern is used to determine what type of object
 * is created to read each element of the sequence.
 *
 * @see ASN1Set
 * @see ASN1SequenceOf
 * @see ASN1Sequence
 * @see ASN1Type
 * @see DERInputStream
 * @see DEROutputStream
 *
**/
public abstract class ASN1SetOf extends ASN1Structured 
{
    ASN1Type pattern;
    Vector set;

    /**
     * Use this constructor for initializing SetOf objects to contain
     * objects of the specified pattern class.
     *
     * @param pattern an object that is the same type of object that will 
     *                              be contained in this set
    **/
    public ASN1SetOf(ASN1Type pattern)
    {
        // The pattern's class must be instantiable without arguments, because decodeContents
        // creates one per element.
        this.pattern = pattern;
        set = new Vector();
    }

    /**
     * Returns the tag value. This method returns the hex value 0x11, which is
     * the universal tag for a set of.
     *
     * @return the tag value, 0x11.
     **/
    public byte typeTag() {
        // Same tag as a plain Set; the two differ only in how the contents are handled.
        return (byte) 0x11;
    }

    /** 
     * Returns the number of elements in the sequence.
     *
     * @return the number of elements in the sequence
     */
    public int size()
    {
        return set.size();
    }

    /** 
     * Returns the ASN1Type element located at {@code index}.
     *
     * @param index a positive index into the sequence of children
     *          
     * @return the element located at {@code index}
     **/
    public ASN1Type getItem(int index)
    {
        // Out-of-range indexes give null rather than throwing.
        if (index >= 0 && index < set.size())
            return (ASN1Type)set.elementAt(index);
        else
            return null;
    }

    /** 
     * Adds an ASN1Type element to the sequence. The tag of the new
     * element must match the pattern's tag.
     *
     * @param item the ASN1Type to be added to this set of.
     **/
    public boolean addItem(ASN1Type item)
    {
        // Only the tag is checked, so items of another class with the same tag are accepted.
        if (item.tag() == pattern.tag()) {
            set.addElement(item);
            return true;
        } else {
            return false;
        }
    }

    /** 
     * Removes the ASN1Type element located at {@code index}.
     *
     * @param index a positive index into the sequence of children
     *              @return true if the element was removed
     **/
    public boolean removeItem(int index)
    {
        // An invalid index leaves the set unchanged.
        if(index>=0 && index<set.size()) {
            set.removeElementAt(index);
            return true;
        }
        else
            return false;
    }

    /**
     * Using the raw ASN.1 data in {@code istr}, decodes the content and
     * causes this SetOf object to be represented by that content.
     *
     * @param istr an ASN.1 input stream
    **/
    public void decode(ASN1InputStream istr) throws ASN1ParsingException
    {
        // The stream drives decoding and calls decodeContents for the elements.
        istr.decodeSetOf(this);
    }

    /**
     * Encodes the ASN1SetOf structure to the supplied stream.
     *
     * @param ostr an ASN.1 output stream
    **/
    public void encode(ASN1OutputStream ostr) throws ASN1EncodingException
    {
        ostr.encodeSetOf(this);
    }

    /**
     * Decodes an ASN1SetOf structure.
     *
     */
    protected void decodeContents(ASN1InputStream istr)
                throws ASN1ParsingException
    {
        
        // Decoding discards any elements added before.
        set = new Vector();
        // Empty contents give an empty set without any reflection being attempted.
        if (istr.eof()) {
            return;
        }
        
        try {
            while(!istr.eof()) {
                // A new instance of the pattern's class is made for every element read.
                ASN1Type object = (ASN1Type)(pattern.getClass().newInstance());
                object.decode(istr);
                set.addElement(object);
            }
        } catch (InstantiationException e) {
            // Reflection failures are logged and turned into parsing errors.
            SSLLog.log(3, this, e);
            throw new ASN1ParsingException(e.getMessage());
        } catch (IllegalAccessException e) {
            SSLLog.log(3, this, e);
            throw new ASN1ParsingException(e.getMessage());
        }
    }

    /**
     * Encodes the contents of the ASN1SetOf structure to the supplied stream.
     *
    **/
    protected void encodeContents(ASN1OutputStream ostr)
                throws ASN1EncodingException
    {
        // Elements are written in insertion order; this method does no sorting by tag or length.
        for (int i=0; i<set.size(); i++) {
            ASN1Type object = (ASN1Type)set.elementAt(i);
            object.encode(ostr);
        }
    }
}

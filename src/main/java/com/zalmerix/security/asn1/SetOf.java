package com.zalmerix.security.asn1;

import java.util.Vector;

/**
 * Represents an ASN.1 set-of type as defined in X.208.  The ASN.1 module 
 * that you are defining should compile to a subclass of this object. 
 */
public abstract class SetOf extends ConstructedObject {
	// The prototypical object that all thingies in this set will look like.
    Asn1Object prototype;
    // The thingies in the set.
    Vector elements;
    
    /**
     * Constructs a set-of object of the specifed type.
     * @param obj The type that all elements in this set should have.
     */
    public SetOf(Asn1Object obj) {
        // prototype fixes the tag every element must carry and the class created for each element
        // when decoding.
        prototype = obj;
        elements = new Vector();
    }
    
    /**
     * Returns the ASN.1 tag for this <code>SetOf</code> instance 
     * (Constructed, Tag=17). 
     * @return The ASN.1 tag.
     */
    public byte getTag() {
        return Asn1Tags.SET_TAG;
    }
    
    /**
     * Returns the number of objects in the set.
     */
    public int size()
    {
        return elements.size();
    }
    
    /**
     * Returns the object at position i.
     */
    public Asn1Object get (int i)
    {
        // An index at or past the end returns null. A negative index reaches Vector, which throws.
        if (i < elements.size()) {
            return (Asn1Object)elements.elementAt(i);
        }
        return null;
    }
    
    /**
     * Adds an object to the set.
     * @param obj The object to add.
     * @return True if successful, false otherwise (i.e., object is not of the 
     * right type)
     */
    public boolean add (Asn1Object obj)
    {
        // Membership is checked only by tag, so any object with an equal tag is accepted whatever
        // its class.
        if (obj.tag() == prototype.tag()) {
            elements.addElement(obj);
            return true;
        }
        return false;
    }
    
    /**
     * Removes an element from the set.
     * @param i The position of the element to remove.
     * @return True or false dependent on the success of this operation.
     */
    public boolean remove (int i)
    {
        // An index at or past the end returns false. A negative index reaches Vector, which
        // throws.
        if (i < elements.size()) {
            elements.removeElementAt(i);
            return true;
        }
        return false;
    }
    
    /**
     * Accepts a reader to read and decode this object.
     * @see DerInput
     */
    public void accept(DerInput source) throws DecodeException 
    {
        source.accept(this);
    }
   
    /**
     * Accepts a writer to output this object's contents.
     */
    public void accept (Asn1Visitor destination) throws EncodeException
    {
        destination.visit(this);
    }
    
    /**
     * Reads the content octets of this, and everything else contained
     * within this instance, from the encoded content octets.
     *
     * @param source The reader to use while decoding.
     */
    protected void readContent(DerInput source) throws DecodeException 
    {
        // Decoding replaces any elements already held.
        elements = new Vector();
        if (source.atEnd()) {
            return;
        }
        try {
            // Reading stops at the first element whose tag differs, and that element is left in
            // source for the caller.
            while (source.peekTag() == prototype.tag()) {
                // The prototype's class needs an accessible no-argument constructor; failures are
                // rethrown as DecodeException.
                Asn1Object adder = prototype.getClass().newInstance();
                adder.accept(source);
                elements.addElement(adder);
            }
        }
        catch(InstantiationException e) {
            throw new DecodeException(e.getMessage());
        }
        catch(IllegalAccessException e) {
            throw new DecodeException(e.getMessage());
        }
    }
    
    /**
     * Writes the content octets of this, and everything else contained
     * within this instance, as encoded content octets.
     *
     * @param destination The visitor to use while encoding.
     */
    protected void writeContent (Asn1Visitor destination)
        throws EncodeException
    {
        // Elements are written in insertion order.
        for (int i = 0; i < elements.size(); i++) {
            ((Asn1Object)elements.elementAt(i)).accept(destination);
        }
    }
}

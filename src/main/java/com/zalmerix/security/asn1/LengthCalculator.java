package com.zalmerix.security.asn1;

/**
 * This visitor writes nothing. It only adds up how many bytes a DER encoding of the visited
 * objects would take.
 */
class LengthCalculator implements Asn1Visitor {
	// The running length total.
    private int length = 0;

    /**
     * See method of same name in Asn1Visitor for documentation.
     */
    public int getLength() { 
	    return length;
	}

	/**
     * See method of same name in Asn1Visitor for documentation.
     */
	public void visit(Asn1Encodable obj) {
        byte[] octets = obj.getContent();
        if (octets == null) {
             addHeader(obj.tag(), 0, true);
        } else {
            int len = octets.length;
            addHeader(obj.tag(), len + 1, true);
            length += len + 1;
        }
	}
    
    /**
     * See method of same name in Asn1Visitor for documentation.
     */
    public void visit (OctetString obj)
    {
        addPrimitive((PrimitiveValue)obj);
    }
    
	/**
     * See method of same name in Asn1Visitor for documentation.
     */
	public void visit(IntegerValue obj) {
        addPrimitive((PrimitiveValue)obj);
	}
    
	/**
     * See method of same name in Asn1Visitor for documentation.
     */
	public void visit(NullValue obj) {
        addPrimitive((PrimitiveValue)obj);
	}

	/**
     * See method of same name in Asn1Visitor for documentation.
     */
	public void visit(BitString obj) {
        addPrimitive((PrimitiveValue)obj);
    }
	
	/**
     * See method of same name in Asn1Visitor for documentation.
     */
	public void visit(Utf8String obj) {
        addPrimitive((PrimitiveValue)obj);
	}
	
	/**
     * See method of same name in Asn1Visitor for documentation.
     */
	public void visit(ObjectIdentifier obj) {
        addPrimitive((PrimitiveValue)obj);
	}

	/**
     * See method of same name in Asn1Visitor for documentation.
     */
	public void visit(PrintableString obj) {
        addPrimitive((PrimitiveValue)obj);
	}

	/**
     * See method of same name in Asn1Visitor for documentation.
     */
	public void visit(Sequence obj) {
        addConstructed((ConstructedObject)obj);
	}
    
    /**
     * See method of same name in Asn1Visitor for documentation.
     */
    public void visit (ContextTagged obj)
    {
        addConstructed((ConstructedObject)obj);
    }

    
	/**
     * See method of same name in Asn1Visitor for documentation.
     */
	public void visit(SetOf obj) {
        addConstructed((ConstructedObject)obj);
	}

	/**
	 * See method of same name in Asn1Visitor for documentation.
     **/	
    public void addBytes (byte[] octets, int position, int len)
    {
        length += len;
    }
    
    private void addHeader(byte tag, int length, boolean isPrim) {
        // One octet for the tag and one for the first length octet; a single-octet tag is assumed.
        int bufferSpaceRequired = 2;
        this.length += bufferSpaceRequired; // tag and first length octet
             
        // Lengths of 128 or more use the long form, which adds one octet per 8 bits of length. For
        // example, 200 adds 1 octet (81 C8) and 300 adds 2 (82 01 2C).
        if (length >= 128) {
            int temp = length;
            int numLenChars = 0;
            for (; temp > 0; temp = temp >> 8) {
                numLenChars++;
            }
            this.length += numLenChars;
        }
    }
    
	private void addPrimitive(PrimitiveValue value) { 
        byte[] octets = value.getContent();
        // Null content, as from NullValue, counts only the 2 header octets.
        if (octets == null) {
             addHeader(value.tag(), 0, true);
        } else {
            int len = octets.length;    // octets
            addHeader(value.tag(), len, true);
            length += len;
        }
	}
	
	private void addConstructed(ConstructedObject value) {
		// Children are measured first with this same visitor, because the header size depends on
		// the content length. The difference in the running total gives that length.
		int temp = length;
		try {
			value.writeContent(this);
		} catch (Exception e) { };
        int j = length - temp;
        addHeader(value.tag(), j, false);
	}
}

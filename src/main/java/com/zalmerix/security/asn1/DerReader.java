package com.zalmerix.security.asn1;

import com.zalmerix.locale.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is an implementation of a deserialization class 
 * <code>(DerInput)</code>. This class is specific to the DER encoding of 
 * ASN.1 and reads an ASN.1 DER tag from an input source.
 *
 * @see DerInput
 */
public class DerReader implements DerInput {
    // The input stream...
    InputStream input = null;
    // Capturing...
    boolean capturing = false;
    ByteArrayOutputStream captured = null;
    
    /**
     * Creates a new DER reader.
     * @param is The input source (will be checked by reads).
     */
    public DerReader(InputStream is)
    {
        input = is;
    }
    
    /**
     * Creates a new DER reader.
     * @param b The input byte array source (will be checked by reads).
     */
    public DerReader(byte[] b)
    {
        this(new ByteArrayInputStream(b));
    }
    
    /**
     * Accepts for general ASN.1 objects.
     * @param obj The ASN.1 object to accept, and to call with the plug-in
     *            reader methods.
     */
    public void accept(Asn1Encodable obj) throws DecodeException 
    {
        Header hdr = new Header((byte)0, 0, true);
        readTagged(obj,hdr);
        if (!hdr.constructed) {
            throw new DecodeException(Resources.getMessage("200"));
        }
        if (hdr.length < 0) {
            throw new DecodeException(Resources.getMessage("263"));
        }
        byte tag = readByte();
        hdr.length--;
        byte[] octets = new byte[hdr.length];
        readFully(octets, 0, hdr.length);
        obj.setContent(octets);
        obj.setTag(tag);
    }
    
    /**
     * Accepts for a octetString.
     * @param os The octetString to accept, and to call readPrimitive on.
     */
    public void accept(OctetString os) throws DecodeException
    {
        readPrimitive((PrimitiveValue)os);
    }
    
    /**
     * Accepts a IntegerValue.
     * @param obj The integer value read to accept, and to call the readPrimitive                on.
     */
    public void accept(IntegerValue obj) throws DecodeException 
    {
        readPrimitive((PrimitiveValue)obj);
    }
	
    /**
     * Accepts a null value.
     * @param obj The nullValue to accept, and to call the readPrimitive                on.
     */
    public void accept(NullValue obj) throws DecodeException
    {
        readPrimitive((PrimitiveValue)obj);
    }
    
    /**
     * Accepts a bitstring.
     * @param obj The bit string to accept, and to call read on to read in the
     *            object.
     */
    public void accept(BitString obj) throws DecodeException 
    {
        Header hdr = new Header((byte)0, 0, true);
        readTagged(obj,hdr);
        if (!hdr.constructed) {
            throw new DecodeException(Resources.getMessage("201"));
        }
        if (hdr.length < 0) {
            throw new DecodeException(Resources.getMessage("263"));
        }
        byte[] octets = new byte[hdr.length];
        readFully(octets, 0, hdr.length);
        obj.setContent(octets);
    } 
    
    /**
     * Accepts a UTF8String.
     * @param obj The UTF8String object to read from the input.
     */
    public void accept (Utf8String obj) throws DecodeException
    {
       Header hdr = new Header((byte)0, 0, true);
       readTagged(obj,hdr);
       if (!hdr.constructed) {
           throw new DecodeException(Resources.getMessage("202"));
       }
       if (hdr.length < 0) {
           throw new DecodeException(Resources.getMessage("263"));
       }
       byte[] octets = new byte[hdr.length];
       readFully(octets, 0, hdr.length);
       obj.setContent(octets); 
    }
    
    /**
     * Accepts a object identifier. Basically identical to 
     * the accept(DerInput source) method of Asn1Object.
     * @param oid The object identifier to read.
     */
    public void accept(ObjectIdentifier oid) throws DecodeException
    {
        readPrimitive((PrimitiveValue)oid);
    }
    
    /** 
     * Accepts a printable string. Basically identical to 
     * the accept(DerInput source) method of Asn1Object.
     */
    public void accept(PrintableString ps) throws DecodeException
    {
        readPrimitive((PrimitiveValue)ps);
    }
    
    /**
     * Accepts a sequence.
     */
    public void accept(Sequence seq) throws DecodeException
    {
        readConstructed((ConstructedObject)seq);
    }
    
    /**
     * Reads a context tagged element.
     */
    public void accept(ContextTagged ct) throws DecodeException
    {
        readConstructed(ct);
    }
       
    /**
     * Reads a set of elements.
     */
    public void accept(SetOf so) throws DecodeException
    {
        readConstructed((ConstructedObject)so);
    }
    
    /*
     * Tells if we are at the end of the stream.
     */
    public boolean atEnd ()
    {
        try {
            return input.available() == 0;
        }
        catch(IOException e) {
            return true;
        }
    }
    
    /**
     * Utility method for peeking at a tag.
     * @return The tag at the top of the stream (reset() is called
     *         on this reader).
     */
     public int peekTag() 
     {
         try {
             int result = -1;
             if (input.available() > 0) {
                 input.mark(1);
                 byte temp = readByte();
                 input.reset();
                 
                 // Knock off bits entailing constructed or primitive.
                 temp = (byte)(temp & ~(byte)Asn1Tags.CONSTRUCTED_BIT);
                 result = temp;
             }
             return result;
         }        
         catch(IOException e) {}
         catch(DecodeException e) {}
         return -1;
     }
    
    /** 
     * Utility method for determining how much is left in the stream.
     * @return How much data is remaining in the stream.
     */
    public int available() 
    {
        try {
            return input.available();
        }
        catch(IOException e) {
            return 0;
        }
    }
    
    /**
     * Skips the remaining data in the stream.
     */
    public void skipRemaining() 
    {
        try {
            if (!capturing) {
                input.skip(input.available());
            }
            else {
                try {
                    // Read through readFully so the skipped bytes are captured.
                    int len = input.available();
                    byte[] thingie = new byte[len];
                    readFully(thingie, 0, len);
                } 
                catch (DecodeException e) {
                }
            }
        } 
        catch (IOException e) { 
        }
    }
    
    /**
     * Utility method for reading in an ASN1 tag and length.
     * @param obj The object to get content octets for and determine tagging for.
     * @param hdr The header that keeps track of the tag and length 
     *            data that we read in.
     */
    private void readTagged(Asn1Object obj, Header hdr) 
        throws DecodeException 
    {	
        readTag(hdr);
        readLength(hdr);

		if (obj.isExplicit()) {
            if (hdr.tag != (byte)obj.explicitTag) {
                throw new DecodeException(Resources.getMessage("203"));
            }
			else {
				readTag(hdr);
				readLength(hdr);
			}
		}
		
		if (hdr.tag != obj.tag()) {
            throw new DecodeException(Resources.getMessage("204"));
        }			
    }

    /**
     * Utility method for reading a tag from a tag, length value pair. 
     * @param hdr A header object that will keep track of tag, length and 
     *            whether this is a constructed or primitive item.
     */
    private void readTag(Header hdr) throws DecodeException 
    {      
        byte temp = readByte();
        if ((temp & Asn1Tags.HIGH_TAG_MASK) != Asn1Tags.HIGH_TAG_NUMBER) {
            hdr.tag = (byte) (temp & ~Asn1Tags.CONSTRUCTED_BIT);
            hdr.constructed = (temp & Asn1Tags.CONSTRUCTED_BIT) != 
                Asn1Tags.CONSTRUCTED;
        } 
        else {
			hdr.tag = (byte) (temp & ~0x5f);
			hdr.constructed = (temp & Asn1Tags.CONSTRUCTED_BIT) != 
                Asn1Tags.CONSTRUCTED;
			temp = readByte();
			if ((temp & 0xE0) != 0x00) {
                throw new DecodeException(Resources.getMessage("205"));
			}
			hdr.tag |= (byte)(temp & Asn1Tags.HIGH_TAG_MASK); 
		}
    }
    
    /**
     * Utility method for reading a length from a tag, length value pair. 
     * @param hdr A header object that will keep track of tag, length and 
     *            whether this is a constructed or primitive item.
     */
    private void readLength(Header hdr) throws DecodeException 
    { 
        byte j = readByte();
        if ((j & 0x80) !=0) {  // Long form: length octets follow.
            byte nbytes = (byte) (j & 0x7f);
            if (nbytes > 4) {
                // no good.
                throw new DecodeException(Resources.getMessage("206"));
            }
            else {
				hdr.length = 0;
				if (nbytes > 0) {
					byte [] temp = new byte[4];
					readFully(temp, 0 , (int)nbytes);
					for (int k = 0; k < nbytes; k++) {
						hdr.length = (hdr.length << 8);
						hdr.length = (int)(hdr.length | (temp[k] & 0xFF) );
					}
				}

                if (hdr.length == 0)
                    hdr.length = -1;  // Indefinite length.
            }
        }
        else {
            hdr.length = (int) j;
        }

        if (hdr.length > Asn1Object.maxLength()) {
            throw new DecodeException
                (Resources.getMessage("274") + " " + Asn1Object.maxLength());
        }
    }
    
    /*
     * Utility method for reading a primitive value from a tag, length,
     * value combo.
     * @param prim The object to read the octets into.
     */
    private void readPrimitive(PrimitiveValue prim) throws DecodeException
    {
        Header hdr = new Header((byte)0,0,true);
        readTagged(prim,hdr);
        if (!hdr.constructed) {
            throw new DecodeException(Resources.getMessage("207"));
        }
        if (hdr.length < 0) {
            throw new DecodeException(Resources.getMessage("263"));
        }
        byte[] octets = new byte[hdr.length];
        readFully(octets, 0, hdr.length);
        prim.setContent(octets); 
    }
	
	/**
	 * Utility method for reading in a value of type ConstructedObject. 
     */
	private void readConstructed(ConstructedObject obj) throws DecodeException 
    {
		Header hdr = new Header((byte)0,0,false);
        readTagged(obj, hdr);
		if (hdr.tag != obj.tag()) {
            throw new DecodeException(Resources.getMessage("204"));
        }			

		if (hdr.constructed) 
        {
            throw new DecodeException(Resources.getMessage("208"));
        }
        
        if (hdr.length < 0) {
            obj.readContent(this);
            byte [] trash = new byte[2];
            readFully(trash,0,2);
            if (trash[0] != 0 || trash[1] != 0) {
                throw new DecodeException
                    (Resources.getMessage("209"));
            }
        }
        else {
			ContentInputStream cis = new ContentInputStream(this,hdr.length);
            obj.readContent(new DerReader(cis));
            if (cis.available() > 0) {
                throw new DecodeException(Resources.getMessage("210"));
            }
		}
	}

	/**
	 * Reads in the next single byte from the stream.
     * @return The next byte from the input stream.
	 */
	byte readByte() throws DecodeException
	{
		byte [] b = new byte [1];
		readFully(b, 0, 1);
		return b[0];
	}
	
	/**
	 * Reads all of the data requested from the underlying input stream.
     * @param b The byte array to read the data into.
	 */
	void readFully (byte[] b, int off, int len) 
        throws DecodeException
	{
		int readCount = 0;
		try {
			while (readCount < len) {
				int n = input.read(b, off + readCount, len - readCount);
				if (n <= 0) break;
				readCount += n;
			}
		}
		catch(IOException e) {
			throw new DecodeException(e.getMessage());
		}
        if (capturing && readCount > 0) captured.write(b,off,readCount);
		if (readCount != len) {
			throw new DecodeException(Resources.getMessage("211"));
		}
	}
	
    // Utility class representing a header for tag and length.
    class Header {
        byte tag;
        int length;
        boolean constructed;

        public Header(byte atag, int alength, boolean aconst) {
            tag = atag;
            length = alength;
            constructed = aconst;
        }
    }
    
    /**
     * Starts capturing.
     */
    public void startCapture() {
        if (!capturing) {
            captured = new ByteArrayOutputStream();
            capturing = true;
        }
    }
    
    /**
     * Determines if we are capturing.
     * @return True if we are capturing, false otherwise.
     */    
    public boolean isCapturing () {
        return capturing;
    }
    
    /**
     * Returns the data captured so far since startCapture was called.
     * stopCapture will stop capturing.
     * @return The captured data.
     */
    public byte[] getCaptured() {
        if (!capturing) {
            return null;
        }
        else {
            return captured.toByteArray();
        }
    }
    
    /** 
     * Stops the capturing.
     */
    public void stopCapture() {
        if (capturing) {
            captured = null;
            capturing = false;
        }
    }
}

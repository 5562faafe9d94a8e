package com.zalmerix.tls.provider;

/**
 * @hide
 * The <code>CloneableHash</code> class is a class that
 * implements the <code>MessageDigest</code> interface in the simplest
 * possible manner. This class handles multiple underlying implementations
 * internally for users of this class; each call to clone hands out one
 * of the remaining copies.
 *
 */
public class CloneableHash implements MessageDigest,Cloneable
{

    /**
     * Each non-null slot is a separate digest; clone hands slots out one at a time and sets them
     * to null, so the array shrinks in use.
     */
    private MessageDigest[] copies;

    /**
     * Constructs a new CloneableHash.
     */
    public CloneableHash(MessageDigest[] myCopies)
    {
        copies = myCopies;
    }

    /**
     * Gets the default number of copies the caller should create
     */
    public static int getDefaultCopies()
    {
        return DEFAULT_COPIES;
    }

    /**
     * Gets the length of the digest
     * @exception IllegalArgumentException If called s.t. number of clones > number of copies
     */
    public final int getDigestLength()
    {
        // Any remaining copy answers; once every slot has been handed out by clone, there is
        // nothing left to ask and this throws.
        for(int i=0;i<copies.length;i++)
        {
            if(copies[i]!=null)
                return copies[i].getDigestLength();
        }
        throw(new IllegalArgumentException("Internal error: number of clones exceeded"));
    }
    
    /**
     * Gets the name of the algorithm
     * @exception IllegalArgumentException If called s.t. number of clones > number of copies
     */
    public final String getAlgorithm()
    {
          for(int i=0;i<copies.length;i++)
          {
              if(copies[i]!=null)
                  return copies[i].getAlgorithm();
          }
          throw(new IllegalArgumentException("Internal error: number of clones exceeded"));
    }
    /**
     * Resets this hash digest. Effectively, call reset on all copies
     */
    public final void reset()
    {
        for(int i=0;i<copies.length;i++)
        {
            if(copies[i]!=null)
                copies[i].reset();
        }
    }
    /**
     * Updates this hash digest with the given byte
     */
    public final void update(byte inputByte)
    {
        update(new byte[]{inputByte},0,1);
    }
    /**
     * Updates this hash digest with the given bytes
     */
    public final void update(byte[] inputBytes)
    {
        update(inputBytes,0,inputBytes.length);
    }
    
    /**
     * Updates this hash digest with the bytes from the given array.
     * effectively, call update on all children
     */
    public final void update(byte[] inputBytes,int offset,int length)
    {
        // Every remaining copy gets the same bytes, so each one handed out later by clone already
        // holds the data fed in so far.
        for(int i=0;i<copies.length;i++)
        {
            if(copies[i]!=null)
                copies[i].update(inputBytes,offset,length);
        }
    }
    
    /**
     * Finishes the digest operation and returns the digest in the buffer.
     * If there was more than one copy, returns only the last.
     */
    public final byte[] digest()
    {
          byte[] digest=null;
          // Each copy is finalised but only the last non-null result is kept; with no copies left
          // this returns null.
          for(int i=0;i<copies.length;i++)
          {
               if(copies[i]!=null)
                   digest=copies[i].digest();
          }
          // Resets every copy after finishing, so all copies start from the same empty state
          // again.
          reset();
          return(digest);
    }
    
    /**
     * Hands out the first remaining copy itself rather than a new object; after
     * DEFAULT_COPIES-style exhaustion (for example three copies, a fourth clone) this throws.
     */
    public Object clone() throws CloneNotSupportedException
    {
        for(int i=0;i<copies.length;i++)
        {
            if(copies[i]!=null)
            {
                MessageDigest toRet=copies[i];
                copies[i]=null;
                return(toRet);
            }
        }
        throw(new CloneNotSupportedException("Internal error"));
    }

    /**
     * Uses the shared digest() above, so all remaining copies are updated, finished and reset.
     */
    public byte[] digest(byte[] inputBytes)
    {
        update(inputBytes);
        byte[] toReturn=digest();
        return(toReturn);
    }

    /**
     * The default number of copies that the caller should keep of the clones
     */
    private static final int DEFAULT_COPIES=3;
}

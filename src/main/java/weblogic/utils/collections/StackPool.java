/*
 * Holds up to a fixed number of objects in a last-in, first-out stack. add pushes onto values at
 * pointer and returns false when full; remove pops the top, clears its slot, and returns null when
 * empty. size reports pointer, and the iterator yields slots from the bottom up, stopping after
 * pointer items. The two public mutators are synchronized, while the protected accessors and the
 * iterator read and change values and pointer without locking.
 */
package weblogic.utils.collections;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class StackPool
        extends AbstractCollection
        implements Pool
{

    private final int capacity;
    private final Object[] values;
    /**
     * Both the count of stored objects and the index of the next free slot; values[0, pointer)
     * hold the objects, bottom first.
     */
    private int pointer;

    /**
     * Construct a StackPool with given capacity.
     */
    public StackPool(int capacity)
    {
        // A capacity of 0 is allowed, and add then always returns false.
        if (capacity < 0)
        {
            throw new IllegalArgumentException();
        }
        this.capacity = capacity;
        this.values = new Object[this.capacity];
        pointer = 0;
    }

    protected int getPointer()
    {
        return pointer;
    }

    protected void setPointer(int pointer)
    {
        this.pointer = pointer;
    }

    protected Object getValueAt(int i)
    {
        return values[i];
    }

    protected Object decrementPointerAndGetValue()
    {
        // Unlike remove, this leaves the popped object in its slot.
        return values[--pointer];
    }

    protected void setValueAt(int i, Object o)
    {
        values[i] = o;
    }

    /**
     * Returns the number of Objects in this Pool.
     */
    public int size()
    {
        return pointer;
    }

    /**
     * Returns the maximum number of Objects that this Pool can hold.
     */
    public int capacity()
    {
        return capacity;
    }

    /**
     * Returns an Iterator over the Objects currently in this Pool.
     */
    public Iterator iterator()
    {
        final Iterator arrayIterator = new ArrayIterator(values);
        return new Iterator()
        {
            private int count;

            public boolean hasNext()
            {
                // pointer is read on each call, so the limit follows adds and removes made during
                // iteration.
                return count < pointer && arrayIterator.hasNext();
            }

            public Object next()
            {
                if (!hasNext())
                {
                    throw new NoSuchElementException();
                }
                count++;
                return arrayIterator.next();
            }

            public void remove()
            {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Adds an Object to this Pool.
     */
    public synchronized boolean add(Object o)
    {
        if (pointer == capacity)
        {
            return false;
        }
        else
        {
            values[pointer++] = o;
            return true;
        }
    }

    /**
     * Removes an Object from this Pool.
     */
    public synchronized Object remove()
    {
        if (pointer > 0)
        {
            Object o = values[--pointer];
            // Clears the vacated slot so the pool keeps no reference to the popped object.
            values[pointer] = null;
            return o;
        }
        else
        {
            return null;
        }
    }
}

package weblogic.utils.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of an array, first to last; the array is not copied.
 */
public class ArrayIterator implements Iterator {

    private final Object[] values;
    private int index = 0;

    public ArrayIterator(Object[] values) {
        this.values = values;
    }

    public boolean hasNext() {
        return index < values.length;
    }

    public Object next() {
        if (!hasNext())
            throw new NoSuchElementException();
        return values[index++];
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}

package weblogic.utils.collections;

import java.util.Collection;

/**
 * A collection of at most capacity() reusable objects: add gives an object back to the pool, and
 * remove takes one out, or null when the pool is empty.
 */
public interface Pool extends Collection {

    /**
     * Returns the maximum number of Objects that this Pool can hold.
     */
    int capacity();

    /**
     * Removes an Object from this Pool, or returns null if it is empty.
     */
    Object remove();
}

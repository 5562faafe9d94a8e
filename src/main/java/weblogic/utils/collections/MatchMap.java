/*
 * Stores string keys in a double-array trie. Each state is a slot in base, data and firstInput,
 * and the edge for character c out of state s sits at slot base[s] + c of check, next and
 * nextInput; that edge is valid only when check holds s. put walks and extends the trie, and calls
 * rebase to move a state's edges when the slot it needs belongs to another state. remove clears an
 * entry and prunes states left with no entry and no edges. match and get read the same arrays, and
 * unused states are chained through base starting at freeList.
 */
package weblogic.utils.collections;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A fast Map that maps contiguous chunks of a string to values.
 * The chunks can be any length.
 */
public final class MatchMap
        extends AbstractMap
{

    /**
     * Zero has three roles: it marks an empty check slot, it ends the free-state chain, and it is
     * a state number newState never hands out. State 1 is the root, and it holds the entry for the
     * empty key.
     */
    private static final int FREE_STATE = 0;
    private static final int INITIAL_STATE = 1;

    /**
     * An entry in this MatchMap.
     */
    final static class Entry
            implements Map.Entry
    {
        private final CharSequence key;
        private final Object value;

        Entry(CharSequence key, Object value)
        {
            this.key = key;
            this.value = value;
        }

        public Object getKey()
        {
            return key;
        }

        public Object getValue()
        {
            return value;
        }

        public String toString()
        {
            return new StringBuffer().append((Object) key).append("=").append(value).toString();
        }

        public Object setValue(Object value)
        {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The entries in this Map. Null if a node only leads to another node.
     **/
    private Entry[] data = new Entry[64];

    /**
     * Each state has an offset into the check and next arrays.
     **/
    private int[] base = new int[64];

    /**
     * Index of the first input char. nextInput is linked list off of this.
     */
    private int[] firstInput = new int[64];

    /**
     * To check that this is a legitimate edge.
     **/
    private int[] check = new int[64];

    /**
     * The state pointed to by this edge.
     **/
    private int[] next = new int[64];

    /**
     * Next input char for this state.
     */
    private int[] nextInput = new int[64];

    /**
     * A linked list of free state entries in base.
     **/
    private int freeList = FREE_STATE;

    /**
     * The number entries held in this Map.
     */
    private int size;

    private final boolean ignoreCase;

    /**
     * Construct a new MatchMap which does case-sensitive matches.
     */
    public MatchMap()
    {
        this(false);
    }

    /**
     * Construct a new MatchMap.
     *
     * @param ignoreCase if true then case of letters is ignored when matching.
     */
    public MatchMap(boolean ignoreCase)
    {
        this.ignoreCase = ignoreCase;
        // Chain states 2 through 62 into the free list by storing each one's successor in base.
        // State 63 keeps 0 and so ends the chain, and states 0 and 1 are left out.
        for (int i = base.length - 2; i > INITIAL_STATE; i--)
        {
            base[i] = i + 1;
        }
        freeList = INITIAL_STATE + 1;
    }

    public boolean isIgnoreCase()
    {
        return ignoreCase;
    }

    public Object clone()
    {
        // Entry objects are shared with the copy, which cannot cause trouble: an Entry cannot
        // change, and put replaces it with a new one.
        MatchMap map = new MatchMap(ignoreCase);
        map.data = new Entry[data.length];
        System.arraycopy(data, 0, map.data, 0, data.length);
        map.base = base.clone();
        map.firstInput = firstInput.clone();
        map.check = check.clone();
        map.next = next.clone();
        map.nextInput = nextInput.clone();
        map.freeList = freeList;
        map.size = size;
        return map;
    }

    /**
     * Finds the best prefix match of a string.
     */
    public Map.Entry match(String string)
    {
        Entry entry = null;
        int state = INITIAL_STATE;
        // Start from the empty-key entry, so a string with no longer match still yields it. E.g.
        // with keys "/a" and "/abc", matching "/abx" follows '/', 'a' and 'b', fails on 'x', and
        // returns "/a", the last entry met on the path.
        entry = data[state];
        int pos = 0;
        // An index at or past check's length lies beyond every stored edge, so it is treated as a
        // miss and not read.
        int length = check.length;
        if (ignoreCase)
        {
            for (int i = string.length(); i > 0; i--)
            {
                // Upper-cased because put stores upper-cased characters when ignoreCase is set.
                int index = base[state] + Character.toUpperCase(string.charAt(pos));

                // if the lookup is successful
                if (index < length && check[index] == state)
                {
                    state = next[index];

                    // Only states that end a stored key hold an entry, so intermediate states
                    // leave the best match unchanged.
                    Entry tmp = data[state];
                    if (tmp != null)
                    {
                        entry = tmp;
                    }
                }
                else
                {
                    break;
                }
                pos++;
            }
        }
        else
        {
            for (int i = string.length(); i > 0; i--)
            {
                int index = base[state] + string.charAt(pos);

                // if the lookup is successful
                if (index < length && check[index] == state)
                {
                    state = next[index];

                    Entry tmp = data[state];
                    if (tmp != null)
                    {
                        entry = tmp;
                    }
                }
                else
                {
                    break;
                }
                pos++;
            }
        }
        return entry;
    }

    /**
     * Exact lookup of input[pos, pos + len). Every character must follow an edge and the reached
     * state must hold an entry, so a proper prefix of a key yields null. A key stored with a null
     * value also yields null.
     */
    public Object get(char[] input, int pos, int len)
    {
        int state = INITIAL_STATE;
        int length = check.length;
        for (int i = len; i > 0; i--)
        {
            // Input is upper-cased when ignoreCase is set, to match the keys stored by put.
            int index = base[state] + (ignoreCase ? Character.toUpperCase(input[pos]) : input[pos]);

            // if the lookup is successful
            if (index < length && check[index] == state)
            {
                state = next[index];
            }
            else
            {
                return null;
            }
            pos++;
        }

        Entry entry = data[state];
        return entry == null ? null : entry.value;
    }

    /**
     * The empty string reaches the root and returns the value of the empty-key entry, if there is
     * one.
     */
    public Object get(String string)
    {
        return get(string.toCharArray(), 0, string.length());
    }

    /**
     * Adds or replaces a mapping
     */
    public Entry put(CharSequence token, Object value)
    {
        // Walks the token from the root and creates a state for each character that has no edge
        // yet. It returns the replaced Entry, or null when the token is new; in that case size
        // grows.
        int state = INITIAL_STATE;
        for (int i = 0; i < token.length(); i++)
        {
            char ch = token.charAt(i);
            if (ignoreCase)
            {
                ch = Character.toUpperCase(ch);
            }
            int prior = state;
            int index = base[state] + ch;
            // safeCheck grows the edge arrays when index is past their end, so a fresh slot reads
            // as free.
            int chk = safeCheck(index);
            if (chk == prior)
            {
                state = next[index];
            }
            else if (chk == FREE_STATE)
            {
                // just add a new state
                check[index] = prior;
                // Push ch onto the front of this state's list of outgoing characters. The list is
                // threaded through nextInput at this state's edge slots and ends with 0.
                nextInput[index] = firstInput[prior];
                firstInput[prior] = ch;
                state = next[index] = newState();
            }
            else
            {
                // The slot holds another state's edge. Move all of this state's edges to a base
                // where they and ch all fit, then add ch there.
                rebase(state, ch);
                index = base[state] + ch;
                check[index] = prior;
                nextInput[index] = firstInput[prior];
                firstInput[prior] = ch;
                state = next[index] = newState();
            }
        }
        // Storing a new Entry leaves the returned old one unchanged. size counts only states that
        // gain an entry.
        Entry oldEntry = data[state];
        data[state] = new Entry(token, value);
        if (oldEntry == null)
        {
            size++;
        }
        return oldEntry;
    }

    /**
     * Removes the given token from this map.
     * Returns its value if it was in this map.
     */
    public Object remove(CharSequence token)
    {
        int length = token.length();
        // path[i] is the state before the i-th character, kept so that pruning can walk back
        // toward the root.
        int path[] = new int[length];
        int state = INITIAL_STATE;
        for (int i = 0; i < length; i++)
        {
            path[i] = state;
            char ch = token.charAt(i);
            if (ignoreCase)
            {
                ch = Character.toUpperCase(ch);
            }
            int index = base[state] + ch;
            if (index >= check.length || check[index] != state)
            {
                return null; // not in map
            }
            state = next[index];
        }

        Entry entry = data[state];
        if (entry != null)
        {
            size--;
            data[state] = null;
        }
        // Prune backward: each step frees a state that has no entry and no outgoing edges, which
        // can leave its parent in the same condition. E.g. if "ab" is the only key, removing it
        // frees the state after 'b', then the state after 'a', and stops when i drops below 0, so
        // the root is never freed.
        for (int i = length - 1; i >= 0 && isLeaf(state) && data[state] == null; i--)
        {
            int prevState = path[i];
            char ch = token.charAt(i);
            if (ignoreCase)
            {
                ch = Character.toUpperCase(ch);
            }
            freeState(prevState, ch, state);
            state = prevState;
        }
        return entry == null ? null : entry.value;
    }

    /**
     * The set reads the live size and builds a fresh EntryIterator each time. Removing through it
     * throws, because EntryIterator.remove throws.
     */
    public Set entrySet()
    {
        return new AbstractSet()
        {

            public int size()
            {
                return size;
            }

            public Iterator iterator()
            {
                return new EntryIterator();
            }
        };
    }

    /**
     * When index is past the end, check, next and nextInput all grow to twice index, so the three
     * edge arrays keep one length. E.g. index 100 on arrays of length 64 grows them to 200.
     */
    private int safeCheck(int index)
    {
        if (index >= check.length)
        {
            check = grow(check, 2 * index);
            next = grow(next, 2 * index);
            nextInput = grow(nextInput, 2 * index);
        }
        return check[index];
    }

    private static int[] grow(int[] a, int newSize)
    {
        int[] tmp = new int[newSize];
        System.arraycopy(a, 0, tmp, 0, a.length);
        return tmp;
    }

    private static Entry[] grow(Entry[] a, int newSize)
    {
        Entry[] tmp = new Entry[newSize];
        System.arraycopy(a, 0, tmp, 0, a.length);
        return tmp;
    }

    /**
     * Finds the smallest offset at which the slots for ch and for every character already leaving
     * s are free, then moves those edges there. Child states keep their numbers and only their
     * edge slots move, so paths through s stay valid.
     */
    private void rebase(int s, char ch)
    {
        int beforeBase = base[s];
        int beforeInput = firstInput[s];

        // The old slots hold s in check, so the chosen offset never overlaps them.
        int offset = 0;
        while (!isFree(offset, beforeBase, beforeInput, ch))
        {
            offset++;
        }

        base[s] = offset;

        // create the next set of nodes
        // for each input char out of this node
        for (int beforeIndex = beforeInput; beforeIndex != 0; beforeIndex = nextInput[beforeBase + beforeIndex])
        {
            // Only the old slot's check is cleared. Its nextInput stays intact because the loop
            // update reads it to reach the next character.
            check[offset + beforeIndex] = s;
            next[offset + beforeIndex] = next[beforeBase + beforeIndex];
            nextInput[offset + beforeIndex] = nextInput[beforeBase + beforeIndex];

            // delete the old node
            check[beforeBase + beforeIndex] = FREE_STATE;
        }
    }

    /**
     * The character list is read at the old base. safeCheck grows the edge arrays as needed, so a
     * large offset is tested and never overflows the array.
     */
    private boolean isFree(int offset, int base, int firstInput, char ch)
    {
        if (safeCheck(offset + ch) != FREE_STATE)
        {
            return false;
        }
        for (int index = firstInput; index != 0; index = nextInput[base + index])
        {
            if (safeCheck(offset + index) != FREE_STATE)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Takes the head of the free-state chain and zeroes its base and firstInput, since base held
     * the chain link. With the chain empty, it doubles base, data and firstInput, returns the
     * first new state and chains the rest; e.g. from 64 it returns 64 and chains 65 through 127,
     * and 127 keeps base 0 to end the chain.
     */
    private int newState()
    {
        if (freeList == FREE_STATE)
        {
            int oldLength = base.length;
            int newLength = 2 * oldLength;

            base = grow(base, newLength);
            data = grow(data, newLength);
            firstInput = grow(firstInput, newLength);

            for (int i = newLength - 2; i > oldLength; i--)
            {
                base[i] = i + 1;
            }
            freeList = oldLength + 1;
            return oldLength;
        }
        else
        {
            int retVal = freeList;
            freeList = base[freeList];
            base[retVal] = FREE_STATE;
            firstInput[retVal] = FREE_STATE;
            return retVal;
        }
    }

    /**
     * Returns a State to the freepool.
     */
    void freeState(int prevState, char ch, int state)
    {
        // Overwriting base with the chain link is fine only because remove calls this just for
        // states with no outgoing edges.
        base[state] = freeList;
        freeList = state;

        int prevBase = base[prevState];
        // After dropping the edge, ch is unlinked from prevState's list: either it is the head, or
        // the loop finds the character before it and splices it out. The loop expects ch to be in
        // the list, as it is for the edge remove just followed.
        check[prevBase + ch] = FREE_STATE;
        int firstIndex = firstInput[prevState];
        if (firstIndex == ch)
        {
            firstInput[prevState] = nextInput[base[prevState] + firstIndex];
            return;
        }
        while (true)
        {
            int nextIndex = nextInput[prevBase + firstIndex];
            if (nextIndex == ch)
            {
                nextInput[prevBase + firstIndex] = nextInput[prevBase + nextIndex];
                return;
            }
            else
            {
                firstIndex = nextIndex;
            }
        }
    }

    /**
     * An empty outgoing list is marked by firstInput holding 0, the list terminator.
     */
    private boolean isLeaf(int state)
    {
        return firstInput[state] == 0;
    }

    /**
     * An Iterator of Map.Entry.
     */
    private class EntryIterator
            implements Iterator
    {
        private int index;
        private int length;

        public boolean hasNext()
        {
            // Re-reads data's length on each call because newState may have replaced the array.
            // Entries come out in state order, not key order.
            length = data.length;
            while (true)
            {
                if (index >= length)
                {
                    return false;
                }
                if (data[index] != null)
                {
                    return true;
                }
                index++;
            }
        }

        public Object next()
        {
            if (!hasNext())
            {
                throw new NoSuchElementException();
            }
            // hasNext left index on the next non-null entry.
            return data[index++];
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
}

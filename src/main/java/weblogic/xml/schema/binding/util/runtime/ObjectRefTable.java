/*
 * Keeps serialization bookkeeping per object, keyed by reference identity rather than equals, so
 * two equal but distinct objects get separate entries. Each Entry holds a reference count that
 * callers raise or lower, a serializer, an element name and a list of children. put stamps each
 * entry with a fresh numeric id that can serve as an XML id. getMultiRefObjects walks the table
 * lazily and yields only objects whose count is above one, while dump and main print and exercise
 * the table.
 */
package weblogic.xml.schema.binding.util.runtime;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import weblogic.utils.Debug;
import weblogic.xml.schema.binding.Serializer;
import weblogic.xml.stream.XMLName;

/**
 * Table to store object references.
 */
public final class ObjectRefTable {
  private static final boolean ASSERT = false;
  /**
   * IdentityHashMap compares keys with ==, so an object's entry is found only by passing that same
   * instance.
   */
  private IdentityHashMap table = new IdentityHashMap();

  private Object firstObject = null;

  /**
   * Counter behind the ids handed out by put. It is only ever increased, so neither remove nor
   * clear resets it, ids start at 1, and ids within one table never repeat.
   */
  private int xmlIdCount = 0;

  /**
   * Put the object and its entry in the table. A integer id is generated for
   * the entry.
   *
   * @param o
   * @param entry
   */
  public void put(Object o, Entry entry) {
    if(entry == null) {
      throw new IllegalArgumentException("entry cannot be null");
    }
    // Putting an object that is already present replaces its old entry, and the new entry still
    // receives the next id.
    table.put(o, entry);
    entry.setXmlId(++xmlIdCount);
  }

  /**
   * Get the entriy for the specified object.
   *
   * @param o
   * @return Entry, null if not found
   */
  public Entry get(Object o) {
    Entry entry = (Entry)table.get(o);
    return entry;
  }

  /**
   *
   * @param o
   * @return Entry if removed, null otherwise
   */
  public Entry remove(Object o) {
    Entry entry = (Entry)table.remove(o);
    return entry;
  }

  public boolean containsKey(Object o) {
    return table.containsKey(o);
  }

  public void clear() {
    table.clear();
  }

  public int size() {
    return table.size();
  }

  private static final String ID_PREFIX = "ID_";

  /**
   * Return an Iterator for objects with ref count greater than 1.
   *
   * @return Iterator
   */
  public Iterator getMultiRefObjects() {
    return new MultiRefIterator();
  }

  class MultiRefIterator implements Iterator {
    /**
     * Iterates the live map, so changing the table structurally during iteration makes this
     * iterator fail fast in the usual IdentityHashMap way.
     */
    private Iterator base_itr = table.entrySet().iterator();
    private Object nextObj = null;
    /**
     * Looks ahead once at construction so that hasNext only has to test whether a candidate is
     * pending.
     */
    MultiRefIterator() {
      updateNext();
    }
    public boolean hasNext() {
      return nextObj != null;
    }
    /**
     * Returns the key object, not its Entry; once every qualifying key has been returned it
     * returns null.
     */
    public Object next() {
      Object key = nextObj;
      updateNext();
      return key;
    }
    public void remove() {
      throw new AssertionError("remove not supported");
    }

    private void updateNext() {
      nextObj = null;
      while(base_itr.hasNext()) {
        Map.Entry entry = (Map.Entry)base_itr.next();
        int ref_cnt = ((Entry)entry.getValue()).getRefCnt();
        if(ref_cnt > 1) {
          nextObj = entry.getKey();
          break;
        }
      }
    }
  }

  /**
   * Used for debugging.
   * @param stream
   */
  public void dump(PrintStream stream) {
    stream.println("ObjectRefTable size=" + size());
    for(Iterator i = table.keySet().iterator(); i.hasNext(); ) {
      final Object KEY = i.next();

      Debug.assertion(containsKey(KEY));

      Entry entry = get(KEY);
      if(entry == null) {
        throw new AssertionError("ENTRY is null for " + KEY);
      }
      int ref_cnt = entry.getRefCnt();

      stream.println("REF_CNT=" + ref_cnt +
                     " IDHC=" + System.identityHashCode(KEY) +
                     "\tKEY=" + KEY);

    }
  }


  public static void main(String[] args) throws Exception {
    Integer tmp = new Integer(5);
    String val1 = tmp.toString();
    String val2 = tmp.toString();
    ObjectRefTable table = new ObjectRefTable();
    table.put(val1, new Entry());
    Debug.assertion(table.containsKey(val1));
    table.put(val2, new Entry());
    Debug.assertion(table.containsKey(val2));
    Debug.assertion(table.size() == 2);
    System.out.println("SIZE=" + table.size());
    table.remove(val1);
    Debug.assertion(!table.containsKey(val1));
    Debug.assertion(table.size() == 1);
    table.clear();
    Debug.assertion(table.size() == 0);
  }

  public static class Entry {
    private int refCnt = 0;
    private Serializer serializer = null;
    private List children = new ArrayList(8);
    private int xmlId;
    private XMLName name;

    public int getXmlId() {
      return xmlId;
    }

    public String getXmlIdString() {
      // With an id of 3 this yields "ID_3".
      return ID_PREFIX+xmlId;
    }

    /**
     * Private, but put in the enclosing class can still call it because Entry is nested there.
     */
    private void setXmlId(int id) {
      xmlId = id;
    }

    public void incrementRefCnt() {
      refCnt++;
    }

    public void zeroRefCnt() {
      refCnt = 0;
    }

    public void decrementRefCnt() {
      refCnt--;
    }

    public int getRefCnt() {
      return refCnt;
    }

    public void addChild(Object o) {
      children.add(o);
    }

    public Serializer getSerializer() {
      return serializer;
    }

    public void setSerializer(Serializer serializer) {
      this.serializer = serializer;
    }

    public List getChildren() {
      return children;
    }

    public Object getChild(int i) {
      return children.get(i);
    }

    public XMLName getName() {
      return name;
    }

    public void setName(XMLName name) {
      this.name = name;
    }

  }
}

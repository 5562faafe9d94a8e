package weblogic.xml.schema.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import weblogic.utils.Debug;
import weblogic.xml.stream.Attribute;
import weblogic.xml.stream.AttributeIterator;
import weblogic.xml.stream.ElementFactory;
import weblogic.xml.stream.XMLName;

public abstract class XSDObject
    implements Cloneable
{
    // statics ----------------------------------------------------------------

    /** XSDObject codes for getTypeCode */

    public static final int SCHEMA                    = 1;
    public static final int ELEMENT                   = 2;
    public static final int ATTRIBUTE                 = 3;
    public static final int COMPLEX_TYPE              = 4;
    public static final int SEQUENCE                  = 5;
    public static final int MODEL_GROUP_DEFN          = 6;
    public static final int SIMPLE_TYPE               = 7;
    public static final int UNION                     = 8;
    public static final int LIST                      = 9;
    public static final int SIMPLE_TYPE_RESTRICTION   = 10;
    public static final int FACET                     = 11;
    public static final int ANNOTATION                = 12;
    public static final int APPINFO                   = 13;
    public static final int DOCUMENTATION             = 14;
    public static final int ALL                       = 15;
    public static final int CHOICE                    = 16;
    public static final int ATTRIBUTE_GROUP           = 17;
    public static final int ANY                       = 18;
    public static final int ANY_ATTRIBUTE             = 19;
    public static final int COMPLEX_CONTENT           = 20;
    public static final int COMPLEX_CONTENT_EXTENSION = 21;
    public static final int COMPLEX_CONTENT_RESTRICTION = 22;
    public static final int SIMPLE_CONTENT            = 23;
    public static final int SIMPLE_CONTENT_EXTENSION  = 24;
    public static final int SIMPLE_CONTENT_RESTRICTION= 25;
    public static final int KEY                       = 26;
    public static final int KEYREF                    = 27;
    public static final int UNIQUE                    = 28;
    public static final int SELECTOR                  = 29;
    public static final int FIELD                     = 30;
    public static final int NOTATION                  = 31;
    public static final int INCLUDE                   = 32;
    public static final int IMPORT                    = 33;
    public static final int REDEFINE                  = 34;

    // fields -----------------------------------------------------------------

    // namespace map
    private Map nsMap;

    // parent object in object tree
    private XSDObject parent;

    // id
    private String ID;

    /* attributes of annotation tag. */
    private List annotationAttributes;

    /* the annotation (contains appinfo, documentation subelements) */
    private XSDAnnotation annotation;

    // constants --------------------------------------------------------------
    private static final boolean DEBUG = true;
    private static final String UNBOUNDED = "unbounded";

    // constructors -----------------------------------------------------------
    protected XSDObject() {
        // No parent means the object is a root for every upward walk: prefix lookup, URI lookup
        // and finding the containing schema.
        this(null);
    }

    protected XSDObject(XSDObject parent) {
        this.parent = parent;
    }

    /* add a 'foreign' attribute to the list of annotation attributes */
    public void addAnnotationAttribute(Attribute attr) {
        if(annotationAttributes == null) {
            annotationAttributes = new ArrayList();
        }
        annotationAttributes.add(attr);
    }

    /* remove a 'foreign' attribute from the list of annotation attributes */
    public void removeAnnotationAttribute(Attribute attr) {
        if(annotationAttributes == null) {
            return;
        }
        annotationAttributes.remove(attr);
    }

    /* returns an iterator over the annotation 'foreign' attributes.
     */
    public AttributeIterator getAnnotationAttributes() {
        if(annotationAttributes == null) {
            return EmptyAttributeIterator.INSTANCE;
        }
        return new AttrItr(annotationAttributes);
    }

    /*
     * the annotation associated with this object.
     */
    public XSDAnnotation getAnnotation() { return annotation; }

    /*
     * set the annotation associated with this object.
     */
    public void setAnnotation(XSDAnnotation anno) {
        this.annotation = anno;
    }

    /**
     * Obtain the element name of the schema extension tag.
     */
    protected abstract XMLName getXSDTypeName();

    // implementation ---------------------------------------------------------
    /** get the children of the XSDObject.  If full is true then
     * child elements will have their parents already set.
     * @param full set if the parent links for the children
     *   are needed.
     */
    public XSDObjectIterator getChildren(boolean full) {
        // With full set, the iterator receives this object as a parent link; otherwise the
        // subclass iterator is returned unchanged.
        return (full)?new ChildItr(this, getChildren()):getChildren();
    }
    protected abstract XSDObjectIterator getChildren();
    public abstract int getTypeCode();

    /**
     * return the XMLName associated with the xml serialization of
     *   the element.    If the name does not have a prefix, the prefix is
     *   set. If there is a prefix, it is assumed to be valid.
     */
    public XMLName getXMLElementName() { return getXMLElementName(true); }

    public XMLName getXMLElementName(boolean withPrefix) {
        // A new name is built each time, so filling the prefix never changes the name returned by
        // getXSDTypeName.
        ExpName name = new ExpName(getXSDTypeName());
        if(withPrefix) {
            fillPrefix(name);
        }
        return name;
    }

    public void validate() {
        if(DEBUG) {
            Debug.say("validate UNIMPLEMENTED for "
                      + getClass().getName());
        }
    }

    /* the ID, if any, of the object. Maybe null */
    public String getID() {
        return ID;
    }

    /* set the ID of the object. */
    public void setID(String ID) { this.ID = ID; }

    //------------------------------------------------------------
    // parent accessors
    public XSDObject getParent() {
        return parent;
    }

    public void setParent(XSDObject parent) { this.parent = parent;}

    // namespace map stuff -------------------------------------------------------
    /** Adds a namespace prefix to this object's map for subsequent use when
     *  serializing (with QName's) or resolving (actual namespace URI's).
     *  Note: only stores a mapping in *this* objects map.
     */
    public void addNamespace(String prefix, String NSUri) {
        if(nsMap == null) {
            nsMap = new HashMap();
        }
        // A null URI is refused, so a null from getURI always means the prefix is not mapped here.
        if(NSUri == null) {
            throw new AssertionError("addNamespace: <<" + prefix + ">> => " + NSUri + " this=" + this);
        }
        nsMap.put(prefix, NSUri);
    }

    /* remove a namespace mapping.
     */
    public String removeNamespace(String prefix) {
        if(nsMap == null) { return null; }
        return (String)nsMap.remove(prefix);
    }

    /* unmodifiable view of the declared namespace mappings, or null if none.
     */
    public Map getNamespaceMap() {
        if(nsMap == null) { return null; }
        return Collections.unmodifiableMap(nsMap);
    }

    /** Returns the XML namespace URI associated with the given prefix.
     *  Note: only considers the current object.
     */
    public String getURI(String prefix) {
        if(nsMap == null) { return null; }
        return (String)nsMap.get(prefix);
    }

    /** Resolves a namespace prefix within the namespace mapping of this object. */
    public String getURIUsingParents(String prefix) {
        // Searches from this object up to the root; the nearest mapping shadows any outer one for
        // the same prefix.
        if(prefix == null) { return null; }

        String uri = null;

        XSDObject node = this;

        for (; node != null; node = node.getParent()) {
            uri = node.getURI(prefix);
            if(uri != null) { break; }
        }
        return uri;
    }

    /** fills in the uri field of name based on its prefix and setting of
     * parent objects.
     */
    public XMLName fillURIUsingParents(XMLName name) {
        // The prefix is read from the name, but only the copy gets the URI; if no ancestor maps
        // the prefix, the copy's URI is null.
        String uri = getURIUsingParents(name.getPrefix());
        ExpName filledName = new ExpName(name);
        filledName.setUri(uri);
        return filledName;
    }

    /** Resolves a namespace URI to its prefix. */
    public String getPrefixUsingParents(String URI) {
        if(URI == null) { return null; }

        String prefix = null;
        XSDObject node = this;

        for (; node != null; node = node.getParent()) {
            prefix = node.getPrefix(URI);
            if(prefix != null) { break; }
        }
        return prefix;
    }

    /** Resolves a namespace URI to its prefix.
     *  Note: only considers this object, not parents.
     */
    protected String getPrefix(String URI) {
        // When several prefixes map to one URI, the one returned depends on HashMap order and is
        // not stable.
        if(nsMap == null) { return null; }
        if(URI == null) {
            return null;
        }
        for(Iterator it = nsMap.entrySet().iterator();
            it.hasNext();
            ) {

            Map.Entry entry  = (Map.Entry)it.next();

            if ((entry != null) && (URI.equals(entry.getValue()))) {
                return (String)entry.getKey();
            }
        }

        return null;
    }

    // XSDObject utilities ----------------------------------------------------
    public XSDSchema getContainingSchema() {
        XSDObject node = this;

        for (; node != null; node = node.getParent()) {
            if(node instanceof XSDSchema) {
                return (XSDSchema)node;
            }
        }

        return null;
    }

    protected XSDAnyType lookupType(XMLName name)
        throws XSDException
    {
        if(DEBUG) { Debug.assertion(name != null); }
        // Resolving the prefix first lets lookups use the namespace URI, not a prefix that differs
        // from one document to the next.
        name = fixUri(name);
        // Returns null, not an exception, when the object is not yet attached under a schema.
        XSDSchema schema = getContainingSchema();
        return (schema == null)?null:schema.lookupType(name);
    }


    /**
     * given an xmlname using a prefix this fills in the namespace. This
     * relies on prefix->namespace mappings in this and parents.
     */
    private final XMLName fixUri(XMLName name) {
        if(DEBUG) { Debug.assertion(name != null); }

        XMLName fname = name;

        // Only a name with a non-empty prefix and no URI is filled; a name that already has a URI
        // is used as it stands.
        if((name.getNamespaceUri() == null ||
            name.getNamespaceUri().length() < 1) &&
           name.getPrefix() != null &&
           name.getPrefix().length() > 0) {
            fname = fillURIUsingParents(name);
        }

        return fname;
    }

    protected XSDElement lookupElement(XMLName name)
        throws XSDException
    {
        if(DEBUG) { Debug.assertion(name != null); }
        name = fixUri(name);
        XSDSchema schema = getContainingSchema();
        return (schema == null)?null:schema.lookupElement(name);
    }

    protected XSDAttribute lookupAttribute(XMLName name)
        throws XSDException
    {
        if(DEBUG) {Debug.assertion(name != null);}
        name = fixUri(name);
        XSDSchema schema = getContainingSchema();
        return (schema == null)?null:schema.lookupAttribute(name);
    }

    /**
     * Find the attribute group with the given XMLName in the containing schema.
     * @param name
     * @return the matching attribute group. Null if none found.
     * @throws XSDException
     */
    protected XSDAttributeGroup lookupAttributeGroup(XMLName name)
        throws XSDException
    {
        if(DEBUG) {Debug.assertion(name != null);}
        name = fixUri(name);
        XSDSchema schema = getContainingSchema();
        return (schema == null)?null:schema.lookupAttributeGroup(name);
    }

    /**
     * Find the model group definition with the given XMLName in the
     * containing schema.
     * @param name
     * @return the matching model group definition. Null if none found.
     * @throws XSDException
     */
    protected XSDModelGroupDefn lookupModelGroupDefn(XMLName name)
        throws XSDException
    {
        if(DEBUG) { Debug.assertion(name != null); }
        name = fixUri(name);
        XSDSchema schema = getContainingSchema();
        return (schema == null)?null:schema.lookupModelGroupDefn(name);
    }


    /**
     * Returns an iterator of all the XML attributes for the XSD object that
     * serialize out as xml. This includes namespace attributes, if requested,
     * annotation attributes, if desired, and  attributes defined by
     * sub-classes.
     * @param full determines if all the attributes will be produced (if true)
     *   or just the base ones (if false).
     * @param withNamespaces add namespace stuff if true.
     * @param withAnnotations add annotation attributes if true.
     */
    public final AttributeIterator
        getAttributeIterator(boolean full,
                             boolean withNamespaces,
                             boolean withAnnotations) {
        // The order is namespace declarations, then type attributes, then foreign annotation
        // attributes.
        ArrayList list = new ArrayList();

        if(withNamespaces) {
            addNameSpaceAttributues(list);
        }

        getSubAttributes(list, full);

        if(withAnnotations) {
            addAnnotationAttributues(list);
        }

        return new AttrItr(list);
    }

    /** obtain an iterator of just the namespace attributes. */
    public final AttributeIterator getNamespaceAttributeIterator() {
        int size = (nsMap == null)?0:nsMap.size();
        ArrayList list = new ArrayList(size);
        addNameSpaceAttributues(list);
        return new AttrItr(list);
    }

    protected String getXMLNameAsXML(XMLName name, boolean usePrefix) {
        String value;

        // usePrefix keeps the name's own prefix; otherwise the prefix is found from the URI among
        // this object and its parents. A null or empty prefix gives the bare local name, as in
        // "xsd:string" versus "string".
        String prefix = (usePrefix)?
            name.getPrefix():
            getPrefixUsingParents(name.getNamespaceUri());

        String vprefix = null;
        String uri = null;

        if(prefix != null && prefix.length() > 0) {
            value = prefix + ':' + name.getLocalName();
        }
        else {
            value = name.getLocalName();
        }

        return value;
    }

    protected void fillPrefix(ExpName name) {
        name.setPrefix(getPrefixUsingParents(name.getNamespaceUri()));
    }

    /**
     * Returns the sub attributes (XSD type specific), if any.
     * Sub-types are expected to override this with the form:
     * <pre>
     *  super.getSubAttributes(list, full);
     *  // now add subtype specific ones.
     * </pre>
     */

    protected void getSubAttributes(List list, boolean full) {
        if(ID != null) {
            list.add(new XSDObjectAttribute("id", ID));
        }
    }

    /*
     * add the namespace attributes to the list.
     */
    private void addNameSpaceAttributues(List list) {
        if(nsMap == null) { return; }

        for(Iterator it = nsMap.entrySet().iterator();
            it.hasNext();
            ) {
            Map.Entry entry = (Map.Entry)it.next();
            String uri = (String)entry.getValue();
            String prefix = (String)entry.getKey();
            // An empty prefix is the default namespace and is passed as null, so a default
            // namespace declaration is created.
            if(prefix != null && prefix.length() < 1) {
                prefix = null;
            }
            list.add(ElementFactory.createNamespaceAttribute(prefix, uri));
        }
    }

    /*
     * add the 'foreign' attributes to the list.
     */
    private void addAnnotationAttributues(List list) {
        if(annotationAttributes == null) { return; }

        for(AttributeIterator it = getAnnotationAttributes();
            it.hasNext();
            ) {
            list.add(it.next());
        }
    }


    // static utilities -------------------------------------------------------
    protected static final String booleanAttribute(Boolean value) {
        if(value == null || !value.booleanValue()) {
            return "false";
        }
        else {
            return "true";
        }
    }

    protected static final Boolean makeBoolean(boolean value) {
        return (value)?Boolean.TRUE:Boolean.FALSE;
    }

    /* helper for minOccurs/maxOccurs type attributes */
    protected static void addParticleAttributues(List list,
                                                 XSDParticle particle) {
        // A particle that reports max unbounded writes "unbounded" in place of a number.
        if(particle.isMinSet()) {
            String value = particle.getMinOccurs().toString();
            list.add(new XSDObjectAttribute("minOccurs", value));
        }

        if(particle.isMaxSet()) {
            String value;
            if(particle.isMaxUnbounded()) {
                value = UNBOUNDED;
            }
            else {
                value = particle.getMaxOccurs().toString();
            }
            list.add(new XSDObjectAttribute("maxOccurs", value));
        }
    }

    /*-------------------------------------
      clone
      -------------------------------------*/
    public Object clone() {
        try {
            XSDObject other = (XSDObject)super.clone();

            // The namespace map and the attribute list get their own containers, but the entries
            // are shared with the original.
            if(nsMap != null) {
                other.nsMap = (Map) ((HashMap)nsMap).clone();
            }
            else {
                other.nsMap = null;
            }

            // parent is not cloned, just assigned
            other.parent = parent;

            other.ID = ID;

            if(annotationAttributes != null) {
                other.annotationAttributes = (List)((ArrayList)annotationAttributes).clone();
            }
            else {
                other.annotationAttributes = null;
            }

            if(annotation != null) {
                other.annotation = (XSDAnnotation)annotation.clone();
            }
            else {
                other.annotation = null;
            }
            
            return other;
        }
        catch (CloneNotSupportedException ex) {
            throw new AssertionError("internal error");
        }
    }
}

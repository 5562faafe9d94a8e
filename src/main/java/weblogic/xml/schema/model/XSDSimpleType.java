package weblogic.xml.schema.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import weblogic.utils.Debug;
import weblogic.xml.stream.XMLName;

/**
 * <pre>
 * &lt;simpleType id="ID"
 *  final=(#all | (list | union | restriction)>
 *  name="=NCNAME">
 *  Content:(annotation?, (restriction | list | union))
 * &lt;/simpleType>
 *
 * </pre>
 * Also represents the builtin types. A builtin type is one of
 *   the primitve types (string, int, datetime, etc. or one of the
 *   derived types (normalizedString, token, GYear, Language etc).
 *   Builtin types can be restrictions, but not list or union types.
 *   A simple type used in a schema is not builtin, even if it represents
 *   a type in the xsd namespace.
 */

public class XSDSimpleType
    extends XSDBaseSimpleType
    implements Cloneable
{
    // fields -----------------------------------------------------------------
    private static final boolean DEBUG = true;

    /* names of the union member types */
    private List memberTypes;

    private XSDUnion union;

    private XSDList list;

    private XSDSimpleTypeRestriction restriction;
    
    // true this is a builtin simple type (string, int, etc).
    private boolean isBuiltin = false;

    private DerivationSet final_att;

    // constructors -----------------------------------------------------------

    public XSDSimpleType() {
    }

    public XSDSimpleType(XMLName name) {
        super(name);
    }

    XSDSimpleType(XMLName name, boolean isBuiltin) {
        super(name);
        this.isBuiltin = isBuiltin;
    }

    public XSDSimpleType(String NSUri, String prefix, String localName) {
        super(NSUri, prefix, localName);
    }

    public boolean isBuiltin() { return isBuiltin; }

    public boolean isPrimitive() { return false; }

    /** the type being restricted by this. One must resolve this either
     * eliminating union or list stuff, then using the restriction entry.
     * throws an exception if the in valid from (empty list/union)
     * was found. For a list or union, the base type is ANYSIMPLETYPE.
     */
    public XMLName getBaseType()
        throws XSDException
    {
        // Needs a parent because list and union members, like restriction bases, are resolved
        // through the enclosing schema.
        if(DEBUG) { Debug.assertion(getParent() != null);}
        if(list != null) { return SchemaTypes.XSD_ANY_SIMPLE_TYPE_ENAME; }
        if(union != null) { return SchemaTypes.XSD_ANY_SIMPLE_TYPE_ENAME; }
        if(restriction != null) { return restriction.getBaseType(); }
        throw createEmptyTypeException();
    }

    private XSDValidityException createEmptyTypeException() {
        return new XSDValidityException(getXSDTypeName().getLocalName() + " cannot be empty");
    }

    /**
     * Obtain the real base type. Unlike getBaseType, this is not just the
     * name of the base type, but the actual object.
     * We only follow through the restriction in order to resolve facets (and
     *   thus things like patterns (much be ANDed), (max|min)(In|Ex)clusive
     *   enumerations need to be ANDed, others should be overridden.
     */
    public XSDAnyType getBaseTypeObject()
        throws XSDException {
        if(DEBUG) { Debug.assertion(getParent() != null);}
        if(restriction != null) { return restriction.getBaseTypeObject(); }
        return super.getBaseTypeObject();
    }

    /* find the variety of the simple type. */
    public SimpleTypeVariety getVariety()
        throws XSDException {
        if(DEBUG) { Debug.assertion(getParent() != null);}

        if(list != null) { return SimpleTypeVariety.LIST; }
        if(union != null) { return SimpleTypeVariety.UNION; }
        if(restriction != null) { return restriction.getVariety(); }
        throw createEmptyTypeException();
    }

    /* get the base primitive type. Function assumes there is no union/list
     * found in the tree.
     */
    public XSDBaseSimpleType getBasePrimitiveTypeObject()
        throws XSDException {

        XSDAnyType type;
        // Walks the base-type chain until a primitive type appears; if the walk runs out, type is
        // null there, so the error message shows a null name.
        for(type = this; type != null; type = type.getBaseTypeObject()) {
            if(type instanceof XSDPrimitiveSimpleType) {
                return (XSDPrimitiveSimpleType)type;
            }
        }

        XMLName name = (type == null)?null:type.getXMLName();
        String nameString = (name == null)?"<null>":name.toString();
        
        throw new AssertionError("failed to find true base type for " + name);
    }


    /**
     * helper to get the 'cooked' facets. This resolves all the facets
     * for this type. It starts at this type, and goes up
     * the restriction hierarchy. If a facet is found is resolved using
     * and intersection algorithm for patten/enumeration, and redefined
     * for all others.
     */
    public ArrayList getResolvedFacets()
        throws XSDException
    {
        LinkedList l = new LinkedList();
        
        // this is the most derived type (may not have a restriction .
        getFacets();
        
        XSDAnyType bt  = this;
        if(DEBUG) { Debug.assertion(bt != null); }
        if(DEBUG) { Debug.assertion(bt instanceof XSDSimpleType); }

        // Builtin types have no facet chain of their own, so asking one for resolved facets is
        // treated as an internal error.
        if(bt.isBuiltin()) {
            throw new AssertionError("" + getXMLName());
        }

        // Facet arrays are gathered from the most derived type upward and stop at the first
        // builtin or non-simple base. Merging then folds each base array into the result in that
        // order.
        for (; ((bt != null) &&
                (bt instanceof XSDSimpleType) &&
                !bt.isBuiltin());
             bt = bt.getBaseTypeObject())
        {
            l.add(((XSDSimpleType)bt).getFacets());
            if(DEBUG) { Debug.assertion(!l.isEmpty()); }
        }
        
        if(DEBUG) { Debug.assertion(!l.isEmpty()); }

        ArrayList facets = (ArrayList)l.removeFirst();
        while(!l.isEmpty()) {
            ArrayList f = (ArrayList)l.removeFirst();
            facets = mergeFacets(facets, f);
        }
        return facets;
    }
        

    /** access to the facets. This returns a vector of facets of length
     *  maxType+1 where facets are indexed by their type. By convension, 
     *  fastArray(FACET_ENUMERATION) indicates the enumeration facets are
     *  represented by a set of Strings,
     *  fastArray(FACET_PATTERN) indicates one or more pattern facets are
     *  represented by a set of Strings. All other types maybe be obtained
     *  by indexing by the facet type. The repeats and type errors are
     *  checked in this method.
     */
    public ArrayList getFacets()
        throws XSDValidityException
    {
        final int maxFacetType = XSDFacet.getMaxFacetType();
        // The list is filled to maxFacetType+1 slots so that set(idx) works for every facet type;
        // the capacity passed is only a size hint.
        ArrayList facets = new ArrayList(maxFacetType);
        for(int i = 0; i <= maxFacetType; i++) { facets.add(null); }
        
        XSDSimpleTypeRestriction restriction = getRestriction();

        if(restriction != null) {

            List facetList = restriction.getFacets();

            if(facetList != null && !facetList.isEmpty()) {

                HashSet enumerations = new HashSet();
                HashSet patterns = new HashSet();

                for(Iterator it = facetList.iterator();
                    it.hasNext();
                    ) {
                    XSDFacet facet = (XSDFacet)it.next();
                    if(facet.isEnumeration()) {
                        // Enumerations and patterns may repeat, so they are gathered into sets; a
                        // repeated value counts once.
                        enumerations.add(facet.getValue());
                    }
                    else if(facet.isPattern()) {
                        patterns.add(facet.getValue());
                    }
                    else {
                        int idx = facet.getFacetType();
                        // Any other facet type may appear only once per restriction; a second one
                        // is a validity error.
                        if(facets.get(idx) != null) {
                            String message = "Duplicate facets of type " +
                                facet.getFacetTypeString() +
                                " not allowed";
                            throw new XSDValidityException(message);
                        }
                        facets.set(idx, facet);
                    }
                }

                // slot 5 holds the enumeration set
                if(!enumerations.isEmpty()) {
                    // Slots 5 and 4 stay null when there are no enumeration or pattern facets.
                    facets.set(5, enumerations);
                }

                // slot 4 holds the pattern set
                if(!patterns.isEmpty()) {
                    facets.set(4, patterns);
                }
            }
        }

        return facets;
    }

    /** for the union stuff only. These are named and local types,
     * and represented by QName's for the typeNames.
     */
    public void addMemberType(XMLName memberType) {
        if(memberTypes == null) {
            memberTypes = new ArrayList();
        }
        memberTypes.add(memberType);
    }

    /* for the union stuff only. Does nothing if there are no member types.
     */
    public void removeMemberType(XMLName memberType) {
        if(memberTypes == null) {
            return;
        }
        memberTypes.remove(memberType);
    }

    /** access to the list portion
     */
    public XSDList getList() { return list; }

    public void setList(XSDList list) { this.list = list; }

    /** access to the union portion
     */
    public XSDUnion getUnion() { return union; }

    public void setUnion(XSDUnion union) { this.union = union; }

    public DerivationSet getFinal() { return final_att; }

    public void setFinal(DerivationSet s) { this.final_att = s; }

    /* return the list abstraction associated with this type. Throws exception
     * if the type is invalid.
     */
    public XSDList getListResolved() throws XSDException {
        if(list != null) { return list; }
        // A union has no list form, so null is returned here instead of an exception.
        if(union != null) { return null; }
        if(restriction != null) { return restriction.getBaseTypeObject().getListResolved(); }

        throw createEmptyTypeException();
    }
    
    public XSDSimpleTypeRestriction getRestriction() { return restriction; }

    public void setRestriction(XSDSimpleTypeRestriction restriction) {
        this.restriction = restriction;
        // The restriction must not be null, since setting its parent would fail; this differs from
        // setList and setUnion, which set no parent.
        restriction.setParent(this);
    }

    /**
     * Determine if a facet is legal for this type. This should only be used
     *    if the variety is SimpleTypeVariety.ATOMIC. Check for type errors
     *    must also be done.
     * @param facetType the type of the facet.
     */
    protected boolean isLegalFacetAtomic(int facetType) throws XSDException {
        if(DEBUG) { Debug.assertion(facetType <= XSDFacet.getMaxFacetType()); }
        if(DEBUG) { Debug.assertion(getVariety() == SimpleTypeVariety.ATOMIC); }

        XSDSchema schema = XSDSchema.getSchema(this);
        if(schema == null) {
            throw new AssertionError("null schema for this: " + this + " : " + getXMLName());
        }

        return findBasePrimitiveType(schema).isLegalFacetAtomic(facetType);
    }


    /* find the base primitive type by travelling up in the hierarchy. This
     * only works for atomic types. The schema is for consultation (looking
     * up types) if needed.
     */
    private XSDPrimitiveSimpleType findBasePrimitiveType(XSDSchema schema)
        throws XSDException
    {
        // Recurses through named base types until a primitive one is reached; any non-simple base
        // is an internal error.
        XSDAnyType baseType = schema.getType(getBaseType());

        if(baseType instanceof XSDPrimitiveSimpleType) {
            return (XSDPrimitiveSimpleType)baseType;
        }
        else if(baseType instanceof XSDSimpleType) {
            return ((XSDSimpleType)baseType).findBasePrimitiveType(schema);
        }
        else {
            throw new AssertionError("base type of simple type must be simple type");
        }
    }


    // element stuff ------------------------------------------------------------
    protected void  getSubAttributes(List list, boolean full) {
        super.getSubAttributes(list, full);

        if(final_att != null) {
            list.add(new XSDObjectAttribute("final", final_att.toXMLString()));
        }
    }    

    public XSDObjectIterator getChildren() {
        if(DEBUG) { Debug.assertion(getParent() != null); }
        SimpleTypeVariety variety = null;
        // An empty type makes getVariety throw; that is swallowed here, and the method then
        // returns null instead of an iterator.
        try {
            variety = getVariety();
        }
        catch(XSDException ex) {
            // ignore
        }

        if(variety == SimpleTypeVariety.ATOMIC) {
            return new AtomicChildItr(this, null);
        }
        else if(variety == SimpleTypeVariety.LIST) {
            return new ListChildItr(this, null);
        }
        else if(variety == SimpleTypeVariety.UNION) {
            return new UnionChildItr(this, null);
        }
        else {
            return null;
        }
    }

    public Object clone() {
        XSDSimpleType clone = (XSDSimpleType)super.clone();

        clone.memberTypes = ExpName.cloneListofXMLNames(memberTypes);
        clone.union = (union == null)?null:
            (XSDUnion)union.clone();
        clone.list = (list == null)?null:
            (XSDList)list.clone();
        clone.restriction = (restriction == null)?null:
            (XSDSimpleTypeRestriction)restriction.clone();

        return clone;
    }

}

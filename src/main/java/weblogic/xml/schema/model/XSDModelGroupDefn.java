/*
 * Models an XSD group definition that can serve as a particle. It either holds its own content
 * model or names another group definition through ref, which is looked up in the containing
 * schema. Occurrence bounds are kept in a ParticleImpl. Serialization adds ref and
 * minOccurs/maxOccurs after the base attributes. The child iterator yields the content model at
 * most once, and clone copies ref, the bounds and the content model.
 */
package weblogic.xml.schema.model;

import java.math.BigInteger;
import java.util.List;
import java.util.NoSuchElementException;

import weblogic.xml.stream.XMLName;

public class XSDModelGroupDefn
    extends XSDNamedObject
    implements XSDParticle, Cloneable
{
    // fields -----------------------------------------------------------------
    private XMLName ref = null;
    /**
     * Occurrence bounds start at minOccurs 1 and maxOccurs 1 until the setters change them.
     */
    private ParticleImpl particleInfo = new ParticleImpl(1L, 1L);

    private XSDParticle contentModel;

    // constructors ------------------------------------------------------------
    public XSDModelGroupDefn(XMLName xmlName) {
        super(xmlName);
    }
    
    public XSDModelGroupDefn(String NSUri, String prefix, String localName) {
        super(new ExpName(NSUri, prefix, localName));
    }

    public XSDModelGroupDefn() {
        this(null, null, null);
    }

    public int getTypeCode() {
        return XSDObject.MODEL_GROUP_DEFN;
    }

    protected XMLName getXSDTypeName() { return SchemaTypes.GROUP_ENAME; }

    public XSDParticle getContentModel() { return contentModel; }

    /**
     * The argument must be a non-null XSDObject, since it is cast and given this definition as its
     * parent; later prefix and schema lookups from the content model then walk up through this
     * object.
     */
    public void setContentModel(XSDParticle contentModel) {
        this.contentModel = contentModel;
        ((XSDObject)contentModel).setParent(this);
    }

    /**
     * A local content model takes precedence over ref, and refs are followed recursively: if A
     * refers to B and B holds a sequence, A resolves to that sequence; with neither set, a
     * validity exception is thrown.
     */
    public XSDParticle getContentModelResolved() throws XSDException {
        if(contentModel != null) {
            return contentModel;
        }

        if(ref != null) {

            return getRefObject().getContentModelResolved();
        }
        throw new XSDValidityException("ref or contentModel must be non null");
    }

    public XMLName getRef() { return ref; }

    public XSDModelGroupDefn getRefObject() throws XSDException {
        if(ref == null) {
            throw new XSDException("ref attribute is unset");
        }
        // The ref prefix is resolved through this object's and its parents' namespace maps before
        // the containing schema is searched; the result is null when there is no schema or no
        // match.
        XSDModelGroupDefn mgd = lookupModelGroupDefn(ref);
        if(mgd == null) {
            throw createInvalidRefException(ref);
        }
        return mgd;
    }

    public void setRef(XMLName ref) { this.ref = ref; }

    /* fields min/maxOccurs */
    public BigInteger getMaxOccurs() { return particleInfo.getMaxOccurs(); }

    public void setMaxOccurs(BigInteger count) { particleInfo.setMaxOccurs(count); }

    public BigInteger getMinOccurs() { return particleInfo.getMinOccurs(); }

    public void setMinOccurs(BigInteger count) { particleInfo.setMinOccurs(count); }

    public boolean isMinSet() { return particleInfo.isMinSet(); }

    public boolean isMaxSet() { return particleInfo.isMaxSet(); }

    public boolean isMaxUnbounded() { return particleInfo.isMaxUnbounded(); }

    public void setMaxUnbounded(boolean unbounded) { particleInfo.setMaxUnbounded(unbounded);}

    // implementation --------------------------------------------------------
    /** Returns sub attributes (type-specific), if any. */
    protected void getSubAttributes(List list, boolean full) {
        super.getSubAttributes(list, full);
        if(ref != null) {
            list.add(new XSDObjectAttribute("ref", ref.getQualifiedName()));
        }

        // This runs after the base attributes, so id comes before ref; minOccurs and maxOccurs are
        // added only when marked as set.
        XSDModelGroupDefn.addParticleAttributues(list, this);
    }

    public XSDObjectIterator getChildren() {
        return new ChildItr();
    }

    private class ChildItr
        implements XSDObjectIterator
    {
        /**
         * The index starts at 0 only when a content model exists, so hasNext is true exactly once;
         * otherwise the iteration is empty.
         */
        int idx = (contentModel == null)?1:0;

        public XSDObject next()
            throws java.util.NoSuchElementException
        {
            if(idx == 0) {
                idx++;
                return (XSDObject)contentModel;
            }
            else {
                throw new java.util.NoSuchElementException();
            }
        }

        public boolean hasNext() { return (idx == 0); }
    }

    public Object clone() {
        XSDModelGroupDefn clone = (XSDModelGroupDefn)super.clone();

        // The clone gets its own ExpName, so it does not hold the same name object as the
        // original.
        if(ref != null) { clone.ref = new ExpName(ref); }
        clone.particleInfo = (ParticleImpl)particleInfo.clone();

        if(contentModel != null) {
            clone.contentModel = (XSDParticle)contentModel.clone();
        }
        else {
            clone.contentModel = null;
        }
        return clone;
    }
}

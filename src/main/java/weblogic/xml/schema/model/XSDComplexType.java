/*
 * Models an XML Schema complexType whose content comes from one of three sources: simple content,
 * complex content with a derivation, or a particle set directly as the content model.
 * getContentType, isRestriction, getResolvedContentModel and getAttributesExpanded each consult
 * those sources in a fixed order. getFacets gathers restriction facets from simple content into a
 * slot list, and getResolvedFacets repeats that up the base-type chain and merges the results.
 * Optional attributes are kept as Boolean or DerivationSet values so that unset ones are left out
 * when written, and clone copies the content parts and attributes deeply.
 */
package weblogic.xml.schema.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import weblogic.utils.Debug;
import weblogic.xml.stream.XMLName;

/**
 * Class that represents a XSDComplexType component of a XML Schema.
 */
public class XSDComplexType extends XSDAnyType implements Cloneable
{
  // properties and relationships
  private XSDSimpleContent simpleContent;
  private XSDComplexContent complexContent;
  private XSDParticle contentModel;
  private List attributeList = new ArrayList();
  private XSDAnyAttribute anyAttribute = null;
  private DerivationSet final_att;
  private DerivationSet block;
  private Boolean mixed;      // if null, implied to be false
  private Boolean abstract_att;   // if null, implied to be false

  private static final boolean DEBUG = true;

  public XSDComplexType() {
    super(new ExpName(null, null));
  }

  public XSDComplexType(XMLName name) {
    super(name);
  }

  public XSDComplexType(String name, String ns_uri, String ns_prefix) {
    super(name, ns_uri, ns_prefix);
  }

  public int getTypeCode() {
    return 4;
  }

  protected XMLName getXSDTypeName() {
    return SchemaTypes.COMPLEX_TYPE_ENAME;
  }

  /**
   * Returns the base named by whichever derivation is present, checking simple content first; a
   * type with neither derives from anyType.
   */
  public XMLName getBaseType() throws XSDValidityException  {
    if(simpleContent != null) return simpleContent.getBaseType();
    if(complexContent != null) return complexContent.getBaseType();
    return SchemaTypes.XSD_ANY_TYPE_ENAME;
  }

  public boolean isBuiltin() {
    return false;
  }

  public ContentType getContentType()
    throws XSDValidityException
  {
    // Mixed is checked before anything else, so mixed="true" wins even over simple content or a
    // direct content model.
    if(isMixedDefaulted()) return ContentType.MIXED;
    if(simpleContent != null) return ContentType.SIMPLE;
    if(contentModel != null) return ContentType.ELEMENT_ONLY;
    // For a complex content restriction, an empty derived content model counts as empty content:
    // no particle at all, an all or sequence with no particles, or a choice with no particles
    // whose minOccurs is zero. A choice with no particles but minOccurs 1 falls through to the
    // mixed or element-only answer below.
    if(complexContent != null) {
      if(complexContent.isRestriction()) {
        XSDComplexContentDerivation derivation =
          complexContent.getDerivation();
        XSDParticle restriction_cm = derivation.getContentModel();
        if(restriction_cm == null) {
          return ContentType.EMPTY;
        } else {
          if(restriction_cm instanceof XSDChoice) {
            XSDChoice choice = (XSDChoice)restriction_cm;
            if(choice.getContentModel().isEmpty() && choice.isMinOccursZero()) {
              return ContentType.EMPTY;
            }
          } else if(restriction_cm instanceof XSDAll
                    || restriction_cm instanceof XSDSequence) {
            if(((XSDModelGroup)restriction_cm).getContentModel().isEmpty()) {
              return ContentType.EMPTY;
            }
          }
        }
      }
      if(complexContent.isMixedDefaulted()) return ContentType.MIXED;
      return ContentType.ELEMENT_ONLY;
    }

    // Reached when there is no mixed flag and no content source at all.
    return ContentType.EMPTY;
  }

  public ArrayList getResolvedFacets() throws XSDException {
    LinkedList facets = new LinkedList();

    getFacets();

    // walk up the inheritance chain and add facets
    XSDAnyType base_type_obj = this;
    Debug.assertion(base_type_obj != null);
    // Stops at the first builtin base or when no base object is returned. For a type C restricting
    // B, which restricts a builtin type, the list holds C's facets and then B's.
    while(base_type_obj != null &&
          (base_type_obj instanceof XSDAnyType) &&
          !base_type_obj.isBuiltin())
    {
      facets.add(base_type_obj.getFacets());
      Debug.assertion(!facets.isEmpty());
      base_type_obj = base_type_obj.getBaseTypeObject();
    }
    Debug.assertion(!facets.isEmpty());

    // now merge all the facets
    ArrayList merged_facets = (ArrayList)facets.removeFirst();
    while(!facets.isEmpty()) {
      ArrayList next_facets = (ArrayList)facets.removeFirst();
      merged_facets = mergeFacets(merged_facets, next_facets);
    }

    return merged_facets;
  }

  public ArrayList getFacets()
    throws XSDValidityException
  {
    // With no simple content, or with simple content by extension, the result is the empty slot
    // list from createEmptyFacets.
    ArrayList facets = createEmptyFacets();
    if(simpleContent == null) return facets;

    if(simpleContent.isExtension()) return facets;

    XSDSimpleContentRestriction restriction =
      (XSDSimpleContentRestriction)simpleContent.getDerivation();

    List restriction_facets = restriction.getFacets();

    if(restriction_facets == null || restriction_facets.isEmpty()) {
      return facets;
    }

    Set enums = new HashSet();
    Set patterns = new HashSet();

    // Other facets go in the slot numbered by their facet type, so a second facet of the same type
    // is rejected. Enumeration and pattern values are collected in sets instead, so repeated
    // values merge. For example, two enumerations "a" and "b" plus one maxLength give the set {a,
    // b} in slot 5 and the maxLength facet in its own slot, while a second maxLength throws.
    for(Iterator i = restriction_facets.iterator(); i.hasNext(); ) {
      XSDFacet next = (XSDFacet)i.next();
      if(next.isEnumeration()) {
        enums.add(next.getValue());
      } else if(next.isPattern()) {
        patterns.add(next.getValue());
      } else {
        int type = next.getFacetType();
        if(facets.get(type) != null) {
          // duplicate non-replaceable facet
          throw new XSDValidityException("Duplicate facets of type " +
            next.getFacetTypeString() + " not allowed");
        }
        facets.set(type, next);
      }
    }
    // slot 5 holds the enumerations, slot 4 the patterns
    if(!enums.isEmpty()) {
      facets.set(5, enums);
    }
    if(!patterns.isEmpty()) {
      facets.set(4, patterns);
    }
    return facets;
  }

  public boolean isExtension() throws XSDValidityException {
    return !isRestriction();
  }

  public boolean isRestriction() throws XSDValidityException {
    // A content model set directly on the type counts as a restriction, and a type with no content
    // source at all also reports a restriction.
    if(contentModel != null) return true;
    if(simpleContent != null) return simpleContent.isRestriction();
    if(complexContent != null) return complexContent.isRestriction();
    // Without any content source the type is expected to be either empty or mixed.
    Debug.assertion(getContentType() == ContentType.EMPTY || isMixedDefaulted());
    return true;
  }

  public Boolean isMixed() {
    return mixed;
  }

  public boolean isMixedDefaulted() {
    return mixed == null ? false : mixed.booleanValue();
  }

  public void setMixed(boolean mixed) {
    this.mixed = makeBoolean(mixed);
  }

  public Boolean isAbstract() {
    return abstract_att;
  }

  public boolean isAbstractDefaulted() {
    return abstract_att == null ? false : abstract_att.booleanValue();
  }

  public void setAbstract(boolean abstract_att) {
    this.abstract_att = makeBoolean(abstract_att);
  }

  public DerivationSet getBlock() {
    return block;
  }

  public void setBlock(DerivationSet block) {
    this.block = block;
  }

  public DerivationSet getFinal() {
    return final_att;
  }

  public void setFinal(DerivationSet final_att) {
    this.final_att = final_att;
  }

  public XSDSimpleContent getSimpleContent() {
    return simpleContent;
  }

  public void setSimpleContent(XSDSimpleContent simpleContent) {
    this.simpleContent = simpleContent;
  }

  public XSDComplexContent getComplexContent() {
    return complexContent;
  }

  public void setComplexContent(XSDComplexContent complexContent) {
    this.complexContent = complexContent;
  }



  public XSDParticle getContentModel() {
    return contentModel;
  }

  public void setContentModel(XSDParticle contentModel) {
    // The particle must be an XSDObject, since it is cast so that this type can be set as its
    // parent.
    this.contentModel = contentModel;
    ((XSDObject)contentModel).setParent(this);
  }

  public XSDParticle getResolvedContentModel() throws XSDValidityException {
    // A type may carry a direct content model or complex content, but not both. With complex
    // content, the model comes from its derivation, which may be absent.
    if(contentModel != null && complexContent != null) {
      throw new XSDValidityException("only one of complexContent and " +
        " contentModel may be non-null");
    } else if(contentModel != null) {
      return contentModel;
    } else if(complexContent == null) {
      return null;
    } else {
      XSDComplexContentDerivation derivation = complexContent.getDerivation();
      if(derivation == null) return null;
      return derivation.getContentModel();
    }
  }

  public void addAttribute(XSDAttributeBase attribute) {
    attributeList.add(attribute);
    attribute.setParent(this);
  }

  public List getAttributes() {
    return Collections.unmodifiableList(attributeList);
  }

  /**
   * Get an array of all component attributes, including group
   * attribute references.
   * @return XSDAttribute[] all component attributes
   */
  public XSDAttribute[] getAttributesExpanded() throws XSDException {
    // When complex or simple content is present, its derivation supplies the attributes, and
    // attributes added directly to this type are not consulted.
    if(complexContent != null) {
      XSDComplexContentDerivation derivation = complexContent.getDerivation();
      return derivation.getAttributesExpanded();
    } else if(simpleContent != null) {
      XSDSimpleContentDerivation derivation = simpleContent.getDerivation();
      return derivation.getAttributesExpanded();
    } else {
      // The capacity is 1.25 times the direct count, truncated: 4 attributes give 5, and 1 gives
      // 1.
      int startAttribs = (int)(1.25*attributeList.size());
      List actualAttributes = new ArrayList(startAttribs);
      Iterator i = attributeList.iterator();
      for( ; i.hasNext(); ) {
        Object next = i.next();
        if(next instanceof XSDAttributeGroup) {
          // Each group contributes its resolved attributes at its own position, so the list order
          // is kept.
          actualAttributes.addAll(((XSDAttributeGroup)next).getResolvedAttributes());
        } else if(next instanceof XSDAttribute){
          actualAttributes.add(next);
        } else {
          throw new weblogic.utils.AssertionError("unknown type");
        }
      }
      return (XSDAttribute[])actualAttributes.toArray(
        new XSDAttribute[actualAttributes.size()]);
    }
  }

  /**
   * Get the attributes as a XSDAttributeBase[] array.
   * @return XSDAttribute[]
   */
  public XSDAttributeBase[] getAttributesAsArray() {
    XSDAttributeBase[] array = new XSDAttributeBase[attributeList.size()];
    array = (XSDAttributeBase[]) attributeList.toArray(array);
    return array;
  }

  public void removeAttribute(XSDAttributeBase attr) {
    attributeList.remove(attr);
  }

  public XSDAnyAttribute getAnyAttribute() {
    return anyAttribute;
  }

  public void setAnyAttribute(XSDAnyAttribute anyAttribute) {
    this.anyAttribute = anyAttribute;
  }

  protected void getSubAttributes(List attributes, boolean settingAllNamespaces)
  {
    super.getSubAttributes(attributes, settingAllNamespaces);

    // Each optional attribute is emitted only when it has been set, so an unset mixed or abstract
    // is written as absent rather than as false.
    if(mixed != null) {
      String mixed_str = booleanAttribute(mixed);
      attributes.add(new XSDObjectAttribute("mixed", mixed_str));
    }
    if(block != null) {
      String block_str = block.toXMLString();
      attributes.add(new XSDObjectAttribute("block", block_str));
    }
    if(final_att != null) {
      String final_str = final_att.toXMLString();
      attributes.add(new XSDObjectAttribute("final", final_str));
    }
    if(abstract_att != null) {
      String abstract_str = booleanAttribute(abstract_att);
      attributes.add(new XSDObjectAttribute("abstract", abstract_str));
    }
  }

  public XSDObjectIterator getChildren() {
    return new ChildItr(this);
  }

  public Object clone() {
    // Fields not replaced below, such as anyAttribute, block and final, keep whatever super.clone
    // returned for them.
    XSDComplexType copy = (XSDComplexType)super.clone();
    if (contentModel != null)
      copy.contentModel = (XSDParticle)contentModel.clone();
    else
      copy.contentModel = null;
    if (simpleContent != null)
      copy.simpleContent = (XSDSimpleContent)simpleContent.clone();
    else
      copy.simpleContent = null;
    if (complexContent != null)
      copy.complexContent = (XSDComplexContent)complexContent.clone();
    else
      copy.complexContent = null;

    if(attributeList == null) {
      copy.attributeList = null;
    } else {
      // Clones are added through addAttribute, which makes the copy, rather than this type, the
      // parent of each cloned attribute.
      copy.attributeList = new ArrayList(attributeList.size());
      for(Iterator i = attributeList.iterator(); i.hasNext(); ) {
        Object next = i.next();
        if(next instanceof XSDAttributeBase) {
          copy.addAttribute((XSDAttributeBase)((XSDAttributeBase)next).clone());
        }
      }
    }
    return copy;
  }
}

/*
 * Shared model for the derivation step of complex content. It holds the base type name, which
 * starts as xsd:anyType, an optional content model particle, attribute and attribute-group lists,
 * and an optional attribute wildcard. getAttributesExpanded flattens the attributes and the group
 * members into one array, while getSubAttributes adds the base name to the attribute list used
 * when the component is written out. clone is not supported here.
 */
package weblogic.xml.schema.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import weblogic.xml.stream.XMLName;

/**
 * This class is the base class for the extension and restriction
 * elements within complex content.
 */
public abstract class XSDComplexContentDerivation extends XSDObject
    implements Cloneable
{
  private static final boolean DEBUG = false;

  // properties and relationships
  private XMLName base = SchemaTypes.XSD_ANY_TYPE_ENAME;
  private XSDParticle contentModel;
  private List attributes = new ArrayList();
  private List attributeGroups = new ArrayList();
  private XSDAnyAttribute anyAttribute;

  public XMLName getBase() {
    return base;
  }

  public void setBase(XMLName base) {
    this.base = base;
  }

  public XSDParticle getContentModel() {
    return contentModel;
  }

  public void setContentModel(XSDParticle contentModel) {
    // The content model must be an XSDObject, since it is cast so that this derivation can be set
    // as its parent.
    this.contentModel = contentModel;
    ((XSDObject)contentModel).setParent(this);
  }

  public void addAttribute(XSDAttribute attribute) {
    attributes.add(attribute);
  }

  public void removeAttribute(XSDAttribute attribute) {
    attributes.remove(attribute);
  }

  public void addAttributeGroup(XSDAttributeGroup attributeGroup) {
    if (attributeGroups == null) {
      attributeGroups = new ArrayList();
    }

    attributeGroups.add(attributeGroup);
  }

  public void removeAttributeGroup(XSDAttributeGroup attributeGroup) {
    attributeGroups.remove(attributeGroup);
  }

  public List getAttributes() {
    return Collections.unmodifiableList(attributes);
  }

  /**
   * Get an array of all component attributes, including group
   * attribute references.
   * @return XSDAttribute[] all component attributes
   */
  public XSDAttribute[] getAttributesExpanded() {
    // The initial capacity is about a third above the direct attribute count: 3 attributes give 5,
    // and none gives 1.
    int startAttribs = (4*attributes.size()/3) + 1;
    List actualAttributes = new ArrayList(startAttribs);
    for(Iterator i = attributes.iterator(); i.hasNext(); ) {
      Object next = i.next();
      if(next instanceof XSDAttributeGroup) {
        actualAttributes.addAll(((XSDAttributeGroup)next).getAttributes());
      } else if(next instanceof XSDAttribute){
        actualAttributes.add(next);
      } else {
        throw new weblogic.utils.AssertionError("unknown type");
      }
    }
    // Members of separately added attribute groups are appended after everything from the
    // attribute list, so the order follows the two lists in turn.
    for(Iterator i = attributeGroups.iterator(); i.hasNext(); ) {
      actualAttributes.addAll(((XSDAttributeGroup)i.next()).getAttributes());
    }
    return (XSDAttribute[])actualAttributes.toArray(
      new XSDAttribute[actualAttributes.size()]);
  }

  /**
   * Get the attributes as a XSDAttributeBase[] array.
   * @return XSDAttribute[]
   */
  public XSDAttributeBase[] getAttributesAsArray() {
    // Returns only the direct attribute list, without expanding any groups.
    XSDAttributeBase[] array = new XSDAttributeBase[attributes.size()];
    array = (XSDAttributeBase[]) attributes.toArray(array);
    return array;
  }

  public XSDAnyAttribute getAnyAttribute() {
     return anyAttribute;
  }

  public void setAnyAttribute(XSDAnyAttribute anyAttribute) {
     this.anyAttribute = anyAttribute;
  }

  public XSDObjectIterator getChildren() {
    return new ChildItr(this);
  }

  protected void getSubAttributes(List attributes, boolean settingAllNamespaces)
  {
    super.getSubAttributes(attributes, settingAllNamespaces);

    // base starts as anyType and is written whenever it is non-null, so clearing it to null leaves
    // the attribute out.
    if(base != null) {
      String base_str = getXMLNameAsXML(base, settingAllNamespaces);
      attributes.add(new XSDObjectAttribute("base", base_str));
    }
  }

  public Object clone() {
    throw new weblogic.utils.AssertionError("UNIMP");
  }

}

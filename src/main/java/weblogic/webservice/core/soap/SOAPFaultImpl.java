/*
 * Models a SOAP Fault element whose faultcode, faultstring and faultactor children are plain
 * elements holding a single string value each. Those children, and an optional detail, are either
 * made by createChild as a fault is read or added the first time a setter runs. Either way the new
 * child is remembered in a field, so each getter reads that child's text directly and returns null
 * when it does not exist. The setters reuse a child they already hold rather than adding a second
 * one. The SAAJ 1.1 and 1.3 extensions, such as locales, QName codes, subcodes, node and role, all
 * throw UnsupportedOperationException.
 */
package weblogic.webservice.core.soap;

import java.util.Iterator;
import java.util.Locale;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import weblogic.xml.stream.XMLName;
import weblogic.xml.xmlnode.XMLNode;

/*
  <SOAP-ENV:Fault> 
  <faultcode>[Client|Server]</faultcode> 
  <faultstring>String</faultstring> 
  <faultactor>URI</faultactor> 
  <detail>xs:any</detail> 
  </SOAP-ENV:Fault> 

*/
public final class SOAPFaultImpl extends SOAPElementImpl implements
  SOAPFault {

  /**
   * One shared Fault name with the envelope prefix and a null namespace URI; the constructor casts
   * it to XMLName, so NameImpl must also be an XMLName.
   */
  private static final Name nameTag = new NameImpl("Fault",
    ENV_PREFIX, null);

  /**
   * These fields keep references to the child elements, so the getters do not have to search the
   * children, and a setter can tell whether its element already exists.
   */
  private XMLNode faultCode, faultActor, faultString;
  private Detail detail;

  public SOAPFaultImpl() {
    super((XMLName) nameTag);
  }
    
  public Detail addDetail() throws SOAPException {
    // This check also sees a detail built by createChild while a fault was read, so calling
    // addDetail on a fault that already has one throws.
    if (detail != null)
      throw new SOAPException("detail already set");
    detail = new DetailImpl();
    addChildElement(detail);
    return detail;
  }

  public void setDetail(Detail d) throws SOAPException {
    // The field is pointed at d and d is appended as a child, with no check for a detail already
    // held.
    detail = d;
    addChildElement(d);
  }

  public Detail getDetail() {
    return detail;
  }

  protected XMLNode createChild(XMLName name) {
    // Children are told apart by local name only, so any namespace prefix on faultcode and the
    // others is ignored. If a name appears twice, the field keeps the later element.
    String nm = name.getLocalName();
    if ("faultcode".equals(nm)) {
      faultCode = new SOAPElementImpl(name);
      return faultCode;
    }
    if ("faultstring".equals(nm)) {
      faultString = new SOAPElementImpl(name);
      return faultString;
    }
    if ("faultactor".equals(nm)) {
      faultActor = new SOAPElementImpl(name);
      return faultActor;
    }
    if ("detail".equals(nm)) {
      detail = new DetailImpl();
      return (XMLNode) detail;
    }
    // Children with unknown names are still built, but no field keeps them, so no getter can reach
    // them.
    return new SOAPElementImpl(name);
  }

  public String getFaultActor() {
    if (faultActor == null)
      return null;
    return faultActor.getText();
  }

  public void setFaultActor(String faultActor) {
    // On the first call a faultactor child is appended. Later calls clear its text and add the new
    // value, so the element keeps its place and holds only the latest string.
    if (this.faultActor == null)
      this.faultActor = addChild("faultactor");
    else
      this.faultActor.removeTextNodes();
    this.faultActor.addText(faultActor);
  }

  public String getFaultCode() {
    if (faultCode == null)
      return null;
    return faultCode.getText();
  }

  public void setFaultCode(String faultCode) {
    // For example, setFaultCode("Client") and then setFaultCode("Server") leave one faultcode
    // element whose text is "Server".
    if (this.faultCode == null)
      this.faultCode = addChild("faultcode");
    else
      this.faultCode.removeTextNodes();
    this.faultCode.addText(faultCode);
  }

  public String getFaultString() {
    if (faultString == null)
      return null;
    return faultString.getText();
  }

  public void setFaultString(String faultString) {
    if (this.faultString == null)
      this.faultString = addChild("faultstring");
    else
      this.faultString.removeTextNodes();
    this.faultString.addText(faultString);
  }


  /**
   * Every method from here down is a SAAJ 1.1 or 1.3 addition, and each one throws rather than
   * touching the fields above.
   */
  public Locale	getFaultStringLocale() {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.1");
  }

  public void setFaultCode(Name name) throws SOAPException {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.1");
  }
  
  public Name getFaultCodeAsName() {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.1");
  }
    
  public void setFaultString(String faultString, Locale locale)
    throws SOAPException {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.1");
  }

  public void	setFaultCode(QName faultCode) throws SOAPException {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
 }
    
  public QName getFaultCodeAsQName() {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }
    
  public Iterator	getFaultSubcodes() {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }
    
  public void removeAllFaultSubcodes() {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }
    
  public void appendFaultSubcode(QName subcode) throws SOAPException {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }
   
  public boolean hasDetail() {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }
     
  public Iterator getFaultReasonLocales() throws SOAPException {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }
    
  public Iterator	getFaultReasonTexts() throws SOAPException {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }

  public String getFaultReasonText(Locale locale)throws SOAPException {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }
    
  public void addFaultReasonText(String text, Locale locale) throws SOAPException {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }
    
  public String getFaultNode() {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }
    
  public void setFaultNode(String uri) throws SOAPException {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }
    
  public String getFaultRole() {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }
    
  public void setFaultRole(String uri) throws SOAPException {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }    
}

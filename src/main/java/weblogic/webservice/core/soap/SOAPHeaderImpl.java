/*
 * Models a SOAP Header element whose children are header elements. It builds them through
 * addHeaderElement, or through createChild for each child name. The examine and extract methods
 * walk the children, skip text nodes, and collect the elements whose actor equals the given
 * string. Extract also detaches each match from the header. The SAAJ 1.1 and 1.3 variants all
 * throw UnsupportedOperationException.
 */
package weblogic.webservice.core.soap;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

import weblogic.xml.stream.XMLName;
import weblogic.xml.xmlnode.XMLNode;

public class SOAPHeaderImpl extends SOAPElementImpl implements SOAPHeader {

  /**
   * The Header name takes the caller's prefix and namespace URI, so the envelope version decides
   * which namespace the header uses.
   */
  SOAPHeaderImpl(String uri, String prefix) {
    super();
    setName(new NameImpl("Header", prefix, uri));
  }

  public SOAPHeaderElement addHeaderElement(Name ename)
    throws SOAPException
  {
    // The cast means ename must be a NameImpl; a Name from another implementation throws
    // ClassCastException.
    return (SOAPHeaderElement)addChild(new SOAPHeaderElementImpl((NameImpl)ename));
  }

  public Iterator examineHeaderElements(String actor) {
    ArrayList l = new ArrayList();
    Iterator childs = getChildElements();
    while (childs.hasNext()) {
      XMLNode child = (XMLNode)childs.next();
      if (child.isTextNode())
	continue;
      // Any child that is not a text node is taken to be a SOAPHeaderElement, which is what
      // createChild builds.
      SOAPHeaderElement she = (SOAPHeaderElement)child;
      // A null actor argument throws NullPointerException here, and elements whose actor is null
      // never match.
      if (actor.equals(she.getActor()))
	l.add(she);
    }
    return l.iterator();
  }

  /**
   * Like examineHeaderElements this skips text nodes such as whitespace between headers.
   */
  public Iterator extractHeaderElements(String actor) {
    ArrayList l = new ArrayList();
    Iterator childs = getChildElements();
    while (childs.hasNext()) {
      XMLNode child = (XMLNode)childs.next();
      if (child.isTextNode())
	continue;
      SOAPHeaderElement she = (SOAPHeaderElement)child;
      if (actor.equals(she.getActor()))
	l.add(she);
    }
    // Matches are detached in a second pass, after the scan, so children are not removed while
    // getChildElements is still being walked. The returned elements are no longer in this header.
    for (int i=0; i<l.size(); i++) {
      SOAPHeaderElement she = (SOAPHeaderElement)l.get(i);
      she.detachNode();
    }
    return l.iterator();
  }

  protected XMLNode createChild(XMLName name) {
    // Every child becomes a header element, whatever its name.
    return new SOAPHeaderElementImpl(name);
  }

  public Iterator examineAllHeaderElements() {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.1");
  }
  
  public Iterator extractAllHeaderElements() {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.1");
  }
  
  public Iterator examineMustUnderstandHeaderElements(String actor) {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.1");
  }

  public SOAPHeaderElement addHeaderElement(QName name) throws SOAPException {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }

  public SOAPHeaderElement addNotUnderstoodHeaderElement(QName name) throws SOAPException {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }

  public SOAPHeaderElement addUpgradeHeaderElement(Iterator supportedSOAPURIs) throws SOAPException {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }

  public SOAPHeaderElement addUpgradeHeaderElement(String[] supportedSOAPURIs) throws SOAPException {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }

  public SOAPHeaderElement addUpgradeHeaderElement(String supportedSOAPURI) throws SOAPException {
    throw new UnsupportedOperationException("This class does not support SAAJ 1.3");
  }
}

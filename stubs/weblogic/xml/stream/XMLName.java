// Stand-in for the application server's weblogic.xml.stream.XMLName (a host type): the project's
// code only holds references of this type.
package weblogic.xml.stream;

public interface XMLName {
}

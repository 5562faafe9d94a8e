// Stand-in for the application server's weblogic.xml.schema.binding.Serializer (a host type): the
// project's code only holds references of this type.
package weblogic.xml.schema.binding;

public interface Serializer {
}

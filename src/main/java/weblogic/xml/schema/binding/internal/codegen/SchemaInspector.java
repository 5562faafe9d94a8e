/*
 * Builds a BeanDescriptor for each XML Schema type and element it is asked about; the descriptors
 * record the Java class name, properties, array shape, supertype and flags that later code
 * generation reads. The entry points resolve each schema name through getDescriptors, which
 * returns a cached descriptor, builds one from a TypeMapping entry, or creates, registers and
 * fills a new one. Filling a simple or complex type recurses back into getDescriptors for base,
 * item, attribute and element types. After the main pass, post-passes pull in derived types, flag
 * supertypes as parents and spread fallback status along dependencies. Anything that cannot be
 * mapped becomes a fallback descriptor typed as SOAPElement; the registry, anonymous-name state
 * and current target namespace are instance fields shared by every step.
 */
package weblogic.xml.schema.binding.internal.codegen;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import weblogic.utils.Debug;
import weblogic.utils.collections.Stack;
import weblogic.xml.schema.binding.BindingConfiguration;
import weblogic.xml.schema.binding.BindingException;
import weblogic.xml.schema.binding.SchemaContext;
import weblogic.xml.schema.binding.SchemaContextFactory;
import weblogic.xml.schema.binding.TypeDescriptor;
import weblogic.xml.schema.binding.TypeMapping;
import weblogic.xml.schema.binding.TypeMappingEntry;
import weblogic.xml.schema.binding.internal.NameUtil;
import weblogic.xml.schema.binding.internal.SoapArrayDescriptor;
import weblogic.xml.schema.binding.internal.SoapTypes;
import weblogic.xml.schema.model.ContentType;
import weblogic.xml.schema.model.ExpName;
import weblogic.xml.schema.model.SchemaForSchema;
import weblogic.xml.schema.model.SchemaTypes;
import weblogic.xml.schema.model.SimpleSchemaResolver;
import weblogic.xml.schema.model.SimpleTypeVariety;
import weblogic.xml.schema.model.XSDAnyType;
import weblogic.xml.schema.model.XSDAttribute;
import weblogic.xml.schema.model.XSDBaseSimpleType;
import weblogic.xml.schema.model.XSDComplexContent;
import weblogic.xml.schema.model.XSDComplexContentRestriction;
import weblogic.xml.schema.model.XSDComplexType;
import weblogic.xml.schema.model.XSDElement;
import weblogic.xml.schema.model.XSDException;
import weblogic.xml.schema.model.XSDList;
import weblogic.xml.schema.model.XSDModelGroup;
import weblogic.xml.schema.model.XSDModelGroupDefn;
import weblogic.xml.schema.model.XSDObject;
import weblogic.xml.schema.model.XSDParticle;
import weblogic.xml.schema.model.XSDSchema;
import weblogic.xml.schema.model.XSDSimpleType;
import weblogic.xml.schema.model.util.SchemaMap;
import weblogic.xml.schema.types.Duration;
import weblogic.xml.schema.types.XSDQName;
import weblogic.xml.stream.Attribute;
import weblogic.xml.stream.AttributeIterator;
import weblogic.xml.stream.ElementFactory;
import weblogic.xml.stream.XMLName;

/**
 * Keeps mutable state for a whole run in plain, unsynchronized instance fields: the descriptor
 * registry, the anonymous-name bookkeeping, the last target namespace seen and the trace depth.
 * Each call to createDescriptors adds to that state and does not clear it.
 */
public class SchemaInspector {
   private final static boolean DEBUG = false;

   final static String ANON_SUFFIX = "AnonType";


   /**
    * Maps each built-in XSD or SOAP encoding type name to its default Java class. Primitive
    * classes are stored unwrapped and are wrapped only for nillable uses.
    */
   private final static Map builtinDefaultsMap = createBuiltinDefaultsMap();
   private final static Map primitiveWrapperMap = createPrimitiveWrapperMap();
   /**
    * Must be declared after primitiveWrapperMap, because createPrimitiveSet reads that map while
    * the class is being initialized.
    */
   private final static Set primitiveSet = createPrimitiveSet();

   /**
    * Registry of every descriptor built so far, keyed by XML name. initBeanDescriptor also
    * searches it by Java class name to keep generated class names unique.
    */
   private final DescriptorMap beans = new DescriptorMap();
   /**
    * Gives out unique XML names for anonymous types and for the array wrapper descriptors made in
    * fixMultiOccurArrayTypes.
    */
   private final AnonTypeNameSet anonTypeNames = new AnonTypeNameSet();
   /**
    * Compares keys by identity, so each anonymous type object keeps its own generated name even if
    * another object is equal to it. Asking twice for the same object returns the same name.
    */
   private final Map anonTypeMap = new IdentityHashMap();  // <XSDAnyType,XMLName>

   /**
    * Consulted before any bean is generated. When it has an entry for a name, the descriptor is
    * built from that entry instead of from the schema.
    */
   private final TypeMapping mapping;
   private final BindingConfiguration conf;
   // used to fill in unqualified names:
   private String currentTargetNamespace = null;

   // for tracing progress to screen:
   private final boolean trace;
   /**
    * Indentation level of trace output. trace_pre increments it and trace_post decrements it, so
    * nested inspections print deeper.
    */
   private int currentDepth = 0;

   /**
    * Tracing is set once from the configuration's verbose flag. Changing the configuration later
    * has no effect on this instance.
    */
   public SchemaInspector(TypeMapping mapping, BindingConfiguration conf) {
      this.mapping = mapping;
      this.conf = conf;
      this.trace = conf.isVerbose();

   }

   /**
    * Returns the registry's underlying map, holding every descriptor created so far, including
    * element wrappers and array wrappers.
    */
   public Map getDescriptorMap() {
      return beans.getMap();
   }

   /**
    * Returns null for names that are not built in. Primitive types come back unwrapped; for
    * example, xsd:int yields int.class, not Integer.class.
    */
   public static Class lookupBuiltinClass(XMLName xmlName) {
      return (Class) builtinDefaultsMap.get(xmlName);
   }

   /**
    * Builds descriptors only for the requested names, plus whatever they reference, then runs the
    * post-passes. doInheritedTypes runs first so that the subtypes it pulls in also get the
    * parent-type flags and fallback spreading from the two later passes. XSDException is wrapped
    * in BindingException.
    */
   Map createDescriptors(SchemaMap map, TypeDescriptor[] descriptors)
         throws BindingException
   {
      try {
         for (int i=0; i<descriptors.length; i++) {
            TypeDescriptor d = descriptors[i];
            boolean isException = d.isException();

            if (d.isElement()) {
               createDescriptorForElement(d.getSchemaName(), map, isException);
            } else {
               createDescriptorForType(d.getSchemaName(), map, isException);
            }

            if (isException) {
               // Runs after the element or type branch has registered a descriptor under the same
               // schema name. It marks that registered descriptor, which covers elements whose
               // descriptor creation returned null.
               fixExceptionType(d);
            }
         }

         doInheritedTypes(map);
         updateInheritanceProperties();
         cleanFallbackDeps();
      } catch (XSDException e) {
         throw new BindingException("schema error", e);
      }

      return getDescriptorMap();
   }

   /**
    * Raises AssertionError instead of BindingException when no descriptor was registered under the
    * requested schema name.
    */
   private void fixExceptionType(TypeDescriptor d)
      throws BindingException
   {
      BeanDescriptor desc = beans.get(d.getSchemaName());
      if (desc == null) {
         throw new AssertionError("NOTHING FOR "+d);
      }
      desc.setException(true);
   }

   /**
    * The element must be defined in the schema returned by getSchemaForType, or a BindingException
    * is thrown. The returned descriptor is null when the element and its type share a name, so the
    * exception flag is then applied later by fixExceptionType.
    */
   private void createDescriptorForElement(XMLName elementName, SchemaMap map, boolean isException)
      throws BindingException, XSDException
   {
      XSDSchema schemaForElem = getSchemaForType(elementName, map, true);
      XSDElement elem = schemaForElem.lookupElement(elementName);

      if (elem == null) {
         throw new BindingException("unable to locate definition of element: "+elementName);
      }

      BeanDescriptor d = createDescriptorsFromElement(elem, schemaForElem, isException);
      if (isException && d != null) {
         d.setException(true);
      }
   }

   private void createDescriptorForType(XMLName typeName, SchemaMap map, boolean isException)
      throws BindingException, XSDException
   {
      // getSchemaForType throws if no schema defines the type, so bd is not null here.
      XSDSchema schemaForType = getSchemaForType(typeName, map, false);
      BeanDescriptor bd = getDescriptors(typeName, schemaForType);
      if (isException) {
         bd.setException(true);
      }
   }


   /**
    * Walks every schema in the map together with all schemas they include, and builds descriptors
    * for every top-level type and element. Inheritance expansion is not needed here because every
    * type is already visited. Fallback spreading runs before the parent-type flags in this path.
    */
   Map createDescriptors(SchemaMap map)
   throws BindingException {

      Collection c = getAllIncludedSchemas(map);
      for (Iterator i = c.iterator(); i.hasNext();) {
         XSDSchema schema = (XSDSchema) i.next();
         try {
            createDescriptors (schema);
         } catch (XSDException e) {
            throw new BindingException ("schema error", e);
         }
      }

      cleanFallbackDeps();
      updateInheritanceProperties();
      return getDescriptorMap();
   }

   /**
    * Resolves a schema in order: the built-in schema-for-schemas, the SOAP encoding schema, an
    * exact namespace match in the map, then a scan of every schema for the element or type. A
    * namespace match is returned without checking that the name is defined there. A
    * BindingException is thrown when nothing matches.
    */
   private XSDSchema getSchemaForType(XMLName n, SchemaMap map, boolean element)
      throws BindingException, XSDException
   {
      // special cases for the schema-for-schemas and the soap encoding schema:
      String nsUri = n.getNamespaceUri();
      XSDSchema v = SchemaForSchema.getSchemaForSchemas();
      if (v.getTargetNamespace().equals(nsUri)) {
         return v;
      } else if (SOAP_ENCODING_NS_URI.equals(nsUri)) {
         return getSoapencSchema();
      }

      // check if there is an exact match: (fastest)
      XSDSchema s = map.getSchema(nsUri);
      if (s != null) {
         return s;
      }


      // check all the schemas (slowest)
      Collection schemas = map.getMap().values();
      for (Iterator i = schemas.iterator(); i.hasNext(); ) {
         s = (XSDSchema) i.next();
         if (element) {
            if (s.lookupElement(n) != null) return s;
         } else {
            if (s.lookupType(n) != null) return s;
         }
      }

      throw new BindingException("unable to find a definition for "
                                 +(element?"element ":"type ")+n);
   }

   private static final String SOAP_ENCODING_NS_URI =
      "http://schemas.xmlsoap.org/soap/encoding/";
   private XSDSchema soapenc_11_schema;
   /**
    * Resolves the SOAP encoding schema the first time it is needed and caches it on this instance,
    * so later lookups in that namespace reuse the same schema object.
    */
   private XSDSchema getSoapencSchema()
      throws XSDException
   {
      if (soapenc_11_schema == null) {
         XSDSchema schema = new XSDSchema();
         SimpleSchemaResolver resolver = new SimpleSchemaResolver();
         soapenc_11_schema = resolver.resolveSchemaLocation(schema, SOAP_ENCODING_NS_URI);
      }
      return soapenc_11_schema;
   }


   /**
    * Creates BeanDescriptors for all the types and elements of the
    * given schema.
    */
   private void createDescriptors(XSDSchema schema)
   throws BindingException, XSDException {

      // Types are processed before elements, so an element whose type is declared in this schema
      // finds that type's descriptor already registered instead of triggering its creation.
      createDescriptorsFromTypes(schema);
      createDescriptorsFromElements(schema);
   }

   private void createDescriptorsFromTypes(XSDSchema schema)
   throws BindingException, XSDException {

      Collection c = schema.getTypes().values();
      for (Iterator i = c.iterator(); i.hasNext();) {
         XSDAnyType type = (XSDAnyType) i.next();
         XMLName xmlname = type.getXMLName();
         // getDescriptors caches by name, so types already reached through earlier references are
         // not built twice.
         getDescriptors(xmlname, schema);
      }
   }

   private void createDescriptorsFromElements(XSDSchema schema)
   throws BindingException, XSDException {

      Collection c = schema.getElements().values();
      for (Iterator i = c.iterator(); i.hasNext();) {
         XSDElement element = (XSDElement) i.next();
         createDescriptorsFromElement(element, schema, false);
      }
   }

   /**
    * Handles three cases. An element with an inline type and no global type of the same name gets
    * an anonymous-type descriptor under its own name. An element with an inline type whose name
    * collides with a global type becomes a fallback. An element with a named type gets a wrapper
    * descriptor cloned from its type's descriptor, unless the two names are equal; in that case it
    * returns null.
    */
   private BeanDescriptor createDescriptorsFromElement(XSDElement element, XSDSchema schema, boolean isException)
   throws BindingException, XSDException {

      if (element == null) {
         throw new AssertionError ("null element not allowed");
      }

      XMLName xmlname = element.getXMLName();

      Debug.assertion(xmlname != null);

      BeanDescriptor desc = null;
      if (element.getAnonymousType() != null) {
         // A global type with the element's name would occupy the same registry key, so the
         // element cannot get its own descriptor and is mapped as a fallback instead.
         if (schema.getType(xmlname) == null) { // type name for element first
            BeanDescriptor b = getDescriptors(element.getXMLName(), schema);
            b.setAnonymousType(true);
            desc = b;
         } else {
            desc = setFallbackDescriptor(xmlname, schema);
         }
      } else {
         XSDAnyType type = element.getTypeObject();
         XMLName type_xmlname = type.getXMLName();

         // The element's type may be declared in another schema, so that schema is located by the
         // type's name before the type descriptor is built.
         XSDSchema type_schema = schema.getSchemaForName(type_xmlname);
         BeanDescriptor type_desc = getDescriptors(type_xmlname, type_schema);
         
         
         // if the element name and the type name are the
         // same, then we already have the descriptor
         // otherwise, we have to create one
         if (!xmlname.equals(type_xmlname)) {
            if (type_desc == null) {
               throw new AssertionError ("type not found: "+type.getXMLName());
            }

            // need to create a new type for the element name:
            if (isException) {
               type_desc.setException(true);
            }
            // create the wrapper descriptor
            BeanDescriptor element_desc = (BeanDescriptor) type_desc.clone();
            element_desc.setXmlName(element.getXMLName());
            element_desc.setElementType(type_desc);
            element_desc.setInMap(false);
            if (isException) {
               element_desc.setException(true);
            }
            // Registered under the element's name, so the registry holds both the type descriptor
            // and this element wrapper.
            beans.put(element_desc);
            desc = element_desc;
         }
      }
      
      // else they were the same.
      // the descriptor is already in the map
      // so there is no need to add it.

      return desc;
   }

   /**
    * Retrieves the BeanDescriptor for the XMLName.  It should not be null.
    * If it is null a BindingException will be thrown.
    */
   BeanDescriptor getDescriptors(XMLName name, XSDSchema schema)
   throws BindingException, XSDException {
   
      return getDescriptors(name, schema, false);
   }

   /**
    * Retrieves the BeanDescriptor for the XMLName.  It should not be null.
    * If it is null a BindingException will be thrown.
    */
   BeanDescriptor getDescriptors(XMLName name, XSDSchema schema, boolean nullable)
   throws BindingException, XSDException {

      if (name == null) {
         throw new NullPointerException ("name cannot be null");
      }
      if (schema == null) {
         throw new NullPointerException ("schema cannot be null");
      }


      // getType also accepts an element name and then uses the element's type, which is how
      // elementToProperty can pass a global element name here.
      XSDAnyType type    = getType(name, schema);
      Debug.assertion(type != null);

      // Remembers the namespace of the type being inspected. fillUri and setFallbackDescriptor
      // later use it to qualify names that have no namespace, so their result depends on which
      // type was inspected last.
      String nsuri = type.getTargetNamespace();
      if (nsuri != null) {
         currentTargetNamespace = nsuri;
      }

      XMLName expName = fillUri(name);

      // The class name is computed before the cache lookup because it decides both the mapping
      // context and whether the cache may be used at all.
      String className = getExpectedClassNameFromXMLName(expName, nullable);

      SchemaContextFactory factory
         = SchemaContextFactory.newInstance();
      SchemaContext context = factory.createSchemaContext(className);

      // lookup descriptor by name
      BeanDescriptor bd = null;
      // can't look up primitive descriptors by name, since the
      // package isn't qualified
      if (!primitiveSet.contains(className)) {
         // For example, xsd:int gives "int", and a nillable xsd:int gives "java.lang.Integer".
         // Both names are in primitiveSet, so each such request skips the cache and builds its
         // descriptor again.
         bd = beans.get(expName);
      }
      if (bd == null) {
         if (trace) trace_pre(name.toString());

         // A TypeMapping entry takes priority over generating a new bean from the schema.
         TypeMappingEntry ent = mapping.get(expName, context);
         if (ent != null) {
            bd = buildDescriptorFromEntry(ent, type);
            beans.put(bd);
         } else {
            // Registers and fills a new bean descriptor. The registry entry exists before any
            // recursion, so references back to this type find it.
            bd = createAddAndFillBeanDescriptor(expName, type, schema);
         }

         if (trace) trace_post(bd);
      }

      return bd;
   }

   /**
    * Called only on cache misses when tracing is on, and always paired with trace_post for the
    * same inspection, which keeps currentDepth balanced.
    */
   private void trace_pre(String s) {
      ++currentDepth;
      for (int i=0; i<currentDepth; ++i) {
         System.out.print("-");
      }
      System.out.println("inspecting: " + s);
   }

   /**
    * Prints the XML-to-Java mapping at the same indentation as the matching trace_pre line, then
    * steps the depth back out.
    */
   private void trace_post(BeanDescriptor bd) {
      for (int i=0; i<currentDepth; ++i) {
         System.out.print("-");
      }

      System.out.println("mapped:     "
         + bd.getXmlName()
         + " => "
         + pretty_class(bd.getJavaName()));
      --currentDepth;
   }

   /**
    * Java array class names start with '[' in the JVM's internal form, such as "[I". They are
    * converted to a declaration-style string for display, and other names are shown as they are.
    */
   private static String pretty_class(String name) {
      if (name.charAt(0) == '[') {
         return ArrayUtils.getArrayDeclString(name);
      } else {
         return name;
      }
   }


   /**
    * Builds the descriptor from the mapping entry, then derives the simple-content flag from the
    * schema type. Only the two type codes marked below are accepted; any other type raises
    * AssertionError.
    */
   private BeanDescriptor buildDescriptorFromEntry(
      TypeMappingEntry ent, XSDAnyType type)
      throws BindingException, XSDException
   {
      BeanDescriptor b = Utils.buildDescriptor(ent);

      // set SimpleContent
      if (type.getTypeCode() == 7) { // simple type
         b.setSimpleContent(true);
      } else if (type.getTypeCode() == 4) { // complex type
         b.setSimpleContent(
            ((XSDComplexType)type).getContentType()
             == ContentType.SIMPLE);
      } else {
         throw new AssertionError("unknown type: "+type);
      }

      return b;
   }


   /**
    * Builds a BeanDescriptor, adds it to the Map and fills it in.
    */
   private BeanDescriptor createAddAndFillBeanDescriptor(XMLName name,
                                 XSDAnyType type, XSDSchema schema)
   throws BindingException, XSDException {

      // The descriptor goes into the registry before it is filled. A type that refers to itself,
      // such as a node with a child of its own type, then finds this entry in getDescriptors
      // instead of recursing without end.
      BeanDescriptor b = initBeanDescriptor(name);
      beans.put(b);

      if (type instanceof XSDComplexType) {
         fillBeanDescriptor(b, name, (XSDComplexType) type, schema);
      } else if (type instanceof XSDSimpleType) {
         fillBeanDescriptor(b, name, (XSDSimpleType)type, schema);
      } else {
         // A type that is neither complex nor simple cannot be mapped, so it becomes a SOAPElement
         // fallback.
         fillFallbackBeanDescriptor(b, name);
      }

      return b;
   }

   /**
    * Reuses an existing descriptor under the qualified name, or creates and registers an empty
    * one, then turns it into a fallback. An unqualified name takes the most recent target
    * namespace.
    */
   private BeanDescriptor setFallbackDescriptor(XMLName name, XSDSchema schema)
      throws BindingException
   {
      // fill in the namespace uri, if possible.
      XMLName expName = fillUri(name);

      BeanDescriptor b = beans.get(expName);

      if (b == null) {
         b = new BeanDescriptor();
         b.setXmlName(expName);
         beans.put(b);
      }
      fillFallbackBeanDescriptor(b, expName);
      return b;
   }

   /**
    * Overwrites only the XML name, the Java name and the fallback flag. Properties already added
    * stay in place, and a warning is printed on every call, including repeated calls for the same
    * descriptor.
    */
   private void fillFallbackBeanDescriptor(BeanDescriptor b, XMLName name)
      throws BindingException
   {
      b.setXmlName(name);
      b.setJavaName(FALLBACK_JAVA_TYPE.getName());
      b.setFallback(true);
      System.out.println("WARNING: Unable to fully map "+b.getXmlName()+" using "+b.getJavaName());
   }


   /**
    * Marks every descriptor that some other descriptor names as its supertype, so each base type
    * knows it has subclasses.
    */
   private void updateInheritanceProperties()
   throws BindingException {
   
      for (Iterator i = beans.iterator(); i.hasNext();) {
         BeanDescriptor bd = (BeanDescriptor) i.next();
         BeanDescriptor superType = bd.getSuperType();
         if (superType != null) {
            superType.setParentType(true);
         }
      }
   }

   /**
    * Starting from every registered name, follows base-to-derived edges found anywhere in the
    * schema map and builds descriptors for derived types that were never requested. For example,
    * if only B was requested, A extends B and C extends A, then popping B builds A, and popping A
    * builds C. A base type is marked as an exception when a derived type it reaches is already
    * marked.
    */
   private void doInheritedTypes(SchemaMap map)
         throws XSDException, BindingException {
      XMLNameAdjacencyList list = buildInheritanceAdjacencyList(map);
      // start from all known type names:
      Set types = beans.getMap().keySet();
      Stack stack = new Stack(types.size());
      stack.addAll(types);

      while (!stack.isEmpty()) {
         XMLName name = (XMLName) stack.pop();
         Collection derivedNames = list.getVertices(name);
         if (derivedNames.isEmpty()) {
            continue;
         }

         for (Iterator i = derivedNames.iterator(); i.hasNext(); ) {
            XMLName derivedName = (XMLName) i.next();
            // Derived types may be declared in any schema of the map, so their schema is resolved
            // by name. This throws if none defines them.
            XSDSchema derivedSchema = getSchemaForType(derivedName, map, false);
            BeanDescriptor derivedBean = beans.get(derivedName);
            if (derivedBean == null) {
               derivedBean = getDescriptors(derivedName, derivedSchema);
            }
            
            // make any types that have derived exceptions as exceptions too.
            if (derivedBean.isException()) {
               BeanDescriptor bd = beans.get(name);
               bd.setException(true);
            }
            
            // Derived names are pushed so that their own subtypes are found on later iterations,
            // reaching grandchildren and beyond.
            stack.push(derivedName);
         }
      }
   }

   /**
    * Build an adjacency list keyed by the base types in the map.
    * @return an adjacency list representing inheritance
    * @throws XSDException
    */
   private XMLNameAdjacencyList buildInheritanceAdjacencyList(SchemaMap map)
         throws XSDException {
      // Each edge runs from a base type name to the name of a type derived from it, covering all
      // types of every schema in the map. Types with no base add no edge.
      XMLNameAdjacencyList inheritance = new XMLNameAdjacencyList();
      for (Iterator i = map.getMap().values().iterator(); i.hasNext();) {
         XSDSchema schema = (XSDSchema) i.next();
         Collection types = schema.getAllTypes().values();
         for (Iterator j = types.iterator(); j.hasNext();) {
            XSDAnyType t = (XSDAnyType) j.next();
            XMLName derivedType = t.getXMLName();
            Debug.assertion(derivedType != null);
            XMLName baseType = t.getBaseType();
            if (baseType != null) {
               inheritance.put(baseType, derivedType);
            }
         }
      }
      return inheritance;
   }

   /**
    * Marks every type that depends on or derives from a fallback type
    * as a fallback type too.
    */
   private void cleanFallbackDeps()
         throws BindingException {
      // Edges run from a type to the types that use it as a property type or supertype, so a
      // lookup yields the types affected by it.
      XMLNameAdjacencyList reachability = buildDependencyAdjList();
      // start from all known type names:
      Set alreadyVisitedTypes = new HashSet();
      Set types = beans.getMap().keySet();
      Stack stack = new Stack(types.size());
      stack.addAll(types);

      while (!stack.isEmpty()) {
         XMLName name = (XMLName) stack.pop();
         // Only fallback types are expanded, and each at most once. For example, if B is a
         // fallback, A has a property of type B, and C extends A, then A becomes a fallback and is
         // pushed, which later turns C into one as well.
         if (!alreadyVisitedTypes.contains(name) && beans.get(name).isFallback()) {
            Collection derivedNames = reachability.getVertices(name);
            if (!derivedNames.isEmpty()) {
               for (Iterator i = derivedNames.iterator(); i.hasNext(); ) {
                  XMLName derivedName = (XMLName) i.next();
                  BeanDescriptor derivedBean = beans.get(derivedName);
                  // Converts the dependent in place and pushes it, so its own dependents are
                  // converted when it is popped.
                  fillFallbackBeanDescriptor(derivedBean, derivedName);
                  stack.push(derivedName);
               }
               alreadyVisitedTypes.add(name);
            }
         }
      }
   }

   /**
    * Edges are built in the reverse direction of use: from each dependent descriptor or supertype
    * to the descriptor that refers to it.
    */
   private XMLNameAdjacencyList buildDependencyAdjList() {
      XMLNameAdjacencyList reachability = new XMLNameAdjacencyList();
      for (Iterator i = beans.iterator(); i.hasNext();) {
         BeanDescriptor bd = (BeanDescriptor) i.next();
         for (Iterator j = bd.getDependentDescriptors().iterator(); j.hasNext();) {
            BeanDescriptor depBd = (BeanDescriptor) j.next();
            reachability.put(depBd.getXmlName(), bd.getXmlName());
         }
         BeanDescriptor superType = bd.getSuperType();
         if (superType != null) {
            reachability.put(superType.getXmlName(), bd.getXmlName());
         }
      }
      return reachability;
   }

   /**
    * Atomic types try enumeration first and otherwise become in-place aliases of their built-in
    * base. List types become one-dimensional arrays of their item type. Union types stay unhandled
    * and end as fallbacks.
    */
   private void fillBeanDescriptor(BeanDescriptor bd,
                                   XMLName name, XSDSimpleType type,
                                   XSDSchema schema)
   throws BindingException, XSDException {
      bd.setComplexType(false);
      bd.setSimpleContent(true);

      boolean handled = false;

      SimpleTypeVariety variety = type.getVariety();
      if (variety == SimpleTypeVariety.ATOMIC) {
         // An enumerated type stops here, so handleFacets is skipped and no facets are stored on
         // its descriptor by this path. handleFacets always returns true, so an atomic type never
         // reaches the fallback.
         if (!handled) handled = fillEnumerationDescriptor(bd,name,type, schema);
         if (!handled) handled = handleFacets(bd, type, schema);
      } else if (variety == SimpleTypeVariety.LIST) {
         handled = true;
         XSDList list = type.getListResolved();
         if (list == null) {
            throw new AssertionError("null list for "+bd);
         }
         XMLName itemName = list.getItemType();

         BeanDescriptor itemDesc;

         if (itemName == null) {
            // anonymous simple type:
            XSDBaseSimpleType bst = list.getSimpleType();
            Debug.assertion(bst != null);
            // A list with an inline item type gets an anonymous item descriptor whose generated
            // name is based on the list type's name.
            itemDesc = createAnonymousType(bst, name, schema);
         } else {
            itemDesc = getDescriptors(itemName, schema);
         }
         final int rank = 1;
         // A list is always one-dimensional. For example, a list of xsd:int gives the array class
         // name for int with rank 1.
         String className = ArrayUtils.getArrayClassName(
            itemDesc.getJavaName(), rank);
         bd.setJavaName(className);
         bd.setImplName(className);
         bd.setArray(true);
         bd.setSoapArrayDimension(rank);

         Debug.assertion(bd.isSimpleContent());

         // A placeholder property links the array to its item descriptor. Its unbounded maxOccurs
         // marks it as repeating.
         BeanProperty componentProp = new BeanProperty();
         componentProp.setMaxOccurs(Long.MAX_VALUE);
         componentProp.setType(itemDesc);
         componentProp.setName("list_type_unused");
         componentProp.setXmlName(
            ElementFactory.createXMLName("list_type_unused"));

         addPropertyToType(bd, componentProp);
      } else if (variety == SimpleTypeVariety.UNION) {
         // fall through;
      } else {
         throw new AssertionError("unknown simpleType at "
                                  +name);
      }

      if (!handled) {
         fillFallbackBeanDescriptor(bd, name);
      }
   }

   /**
    * Makes the restricted type an alias of its built-in base: the Java name, primitive flag,
    * user-type flag and impl name are copied, and inMap false keeps it out of the generated
    * classes. For example, a restriction of xsd:int with a range facet maps to int, and the facets
    * are kept on the descriptor.
    */
   private boolean handleFacets(
      BeanDescriptor bd, XSDAnyType type, XSDSchema schema)
   throws XSDException, BindingException {

      setFacetsOnDesc(bd, type);

      BeanDescriptor base = getBuiltinBaseDescriptor(type, schema);

      BeanProperty baseProp = new BeanProperty();
      baseProp.setType(base);
      baseProp.setXmlName(UNUSED);

      addPropertyToType(bd, baseProp);

      // store attributes on descriptor
      bd.setJavaName(base.getJavaName());
      bd.setPrimitive(base.isPrimitive());
      bd.setUserJavaType(base.isUserJavaType());
      bd.setImplName(base.getImplName());

      bd.setInMap(false); // use inplace mapping

      return true;
   }

   private void setFacetsOnDesc(BeanDescriptor bd, XSDAnyType type)
   throws XSDException {
      // Facets are stored only when containsFacets reports at least one. Otherwise the
      // descriptor's facets are set to null.
      ArrayList facets = type.getResolvedFacets();
      if (XSDAnyType.containsFacets(facets)) {
         bd.setFacets(facets);
      } else {
         bd.setFacets(null);
      }
   }

   /**
    * Shared placeholder XML name for properties that only point at a built-in base type.
    */
   private static final XMLName UNUSED = ElementFactory.createXMLName("unused");

   /**
    * Returns false when the type has no enumeration values. Otherwise it stores the values and
    * adds a property pointing at the built-in base, without changing the descriptor's Java name.
    */
   private boolean fillEnumerationDescriptor(
      BeanDescriptor bd, XMLName name, XSDSimpleType type, XSDSchema schema)
   throws XSDException, BindingException {
      ArrayList facets = type.getResolvedFacets();
      Set seenFacets = (Set) facets.get(5); // enumeration facet
      if (seenFacets != null && !seenFacets.isEmpty()) {
         String[] values = new String[seenFacets.size()];
         BeanDescriptor base = getBuiltinBaseDescriptor(type, schema);

         if (SchemaTypes.XSD_QNAME_ENAME.equals(base.getXmlName())) {
            int i = 0;
            for (Iterator j = seenFacets.iterator(); j.hasNext(); ) {
               String prefixed = (String)j.next();
               // Each QName literal's prefix is resolved against the namespaces in scope for the
               // type, so the stored value is a QName string form that does not depend on the
               // prefix used.
               String uri = type.getURIUsingParents
                  (XSDQName.getPrefixFromQName(prefixed));
               QName qname
                  = XSDQName.convertXml(prefixed, uri);
               values[i++] = qname.toString();
            }
         } else {
            // Non-QName values are copied in the enumeration set's iteration order.
            seenFacets.toArray(values);
         }

         bd.setEnumValues(values);

         BeanProperty baseProp = new BeanProperty();
         baseProp.setType(base);
         baseProp.setXmlName(UNUSED);

         addPropertyToType(bd, baseProp);

         return true;
      }

      return false;
   }

   /**
    * Walks the base-type chain up to the first built-in type. For example, a restriction of a
    * restriction of xsd:string yields the xsd:string descriptor. Each chain is expected to end at
    * a built-in type.
    */
   private BeanDescriptor getBuiltinBaseDescriptor(XSDAnyType type, XSDSchema schema)
   throws XSDException, BindingException {
      XSDAnyType baseType = type;
      while (!baseType.isBuiltin()) {
         baseType = baseType.getBaseTypeObject();
      }
      XMLName baseName = baseType.getXMLName();

      BeanDescriptor base = getDescriptors(baseName, schema);

      return base;

   }

   private final static String ARRAY_EXTENSION = "Array";

   /**
    * Each step may stop the work early. Mixed content and complex restrictions of real base types
    * become fallbacks, SOAP arrays get array handling, and content models that cannot be flattened
    * fall back. Otherwise element properties are added, then attribute properties, and finally
    * array wrapping is applied.
    */
   private void fillBeanDescriptor(BeanDescriptor bd,
                                   XMLName name, XSDComplexType type,
                                   XSDSchema schema)
   throws BindingException, XSDException {

      XSDElement baseElem = schema.getElement(name);
      // Marks the descriptor anonymous when a global element with the same name declares this type
      // inline, with no ref and no type attribute.
      if (baseElem != null
          && baseElem.getAnonymousType() != null
          && baseElem.getRef() == null
          && baseElem.getType() == null)
         bd.setAnonymousType(true);

      bd.setComplexType(true);
      ContentType contentType = type.getContentType();
      bd.setSimpleContent(contentType == ContentType.SIMPLE);
      bd.setAbstract(type.isAbstractDefaulted());

      // cannot handle this type:
      if (contentType == ContentType.MIXED) {
         fillFallbackBeanDescriptor(bd, name);
         return;
      }

      // special case to handle soap-array extension to the schema lang:
      if (SoapTypes.Array.equals(type.getBaseType())) {
         // A type derived from the SOAP encoding Array becomes a Java array, and none of the
         // property building below applies to it.
         fixSoapArrayType(bd, type, schema);
         return;
      }

      XSDAttribute[] attrs = type.getAttributesExpanded();

      // handle simple content
      if (contentType == ContentType.SIMPLE) {
         XSDAnyType baseTypeObject = type.getBaseTypeObject();
         if (baseTypeObject.getTypeCode() == 7) { // simple type
            addSimpleContentProp(bd, type, schema);
         }
         setFacetsOnDesc(bd, type);
      }


      // A simple-content restriction keeps its real base as the Java supertype. A complex-content
      // restriction of a real complex base becomes a fallback. Restrictions of anyType have no
      // real base and continue to the content model.
      if (type.isRestriction()) {
         XMLName baseType = realBaseType(type);
         if (contentType == ContentType.SIMPLE) {
            if (baseType != null) {
               BeanDescriptor base = getDescriptors(baseType, schema);
               bd.setSuperType(base);
            }
         } else if (baseType != null) {
            fillFallbackBeanDescriptor(bd, name);
            return;
         }
      }


      // An extension makes its real base the Java supertype. addPropertyToType then leaves out any
      // property whose name the supertype already has.
      if (type.isExtension()) {
         XMLName baseType = realBaseType(type);

         if (baseType != null) {
            BeanDescriptor base = getDescriptors(baseType, schema);
            bd.setSuperType(base);
         }
      }

      // convert content model
      if (!contentModelToProperties(bd, type.getResolvedContentModel(), schema)) {
         fillFallbackBeanDescriptor(bd, name);
         return;
      }

      for (int i=0; i<attrs.length; i++) {
         addPropertyToType(bd, attributeToProperty(attrs[i], name, schema));
      }

      // Runs after every property exists, because collapsing wrapper types depends on the final
      // count of element and attribute properties.
      fixArrayTypes(bd);
   }

   /**
    * The value property's type is the built-in type at the end of the base chain, for example
    * xsd:decimal for an extension of a restriction of xsd:decimal.
    */
   private void addSimpleContentProp(BeanDescriptor bd, XSDComplexType type, XSDSchema schema)
   throws XSDException, BindingException {
      Debug.assertion(type.getContentType() == ContentType.SIMPLE);
      BeanDescriptor base = getBuiltinBaseDescriptor(type, schema);
      BeanProperty prop = getSimpleContentPropertyTemplate();
      prop.setType(base);
      addPropertyToType(bd, prop);
   }

   /**
    * Returns the base name only when it should become a Java supertype: a complex base, or a
    * simple base that is not atomic. For example, an extension of xsd:string returns null, so no
    * supertype is set and the simpleContent property carries the value instead.
    */
   private XMLName realBaseType(XSDAnyType type)
   throws XSDException {

      XMLName baseType = type.getBaseType();
      if (baseType == null) {
         return null;
      }

      // ignore base types that are java primitives
      // ignore base type 'anyType'
      // ignore base type 'anySimpleType'
      if (SchemaTypes.XSD_ANY_TYPE_ENAME.equals(baseType)) {
         return null;
      }
      if (SchemaTypes.XSD_ANY_SIMPLE_TYPE_ENAME.equals(baseType)) {
         return null;
      }
      XSDAnyType baseTypeObj = type.getBaseTypeObject();
      if (baseTypeObj.getTypeCode() == 4) { // complex type
         return baseType;
      }
      // simple types that are atomic are primitives
      // and can be ignored
      if (baseTypeObj instanceof XSDSimpleType) {
         SimpleTypeVariety variety
            = ((XSDSimpleType)baseTypeObj).getVariety();
         if (variety == SimpleTypeVariety.ATOMIC) {
            return null;
         } else {
            return baseType;
         }
      }

      // A base that is neither a complex type nor an XSDSimpleType gives no supertype.
      return null;
   }


   /**
    * Attempts to convert the content model to a set of BeanProperties.  Will
    * fail if the content model is too complex to be converted to a list of
    * BeanProperties.  In that case it will return false.  If a list of
    * BeanProperties could be generated, it will return true.
    */
   private boolean contentModelToProperties(BeanDescriptor bd, XSDParticle contentModel, XSDSchema schema)
   throws BindingException, XSDException {

      // A type with no content model is empty and succeeds with no element properties.
      if (contentModel == null) {
         return true;
      }

      if (contentModel instanceof XSDModelGroupDefn) {
         XSDModelGroupDefn defn = (XSDModelGroupDefn) contentModel;
         // A group definition is replaced by its resolved content model before it is flattened.
         contentModel = defn.getContentModelResolved();
      }

      if (contentModel instanceof XSDModelGroup) {
         XSDModelGroup group = (XSDModelGroup) contentModel;
         // Returns null when the model contains a repeating group or a particle kind that cannot
         // be flattened, and the caller then turns the whole type into a fallback.
         List elementList = getFlattenedContentModel(bd, group);

         if (elementList == null) {
            return false;
         }

         Iterator i = elementList.iterator();
         while (i.hasNext()) {
            XSDElement elem = (XSDElement) i.next();
            // Each flattened element becomes one property named after the element's local name.
            addPropertyToType(bd, elementToProperty(elem, bd.getXmlName(), schema));
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Flatten out a content model and record its compositor on the
    * descriptor.  Returns null if the content model can't be handled.
    */
   private static List getFlattenedContentModel
      (BeanDescriptor desc, XSDModelGroup modelAtRoot)
      throws XSDException
   {
      // The cannot-handle flag is static and shared by every call, so it is cleared before each
      // flattening and read right after it. The root's compositor is recorded even when the model
      // is rejected.
      ModelGroupStatus.setCantHandle(false);

      // flatten the content model:
      List list = flattenContentModel(modelAtRoot);

      desc.setCompositor(Utils.getCompositor(modelAtRoot));

      if (ModelGroupStatus.getCantHandle()) {
         return null;
      }

      return list;
   }



   /**
    * flattenContentModel flattens the content model into a single list
    * of elements.  A List of elements are returned here.  It may return
    * null if any of the elements in the contentmodel cannot be
    * handled as a simple list of elements, ie all/choice/sequence
    * may not have multioccurs
    */
   private static List flattenContentModel(XSDModelGroup root)
      throws XSDException
   {
      List contentModel;

      // A group that holds only one non-repeating group is unwrapped. For example, a sequence
      // around a single sequence of a and b flattens to [a, b].
      if ((contentModel=root.getContentModel()).size() == 1) {
         XSDParticle p = (XSDParticle) contentModel.get(0);
         if (p instanceof XSDModelGroup
             && !isParticleMultiOccur(p)) {
            return flattenContentModel((XSDModelGroup)p);
         }
      }

      List list = new ArrayList();
      for (Iterator i = contentModel.iterator(); i.hasNext();) {
         XSDObject object = (XSDObject) i.next();

         // Elements are kept, and nested groups and group definitions are spliced in. Any other
         // particle aborts the flattening.
         switch (object.getTypeCode()) {
            case 2 : // element
               list.add((XSDElement)object);
               break;

            case 5 :
            case 15 : { // model groups

               XSDModelGroup subGroup = (XSDModelGroup) object;

               // can't handle multioccurring sets of substructures:
               if (isParticleMultiOccur(subGroup)) {
                  return null;
               }

               // flatten out substructures
               List subList = flattenContentModel(subGroup);
               if (subList == null) {
                  return null;
               }
               list.addAll(subList);
               break;
            }
            case 6 : { // model group definition
               XSDModelGroupDefn defn
                  = (XSDModelGroupDefn) object;

               if (isParticleMultiOccur(defn)) {
                  return null;
               }

               if (defn.getRef() != null) {
                  // A group reference is followed to its definition before its content is
                  // expanded.
                  defn = defn.getRefObject();
               }

               // expand definitions
               XSDParticle content = defn.getContentModel();
               // Both the reference and the referenced definition's content must occur at most
               // once.
               if (isParticleMultiOccur(content)) {
                  return null;
               }

               if (!(content instanceof XSDModelGroup)) {
                  return null;
               }
               XSDModelGroup subGroup = (XSDModelGroup) content;
               List subList = flattenContentModel(subGroup);
               if (subList == null) {
                  return null;
               }
               list.addAll(subList);
               break;
            }

            // Sets the static flag and returns the partial list. The flag stays set through any
            // enclosing calls, so getFlattenedContentModel discards the result.
            default :
               ModelGroupStatus.setCantHandle(true);
               return list;
         }
      }

      return list;
   }

   /**
    * Tries a restriction holding a single repeating element first, then the wsdl:arrayType
    * annotation, and falls back when neither applies. For each shape entry an intermediate array
    * descriptor is built, and each links to the previous one through a property. For example, with
    * one size and shape {1}, the intermediate descriptor is a rank-1 array of the base, and this
    * descriptor becomes a rank-2 array whose element property has that intermediate type.
    */
   private void fixSoapArrayType(
      BeanDescriptor bd, XSDComplexType type, XSDSchema schema)
      throws BindingException, XSDException
   {
      if (fixSequenceBasedSoapArray(bd, type, schema)) {
         return;
      }

      SoapArrayDescriptor desc = getSoapArrayType(type);

      if (desc == null) {
         fillFallbackBeanDescriptor(bd, bd.getXmlName());
         return;
      }

      XMLName itemName = desc.getArrayTypeName();
      BeanDescriptor base = getDescriptors(itemName, schema);
      String baseName = base.getJavaName();

      int[] sizes = desc.getArraySizes();

      // The rank counts one per declared size. For example, an arrayType of int[] has one size
      // entry and no shape, so the rank is 1 and the Java class is a one-dimensional int array.
      int rank = sizes.length;
      String className = ArrayUtils.getArrayClassName(baseName, rank);

      bd.setArray(true);
      // The SOAP dimension records only the declared size count. The Java rank of this descriptor
      // is raised further below by the shape entries.
      bd.setSoapArrayDimension(rank);

      int[] shape = desc.getArrayTypeRanks();
      // Slot 0 holds the component base, the last slot holds this descriptor, and the slots
      // between hold one intermediate descriptor per shape entry.
      BeanDescriptor[] descs = new BeanDescriptor[2+shape.length];
      descs[0] = base;
      descs[descs.length-1] = bd;
      int currentRank = rank;

      for (int i=0; i<shape.length; i++) {
         BeanDescriptor nd = new BeanDescriptor();

         descs[i+1] = nd;

         className = ArrayUtils.getArrayClassName(baseName, currentRank);
         // The intermediate descriptor uses this descriptor's namespace, with a local name derived
         // from the base type's local name and the current rank.
         ExpName expName = new ExpName(bd.getXmlName());
         String arrayName = Utils.getArrayName(
            base.getXmlName().getLocalName(), currentRank);
         expName.setLocalName(arrayName);

         nd.setXmlName(expName);
         nd.setJavaName(className);
         nd.setImplName(className);
         nd.setArray(true);
         nd.setSoapArrayDimension(shape[i]);

         BeanProperty prop = new BeanProperty();
         prop.setName("array_base_not_used");
         prop.setXmlName(new ExpName("not used", "not used"));
         prop.setMaxOccurs(Long.MAX_VALUE);
         prop.setType(descs[i]);
         nd.addProperty(prop);

         // sanity check
         BeanDescriptor b = beans.get(nd.getXmlName());
         if (b != null &&
             !b.getJavaName().equals(nd.getJavaName())) {
            throw new BindingException("Array type name collision resolving multi-dimensional arrays for type "+bd.getXmlName());
         }

         // Each shape entry adds its own dimensions, so the next intermediate descriptor, or
         // finally this descriptor, has a higher rank.
         currentRank += shape[i];
      }

      className = ArrayUtils.getArrayClassName(baseName, currentRank);
      bd.setJavaName(className);
      bd.setImplName(className);
      bd.setSimpleContent(false);

      BeanProperty prop = new BeanProperty();
      prop.setMaxOccurs(Long.MAX_VALUE);
      // Points at the last intermediate descriptor, or directly at the base when the shape is
      // empty.
      prop.setType(descs[descs.length-2]);
      prop.setXmlName(prop.getType().getXmlName());
      prop.setName("array_base");

      addPropertyToType(bd, prop);


   }


   private String getArrayExtension(String name, int cnt) {
      StringBuffer buf = new StringBuffer(name.length()+cnt*ARRAY_EXTENSION.length());
      buf.append(name);
      for (int i=0; i<cnt; i++) {
         buf.append(ARRAY_EXTENSION);
      }
      return buf.toString();
   }

   /**
    * Handles a restriction whose content model is a group with exactly one repeating element. The
    * result is a one-dimensional array of that element's type, and the element's occurs,
    * qualification and name go on the component property. The compositor is set on the descriptor
    * even when this returns false.
    */
   private boolean fixSequenceBasedSoapArray
         (BeanDescriptor bd, XSDComplexType type, XSDSchema schema)
         throws BindingException, XSDException {

      // resolve the block:
      XSDComplexContent content = type.getComplexContent();
      if (content!=null && content.isRestriction()) {
         XSDComplexContentRestriction r =
            (XSDComplexContentRestriction) content.getDerivation();
         XSDParticle model = r.getContentModel();
         if (model instanceof XSDModelGroup) {
            XSDModelGroup group = (XSDModelGroup) model;
            bd.setCompositor(Utils.getCompositor(group));
            List l = group.getContentModel();
            if (l.size() == 1) {
               XSDParticle p = (XSDParticle) l.get(0);
               XSDElement elem;
               BeanDescriptor componentType;

               // If the component type is not a multioccurring element,
               // then this is a fixed-length array.
               if (p instanceof XSDElement
                   && isParticleMultiOccur(elem = (XSDElement)p)) {
                  XMLName elemType = elem.getType();

                  componentType
                     = getDescriptors(elemType, schema);

                  String className = ArrayUtils.getArrayClassName(
                     componentType.getJavaName(), 1);

                  bd.setJavaName(className);
                  bd.setImplName(className);
                  bd.setArray(true);
                  bd.setSoapArrayDimension(1);

                  BeanProperty prop = new BeanProperty();
                  setMinMaxOccurs(prop, elem);
                  prop.setFormQualified(
                     elem.isFormQualifiedResolved());
                  prop.setType(componentType);
                  prop.setName("component_type_unused");
                  XMLName eName = ElementFactory.createXMLName
                        (elem.getTargetNamespace(), elem.getName());
                  prop.setXmlName(eName);

                  addPropertyToType(bd, prop);
                  
                  return true;
               }
            }
         }
      }

      return false;
   }


   /**
    * Searches the annotation attributes of the restriction's attribute declarations for
    * wsdl:arrayType and parses the first one found. Its item type name is qualified using that
    * attribute declaration's namespace context. Returns null when there is no restriction or no
    * such attribute.
    */
   private static SoapArrayDescriptor getSoapArrayType(XSDComplexType type)
         throws BindingException, XSDException {
      XSDComplexContent content;
      if ((content=type.getComplexContent()) != null
          && content.isRestriction()) {
         XSDComplexContentRestriction restriction
            = (XSDComplexContentRestriction) content.getDerivation();
         if (restriction != null) {
            // look for the wsdl:arrayType attribute
            XSDAttribute[] attrs = restriction.getAttributesExpanded();
            AttributeIterator attributes;
            for (int i=0; i<attrs.length; i++) {
               attributes = attrs[i].getAnnotationAttributes();
               Debug.assertion(attributes != null);
               while (attributes.hasNext()) {
                  Attribute a = attributes.next();
                  if (SoapTypes.WsdlArrayType.equals(a.getName())) {
                     SoapArrayDescriptor desc = SoapArrayDescriptor.createFromXML(a.getValue());
                     desc.setArrayTypeName(attrs[i].fillURIUsingParents(desc.getArrayTypeName()));
                     return desc;
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * Collapsing wrapper types into multi-dimensional arrays takes priority. Repeating properties
    * are wrapped one by one only when bd is not itself such a wrapper.
    */
   private void fixArrayTypes(BeanDescriptor bd)
   throws BindingException {
      if (!fixSequenceArrayTypes(bd)) {
         fixMultiOccurArrayTypes(bd);
      }
   }

   /**
    * Replaces the type of each repeating property with a new array descriptor. For example, a
    * property items of a String type on Order gets a wrapper named Order__items__Array in Order's
    * namespace, made unique if needed, whose Java class is a rank-1 String array. The wrapper
    * holds one copy of the property that occurs exactly once.
    */
   private void fixMultiOccurArrayTypes(BeanDescriptor bd)
   throws BindingException {
      // for every multi-occurring property, create a new array
      // BeanDescriptor wrapping the property's type and "fix" the
      // property to point to that descriptor
      Iterator i = bd.getElementProperties();
      while (i.hasNext()) {
         BeanProperty prop = (BeanProperty) i.next();

         if (prop.isMultiOccur()) {
            StringBuffer buf = new StringBuffer();
            // Separates the component class name from any array rank it already has, so the
            // wrapper's class adds exactly one dimension on top.
            int rank = ArrayUtils.
               getArrayComponentName(buf, prop.getType().getJavaName());
            String className = ArrayUtils.getArrayClassName(
               buf.toString(), rank+1);

            // create the fake xmlname
            String localName = bd.getXmlName().getLocalName() + "__"
                  + prop.getName() + "__Array";
            XMLName anonName = ElementFactory.createXMLName(
               bd.getXmlName().getNamespaceUri(), localName);
            anonName = anonTypeNames.getAnonTypeName(anonName);
            BeanDescriptor outer = initBeanDescriptor(anonName);

            // The occurs values come from the type descriptor, where elementToProperty copied them
            // from the repeating element; unbounded is stored there as -1.
            outer.setMinOccurs(prop.getType().getMinOccurs());
            outer.setMaxOccurs(prop.getType().getMaxOccurs());
            outer.setCompleteType(false);
            outer.setSoapArrayDimension(0);
            outer.setArray(true);
            outer.setJavaName(className);
            outer.setImplName(className);
            outer.setPrimitive(false);

            // build a property for the item types:
            BeanProperty itemProp = (BeanProperty) prop.clone();;
            itemProp.setMinOccurs(1);
            itemProp.setMaxOccurs(1);

            addPropertyToType(outer, itemProp);
            prop.setType(outer);
            beans.put(outer);
            // A wrapper must end with exactly one element property. If addPropertyToType left the
            // item property out because of a supertype conflict, this assertion fails.
            if (outer.getElementCount() != 1) {
               throw new AssertionError("desc=" + outer + " count=" + outer.getElementCount());
            }
         }
      }
   }

   /**
    * Follows wrapper descriptors from bd down to the first type that is not a wrapper, then makes
    * every descriptor in the chain a Java array ranked from the inside out. For example, if A
    * wraps a repeating B and B wraps a repeating C, A becomes a rank-2 array of C's class and B a
    * rank-1 array. Returns false when bd does not wrap anything.
    */
   private boolean fixSequenceArrayTypes(BeanDescriptor bd)  {

      // collect the chain of wrapper descriptors, starting with bd,
      // down to the innermost component type
      List l = new ArrayList();

      // generate the chain
      BeanDescriptor parent = bd;
      BeanDescriptor child = getArrayType(parent);

      // fill in the chain:
      while (child != null) {
         l.add(parent);
         parent = child;
         child = getArrayType(parent);
      }

      // parent is now the innermost component descriptor of the array.

      // so if no children were found then stop.
      if ((parent == bd) || parent == null || l.isEmpty()) {
         return false;
      }

      String baseClassName = parent.getJavaName();
      int size = l.size();
      for (int i=0; i<size; i++) {
         int rank = size-i;

         BeanDescriptor desc = (BeanDescriptor) l.get(i);
         String className = ArrayUtils.getArrayClassName(baseClassName, rank);

         desc.setJavaName(className);
         desc.setImplName(className);
         desc.setArray(true);
      }


      // Only the outermost descriptor has its simple-content flag cleared; inner chain members
      // keep theirs.
      bd.setSimpleContent(false);

      return true;
   }

   /**
    * Treats a descriptor as an array wrapper when it has no attributes, no supertype and exactly
    * one element property, and that property repeats. Returns null when wrapped-array style is
    * configured or the descriptor has simple content.
    */
   private BeanDescriptor getArrayType(BeanDescriptor arrayDesc) {
      if (conf.isJaxRPCWrappedArrayStyle()) return null;
      if (arrayDesc.isSimpleContent()) {
         return null;
      }
      BeanDescriptor result = null;
      // check for no super-type, one elem and no attrs
      if (arrayDesc.getAttributeCount() == 0
          && arrayDesc.getElementCount() == 1
          && arrayDesc.getSuperType() == null) {
         // make sure this only contains an array-type
         BeanProperty prop = (BeanProperty) arrayDesc.getElementProperties().next();
         // if true, return the child type:
         if (prop.isMultiOccur()) {
            // this is not JaxRPC compliant.
            System.out.println("WARNING: Map "+arrayDesc.getXmlName()
                               +" incompliantly with JAX-RPC, mapping to a Java array of "
                               +prop.getType().getPackageName()
                               +"."+prop.getType().getClassName());
            result = prop.getType();
         }
      }

      return result;
   }


   /**
    * Stores unbounded as -1 on a descriptor. BigInteger.longValue keeps only the low 64 bits of
    * values outside the long range.
    */
   private static void setMinMaxOccurs(BeanDescriptor bd, XSDElement elem) {
      BigInteger minOccurs = elem.getMinOccurs();

      if (minOccurs != null) {
         bd.setMinOccurs(minOccurs.longValue());
      }

      if (elem.isMaxUnbounded()) {
         bd.setMaxOccurs(-1);
      } else {
         BigInteger maxOccurs = elem.getMaxOccurs();
         if (maxOccurs != null) {
            bd.setMaxOccurs(maxOccurs.longValue());
         }
      }
   }

   /**
    * Unlike the descriptor variant, stores unbounded as Long.MAX_VALUE on a property. Occurs
    * values absent from the element leave the property's current values unchanged.
    */
   private static void setMinMaxOccurs(BeanProperty bd, XSDElement elem) {
      BigInteger minOccurs = elem.getMinOccurs();

      if (minOccurs != null) {
         bd.setMinOccurs(minOccurs.longValue());
      }

      if (elem.isMaxUnbounded()) {
         bd.setMaxOccurs(Long.MAX_VALUE);
      } else {
         BigInteger maxOccurs = elem.getMaxOccurs();
         if (maxOccurs != null) {
            bd.setMaxOccurs(maxOccurs.longValue());
         }
      }
   }

   /**
    * True when the particle is unbounded or either bound exceeds one. For example, minOccurs 0
    * with maxOccurs 1 gives false, while minOccurs 2 gives true. A missing bound counts as one at
    * most.
    */
   private static boolean isParticleMultiOccur(XSDParticle particle) {
      if (particle.isMaxUnbounded()) return true;
      BigInteger min = particle.getMinOccurs();
      if (min != null && min.compareTo(BigInteger.ONE)>0) return true;
      BigInteger max = particle.getMaxOccurs();
      if (max != null && max.compareTo(BigInteger.ONE)>0) return true;

      return false;
   }


   private BeanDescriptor initBeanDescriptor(XMLName name) {
      BeanDescriptor bd = new BeanDescriptor();
      bd.setXmlName(name);

      // The Java class name comes from the XML name, and the configuration may then remap its
      // package.
      String className = NameUtil.getClassNameFromXMLName(name);
      String packageName = NameUtil.getPackageNameFromClass(className);
      String localClassName = NameUtil.getRootClassNameFromClass(className);

      packageName = Utils.configurePackageName(packageName, conf);

      className = Utils.concatPackage(packageName, localClassName);

      // ensure this is unique:
      BeanDescriptor match = beans.getFromJavaType(className);
      // Prefixes '_' until no registered descriptor uses the class name. For example, if com.x.Foo
      // is taken, it tries com.x._Foo, then com.x.__Foo. The check covers registered descriptors
      // only, so callers register the result before creating another.
      while (match != null) {
         // extra _ prevents this from ever colliding with the original
         // className, but still guarantees our uniqueness:
         localClassName = '_' + localClassName;
         if (!NameUtil.isValidJavaIdentifer(localClassName)) {
            throw new AssertionError("BAD CLASS: "+localClassName);
         }
         className = Utils.concatPackage(packageName, localClassName);
         match = beans.getFromJavaType(className);
      }

      bd.setJavaName(className);
      // The generated file name follows the local class name after any '_' prefixes were added.
      bd.setGeneratedFilenameBase(localClassName);

      className = bd.getJavaName();
      // With separate bean interfaces, the implementation class name is the interface name plus
      // the configured extension. Otherwise both names are the same.
      if (conf.isSeparateBeanInterfaces()) {
         className = className + conf.getBeanImplExtension();
      }
      bd.setImplName(className);

      return bd;
   }


   /**
    * Checks the built-in table first, then the TypeMapping, and otherwise derives a class name
    * from the namespace and local name. A nillable primitive is replaced by its wrapper; for
    * example, a nillable xsd:boolean gives "java.lang.Boolean". A name with no namespace gets a
    * null package.
    */
   private String getExpectedClassNameFromXMLName(XMLName xmlname, boolean nullable) {
      Class c = (Class) builtinDefaultsMap.get(xmlname);

      if (c == null) {
         // try to get the class from the TypeMapping
         c = mapping.getClassFromXMLName(xmlname);
      }

      if (c != null) {
         // be sure to return Wrapper in the case of a nillable
         // primitive.
         if (nullable && c.isPrimitive()) {
            Class wrapper = (Class) primitiveWrapperMap
               .get(c.getName());
            if (wrapper == null) {
               throw new AssertionError("unknown primitive: "+c);
            }
            c = wrapper;
         }

         return c.getName();
      } else {
         String namespaceUri = xmlname.getNamespaceUri();
         // use default package, for declared types with no namespace
         String packageName = namespaceUri==null
            ?null
            :NameUtil.getPackageName(namespaceUri);

         String className = NameUtil.getClassName(xmlname.getLocalName());
         return Utils.concatPackage(packageName, className);
      }
   }


   private BeanProperty attributeToProperty(XSDAttribute attr, XMLName containerXmlName, XSDSchema schema)
   throws BindingException, XSDException {

      XSDAttribute toUse;

      // A reference is replaced by the referenced global attribute, whose name, type and
      // constraints are used.
      if ((toUse=attr).getRef() != null) {
         toUse = attr.getRefObject();
      }

      XMLName  attrName = toUse.getXMLName();
      XSDAnyType type       = toUse.getTypeObject();
      XMLName type_xmlName = type.getXMLName();
      XSDSchema type_schema = type.getContainingSchema();

      String valueConstraintValue = null;

      BeanDescriptor type_desc;
      // A type with no local name is declared inline and gets an anonymous descriptor named after
      // the attribute.
      if (type_xmlName.getLocalName() == null) {
         type_desc = createAnonymousType(type, attrName, type_schema);
      } else {
         type_desc = getDescriptors(type_xmlName, type_schema);
      }

      BeanProperty p = getProp(attrName, type_desc);

      p.setFormQualified(toUse.isFormQualifiedResolved());


      // Set the valueConstraint
      p.setXmlAttribute(true);
      // A default value and a fixed value exclude each other here; default is checked first.
      if (toUse.hasDefault()) {
         p.setDefault(true);
         p.setValueConstraintValue(toUse.getValueConstraintValue());
      } else if (toUse.isFixed()) {
         p.setFixed(true);
         p.setValueConstraintValue(toUse.getValueConstraintValue());
      }

      // Maps use to occurrence bounds: missing or optional gives 0..1, prohibited gives 0..0, and
      // required gives 1..1. Any other string leaves the property's defaults.
      if (toUse.getUse() == null) {
         p.setMinOccurs(0);
         p.setMaxOccurs(1);
      } else {
         String use = toUse.getUse().toXMLString();

         if (use.equals("optional")) {
            p.setMinOccurs(0);
            p.setMaxOccurs(1);
         } else if (use.equals("prohibited")) {
            p.setMinOccurs(0);
            p.setMaxOccurs(0);
         } else if (use.equals("required")) {
            p.setMinOccurs(1);
            p.setMaxOccurs(1);
         }
      }

      return p;
   }

   /**
    * Asking twice for the same type object returns the same descriptor, because its generated name
    * is remembered by identity. A new type object gets a fresh unique name based on qname. The
    * descriptor is registered before it is filled and is marked anonymous only after filling.
    */
   private BeanDescriptor createAnonymousType
      (XSDAnyType type, XMLName qname, XSDSchema schema)
      throws BindingException,XSDException {
      BeanDescriptor anon;

      Debug.assertion(type != null);
      XMLName anonTypeName = (XMLName) anonTypeMap.get(type);
      if (anonTypeName == null) {
         anonTypeName = anonTypeNames.getAnonTypeName(qname);
         anonTypeMap.put(type, anonTypeName);
      }

      anon = beans.get(anonTypeName);

      if (anon != null) {
         return anon;
      }

      anon = createAddAndFillBeanDescriptor(anonTypeName, type, schema);
      anon.setAnonymousType(true);

      return anon;
   }

   private BeanProperty elementToProperty(XSDElement elem,
                                          XMLName containerXmlName, XSDSchema schema)
   throws BindingException, XSDException {

      XSDElement toUse = elem;

      // A reference is replaced by the referenced global element, whose name, type and
      // qualification are used. Nillability and occurs still come from the referring particle.
      if ((toUse=elem).getRef() != null) {
         toUse = elem.getRefObject();
      }

      XMLName elemName = toUse.getXMLName();

      Debug.assertion(elemName != null);
      Debug.assertion(elemName.getLocalName() != null);

      XSDAnyType type = toUse.getTypeObject();
      if (type==null) {
         throw new AssertionError("null type obj for " + elem + " named " + containerXmlName);
      }
      XMLName type_xmlName = type.getXMLName();
      // if the type is not local, then we use the schema.
      XSDSchema type_schema = type.getContainingSchema();

      BeanDescriptor type_desc;

      // An unnamed type that belongs to a global element of the same name is built under the
      // element's name, because getType accepts element names. Otherwise it is treated as an
      // inline type and named after the element.
      if (type_xmlName == null || type_xmlName.getLocalName() == null) {
         // if not a simple name lookup, and there is no simple name
         // in fact the name is a local element name, then we
         // create an anon type for the element's childtype:
         if (schema.lookupElement(elemName) != null) {
            type_desc = getDescriptors
               (elemName, type_schema, elem.isNillableDefaulted());
         }
         // otherwise assume anon type:
         else {
            type_desc = createAnonymousType
               (toUse.getAnonymousType(), elemName, type_schema);
         }
      } else {
         // A nillable element asks for a nullable class, so primitive types become wrapper classes
         // for this property.
         type_desc = getDescriptors(type_xmlName, type_schema, elem.isNillableDefaulted());
      }

      BeanProperty p = getProp(elemName, type_desc);

      if (isParticleMultiOccur(elem)) {
         // Copies occurs onto the type descriptor itself, where fixMultiOccurArrayTypes later
         // reads them for the array wrapper.
         setMinMaxOccurs(type_desc, elem);
      }
      setMinMaxOccurs(p, elem);

      p.setFormQualified(toUse.isFormQualifiedResolved());

      p.setXmlAttribute(false);

      return p;
   }

   /**
    * Looks up a type first, then falls back to the type of an element with that name. A
    * BindingException is thrown when neither exists or the element has no type object.
    */
   private static XSDAnyType getType(XMLName name, XSDSchema schema)
   throws BindingException, XSDException {
      Debug.assertion(name != null);
      XSDAnyType result = schema.lookupType(name);

      if (result == null) {
         XSDElement elem = schema.lookupElement(name);
         if (elem == null) {
            throw new BindingException("unable to find definition for " + name);
         }
         result = elem.getTypeObject();
      }
      if (result == null) {
         throw new BindingException("unable to find definition for " + name);
      }
      return result;
   }

   /**
    * Returns a new property whose type, property name, XML name and accessor names are filled in.
    * With public fields configured, it is also marked as a field.
    */
   private BeanProperty getProp(XMLName xmlName, BeanDescriptor bd) {
      Debug.assertion(bd != null);
      BeanProperty p = new BeanProperty();
      p.setType(bd);
      p.setName(NameUtil.getPropertyName(xmlName.getLocalName()));
      p.setXmlName(xmlName);
      fillSetterAndGetter(p);
      if (conf.isGeneratePublicFields()) {
         p.setField(true);
      }
      return p;
   }

   /**
    * Accessor names are "set" and "get" followed by the property name with its first letter
    * upper-cased; for example, price gives setPrice and getPrice.
    */
   private static void fillSetterAndGetter(BeanProperty p) {
      String name = NameUtil.upcaseFirstLetter(p.getName());
      String setterName = "set" + name;
      String getterName = "get" + name;
      p.setSetter(setterName);
      p.setGetter(getterName);
   }

   /**
    * Prefixes the new property's name with '_' until it no longer clashes with bd's own
    * properties, rebuilding the accessor names if it was renamed. It then leaves the property out
    * silently when the direct supertype already has a clashing property.
    */
   private static void addPropertyToType(BeanDescriptor bd, BeanProperty prop)
         throws BindingException {

      // check that the local property does not:
      // 1. conflict with my other properties
      BeanProperty conflicter = bd.checkJavaNameConflicts(prop);

      // if yes, then prepend:
      boolean changedName = false;
      while (conflicter != null) {
         String name = prop.getName();
         name = '_' + name;
         prop.setName(name);
         changedName = true;
         conflicter = bd.checkJavaNameConflicts(prop);
      }

      if (changedName) {
         fillSetterAndGetter(prop);
      }

      // check that the super property does not:
      // 1. conflict with my new property
      BeanDescriptor superDesc = bd.getSuperType();
      if (superDesc != null) {
         conflicter = superDesc.checkJavaNameConflicts(prop);
         if (conflicter != null) {
            Debug.assertion(conflicter.getName().equals(prop.getName()));
            // DO NOT ADD THE PROPERTY
            return;
         }
      }
      bd.addProperty(prop);
   }

   /**
    * Names that already have a namespace are returned as they are. Others take the target
    * namespace of the type getDescriptors inspected most recently.
    */
   private XMLName fillUri(XMLName name) {
      if (name.getNamespaceUri() != null)
         return name;

      ExpName expName = new ExpName(
         currentTargetNamespace,
         name.getLocalName());

      return expName;
   }

   private boolean hasDerivedTypes(BeanDescriptor bd) {
      for (Iterator i = beans.iterator(); i.hasNext(); ) {
         BeanDescriptor superDesc
            = ((BeanDescriptor)i.next()).getSuperType();
         if (bd == superDesc) {
            return true;
         }
      }
      return false;
   }


   /**
    * Built fresh on each call, because the caller sets the property's type on the returned object.
    */
   private BeanProperty getSimpleContentPropertyTemplate() {
      BeanProperty simplecontent = new BeanProperty();
      simplecontent.setSimpleContent(true);
      simplecontent.setName(SIMPLE_CONTENT_PROP);
      simplecontent.setXmlAttribute(false);
      simplecontent.setXmlName(ElementFactory.createXMLName(SIMPLE_CONTENT_PROP));
      fillSetterAndGetter(simplecontent);

      return simplecontent;

   }

   private final static String SIMPLE_CONTENT_PROP = "simpleContent";

   /**
    * Java type assigned by fillFallbackBeanDescriptor to every schema type that cannot be mapped.
    */
   private final static Class FALLBACK_JAVA_TYPE = SOAPElement.class;


   /**
    * This map provides a mapping from the known schema types,
    * keyed by XMLName, into the appropriate Java class.  Java
    * primitives are provided *without* wrappers, and must
    * be wrapped if the calling class requires non-primitives
    * (ie. if a class has nillable fields it will require
    * Java Object support).
    */
   private static Map createBuiltinDefaultsMap() {
      Map map = new HashMap();

      map.put(SchemaTypes.XSD_ANY_TYPE_ENAME, Object.class);

      map.put(SchemaTypes.XSD_ANY_SIMPLE_TYPE_ENAME, String.class);

      map.put(SchemaTypes.XSD_BOOLEAN_ENAME, boolean.class);
      map.put(SchemaTypes.XSD_BYTE_ENAME, byte.class);
      map.put(SchemaTypes.XSD_SHORT_ENAME, short.class);
      map.put(SchemaTypes.XSD_INT_ENAME, int.class);
      map.put(SchemaTypes.XSD_LONG_ENAME, long.class);
      map.put(SchemaTypes.XSD_FLOAT_ENAME, float.class);
      map.put(SchemaTypes.XSD_DOUBLE_ENAME, double.class);
      map.put(SchemaTypes.XSD_INTEGER_ENAME, BigInteger.class);

      // use double just incase their jvm does not support BigDecimal
      try {
         map.put(SchemaTypes.XSD_DECIMAL_ENAME, BigDecimal.class);
      } catch (Throwable e) {
         map.put(SchemaTypes.XSD_DECIMAL_ENAME, double.class);
      }

      map.put(SchemaTypes.XSD_STRING_ENAME, String.class);


      map.put(SchemaTypes.XSD_DATETIME_ENAME, Calendar.class);
      map.put(SchemaTypes.XSD_DATE_ENAME, Calendar.class);
      map.put(SchemaTypes.XSD_GDAY_ENAME, Calendar.class);
      map.put(SchemaTypes.XSD_GMONTHDAY_ENAME, Calendar.class);
      map.put(SchemaTypes.XSD_GMONTH_ENAME, Calendar.class);
      map.put(SchemaTypes.XSD_GYEARMONTH_ENAME, Calendar.class);
      map.put(SchemaTypes.XSD_GYEAR_ENAME, Calendar.class);
      map.put(SchemaTypes.XSD_TIME_ENAME, Calendar.class);
      map.put(SchemaTypes.XSD_BASE64BINARY_ENAME, byte[].class);
      map.put(SchemaTypes.XSD_HEXBINARY_ENAME, byte[].class);

      map.put(SchemaTypes.XSD_QNAME_ENAME, QName.class);
      map.put(SchemaTypes.XSD_DURATION_ENAME, Duration.class);
      map.put(SchemaTypes.XSD_NOTATION_ENAME, String.class);
      map.put(SchemaTypes.XSD_ANYURI_ENAME, String.class);


      map.put(SchemaTypes.XSD_NORMALIZED_STRING_ENAME, String.class);
      map.put(SchemaTypes.XSD_TOKEN_ENAME, String.class);
      map.put(SchemaTypes.XSD_LANGUAGE_ENAME, String.class);
      map.put(SchemaTypes.XSD_NAME_ENAME, String.class);
      map.put(SchemaTypes.XSD_NCNAME_ENAME, String.class);
      map.put(SchemaTypes.XSD_NMTOKEN_ENAME, String.class);
      map.put(SchemaTypes.XSD_ID_ENAME, String.class);
      map.put(SchemaTypes.XSD_IDREF_ENAME, String.class);
      map.put(SchemaTypes.XSD_ENTITY_ENAME, String.class);
      map.put(SchemaTypes.XSD_NMTOKENS_ENAME, String[].class);
      map.put(SchemaTypes.XSD_IDREFS_ENAME, String[].class);
      map.put(SchemaTypes.XSD_ENTITIES_ENAME, String[].class);

      // Each unsigned type maps to the next wider signed type so its full range fits. For example,
      // unsignedInt reaches 4294967295, which exceeds int's maximum of 2147483647, so it maps to
      // long.
      map.put(SchemaTypes.XSD_UNSIGNEDBYTE_ENAME, short.class);
      map.put(SchemaTypes.XSD_UNSIGNEDSHORT_ENAME, int.class);
      map.put(SchemaTypes.XSD_UNSIGNEDINT_ENAME, long.class);
      map.put(SchemaTypes.XSD_UNSIGNEDLONG_ENAME, BigInteger.class);
      map.put(SchemaTypes.XSD_NONNEGATIVEINTEGER_ENAME, BigInteger.class);
      map.put(SchemaTypes.XSD_NONPOSITIVEINTEGER_ENAME, BigInteger.class);
      map.put(SchemaTypes.XSD_NEGATIVEINTEGER_ENAME, BigInteger.class);
      map.put(SchemaTypes.XSD_POSITIVEINTEGER_ENAME, BigInteger.class);

      // The SOAP encoding Array base type maps to Object. Types derived from it get real array
      // classes in fixSoapArrayType.
      map.put(SoapTypes.Array, Object.class);

      // map soap-types
      map.put(SoapTypes.SOAP_BOOLEAN_ENAME, Boolean.class);
      map.put(SoapTypes.SOAP_BASE64_ENAME, byte[].class);

      map.put(SoapTypes.SOAP_BYTE_ENAME, Byte.class);
      map.put(SoapTypes.SOAP_SHORT_ENAME, Short.class);
      map.put(SoapTypes.SOAP_INT_ENAME, Integer.class);
      map.put(SoapTypes.SOAP_LONG_ENAME, Long.class);
      map.put(SoapTypes.SOAP_FLOAT_ENAME, Float.class);
      map.put(SoapTypes.SOAP_DOUBLE_ENAME, Double.class);
      map.put(SoapTypes.SOAP_INTEGER_ENAME, BigInteger.class);


      map.put(SoapTypes.SOAP_DATETIME_ENAME, Calendar.class);
      map.put(SoapTypes.SOAP_TIME_ENAME, Calendar.class);
      map.put(SoapTypes.SOAP_DATE_ENAME, Calendar.class);
      map.put(SoapTypes.SOAP_GYEARMONTH_ENAME, Calendar.class);
      map.put(SoapTypes.SOAP_GMONTHDAY_ENAME, Calendar.class);
      map.put(SoapTypes.SOAP_GMONTH_ENAME, Calendar.class);
      map.put(SoapTypes.SOAP_GDAY_ENAME, Calendar.class);

      map.put(SoapTypes.SOAP_DURATION_ENAME, Duration.class);
      map.put(SoapTypes.SOAP_NOTATION_ENAME, String.class);
      map.put(SoapTypes.SOAP_ANYURI_ENAME, String.class);



      map.put(SoapTypes.SOAP_UNSIGNEDBYTE_ENAME, Short.class);
      map.put(SoapTypes.SOAP_UNSIGNEDSHORT_ENAME, Integer.class);
      map.put(SoapTypes.SOAP_UNSIGNEDINT_ENAME, Long.class);
      map.put(SoapTypes.SOAP_UNSIGNEDLONG_ENAME, BigInteger.class);
      map.put(SoapTypes.SOAP_NONNEGATIVEINTEGER_ENAME, BigInteger.class);
      map.put(SoapTypes.SOAP_NONPOSITIVEINTEGER_ENAME, BigInteger.class);
      map.put(SoapTypes.SOAP_NEGATIVEINTEGER_ENAME, BigInteger.class);
      map.put(SoapTypes.SOAP_POSITIVEINTEGER_ENAME, BigInteger.class);

      map.put(SoapTypes.SOAP_NORMALIZED_STRING_ENAME, String.class);
      map.put(SoapTypes.SOAP_TOKEN_ENAME, String.class);
      map.put(SoapTypes.SOAP_LANGUAGE_ENAME, String.class);
      map.put(SoapTypes.SOAP_NAME_ENAME, String.class);
      map.put(SoapTypes.SOAP_NCNAME_ENAME, String.class);
      map.put(SoapTypes.SOAP_NMTOKEN_ENAME, String.class);
      map.put(SoapTypes.SOAP_ID_ENAME, String.class);
      map.put(SoapTypes.SOAP_IDREF_ENAME, String.class);
      map.put(SoapTypes.SOAP_ENTITY_ENAME, String.class);
      map.put(SoapTypes.SOAP_NMTOKENS_ENAME, String[].class);
      map.put(SoapTypes.SOAP_IDREFS_ENAME, String[].class);
      map.put(SoapTypes.SOAP_ENTITIES_ENAME, String[].class);

      try {
         map.put(SoapTypes.SOAP_DECIMAL_ENAME, BigDecimal.class);
      } catch (Throwable e) {
         map.put(SoapTypes.SOAP_DECIMAL_ENAME, Double.class);
      }

      map.put(SoapTypes.SOAP_STRING_ENAME, String.class);

      map.put(SoapTypes.SOAP_QNAME_ENAME, QName.class);

      // The table is read-only after static initialization.
      return Collections.unmodifiableMap(map);
   }

   /**
    * Keyed by primitive class name strings such as "int", matching the name that
    * getExpectedClassNameFromXMLName looks up.
    */
   private static Map createPrimitiveWrapperMap() {
      Map map = new HashMap();
      map.put(boolean.class.getName(), Boolean.class);
      map.put(byte.class.getName(), Byte.class);
      map.put(short.class.getName(), Short.class);
      map.put(int.class.getName(), Integer.class);
      map.put(long.class.getName(), Long.class);
      map.put(float.class.getName(), Float.class);
      map.put(double.class.getName(), Double.class);
      map.put(char.class.getName(), Character.class);

      return Collections.unmodifiableMap(map);
   }

   /**
    * Holds both the primitive names and their wrapper class names: eight pairs, so sixteen
    * entries. The size check confirms that no primitive name equals a wrapper name.
    */
   private static Set createPrimitiveSet() {
      Set set = new HashSet();
      set.addAll(primitiveWrapperMap.keySet());
      for (Iterator i = primitiveWrapperMap.values().iterator(); i.hasNext(); ) {
         Class c = (Class)i.next();
         set.add(c.getName());
      }
      int size = set.size();
      if (size == 0) {
         throw new AssertionError("createPrimitiveSet has empty set");
      }
      if (size != 2*primitiveWrapperMap.size()) {
         throw new AssertionError("createPrimitiveSet has wrong size: "+size);
      }
      return set;
   }

   /**
    * Returns a collection of the schemas in the specified schema map
    * together with all schemas they include directly and indirectly.
    *
    * @return a collection of schemas, with no duplicates
    */
   private static Collection getAllIncludedSchemas(SchemaMap map) {
      // Removes duplicates by object identity, so a schema that is both in the map and included by
      // another schema appears once.
      IdentityHashMap includedSchemas = new IdentityHashMap();

      for (Iterator i = map.iterator(); i.hasNext();) {
         XSDSchema schema = (XSDSchema) i.next();
         includedSchemas.put(schema, schema);
         addAllIncludedSchemas(schema, includedSchemas);
      }

      // IdentityHashMap does not define an iteration order, so schemas are processed in no fixed
      // order.
      return includedSchemas.values();
   }

   /**
    * Appends all schemas included by the given schema to the
    * the given collection.
    */
   private static void addAllIncludedSchemas(XSDSchema schema, IdentityHashMap includedSchemas) {
      for (Iterator i = getIncludedSchemas(schema).iterator(); i.hasNext();) {
         XSDSchema included = (XSDSchema) i.next();
         // Don't process cyclical includes
         if (includedSchemas.containsKey(included)) {
            continue;
         }
         includedSchemas.put(included, included);
         addAllIncludedSchemas(included, includedSchemas);
      }
   }

   /**
    * Returns the schemas directly included by the given schema.
    */
   private static Collection getIncludedSchemas(XSDSchema schema) {
      // Only direct includes are returned; addAllIncludedSchemas recurses to reach indirect ones.
      return schema.getIncludedSchemasMap().values();
   }
}

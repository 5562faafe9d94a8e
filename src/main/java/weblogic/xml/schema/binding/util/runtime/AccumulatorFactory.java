/*
 * Picks an Accumulator implementation for a given element class: each primitive type gets its own
 * specialized list, String gets StringList, and any other class falls back to ObjectAccumulator
 * built with that class. The one-argument form delegates with an initial size of 16. The String
 * class is looked up lazily through loadClass and cached in a static field on the first
 * non-primitive request.
 */
package weblogic.xml.schema.binding.util.runtime;

public final class AccumulatorFactory {
  public static Accumulator createAccumulator(Class targetClass) {
    return createAccumulator(targetClass, 16);
  }

  public static Accumulator createAccumulator(Class targetClass,
                                              int initialSize)
  {
    if (targetClass.isPrimitive()) {
      if (int.class.equals(targetClass)) {
        return new IntList(initialSize);
      } else if (short.class.equals(targetClass)) {
        return new ShortList(initialSize);
      } else if (long.class.equals(targetClass)) {
        return new LongList(initialSize);
      } else if (float.class.equals(targetClass)) {
        return new FloatList(initialSize);
      } else if (double.class.equals(targetClass)) {
        return new DoubleList(initialSize);
      } else if (byte.class.equals(targetClass)) {
        return new ByteList(initialSize);
      } else if (boolean.class.equals(targetClass)) {
        return new BooleanList(initialSize);
      } else if (char.class.equals(targetClass)) {
        return new CharList(initialSize);
      } else {
        // Reached only for a primitive class not matched above, such as void.class.
        throw new weblogic.utils.AssertionError("unknown primitive type: " +
                                                targetClass);
      }
    } else if (stringClass == null
               ? (stringClass = loadClass("java.lang.String")).equals(targetClass)
               : stringClass.equals(targetClass))
    {
      return new StringList(initialSize);
    } else {
      return new ObjectAccumulator(targetClass, initialSize);
    }
  }

  static Class stringClass;
  static Class loadClass(String className) {
    try {
    return Class.forName(className);
    } catch (ClassNotFoundException cnf) {
      // Rethrows the checked lookup failure as an Error, keeping the original exception as its
      // cause.
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnf);
    }
  }
}

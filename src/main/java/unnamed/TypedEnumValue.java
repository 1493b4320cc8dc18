/*
 * NamedOrdinal subclass that adds nothing and passes its name and value straight up.
 */
package unnamed;

public final class TypedEnumValue extends NamedOrdinal {
   public TypedEnumValue(String pName, int pValue) {
      super(pName, pValue);
   }

}

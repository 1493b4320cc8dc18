/*
 * Static field descriptors for name, version and attributes, with a fourth descriptor created in
 * the static block but not kept in any field.
 */
package unnamed;

public abstract class ProtoFieldDescriptors {
   public static final ProtoFieldInfo NAME_KEY = ProtoFieldInfo.create("name", 1, 10);
   public static final ProtoFieldInfo VERSION_KEY = ProtoFieldInfo.create("version", 2, 18);
   public static final ProtoFieldInfo ATTRIBUTES_KEY = ProtoFieldInfo.create("attributes", 3, 26);

   static {
      ProtoFieldInfo.create("droppedAttributesCount", 4, 32);
   }
}

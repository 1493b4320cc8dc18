/*
 * Builds three field descriptors, each from a name and two numbers; only the attributes descriptor
 * is kept, in ATTRIBUTES.
 */
package unnamed;

public abstract class AttributeKeys {
	public static final ProtoFieldInfo ATTRIBUTES = ProtoFieldInfo.create(
			"attributes",
			1,
			10
	);

	static {
		ProtoFieldInfo.create(
				"droppedAttributesCount",
				2,
				16
		);
		ProtoFieldInfo.create(
				"entityRefs",
				3,
				26
		);
	}
}

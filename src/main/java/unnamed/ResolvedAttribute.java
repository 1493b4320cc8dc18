package unnamed;

/**
 * The attribute key an extended key stands for (ExtendedAttributeKey.asAttributeKey): keys of the
 * same name are equal, so a record keeps one value per name.
 */
public final class ResolvedAttribute {
    public final String key;

    public ResolvedAttribute(String key) {
        this.key = key;
    }

    public static ResolvedAttribute of(AttributeName name) {
        return new ResolvedAttribute(name.key);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResolvedAttribute && ((ResolvedAttribute) other).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}

/*
 * Returns the source record's id, or an empty string when LocalIdUtil reports that id as local.
 * source must implement HasId, or the cast fails.
 */
package unnamed;

public abstract class SafeIdProvider implements IdSource {
    public final IdentifiedRecord source;

    public SafeIdProvider(IdentifiedRecord source) {
        this.source = source;
    }

    public final String getValidId() {
        if (LocalIdUtil.INSTANCE.isLocalId(((HasId) this.source).getId())) {
            return "";
        }
        return ((HasId) this.source).getId();
    }
}

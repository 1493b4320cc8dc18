package unnamed;

/**
 * Shared property reference that reads appId; the owner must be an AppInfo or the cast throws.
 */
public final class AppIdPropertyReference extends SyntheticPropertyReference {
    public static final AppIdPropertyReference INSTANCE = new AppIdPropertyReference();

    public AppIdPropertyReference() {
        super(AppInfo.class, "appId", "getAppId()Ljava/lang/String;", 0);
    }

    @Override
    public final Object get(Object owner) {
        return ((AppInfo) owner).getAppId();
    }
}

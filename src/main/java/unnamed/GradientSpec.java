/*
 * Builds a spec node from two offsets and a lookup key. create calls the helper's primary function
 * with the key to get a track. If a track comes back, the offsets are wrapped in a track-backed
 * provider, and otherwise in a plain holder. The provider then goes into a ChannelHolder on a new
 * MultiRoleDelegate.
 */
package unnamed;

public final class GradientSpec implements SpecFactory {
    public final Object key;
    public final float offsetX;
    public final float offsetY;

    public GradientSpec(float offsetX, float offsetY, Object key) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.key = key;
    }

    @Override // unnamed.SpecFactory
    public final SpecNode create(CompositeHelper compositeHelper) {
        AbstractFloatTrack abstractFloatTrack = (AbstractFloatTrack) ((Function1) compositeHelper.primary).invoke(this.key);
        int defaultValue = SpecDefaults.DEFAULT_VALUE;
        float offsetX = this.offsetX;
        float offsetY = this.offsetY;
        // A null track from the lookup is the only thing that selects the plain MultiTypeHolder.
        ItemProvider provider = abstractFloatTrack != null ? new SearchQueryListener(abstractFloatTrack, offsetX, offsetY) : new MultiTypeHolder(offsetX, offsetY);
        MultiRoleDelegate multiRoleDelegate = new MultiRoleDelegate();
        multiRoleDelegate.target = new ChannelHolder(provider);
        return multiRoleDelegate;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof GradientSpec)) {
            return false;
        }
        GradientSpec gradientSpec = (GradientSpec) obj;
        // key is dereferenced here and in hashCode, so it must not be null.
        return gradientSpec.offsetX == this.offsetX && gradientSpec.offsetY == this.offsetY && gradientSpec.key.equals(this.key);
    }

    public final int hashCode() {
        // The key hash times 31 is combined with offsetX by WidgetUtils, and
        // Float.hashCode(offsetY) is added afterwards.
        return Float.hashCode(this.offsetY) + WidgetUtils.combineHash(this.key.hashCode() * 31, this.offsetX, 31);
    }
}

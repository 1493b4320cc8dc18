package unnamed;

public final class GradientSpec implements SpecFactory {
    public final Object key;
    public final float offsetX;
    public final float offsetY;

    public GradientSpec(float f, float f2, Object obj) {
        this.offsetX = f;
        this.offsetY = f2;
        this.key = obj;
    }

    @Override // unnamed.SpecFactory
    public final SpecNode create(CompositeHelper compositeHelper) {
        // The key is resolved through the helper's primary function. A null track falls back to a
        // provider built from the offsets alone.
        AbstractFloatTrack abstractFloatTrack = (AbstractFloatTrack) ((Function1) compositeHelper.primary).invoke(this.key);
        int defaultValue = SpecDefaults.DEFAULT_VALUE;
        float f = this.offsetX;
        float f2 = this.offsetY;
        ItemProvider provider = abstractFloatTrack != null ? new SearchQueryListener(abstractFloatTrack, f, f2) : new MultiTypeHolder(f, f2);
        MultiRoleDelegate multiRoleDelegate = new MultiRoleDelegate();
        multiRoleDelegate.target = new ChannelHolder(provider);
        return multiRoleDelegate;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof GradientSpec)) {
            return false;
        }
        GradientSpec gradientSpec = (GradientSpec) obj;
        // Offsets are compared with ==, so a NaN offset is never equal and 0.0 equals -0.0. A null
        // key makes equals and hashCode throw.
        return gradientSpec.offsetX == this.offsetX && gradientSpec.offsetY == this.offsetY && gradientSpec.key.equals(this.key);
    }

    public final int hashCode() {
        return Float.hashCode(this.offsetY) + WidgetUtils.combineHash(this.key.hashCode() * 31, this.offsetX, 31);
    }
}

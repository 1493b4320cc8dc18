package unnamed;

/**
 * Hands a picker's adapter the screen part that owns it: the icon and emoji grids of the custom
 * app launcher's config screens carry their fragment here, and ItemClickListener reads it back
 * to reach the config activity. kind tells the owners apart.
 */
public final class TargetHolder {
    public final int kind;
    public final Object target;

    public TargetHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}

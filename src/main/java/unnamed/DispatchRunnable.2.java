package unnamed;

/**
 * Passes value to the target by kind: 0 primary, 1 secondary, anything else the fallback.
 */
public final class DispatchRunnable implements Action {
    public final int kind;
    public final yn2 drawable;
    public final int value;

    public DispatchRunnable(yn2 drawable, int value, int kind) {
        this.kind = kind;
        this.drawable = drawable;
        this.value = value;
    }

    @Override
    public final void run() {
        int current = this.value;
        yn2 target = this.drawable;
        switch (this.kind) {
            case 0:
                target.applyPrimary(current);
                break;
            case 1:
                target.applySecondary(current);
                break;
            default:
                target.applyFallback(current);
                break;

        }
    }
}

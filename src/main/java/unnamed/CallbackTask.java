/*
 * Listener whose run either marks a ContentState dirty or syncs a BaseLayer's visibility with its
 * progress; the kind fixed at construction picks the cast and the action.
 */
package unnamed;

public final class CallbackTask implements ChangeListener {
    public final int kind;
    public final Object target;

    public CallbackTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                ContentState state0 = (ContentState) target;
                state0.isDirty = true;
                return;
            case 1:
                ContentState state1 = (ContentState) target;
                state1.isDirty = true;
                return;
            case 2:
                ContentState state2 = (ContentState) target;
                state2.isDirty = true;
                return;
            default:
                // Any kind other than 0, 1 or 2 treats target as a BaseLayer, which counts as
                // visible only at progress exactly 1.0, so 0.99 hides it.
                BaseLayer baseLayer = (BaseLayer) target;
                boolean visible = baseLayer.progress.getValue() == 1.0f;
                // The drawable is invalidated only when visibility flips, so repeated runs at the
                // same progress cause no redraw.
                if (visible != baseLayer.visible) {
                    baseLayer.visible = visible;
                    baseLayer.drawable.invalidateSelf();
                    return;
                }
                return;
        }
    }
}

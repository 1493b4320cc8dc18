/*
 * Task with two modes, chosen by the constructor. Mode 0 shows a VisibilityHost's view on start,
 * then sets the requested visibility on apply unless cancel came first. Mode 1 tracks an
 * AnimatorGroup. Its first start reports onStart once, and each apply counts one finished
 * animator. When all have finished it reports onEnd and resets for reuse. cancel does nothing in
 * mode 1.
 */
package unnamed;

import android.view.View;

public final class VisibilityTask extends RangeFactory {
    public final int mode;

    public final Object target;

    /**
     * In mode 0 this is the visibility to apply. In mode 1 it counts finished animators.
     */
    public int value;
    public boolean done;

    public VisibilityTask(VisibilityHost target, int visibility) {
        super();
        mode = 0;
        this.target = target;
        this.value = visibility;
        this.done = false;
    }

    public VisibilityTask(AnimatorGroup target) {
        super();
        mode = 1;
        this.target = target;
        this.done = false;
        this.value = 0;
    }

    @Override
    public final void apply() {
        switch (this.mode) {
            case 0: {
                if (!this.done) {
                    ((VisibilityHost) this.target).view.setVisibility(this.value);
                }
                break;
            }
            default: {
                this.value++;
                AnimatorGroup group = (AnimatorGroup) this.target;
                // With three animators, the third apply fires onEnd and clears value, done and
                // running.
                if (this.value == group.animators.size()) {
                    GroupListener listener = (GroupListener) group.listener;
                    if (listener != null) {
                        listener.onEnd();
                    }
                    this.value = 0;
                    this.done = false;
                    group.running = false;
                }
                break;
            }
        }
    }

    @Override
    public void cancel() {
        switch (this.mode) {
            case 0: {
                this.done = true;
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public final void start() {
        switch (this.mode) {
            case 0: {
                ((VisibilityHost) this.target).view.setVisibility(View.VISIBLE);
                return;
            }
            default: {
                // done stops a second start from repeating onStart before the group finishes.
                if (!this.done) {
                    this.done = true;
                    GroupListener listener = (GroupListener) ((AnimatorGroup) this.target).listener;
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            }
        }
    }
}

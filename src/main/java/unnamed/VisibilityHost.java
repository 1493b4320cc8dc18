package unnamed;

import android.view.View;

/** The view whose visibility a {@link VisibilityTask} drives. */
public final class VisibilityHost {
    public final View view;

    public VisibilityHost(View view) {
        this.view = view;
    }
}

/*
 * Wraps one of two entry animations on a LinearLayout in a runnable, so the animation can be
 * posted or scheduled. Mode 0 animates the help FAQ entries, and any other mode animates the
 * tutorial entries.
 */
package unnamed;

import android.widget.LinearLayout;

import com.renroza.liquidglass.widgets.helper.HelpFaqHandler;
import com.renroza.liquidglass.widgets.helper.TutorialHandler;

public final class HelpTutorialRunnable implements Runnable {
    public final int mode;
    public final LinearLayout layout;

    public HelpTutorialRunnable(LinearLayout linearLayout, int mode) {
        this.mode = mode;
        this.layout = linearLayout;
    }

    @Override
    public final void run() {
        LinearLayout layout = this.layout;
        switch (this.mode) {
            case 0:
                HelpFaqHandler.animateFaqEntries(layout);
                return;
            default:
                TutorialHandler.animateEntries(layout);
                return;
        }
    }
}

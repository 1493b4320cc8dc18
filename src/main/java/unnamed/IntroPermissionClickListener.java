package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.IntroActivity;
import com.renroza.liquidglass.widgets.helper.AccessibilityDisclosure;

/**
 * Buttons of the intro: 0 is Back (one page back), 1 is Next (the next page; on the last page it
 * goes on once the accessibility service runs, or asks for it), 2 is Allow on the accessibility
 * page (the disclosure, then the system's accessibility settings).
 */
public final class IntroPermissionClickListener implements View.OnClickListener {
    public final IntroActivity activity;
    public final int kind;

    public IntroPermissionClickListener(IntroActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        IntroActivity intro = this.activity;
        int current = intro.pager.getCurrentItem();
        switch (kind) {
            case 0:
                if (current > 0) {
                    intro.pager.setCurrentItem(current - 1);
                }
                return;
            case 1:
                if (current < intro.pageTypes.length - 1) {
                    intro.pager.setCurrentItem(current + 1);
                } else if (IntroActivity.isAccessibilityServiceActive(intro)) {
                    intro.proceedAfterIntro();
                } else {
                    askForService(intro);
                }
                return;
            default:
                askForService(intro);
        }
    }

    /** Shows the disclosure; agreeing opens the accessibility settings. */
    private static void askForService(IntroActivity intro) {
        AccessibilityDisclosure.show(intro, () -> {
            intro.sentToSettings = true;
            try {
                intro.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
            } catch (ActivityNotFoundException ignored) {
                // Without a settings screen the user stays on the page; onResume rechecks.
            }
        }, null);
    }
}

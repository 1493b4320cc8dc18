/*
 * Click handler for the tutorial screen whose behavior depends on kind. With kind 0 it starts the
 * intro animation only when touch exploration is on, and otherwise shows the tut_double_tap_hint
 * text. Any other kind marks the intro as done, opens MainActivity and finishes the tutorial.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.GlassTutorialActivity;
import com.renroza.liquidglass.widgets.helper.GlassMode;

public final class TutorialClickListener implements View.OnClickListener {
    public final int kind;
    public final GlassTutorialActivity activity;

    public TutorialClickListener(GlassTutorialActivity guideActivity, int kind) {
        this.kind = kind;
        this.activity = guideActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        GlassTutorialActivity glassTutorialActivity = this.activity;
        switch (this.kind) {
            case 0:
                AccessibilityManager accessibilityManager = (AccessibilityManager) glassTutorialActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);
                // A missing AccessibilityManager counts the same as touch exploration being off,
                // so the hint is shown.
                if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled()) {
                    glassTutorialActivity.startIntroAnimation();
                    return;
                } else {
                    ((TextView) glassTutorialActivity.findViewById(R.id.tut_hint)).setText(R.string.tut_double_tap_hint);
                    return;
                }
            default:
                // The intro is marked done before the tutorial leaves, and finish() removes the
                // tutorial from the back stack, so Back does not return to it.
                GlassMode.markIntroDone(glassTutorialActivity);
                glassTutorialActivity.startActivity(new Intent(glassTutorialActivity, MainActivity.class));
                glassTutorialActivity.finish();
                return;
        }
    }
}

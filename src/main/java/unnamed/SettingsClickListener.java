/*
 * Click handler for MusicSettingsActivity whose action is fixed at construction. Action 0 opens
 * the music app picker activity, and any other value closes the settings screen with a slide
 * animation.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.MusicSettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final MusicSettingsActivity activity;

    public SettingsClickListener(MusicSettingsActivity musicSettingsActivity, int i) {
        action = i;
        activity = musicSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = action;
        MusicSettingsActivity musicSettingsActivity2 = activity;
        int i2 = MusicSettingsActivity.defaultFlags;
        switch (i) {
            case 0:
                // The picker is opened on top of the settings screen, which stays open.
                musicSettingsActivity2.startActivity(new Intent(musicSettingsActivity2, MusicAppSelectActivity.class));
                return;
            default:
                // finish comes first, and overridePendingTransition then applies the
                // slide-in-left, slide-out-right pair to that closing.
                musicSettingsActivity2.finish();
                musicSettingsActivity2.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
}

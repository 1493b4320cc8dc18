/*
 * Routes a switch's checked state to one of eighteen step-settings activities, chosen by a kind
 * number fixed at construction. onCheckedChanged casts the stored activity to the class that
 * matches kind, reads one static field of that class, and forwards isChecked unchanged to that
 * activity's target-visibility method. The listener holds no state beyond its two final fields, so
 * one instance serves exactly one activity.
 */
package unnamed;

import android.app.Activity;
import android.widget.CompoundButton;

import com.renroza.liquidglass.widgets.activities.StepSettingsActivity4;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity5;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity6;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity7;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity8;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivity9;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivityMini;
import com.renroza.liquidglass.widgets.activities.StepSettingsActivityMiniR;
import com.renroza.liquidglass.widgets.activities.StepSettingsBarActivityR;
import com.renroza.liquidglass.widgets.activities.StepSettingsOvalActivity3R;
import com.renroza.liquidglass.widgets.activities.StepSettingsOvalActivity4R;
import com.renroza.liquidglass.widgets.componants.pedometer.StepSettingsActivity;
import com.renroza.liquidglass.widgets.componants.pedometer.StepSettingsActivity2;
import com.renroza.liquidglass.widgets.componants.pedometer.StepSettingsActivity4NonR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepSettingsActivityR;
import com.renroza.liquidglass.widgets.componants.pedometer.StepSettingsActivityR2;
import com.renroza.liquidglass.widgets.componants.pedometer.StepSettingsActivityR4;
import com.renroza.liquidglass.widgets.componants.pedometer.StepSettingsOvalActivity5R;

public final class StepSettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects both the activity class and the method to call. It must match the runtime class of
     * activity, or the cast in onCheckedChanged throws ClassCastException. Values 0 through 16
     * have their own case; every other value, including negatives, goes to the default case.
     */
    public final int kind;
    /**
     * Held by a strong reference for as long as the listener exists.
     */
    public final Activity activity;

    /**
     * Nothing checks kind here, so a mismatch with the activity only surfaces when the switch
     * first changes.
     */
    public StepSettingsSwitchListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int kind = this.kind;
        Activity activity = this.activity;
        // The called methods fall into four groups: kind 0 calls setTargetInputVisible; kinds 1,
        // 3, 11, 12, 13 and default call updateTargetVisibility; kinds 2 and 4 through 10 call
        // setTargetSectionVisible; kinds 14 through 16 call setTargetVisible.
        switch (kind) {
            // Kind 0 is the pedometer StepSettingsActivity, the only case that uses
            // setTargetInputVisible.
            case 0:
                StepSettingsActivity stepSettingsActivity = (StepSettingsActivity) activity;
                int zeroValue = StepSettingsActivity.zeroValue;
                stepSettingsActivity.setTargetInputVisible(isChecked);
                return;
            case 1:
                StepSettingsActivity2 stepSettingsActivity2 = (StepSettingsActivity2) activity;
                int zero2 = StepSettingsActivity2.ZERO;
                stepSettingsActivity2.updateTargetVisibility(isChecked);
                return;
            // Kinds 2 and 4 to 8 map, in order, to StepSettingsActivity4 through
            // StepSettingsActivity9, and all of them use setTargetSectionVisible.
            case 2:
                StepSettingsActivity4 stepSettingsActivity4 = (StepSettingsActivity4) activity;
                int noWidget4 = StepSettingsActivity4.NO_WIDGET;
                stepSettingsActivity4.setTargetSectionVisible(isChecked);
                return;
            // Kind 3 pairs with StepSettingsActivity4NonR, whose method is updateTargetVisibility,
            // unlike kind 2's StepSettingsActivity4; the two classes sit in different packages.
            case 3:
                StepSettingsActivity4NonR stepSettingsActivity4NonR = (StepSettingsActivity4NonR) activity;
                int zero4NonR = StepSettingsActivity4NonR.ZERO;
                stepSettingsActivity4NonR.updateTargetVisibility(isChecked);
                return;
            case 4:
                StepSettingsActivity5 stepSettingsActivity5 = (StepSettingsActivity5) activity;
                int noWidget5 = StepSettingsActivity5.NO_WIDGET;
                stepSettingsActivity5.setTargetSectionVisible(isChecked);
                return;
            case 5:
                StepSettingsActivity6 stepSettingsActivity6 = (StepSettingsActivity6) activity;
                int noWidget6 = StepSettingsActivity6.NO_WIDGET;
                stepSettingsActivity6.setTargetSectionVisible(isChecked);
                return;
            case 6:
                StepSettingsActivity7 stepSettingsActivity7 = (StepSettingsActivity7) activity;
                int noWidget7 = StepSettingsActivity7.NO_WIDGET;
                stepSettingsActivity7.setTargetSectionVisible(isChecked);
                return;
            case 7:
                StepSettingsActivity8 stepSettingsActivity8 = (StepSettingsActivity8) activity;
                int noWidget8 = StepSettingsActivity8.NO_WIDGET;
                stepSettingsActivity8.setTargetSectionVisible(isChecked);
                return;
            case 8:
                StepSettingsActivity9 stepSettingsActivity9 = (StepSettingsActivity9) activity;
                int noWidget9 = StepSettingsActivity9.NO_WIDGET;
                stepSettingsActivity9.setTargetSectionVisible(isChecked);
                return;
            // Kinds 9 and 10 cover the Mini and MiniR activities, both through
            // setTargetSectionVisible.
            case 9:
                StepSettingsActivityMini stepSettingsActivityMini = (StepSettingsActivityMini) activity;
                int noWidgetMini = StepSettingsActivityMini.NO_WIDGET;
                stepSettingsActivityMini.setTargetSectionVisible(isChecked);
                return;
            case 10:
                StepSettingsActivityMiniR stepSettingsActivityMiniR = (StepSettingsActivityMiniR) activity;
                int noWidgetMiniR = StepSettingsActivityMiniR.NO_WIDGET;
                stepSettingsActivityMiniR.setTargetSectionVisible(isChecked);
                return;
            // Kinds 11 to 13 map to StepSettingsActivityR, R2 and R4 in the pedometer package, all
            // through updateTargetVisibility.
            case 11:
                StepSettingsActivityR stepSettingsActivityR = (StepSettingsActivityR) activity;
                int zeroR = StepSettingsActivityR.ZERO;
                stepSettingsActivityR.updateTargetVisibility(isChecked);
                return;
            case 12:
                StepSettingsActivityR2 stepSettingsActivityR2 = (StepSettingsActivityR2) activity;
                int zeroR2 = StepSettingsActivityR2.ZERO;
                stepSettingsActivityR2.updateTargetVisibility(isChecked);
                return;
            case 13:
                StepSettingsActivityR4 stepSettingsActivityR4 = (StepSettingsActivityR4) activity;
                int zeroR4 = StepSettingsActivityR4.ZERO;
                stepSettingsActivityR4.updateTargetVisibility(isChecked);
                return;
            // Kinds 14 to 16 map to the bar activity and two oval activities in the activities
            // package, all through setTargetVisible.
            case 14:
                StepSettingsBarActivityR stepSettingsBarActivityR = (StepSettingsBarActivityR) activity;
                int defaultIdBar = StepSettingsBarActivityR.DEFAULT_ID;
                stepSettingsBarActivityR.setTargetVisible(isChecked);
                return;
            case 15:
                StepSettingsOvalActivity3R stepSettingsOvalActivity3R = (StepSettingsOvalActivity3R) activity;
                int defaultIdOval3R = StepSettingsOvalActivity3R.DEFAULT_ID;
                stepSettingsOvalActivity3R.setTargetVisible(isChecked);
                return;
            case 16:
                StepSettingsOvalActivity4R stepSettingsOvalActivity4R = (StepSettingsOvalActivity4R) activity;
                int defaultIdOval4R = StepSettingsOvalActivity4R.DEFAULT_ID;
                stepSettingsOvalActivity4R.setTargetVisible(isChecked);
                return;
            // Any kind not matched above lands here. A value such as 17 or -1 therefore reaches
            // StepSettingsOvalActivity5R and throws ClassCastException unless activity really is
            // that class.
            default:
                StepSettingsOvalActivity5R stepSettingsOvalActivity5R = (StepSettingsOvalActivity5R) activity;
                int zeroOval5R = StepSettingsOvalActivity5R.ZERO;
                stepSettingsOvalActivity5R.updateTargetVisibility(isChecked);
                return;
        }
    }
}

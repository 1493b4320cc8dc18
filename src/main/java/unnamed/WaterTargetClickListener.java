/*
 * Click handler for WaterTargetActivity3 whose action value chooses what a tap does. Action 0
 * closes the screen, 1 adds 250 ml, 2 removes 250 ml, 3 saves the clamped target and closes, and
 * any other value resets the count to 0. Every branch except 0 saves the activity's consumedMl
 * through WaterIntakeWidget3R and refreshes all widgets before redrawing or finishing.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.WaterTargetActivity3;
import com.renroza.liquidglass.widgets.componants.pedometer.WaterIntakeWidget3R;

public final class WaterTargetClickListener
implements View.OnClickListener {
    public final int action;
    public final WaterTargetActivity3 activity;

    public WaterTargetClickListener(WaterTargetActivity3 activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        WaterTargetActivity3 waterTargetActivity3 = this.activity;
        int n = this.action;
        switch (n) {
            default: {
                waterTargetActivity3.consumedMl = 0;
                WaterIntakeWidget3R.saveWaterCount(0, waterTargetActivity3);
                WaterIntakeWidget3R.updateAllWidgets(waterTargetActivity3);
                waterTargetActivity3.updateDisplay();
                return;
            }

            case 3: {
                int target = waterTargetActivity3.targetMl;
                // The target is clamped to 250 through 7500 ml; for example, 8000 is stored as
                // 7500 and 100 as 250. Only the stored preference changes, while the activity's
                // targetMl keeps its value.
                if (target < 250) {
                    target = 250;
                }
                if (target > 7500) {
                    target = 7500;
                }
                // Written under water_target_ml in the application context's WaterIntakeMl3Prefs
                // file; apply saves it asynchronously.
                waterTargetActivity3.getApplicationContext().getSharedPreferences("WaterIntakeMl3Prefs", Context.MODE_PRIVATE).edit().putInt("water_target_ml", target).apply();
                WaterIntakeWidget3R.saveWaterCount(waterTargetActivity3.consumedMl, waterTargetActivity3);
                WaterIntakeWidget3R.updateAllWidgets(waterTargetActivity3);
                waterTargetActivity3.finish();
                return;
            }

            case 2: {
                n = waterTargetActivity3.consumedMl;
                // A count of 0 stays 0; any positive count loses 250.
                if (n > 0) {
                    waterTargetActivity3.consumedMl = n - 250;
                }
                WaterIntakeWidget3R.saveWaterCount(waterTargetActivity3.consumedMl, waterTargetActivity3);
                WaterIntakeWidget3R.updateAllWidgets(waterTargetActivity3);
                waterTargetActivity3.updateDisplay();
                return;
            }

            case 1: {
                n = waterTargetActivity3.consumedMl;
                // Adds 250 only while the count is below 24750, so a count stepping by 250 from 0
                // tops out at 25000.
                if (n < 24750) {
                    waterTargetActivity3.consumedMl = n + 250;
                }
                WaterIntakeWidget3R.saveWaterCount(waterTargetActivity3.consumedMl, waterTargetActivity3);
                WaterIntakeWidget3R.updateAllWidgets(waterTargetActivity3);
                waterTargetActivity3.updateDisplay();
                return;
            }

            case 0: {
                waterTargetActivity3.finish();
            }
        }
    }
}

package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity4;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6R;

/**
 * Back handling of the configure and selection screens. The contact photo screens (kinds 3, 4 and
 * 5) first leave their contact picker for the slot list; every other screen, and those screens
 * on their slot list, close with the result they set when they started.
 */
public final class BackPressCallback2 extends OnBackPressedCallback {

    public final Activity activity;
    public final int kind;

    public BackPressCallback2(Activity activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        switch (kind) {
            case 3: {
                ContactPhotoActivity4 screen = (ContactPhotoActivity4) activity;
                if (isShown(screen.pickerContainer)) {
                    screen.showSlotList();
                    return;
                }
                break;
            }
            case 4: {
                ContactPhotoActivity6 screen = (ContactPhotoActivity6) activity;
                if (isShown(screen.pickerContainer)) {
                    screen.showSlotList();
                    return;
                }
                break;
            }
            case 5: {
                ContactPhotoActivity6R screen = (ContactPhotoActivity6R) activity;
                if (isShown(screen.pickerContainer)) {
                    screen.showSlotList();
                    return;
                }
                break;
            }
            default:
                break;
        }
        activity.finish();
    }

    private static boolean isShown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}

/*
 * Success listener that passes a PendingAction result to MainActivity.startImmediateUpdate when it
 * matches the case chosen by kind; results that don't match are ignored.
 */
package unnamed;

import com.renroza.liquidglass.widgets.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;

public final class MainActivityResultCallback implements OnSuccessListener<Object> {
    public final int kind;
    public final MainActivity activity;

    public MainActivityResultCallback(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onSuccess(Object obj) {
        int currentKind = this.kind;
        MainActivity mainActivity = this.activity;
        switch (currentKind) {
            case 0: {
                int defaultValue = MainActivity.DEFAULT_VALUE;
                // obj must be a PendingAction; kind 0 accepts request code 2, and only when an
                // intent is present.
                if (((PendingAction) obj).requestCode == 2 && ((PendingAction) obj).intent != null) {
                    mainActivity.startImmediateUpdate((PendingAction) obj);
                    break;
                }
                break;
            }
            default: {
                int defaultValue = MainActivity.DEFAULT_VALUE;
                // Every other kind accepts request code 3 without checking the intent.
                if (((PendingAction) obj).requestCode == 3) {
                    mainActivity.startImmediateUpdate((PendingAction) obj);
                    break;
                }
                break;
            }
        }
    }
}

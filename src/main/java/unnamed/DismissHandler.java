package unnamed;

import android.content.DialogInterface;

import com.renroza.liquidglass.widgets.activities.AppSelectionActivity;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityLargeR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquare;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquareR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityVertical;

/**
 * Closing the app picker dialog of a folder configuration screen refreshes that screen's count
 * text and preview icons from the apps ticked in the dialog. kind picks the screen: 0
 * AppSelectionActivity, 1 LargeR, 2 R, 3 Square, 4 SquareR, 5 Vertical.
 */
public final class DismissHandler implements DialogInterface.OnDismissListener {

    public final Object activity;
    public final int kind;

    public DismissHandler(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
                ((AppSelectionActivity) activity).updateSelectionUI();
                break;
            case 1:
                ((AppSelectionActivityLargeR) activity).updateSelectionUI();
                break;
            case 2:
                ((AppSelectionActivityR) activity).refreshSelection();
                break;
            case 3:
                ((AppSelectionActivitySquare) activity).refreshSelection();
                break;
            case 4:
                ((AppSelectionActivitySquareR) activity).refreshSelectedApps();
                break;
            default:
                ((AppSelectionActivityVertical) activity).refreshSelectedApps();
                break;
        }
    }
}

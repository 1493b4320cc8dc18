package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** The app's alert dialog, built by {@link AlertDialogBuilder}. */
public class AppDialog extends AlertDialog {

    /** A theme of 0 takes the theme's alertDialogTheme. */
    protected AppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}

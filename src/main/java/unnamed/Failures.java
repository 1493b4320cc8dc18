package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * The window-insets listener of the photo and personalisation screens and the pomodoro session
 * (kinds 2 to 7, 9 and 10): pads the root view by the system bars. The static methods throw the
 * failures their callers report.
 */
public final class Failures implements OnApplyWindowInsetsListener, DatabaseFunction {

    public final int kind;

    public Failures(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    /** Throws a NullPointerException with the message. */
    public static void throwNull(String message) {
        throw new NullPointerException(message);
    }

    /** Throws Kotlin's NoWhenBranchMatchedException: a when over an enum met none of its branches. */
    public static void throwNoBranch() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    /** Throws a RuntimeException with the message and its cause. */
    public static void fail(String message, Exception cause) {
        throw new RuntimeException(message, cause);
    }

    // Kind 26: the datatransport event store's query of the transport contexts that have events
    // waiting (loadActiveContexts), run over its database.
    @Override
    public Object apply(Object database) {
        java.util.ArrayList contexts = new java.util.ArrayList();
        android.database.Cursor cursor = ((android.database.sqlite.SQLiteDatabase) database).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
        try {
            while (cursor.moveToNext()) {
                byte[] extras = cursor.isNull(3) ? null : android.util.Base64.decode(cursor.getString(3), android.util.Base64.NO_WRAP);
                contexts.add(new TransportContext(cursor.getString(1), extras, com.google.android.datatransport.Priority.values()[cursor.getInt(2)]));
            }
        } finally {
            cursor.close();
        }
        return contexts;
    }
}

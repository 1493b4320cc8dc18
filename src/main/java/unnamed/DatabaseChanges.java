package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.function.BooleanSupplier;

/**
 * Static checks and helpers shared by unrelated callers. Members are added as callers need them.
 */
public abstract class DatabaseChanges {

    /** Marks a removed slot in a sparse array until the array is compacted. */
    public static final Object REMOVED = new Object();

    /** Throws IllegalArgumentException when the value is negative. */
    public static void validate(int value) {
        if (value < 0) {
            throw new IllegalArgumentException("Value must not be negative: " + value);
        }
    }

    /**
     * Whether a launcher scroll event is the home screen paging sideways (the glass follows it)
     * rather than a scroll inside a widget or list: vertical or negative scrolls and sources that
     * sit in a stacked widget are refused. pkg and viewId only name the source in the log.
     */
    public static boolean acceptsScroll(String pkg, String viewId, int scrollX, int scrollY,
            BooleanSupplier insideStackedWidget) {
        if (scrollY != 0 || scrollX < 0) {
            return false;
        }
        if (insideStackedWidget != null && insideStackedWidget.getAsBoolean()) {
            Log.d("DatabaseChanges", "scroll inside a stacked widget: " + pkg + "#" + viewId);
            return false;
        }
        return true;
    }

    /** Loads the drawable resource with the theme, from the resources of the first context. */
    public static Drawable loadDrawable(Context context, Context targetContext, int resId, Resources.Theme theme) {
        return context.getResources().getDrawable(resId, theme);
    }

    /** Maps the file behind the content URI read-only into memory; null when it cannot be opened. */
    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r", null)) {
            if (pfd == null) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = in.getChannel();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The number of rows that the last INSERT, UPDATE or DELETE on the connection changed. */
    public static int countChanges(SqlDatabase db) {
        return androidx.room.util.SQLiteConnectionUtil.getTotalChangedRows(db);
    }

    /** One backdrop drawing first and then second (the backdrop library's rememberCombinedBackdrop). */
    public static com.kyant.backdrop.Backdrop combine(com.kyant.backdrop.Backdrop first, com.kyant.backdrop.Backdrop second, androidx.compose.runtime.Composer composer) {
        return com.kyant.backdrop.backdrops.CombinedBackdropKt.rememberCombinedBackdrop(first, second, composer, 0);
    }
}

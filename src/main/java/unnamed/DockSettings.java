package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The liquid dock settings, kept in the "com.renroza.glass.widgets.DockPrefs" file under the keys
 * the dock editor (DockLiveOverlay.persistSettings) writes. load caches what it reads in cached;
 * the editor clears the cache after a save and then runs the listeners.
 */
public abstract class DockSettings {
    public static final String PREFS_NAME = "com.renroza.glass.widgets.DockPrefs";

    /** Shown until the user edits the dock: off, 92% wide, 72 dp high, near the bottom, centred. */
    public static final boolean DEFAULT_ENABLED = false;
    public static final float DEFAULT_WIDTH = 0.92f;
    public static final float DEFAULT_HEIGHT = 72f;
    public static final float DEFAULT_VERTICAL = 0.9f;
    public static final float DEFAULT_HORIZONTAL = 0.5f;
    public static final float DEFAULT_CORNER = 0.5f;

    /** The last settings read by load; null until then and after each save. */
    public static volatile StabilityInfo cached;

    /** Run after a save that dropped the cache, so their owners read the new settings. */
    public static final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();

    /** The settings file last read, so sync can reach it without a context. */
    public static volatile SharedPreferences prefs;

    /** The cached settings, or the stored ones (then cached). */
    public static StabilityInfo load(Context context) {
        StabilityInfo settings = cached;
        if (settings == null) {
            settings = loadSettings(context);
            cached = settings;
        }
        return settings;
    }

    /** Reads the stored settings, with the defaults for keys never written. */
    public static StabilityInfo loadSettings(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs = sp;
        return new StabilityInfo(sp.getBoolean("enabled", DEFAULT_ENABLED),
                sp.getFloat("width", DEFAULT_WIDTH),
                sp.getFloat("height", DEFAULT_HEIGHT),
                sp.getFloat("vertical", DEFAULT_VERTICAL),
                sp.getFloat("horizontal", DEFAULT_HORIZONTAL),
                sp.getFloat("corner", DEFAULT_CORNER));
    }

    /** Waits until the writes queued by apply() on the settings file have reached the disk. */
    public static void sync() {
        SharedPreferences sp = prefs;
        if (sp != null) {
            sp.edit().commit();
        }
    }
}

/*
 * Holds the blur settings as static Compose states, so any UI that reads them recomposes when they
 * change. init fills them from BlurConfig using the application context. On its first call it also
 * registers one preference-change listener on the settings file. Later calls reread the three edge
 * values but keep an already loaded config object.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

import com.renroza.liquidglass.widgets.helper.BlurConfig;

public abstract class BlurConfigStore {
    /**
     * Kept in a static field because SharedPreferences holds registered listeners only weakly.
     * Null means init has not registered a listener yet.
     */
    public static PreferenceChangeListener prefsListener;
    public static final MutableState blurConfig = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
    public static final MutableState borderCut = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
    /**
     * These defaults, 1.25 dp edge width and edge alpha 55, apply until init runs.
     */
    public static final MutableState edgeWidthDp = SnapshotStateKt.mutableStateOf(Float.valueOf(1.25f), SnapshotStateKt.structuralEqualityPolicy());
    public static final MutableState edgeAlpha = SnapshotStateKt.mutableStateOf(55, SnapshotStateKt.structuralEqualityPolicy());

    public static void init(Context context) {
        // A null context fails here with NullPointerException, before any state is changed.
        context.getClass();
        // The static listener keeps the application context, so it holds on to no activity after
        // that activity ends.
        Context appContext = context.getApplicationContext();
        MutableState mutableState = blurConfig;
        if (((BlurConfig) mutableState.getValue()) == null) {
            mutableState.setValue(BlurConfig.load(appContext));
        }
        boolean cut = BlurConfig.isBorderCut(appContext);
        borderCut.setValue(Boolean.valueOf(cut));
        float width = BlurConfig.getEdgeWidthDp(appContext);
        edgeWidthDp.setValue(Float.valueOf(width));
        int alpha = BlurConfig.getEdgeAlpha(appContext);
        edgeAlpha.setValue(Integer.valueOf(alpha));
        // The null check makes registration happen once per process, so repeated init calls do not
        // stack listeners on the same file.
        if (prefsListener == null) {
            SharedPreferences prefs = appContext.getSharedPreferences("com.renroza.glass.widgets.BlurConfigPrefs", Context.MODE_PRIVATE);
            PreferenceChangeListener listener = new PreferenceChangeListener(0, appContext);
            prefs.registerOnSharedPreferenceChangeListener(listener);
            prefsListener = listener;
        }
    }
}

/*
 * Holds one shared Compose mutable state that starts as null; the static block creates an
 * AtomicBoolean and a main-looper Handler without storing them.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;
import androidx.compose.runtime.MutableState;

public abstract class MainThread {

    public static final MutableState sharedState = ComposeCompositionHelper.mutableStateOf(null);

    static {
        new AtomicBoolean(false);
        new Handler(Looper.getMainLooper());
    }
}

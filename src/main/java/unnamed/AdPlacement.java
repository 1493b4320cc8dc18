package unnamed;

import android.app.Activity;
import android.webkit.WebView;

import kotlin.coroutines.Continuation;

/**
 * An in-app message placement shown in a WebView over an activity: the activity and WebView it
 * shows in, and the suspending show that sets the WebView up for a message key.
 */
public abstract class AdPlacement {
    public Activity activity;
    public WebView webView;

    public abstract Object show(String key, Activity activity, boolean flag, Continuation continuation);
}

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

    /** The service told of the message's lifecycle, and the message shown. */
    public WidgetHostContract host;
    public InAppMessagesManager manager;

    /**
     * Shows the message view over the activity once the WebView has measured the message
     * (OneSignal's WebViewManager.showMessageView); the static form is the one R8 made of it.
     */
    public abstract Object execute(Continuation continuation);

    /** Dismisses the message shown and waits until the next one may show. */
    public abstract Object await(Continuation continuation);

    public static Object execute(AdPlacement placement, Continuation continuation) {
        return placement.execute(continuation);
    }
}

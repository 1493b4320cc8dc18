package unnamed;

import com.onesignal.core.internal.time.ITime;

import java.util.List;

/**
 * The push SDK's in-app message manager (OneSignal's InAppMessagesManager), which R8 merged with
 * the handler of a clicked action's key: the clock and session service it times messages with,
 * the lifecycle listeners it tells of messages shown and dismissed, and the backend service it
 * looks messages up through. The steps of a clicked action are its own; the static forms are the
 * ones R8 made of them.
 */
public abstract class InAppMessage implements InAppMessageWrapper {
    public ITime timeSource;
    public Object timer;
    public final LifecycleHandlerHolder lifecycleHandlers = new LifecycleHandlerHolder();
    public Object lookupService;

    public abstract void handleKey(String key);

    /** Shows the message the lookup found. */
    public abstract void handleEntry(LookupEntry entry);

    /** Tells the app's click listeners that action was clicked in message. */
    public abstract void firePublicClickHandler(InAppMessagesManager message, PreviewState action);

    /** Runs the prompts (notification or location permission) the clicked action asks for. */
    public abstract void beginProcessingPrompts(InAppMessagesManager message, List prompts);

    /** Follows the clicked action: opens its URL, closes the message as it asks. */
    public abstract void fireClickAction(PreviewState action);

    public static void trackPreview(InAppMessage manager, InAppMessagesManager message, PreviewState action) {
        manager.firePublicClickHandler(message, action);
    }

    public static void collectActions(InAppMessage manager, InAppMessagesManager message, List prompts) {
        manager.beginProcessingPrompts(message, prompts);
    }

    public static void clearState(InAppMessage manager, PreviewState action) {
        manager.fireClickAction(action);
    }
}

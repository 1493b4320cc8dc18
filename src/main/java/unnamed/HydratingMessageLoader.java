/*
 * Prepares an in-app message for display by appending a script that passes the user's tags to the
 * page. hydrate parses the message JSON, resolves the tags provider lazily on first use, and
 * appends a setPlayerTags call built from the tags to the HTML. It returns null and logs when
 * there is no HTML or when the JSON cannot be read.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Lazy;
import com.onesignal.user.internal.properties.PropertiesModel;
import com.onesignal.debug.LogLevel;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class HydratingMessageLoader {
    static {
        // The Companion instance is created and discarded; it holds no state.
        new Companion(null);
    }

    /**
     * Resolved only inside hydrate, after the HTML check, so a message without HTML never forces
     * it.
     */
    public final Lazy tagsProvider;
    public final TimerStats loader;

    public HydratingMessageLoader(TimerStats loader, Lazy tagsProvider) {
        Objects.requireNonNull(loader);
        Objects.requireNonNull(tagsProvider);
        this.loader = loader;
        this.tagsProvider = tagsProvider;
    }

    public final InAppMessageContent hydrate(JSONObject messageJson) {
        try {
            InAppMessageContent inAppMessageContent = new InAppMessageContent(messageJson);
            String html = inAppMessageContent.html;
            // A message without HTML is logged at INFO, not ERROR, and yields null just as a parse
            // failure does.
            if (html == null) {
                String errorMessage = "displayMessage:OnSuccess: No HTML retrieved from loadMessageContent";
                OneSignalLogger logger = OneSignalLogger.instance;
                OneSignalLogger.logWithThrowable(LogLevel.INFO, errorMessage, null);
                return null;
            }
            JSONObject tagsJson = new JSONObject(Objects.requireNonNull(((PropertiesModel) this.tagsProvider.getValue()).getTags()));
            String playerTagScriptTemplate = "\n\n<script>\n    setPlayerTags(%s);\n</script>";
            // Example: tags {"a":"1"} append a script block calling setPlayerTags({"a":"1"}) after
            // two blank lines.
            String formattedScript = String.format(playerTagScriptTemplate, Arrays.copyOf(new Object[]{tagsJson.toString()}, 1));
            inAppMessageContent.html = html + formattedScript;
            return inAppMessageContent;
        } catch (JSONException e) {
            String message = "Error attempting to hydrate InAppMessageContent: " + messageJson;
            OneSignalLogger logger = OneSignalLogger.instance;
            OneSignalLogger.logWithThrowable(LogLevel.ERROR, message, e);
            return null;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

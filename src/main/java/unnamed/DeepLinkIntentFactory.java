package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.onesignal.common.AndroidUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeepLinkIntentFactory {

    public static final DeepLinkIntentFactory INSTANCE = new DeepLinkIntentFactory();

    private DeepLinkIntentFactory() {}

    /**
     * The intent is null when the payload yields no URI. The returned flag is true only when
     * LaunchFlags allows it and there is no URI.
     */
    public static OpenResult createOpenResult(Activity activity, JSONObject json) throws JSONException {
        LaunchUrlParser launchUrlParser = new LaunchUrlParser(activity, json);
        Uri uri = launchUrlParser.getUri();
        Intent intent = (uri == null) ? null : AndroidUtils.g(uri);
        boolean bool = false;
        if (LaunchFlags.isEnabled(launchUrlParser.parsedData) && launchUrlParser.getUri() == null)
            bool = true;
        OpenResult openResult = new OpenResult(activity, intent, bool);
        return openResult;
    }
}

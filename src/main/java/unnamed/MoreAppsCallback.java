package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Answer of the more-apps request. A good answer is kept in the activity's preferences
 * ("cached_more_apps_data", so later visits skip the network) and shown; a failed request shows
 * the no-network view, a bad answer the not-found state. Results are handled on the main thread,
 * and dropped when the fragment has left its activity.
 */
public final class MoreAppsCallback implements Callback {
    public final MoreAppsFragment fragment;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MoreAppsCallback(MoreAppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.w("MoreAppsFragment", "More apps request failed", e);
        mainHandler.post(() -> {
            if (!fragment.isAdded()) return;
            if (fragment.loadingView != null) fragment.loadingView.setVisibility(View.GONE);
            if (fragment.appsList != null) fragment.appsList.setVisibility(View.GONE);
            if (fragment.noNetworkView != null) fragment.noNetworkView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = null;
        try (ResponseBody responseBody = response.body()) {
            if (response.isSuccessful() && responseBody != null) {
                body = responseBody.string();
            }
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        final String json = body;
        final int code = response.code();
        mainHandler.post(() -> {
            if (!fragment.isAdded()) return;
            if (fragment.loadingView != null) fragment.loadingView.setVisibility(View.GONE);
            if (json == null || json.isEmpty()) {
                fragment.showErrorState("Failed to load apps: " + code);
                return;
            }
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.getPreferences(Context.MODE_PRIVATE).edit().putString("cached_more_apps_data", json).apply();
            }
            fragment.loadAppsFromJson(json);
        });
    }
}

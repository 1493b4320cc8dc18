package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener of the world-clock screens' city searches: logs the failure and hides the
 * field's spinner, leaving the suggestions as they were. kind names the screen, for the log.
 */
public final class SearchErrorListener implements Response.ErrorListener {

    public final ProgressBar progressBar;
    public final int kind;

    public SearchErrorListener(ProgressBar progressBar, int kind) {
        this.progressBar = progressBar;
        this.kind = kind;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.e("WorldClockConfig", "City search failed (screen " + kind + ")", error);
        progressBar.setVisibility(View.GONE);
    }
}

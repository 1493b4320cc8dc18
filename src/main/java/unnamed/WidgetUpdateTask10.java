package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.creative.SpeedTestWidget;
import com.renroza.liquidglass.widgets.componants.creative.TodoListWidgetProvider;
import com.renroza.liquidglass.widgets.componants.creative.TodoListWidgetProviderR;
import com.renroza.liquidglass.widgets.helper.ReminderOrderHelper;
import com.renroza.liquidglass.widgets.helper.TodoDatabase;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Rebuilds one list widget on its provider's worker thread. Kinds 0 (ReminderWidgetProvider) and
 * 1 (ReminderWidgetProviderR) count the widget's pending reminders for the badge and build the
 * views with WidgetUpdateTask; kinds 4 and 7 build TodoListWidgetProvider and
 * TodoListWidgetProviderR. Kind 2 runs SpeedTestWidget's speed test (download, then upload, against
 * the server SpeedTestWidgetTask names) and shows both speeds, so it must not run on the main
 * thread.
 */
public final class WidgetUpdateTask10 implements Runnable {
    public final int kind;
    public final Context context;
    public final int appWidgetId;
    public final AppWidgetManager appWidgetManager;
    public final Bundle options;

    public WidgetUpdateTask10(Context context, int appWidgetId, AppWidgetManager appWidgetManager, Bundle options, int kind) {
        this.kind = kind;
        this.context = context;
        this.appWidgetId = appWidgetId;
        this.appWidgetManager = appWidgetManager;
        this.options = options;
    }

    /** SpeedTestWidget's order of the same arguments. */
    public WidgetUpdateTask10(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options, int kind) {
        this(context, appWidgetId, appWidgetManager, options, kind);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            case 1: {
                int pending = ReminderOrderHelper.pendingCount(
                        TodoDatabase.getInstance(context).todoItemDao().getTodoItemsForWidgetSync(appWidgetId));
                new WidgetUpdateTask(context, appWidgetManager, appWidgetId, options, pending, kind).run();
                return;
            }
            case 2: {
                double download = downloadMbps();
                double upload = uploadMbps();
                // Both failed: the widget says so; otherwise "--" stands for the failed half.
                String text = download < 0 && upload < 0 ? "Test Failed"
                        : "\u2193" + formatMbps(download) + " \u2191" + formatMbps(upload) + " Mbps";
                new Handler(Looper.getMainLooper()).post(() ->
                        SpeedTestWidget.updateWidget(appWidgetId, appWidgetManager, context, options, text));
                return;
            }
            case 4:
                TodoListWidgetProvider.updateWidgetViews(context, appWidgetManager, appWidgetId, options);
                return;
            default:
                TodoListWidgetProviderR.updateWidgetViews(context, appWidgetManager, appWidgetId, options);
                return;
        }
    }

    private static String speedTestBase() {
        return System.getProperty(SpeedTestWidgetTask.SERVER_URL_PROPERTY, SpeedTestWidgetTask.DEFAULT_SERVER_URL);
    }

    /** Mbit/s of a 10,000,000-byte download, timed from the first read; -1 when it fails. */
    private static double downloadMbps() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(speedTestBase() + "/__down?bytes=10000000").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.connect();
            long start = System.currentTimeMillis();
            long total = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                int n;
                while ((n = in.read(buffer)) != -1) total += n;
            }
            long elapsed = System.currentTimeMillis() - start;
            return elapsed > 0 && total > 0 ? total * 8.0 / (elapsed * 1000.0) : -1;
        } catch (Exception e) {
            Log.e("SpeedTestWidget", "Download test failed: " + e.getMessage());
            return -1;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Mbit/s of a 2 MiB upload, timed until the server's answer; -1 when it fails. */
    private static double uploadMbps() {
        HttpURLConnection connection = null;
        try {
            int total = 2097152;
            connection = (HttpURLConnection) new URL(speedTestBase() + "/__up").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            byte[] buffer = new byte[8192];
            long start = System.currentTimeMillis();
            try (OutputStream out = connection.getOutputStream()) {
                for (int written = 0; written < total; written += buffer.length) {
                    out.write(buffer, 0, Math.min(buffer.length, total - written));
                }
            }
            int code = connection.getResponseCode();
            long elapsed = System.currentTimeMillis() - start;
            return code >= 200 && code < 400 && elapsed > 0 ? total * 8.0 / (elapsed * 1000.0) : -1;
        } catch (Exception e) {
            Log.e("SpeedTestWidget", "Upload test failed: " + e.getMessage());
            return -1;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Whole Mbit/s from 10 up, one decimal below; "--" for a failed half. */
    private static String formatMbps(double mbps) {
        if (mbps < 0) return "--";
        return mbps >= 10 ? String.valueOf(Math.round(mbps)) : String.format(Locale.getDefault(), "%.1f", mbps);
    }
}

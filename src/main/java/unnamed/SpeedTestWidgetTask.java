/*
 * Runnable for widget work, chosen by mode. Modes 1–3 refresh a MusicBar2R playback state, values
 * outside 0–3 trigger an immediate MusicBarR update, and 0 runs a network speed test. The speed
 * test downloads a 10,000,000-byte body, then uploads 2,097,152 bytes, timing each phase with the
 * wall clock and converting the result to megabits per second. Blocking network I/O runs on the
 * thread that calls run(). Both results are then posted to a SpeedTestResultUpdater on the main
 * looper.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renroza.liquidglass.widgets.componants.music_res.MusicBar2R;
import com.renroza.liquidglass.widgets.componants.music_res.MusicBarR;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SpeedTestWidgetTask implements Runnable {
    /**
     * System property naming the speed test server's base URL (download at "/__down?bytes=N",
     * upload at "/__up"); the Cloudflare endpoint by default.
     */
    public static final String SERVER_URL_PROPERTY = "speedtest.url";
    public static final String DEFAULT_SERVER_URL = "https://speed.cloudflare.com";

    public final int mode;
    public final int widgetIds[];
    public final AppWidgetManager widgetManager;
    public final Context context;

    public SpeedTestWidgetTask(AppWidgetProvider appWidgetProvider, Context context,
                               AppWidgetManager widgetManager, int[] widgetIds, int mode) {
        this.mode = mode;
        this.widgetIds = widgetIds;
        this.widgetManager = widgetManager;
        this.context = context;
    }

    /**
     * Always builds a mode-0 task, which runs the speed test.
     */
    public SpeedTestWidgetTask(Context context, AppWidgetManager widgetManager, int[] widgetIds) {
        this.mode = 0;
        this.widgetIds = widgetIds;
        this.widgetManager = widgetManager;
        this.context = context;
    }

    @Override
    public final void run() {
        // Only mode 0 falls through to the speed test below; every other mode returns after its
        // widget update.
        switch (mode) {
            case 0:
                break;
            case 1:
            case 2:
            case 3:
                MusicBar2R.updatePlaybackStateNow(context, widgetManager, widgetIds);
                return;
            default:
                MusicBarR.immediateUpdate(context, widgetManager, widgetIds);
                return;
        }

        // -1 marks a phase that failed or produced no measurable timing.
        double downloadMbps = -1;
        double uploadMbps = -1;

        // Download test using Cloudflare's speed test endpoint
        HttpURLConnection connection = null;
        try {
            // The server base comes from the system property and falls back to DEFAULT_SERVER_URL.
            URL url = new URL(System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL) + "/__down?bytes=10000000"); // 10MB
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // 10s to connect; the 15s read timeout applies to each blocking read, not to the whole
            // download.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.connect();

            // Timing starts only after connect() returns, so connection setup is left out of the
            // measurement.
            long startTime = System.currentTimeMillis();
            InputStream input = new BufferedInputStream(connection.getInputStream());
            byte[] buffer = new byte[8192];
            long totalBytes = 0;
            int bytesRead;
            
            // The body is only counted, never stored.
            while ((bytesRead = input.read(buffer)) != -1) {
                totalBytes += bytesRead;
            }
            
            long elapsedTime = System.currentTimeMillis() - startTime;
            input.close();

            if (elapsedTime > 0 && totalBytes > 0) {
                // bits / (ms × 1000) gives Mbps. For example, 10,000,000 bytes in 2,000ms gives
                // 80,000,000 / 2,000,000 = 40 Mbps.
                downloadMbps = (totalBytes * 8.0) / (elapsedTime * 1000.0);
            }
        } catch (Exception e) {
            // Any exception is logged here, and downloadMbps stays -1.
            Log.e("InternerSpeedTestOval", "Download test failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Upload test using Cloudflare's speed test endpoint
        connection = null;
        try {
            URL url = new URL(System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL) + "/__up");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // The fixed length sends a Content-Length header and avoids buffering the whole body
            // in memory. The loop below writes exactly that many bytes.
            connection.setFixedLengthStreamingMode(2097152); // 2MB
            connection.setRequestProperty("Content-Type", "application/octet-stream");

            // The buffer is never filled, so the upload body is all zero bytes.
            byte[] buffer = new byte[8192];
            int totalBytes = 2097152; // 2MB upload
            
            long startTime = System.currentTimeMillis();
            OutputStream output = connection.getOutputStream();
            
            int bytesWritten = 0;
            // 2,097,152 / 8,192 = 256 full chunks, so chunkSize never drops below the buffer
            // length.
            while (bytesWritten < totalBytes) {
                int chunkSize = Math.min(buffer.length, totalBytes - bytesWritten);
                output.write(buffer, 0, chunkSize);
                bytesWritten += chunkSize;
            }
            
            output.flush();
            output.close();
            
            // Waits for the server's reply, so the timing includes server handling; only 2xx and
            // 3xx codes count as a result.
            int responseCode = connection.getResponseCode();
            long elapsedTime = System.currentTimeMillis() - startTime;

            if (responseCode >= 200 && responseCode < 400 && elapsedTime > 0) {
                // For example, 2,097,152 bytes in 1,000ms gives 16,777,216 / 1,000,000 ≈ 16.8
                // Mbps.
                uploadMbps = (bytesWritten * 8.0) / (elapsedTime * 1000.0);
            }
        } catch (Exception e) {
            Log.e("InternerSpeedTestOval", "Upload test failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        final double finalDownload = downloadMbps;
        final double finalUpload = uploadMbps;
        
        // Posting to the main looper makes the widget update run on the main thread, whatever
        // thread ran the test.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new SpeedTestResultUpdater(finalDownload, finalUpload, widgetIds, widgetManager, context));
    }
}

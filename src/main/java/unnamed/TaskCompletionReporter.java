/*
 * Reports telemetry for a finished Play services task. onComplete proceeds only while the host is
 * enabled and root telemetry is absent or enabled. It finds the client registered under the API
 * key and merges root settings with per-connection settings from findRetryPolicy. From these it
 * decides timing, batch period, batch size and version. It then maps the task outcome to status
 * and connection-result codes and posts a report to the host's handler.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.RootTelemetryConfigManager;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.common.api.Status;

public final class TaskCompletionReporter implements OnCompleteListener {
    /**
     * Method key checked against the allow and disallow lists and stored in the record.
     */
    public final int requestCode;
    public final ClientHost client;
    public final ApiKey key;
    /**
     * SystemClock.elapsedRealtime baseline used to compute the call's duration.
     */
    public final long startElapsedRealtime;
    /**
     * Written into the record as its start-time field, and timing is reported only when it is
     * positive.
     */
    public final long timeoutMillis;

    /**
     * The timeout argument comes before the elapsed-realtime start, which is not the order the
     * fields are declared in.
     */
    public TaskCompletionReporter(ClientHost c, int movements, ApiKey k, long timeout, long startElapsedRealtime) {
        this.client = c;
        this.requestCode = movements;
        this.key = k;
        this.timeoutMillis = timeout;
        this.startElapsedRealtime = startElapsedRealtime;
    }

    // Returns the client's telemetry settings when the given code is tracked and the call limit is not reached
    public static ConnectionTelemetryConfiguration findRetryPolicy(ClientCallbacks callbacks, com.google.android.gms.common.internal.a s, int errorCode) {
        ConnectionTelemetryConfiguration config;
        if (s.getTelemetryConfiguration() == null) {
            config = null;
        } else {
            config = s.getTelemetryConfiguration();
        }
        // A null configuration, or one with invocation telemetry off, means nothing is logged.
        if (config == null || !config.getMethodInvocationTelemetryEnabled()) {
            return null;
        }
        // A non-null allowlist decides alone: the code must appear in it, and the disallowlist is
        // never consulted. For example, allowlist {7, 9} with code 8 returns null.
        int[] searchArray = config.getMethodInvocationMethodKeyAllowlist();
        int i = 0;
        if (searchArray != null) {
            while (true) {
                if (i >= searchArray.length) {
                    return null;
                }
                if (searchArray[i] == errorCode) {
                    break;
                }
                i++;
            }
        } else {
            // Without an allowlist, any code passes unless the disallowlist contains it, and a
            // null disallowlist admits every code.
            int[] searchIncludedArray = config.getMethodInvocationMethodKeyDisallowlist();
            if (searchIncludedArray != null) {
                for (; i < searchIncludedArray.length; i++) {
                    if (searchIncludedArray[i] == errorCode) {
                        return null;
                    }
                }
            }
        }
        // A callCount at or above the limit suppresses logging: with a limit of 10 and 10 calls
        // made, this returns null.
        if (callbacks.callCount >= config.getMaxMethodInvocationsLogged()) {
            return null;
        }
        return config;
    }

    @Override // unnamed.Watcher
    public final void onComplete(Task task) {
        ClientHost clientHost = this.client;
        // A disabled host skips all telemetry.
        if (!clientHost.isEnabled()) {
            return;
        }
        RootTelemetryConfiguration config = RootTelemetryConfigManager.getInstance().getConfig();
        // A missing root config still proceeds using the defaults below; only an explicitly
        // disabled one stops the report.
        if (config == null || config.getMethodInvocationTelemetryEnabled()) {
            ClientCallbacks clientCallbacks = (ClientCallbacks) clientHost.clients.get(this.key);
            if (clientCallbacks != null) {
                Object client = clientCallbacks.client;
                // Clients of any other type produce no report.
                if (client instanceof com.google.android.gms.common.internal.a) {
                    com.google.android.gms.common.internal.a clientSettings = (com.google.android.gms.common.internal.a) client;
                    long startTimeMillis = this.timeoutMillis;
                    // Timing needs a positive start value. Root settings can switch it off, but a
                    // per-connection config reassigns it outright.
                    boolean timingEnabled = startTimeMillis > 0L;
                    int apiVersion = clientSettings.getGCoreServiceId();
                    int confCode;
                    int batchPeriodMillis;
                    int maxBatchSize;
                    if (config != null) {
                        timingEnabled &= config.getMethodTimingTelemetryEnabled();
                        batchPeriodMillis = config.getBatchPeriodMillis();
                        maxBatchSize = config.getMaxMethodInvocationsInBatch();
                        confCode = config.getVersion();
                        // Per-connection settings apply only when connection info exists and the
                        // client is not connecting. A null result from findRetryPolicy drops the
                        // report entirely.
                        if (clientSettings.hasConnectionInfo() && !clientSettings.isConnecting()) {
                            ConnectionTelemetryConfiguration telemetryConfig = findRetryPolicy(clientCallbacks, clientSettings, this.requestCode);
                            if (telemetryConfig == null) {
                                return;
                            }
                            timingEnabled = telemetryConfig.getMethodTimingTelemetryEnabled() && startTimeMillis > 0L;
                            // The per-connection logging limit replaces the root batch size, while
                            // the batch period and version stay from root.
                            maxBatchSize = telemetryConfig.getMaxMethodInvocationsLogged();
                        }
                    } else {
                        // Defaults without a root config: a 5000 ms batch period, version 0 and at
                        // most 100 per batch.
                        batchPeriodMillis = 5000;
                        confCode = 0;
                        maxBatchSize = 100;
                    }
                    int statusCode;
                    int connectionResultCode = 0;
                    // Outcome mapping: success gives status 0 with connection code 0, and
                    // cancellation gives 100 with -1. A StatusException gives its status code and
                    // the connection result's error code, or -1 if there is none. Any other
                    // failure gives 101 with -1.
                    if (task.isSuccessful()) {
                        statusCode = 0;
                    } else if (task.isCanceled()) {
                        connectionResultCode = -1;
                        statusCode = 100;
                    } else {
                        Exception exception = task.getException();
                        if (exception instanceof StatusException) {
                            Status status = ((StatusException) exception).status;
                            statusCode = status.getStatusCode();
                            ConnectionResult connectionResult = status.getConnectionResult();
                            connectionResultCode = connectionResult != null ? connectionResult.getErrorCode() : -1;
                        } else {
                            statusCode = 101;
                            connectionResultCode = -1;
                        }
                    }
                    // A value of -1 means the duration was not measured; with timing off, both
                    // timestamps are also zeroed.
                    int elapsedRealtime = -1;
                    long currentTimeMillis;
                    if (timingEnabled) {
                        long j = this.startElapsedRealtime;
                        currentTimeMillis = System.currentTimeMillis();
                        // The duration is truncated to int: a start of 1000 and a current elapsed
                        // time of 1250 give 250 ms.
                        elapsedRealtime = (int) (SystemClock.elapsedRealtime() - j);
                    } else {
                        startTimeMillis = 0L;
                        currentTimeMillis = 0L;
                    }
                    ParcelableRecord record = new ParcelableRecord(this.requestCode, statusCode, connectionResultCode, startTimeMillis, currentTimeMillis, null, null, apiVersion, elapsedRealtime);
                    InvocationReport report = new InvocationReport(record, confCode, batchPeriodMillis, maxBatchSize);
                    Handler handler = clientHost.handler;
                    // Posting message 18 hands the report to the host's handler, so it is
                    // processed asynchronously to this callback.
                    handler.sendMessage(handler.obtainMessage(18, report));
                }
            }
        }
    }
}

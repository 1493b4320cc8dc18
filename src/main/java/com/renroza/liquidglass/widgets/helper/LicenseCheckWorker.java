package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.lifecycle.LiveData;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Background license check: asks the license server about this install and records the answer in
 * {@link LicenseState} (licensed, denied, or a soft failure when the server can't be reached or
 * answers nothing usable), then redraws the widgets if their unlock state changed.
 *
 * <p>The server is asked with the package name, the version code and a random nonce. It answers
 * JSON: {@code responseCode}, {@code signedData} ("code|nonce|package|versionCode|user|timestamp")
 * and {@code signature}. A denial is taken as it comes; a licensed answer counts only when its
 * signature verifies with the publisher's key.
 *
 * <p>The server address comes from the system property {@value #SERVER_URL_PROPERTY}, so that a
 * run on this machine can point the check at the stand-in in stubs/, which always refuses.
 */
public final class LicenseCheckWorker extends Worker {

    private static final String TAG = "LicenseCheckWorker";

    /** Unique name of the one-off checks; the recovery screen follows this work. */
    public static final String WORK_NAME = "license_check";
    private static final String PERIODIC_WORK_NAME = "license_check_periodic";
    private static final String KEY_FORCE = "force";

    /** System property holding the license server's URL. */
    public static final String SERVER_URL_PROPERTY = "license.server.url";
    private static final String DEFAULT_SERVER_URL = "https://license.studio.example/v1/check";

    private static final int TIMEOUT_MS = 15_000;
    private static final long PERIOD_HOURS = 6;

    // Response codes of the license server.
    private static final int LICENSED = 0x0;
    private static final int NOT_LICENSED = 0x1;
    private static final int LICENSED_OLD_KEY = 0x2;
    private static final int ERROR_NOT_MARKET_MANAGED = 0x3;

    /**
     * The publisher's public key (base64 X.509) that signs licensed answers. It is not part of this
     * project: without it no licensed answer verifies, so none unlocks the widgets.
     */
    private static final String PUBLISHER_KEY = "";

    private enum Outcome { LICENSED, DENIED, SOFT_FAILURE }

    /** Id of the last check started by {@link #enqueue(Context, boolean)} with force set. */
    private static volatile UUID lastForcedCheck;

    public LicenseCheckWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Queues a one-off check. A forced check replaces any queued or running one and runs even when
     * {@link LicenseState#needsCheck} says no; otherwise a check already queued is kept, and the
     * new one waits for a network.
     */
    public static void enqueue(Context context, boolean force) {
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(LicenseCheckWorker.class)
                .setInputData(new Data.Builder().putBoolean(KEY_FORCE, force).build());
        if (!force) {
            // A forced check runs at once, so that the recovery screen gets an answer even offline.
            builder.setConstraints(new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED).build());
        }
        OneTimeWorkRequest request = builder.build();
        if (force) {
            lastForcedCheck = request.getId();
        }
        workManager(context).enqueueUniqueWork(WORK_NAME,
                force ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP, request);
    }

    /** Schedules the periodic check; each run asks the server only when a check is due. */
    public static void schedulePeriodic(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(LicenseCheckWorker.class,
                PERIOD_HOURS, TimeUnit.HOURS)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        workManager(context).enqueueUniquePeriodicWork(PERIODIC_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /** The status of the one-off checks, for the recovery screen. */
    public static LiveData<List<WorkInfo>> workInfos(Context context) {
        return workManager(context).getWorkInfosForUniqueWorkLiveData(WORK_NAME);
    }

    /** Id of the last forced check, or null when none was started in this process. */
    public static UUID lastForcedCheck() {
        return lastForcedCheck;
    }

    /**
     * WorkManager, set up with the default configuration if nothing set it up before (the
     * manifest's androidx.startup provider normally has, when the app started).
     */
    private static WorkManager workManager(Context context) {
        Context app = context.getApplicationContext();
        synchronized (LicenseCheckWorker.class) {
            if (!WorkManager.isInitialized()) {
                WorkManager.initialize(app, new Configuration.Builder().build());
            }
        }
        return WorkManager.getInstance(app);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        boolean force = getInputData().getBoolean(KEY_FORCE, false);
        if (!force && !LicenseState.needsCheck(context)) {
            return Result.success();
        }
        Outcome outcome = ask(context);
        switch (outcome) {
            case LICENSED:
                LicenseState.onLicensed(context);
                break;
            case DENIED:
                LicenseState.onDenied(context);
                break;
            default:
                LicenseState.onSoftFailure(context);
                break;
        }
        LicenseState.refreshAllWidgets(context);
        return outcome == Outcome.LICENSED ? Result.success() : Result.failure();
    }

    private static Outcome ask(Context context) {
        String packageName = context.getPackageName();
        long versionCode;
        try {
            versionCode = PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
        String nonce = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);
        String url = Uri.parse(System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL)).buildUpon()
                .appendQueryParameter("package", packageName)
                .appendQueryParameter("versionCode", Long.toString(versionCode))
                .appendQueryParameter("nonce", nonce)
                .build().toString();

        JSONObject answer;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "License server answered HTTP " + status);
                return Outcome.SOFT_FAILURE;
            }
            try (InputStream in = connection.getInputStream()) {
                answer = new JSONObject(readAll(in));
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "License server not reached: " + e.getMessage());
            return Outcome.SOFT_FAILURE;
        } finally {
            if (connection != null) connection.disconnect();
        }

        int code = answer.optInt("responseCode", -1);
        String signedData = answer.optString("signedData", "");
        String[] fields = signedData.split("\\|", -1);
        // The signed data must answer this request: same code, nonce and package.
        boolean matches = fields.length >= 4
                && fields[0].equals(Integer.toString(code))
                && fields[1].equals(nonce)
                && fields[2].equals(packageName);
        switch (code) {
            case NOT_LICENSED:
            case ERROR_NOT_MARKET_MANAGED:
                return Outcome.DENIED;
            case LICENSED:
            case LICENSED_OLD_KEY:
                if (matches && signedByPublisher(signedData, answer.optString("signature", ""))) {
                    return Outcome.LICENSED;
                }
                // An answer that does not verify is treated as a refusal.
                Log.w(TAG, "Licensed answer did not verify");
                return Outcome.DENIED;
            default:
                Log.w(TAG, "License server error " + code);
                return Outcome.SOFT_FAILURE;
        }
    }

    private static boolean signedByPublisher(String signedData, String signature) {
        if (PUBLISHER_KEY.isEmpty() || signature.isEmpty()) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLISHER_KEY, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}

/*
 * Implements several single-method callbacks: insets padding, activity-result logging, message
 * encoding, task-result mapping and a gainmap decode check. It also offers static helpers that
 * each build a message and throw. Most helpers start from a prefix and append each value with
 * StringBuilder.append, so a null value appears as "null". rethrowUnchecked lets helpers throw
 * checked exceptions without declaring them.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.datatransport.Transformer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;

import java.io.ByteArrayOutputStream;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;

import java.io.IOException;

import kotlin.NoWhenBranchMatchedException;

/**
 * Implements several single-method interfaces in one class; only onApplyWindowInsets reads variant,
 * every other method ignores it.
 */
public final class ThrowingHelpers implements Updater, SystemServiceSource, ActivityResultCallback, Transformer, Continuation {
    /**
     * Chooses the onApplyWindowInsets branch. A value with no case, such as 3, takes the default
     * branch.
     */
    public final int variant;

    public ThrowingHelpers(int registry) {
        this.variant = registry;
    }

    /**
     * The handler argument is not stored. variant becomes 3, which has no case, so
     * onApplyWindowInsets pads as in its default branch.
     */
    public ThrowingHelpers(InstanceIdCallbacks dedupeHandler) {
        this.variant = 3;
    }

    @Override
    public final void onActivityResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        int resultCode = result.getResultCode();
        // Any code other than RESULT_OK, cancel included, is only logged.
        if (resultCode != Activity.RESULT_OK) {
            Log.e("Update", "Update flow failed! Result code: " + resultCode);
        }
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Every branch applies the left, top and right insets as padding and returns the same
        // insets object. Only cases 9 and 10 also apply the bottom inset. For example, with a
        // bottom inset of 48, variants 9 and 10 get bottom padding 48, and all others get 0.
        switch (this.variant) {
            case 0: {
                Insets values = insets.getInsets(519);
                v.setPadding(values.left, values.top, values.right, 0);
                return insets;
            }
            case 9: {
                Insets values = insets.getInsets(519);
                v.setPadding(values.left, values.top, values.right, values.bottom);
                return insets;
            }
            case 10: {
                Insets values = insets.getInsets(519);
                v.setPadding(values.left, values.top, values.right, values.bottom);
                return insets;
            }
            case 24: {
                String[][] classInit = MusicAppSelectActivity.MUSIC_APPS;
                Insets values = insets.getInsets(519);
                v.setPadding(values.left, values.top, values.right, 0);
                return insets;
            }
            default: {
                Insets values = insets.getInsets(519);
                v.setPadding(values.left, values.top, values.right, 0);
                return insets;
            }
        }
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static void throwIllegalArgumentWithValue(double value, String prefix) {
        StringBuilder message = new StringBuilder(prefix);
        message.append(value);
        throw new IllegalArgumentException(message.toString());
    }

    public static void throwIoExceptionWithIndex(int index, String prefix) throws IOException {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(index);
        String message = builder.toString();
        throw new IOException(message);
    }

    /**
     * Appends the index to the caller's builder, so that builder is changed before the throw.
     */
    public static void throwIndexOutOfBounds(int index, StringBuilder message) {
        message.append(index);
        String value = message.toString();
        throw new IndexOutOfBoundsException(value);
    }

    public static void throwIntentResolutionError(Intent intent) throws SetupException {
        throw new SetupException("unable to resolve intent: " + intent.toString());
    }

    public static void throwIllegalArgumentObjects(Object first, Object second, Object third) {
        // Concatenates the three values with no separators, so ("a", 1, null) gives the message
        // "a1null".
        throw new IllegalArgumentException("" + first + second + third);
    }

    /**
     * The IOException is caught at once and passed to rethrowUnchecked, so it reaches the caller
     * as an IOException even though this method declares no checked exception.
     */
    public static void throwIoExceptionWrapped(String s) {
        try {
            throw new IOException(s);
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write "throw rethrowUnchecked(t)", which tells
        // the compiler that path ends.
        throw (T) throwable;
    }

    public static void throwIllegalArgumentFloat(String prefix, float value) {
        StringBuilder message = new StringBuilder(prefix);
        message.append(value);
        throw new IllegalArgumentException(message.toString());
    }

    public static void throwIllegalArgumentWithObject(String prefix, Object value) {
        StringBuilder message = new StringBuilder(prefix);
        message.append(value);
        throw new IllegalArgumentException(message.toString());
    }

    public static void throwIllegalArgumentPair(String prefix, Object first, Object second) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(second);
        String message = builder.toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalStateFromParts(String prefix, Object first, Object second, Object third, Object fourth) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        String message = builder.toString();
        throw new IllegalStateException(message.toString());
    }

    public static void throwCodecException() {
        // Throws the same exception type as noMatchingBranch, with no message.
        throw new NoWhenBranchMatchedException();
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void throwIoExceptionWithObject(String prefix, Object value) throws IOException {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        String message = builder.toString();
        throw new IOException(message);
    }

    /**
     * Builds the message as prefix, value, " at path ", then path. For example, ("Unexpected ", 5,
     * "$.a") gives "Unexpected 5 at path $.a".
     */
    public static void throwPathException(String prefix, Object value, Object path) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append((Object)" at path ");
        builder.append(path);
        String message = builder.toString();
        throw new NoWhenBranchMatchedException(message);
    }

    public static void throwUnsupported() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws a plain checked Exception with the built message, passed through rethrowUnchecked so
     * it needs no throws clause.
     */
    public static void throwExceptionWrapped(String prefix, Object value) {
        try {
            StringBuilder message = new StringBuilder(prefix);
            message.append(value);
            throw new Exception(message.toString());
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    public static void throwIllegalStateWithObject(String prefix, Object value) {
        StringBuilder message = new StringBuilder(prefix);
        message.append(value);
        throw new IllegalStateException(message.toString());
    }

    public static void throwIllegalStateWithMessage(String prefix, Object value) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        String message = builder.toString();
        throw new IllegalStateException(message.toString());
    }

    /** Throws the NullPointerException of a non-null parameter that was given null. */
    public static void parameterIsNull(String parameterName) {
        throw new NullPointerException("Parameter specified as non-null is null: parameter " + parameterName);
    }

    /** Throws Kotlin's NoWhenBranchMatchedException: a when over a sealed set met none of its branches. */
    public static void noMatchingBranch() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    @Override
    public final Object apply(Object obj) {
        MessagingClientEventExtension message = (MessagingClientEventExtension) obj;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The encoder can throw an IOException without declaring it.
            if (false) {
                throw (IOException) null;
            }
            EncoderHolder.encoder.encode(message, out);
        } catch (IOException unused) {
        }
        return out.toByteArray();
    }

    @Override
    public final Object then(Task task) {
        try {
            // The task's result once it is complete (Task.getResult, which R8 had inlined): a
            // cancelled task throws CancellationException, an IOException is rethrown as is, and
            // any other exception is wrapped.
            Object taskResult = task.getResult(IOException.class);
            Bundle result = (Bundle) taskResult;
            if (result != null) {
                String registrationId = result.getString("registration_id");
                if (registrationId != null) {
                    return registrationId;
                }
                String unregistered = result.getString("unregistered");
                if (unregistered != null) {
                    return unregistered;
                }
                String error = result.getString("error");
                if ("RST".equals(error)) {
                    throwIoExceptionWrapped("INSTANCE_ID_RESET");
                } else if (error != null) {
                    throwIoExceptionWrapped(error);
                } else {
                    Log.w("FirebaseMessaging", "Unexpected response: " + result, new Throwable());
                    throwIoExceptionWrapped("SERVICE_NOT_AVAILABLE");
                }
            } else {
                throwIoExceptionWrapped("SERVICE_NOT_AVAILABLE");
            }
            return null;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    @Override
    public final Object get() {
        int sdkInt = Build.VERSION.SDK_INT;
        boolean needsWorkaround = false;
        if (sdkInt == Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Bitmap testBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
            Bitmap hardwareCopy = testBitmap.copy(Bitmap.Config.HARDWARE, false);
            // Both bitmaps are recycled once no longer needed. The copy is recycled only when it
            // exists, because copy may return null.
            testBitmap.recycle();
            if (hardwareCopy == null) {
                needsWorkaround = true;
            }
            // This logs only when verbose is enabled for the tag.
            if (Log.isLoggable("GainmapWorkaroundCalc", Log.VERBOSE)) {
                Log.v("GainmapWorkaroundCalc", "calculateNeedsGainmapDecodeWorkaround=" + needsWorkaround);
            }
            if (hardwareCopy != null) {
                hardwareCopy.recycle();
            }
        }
        return needsWorkaround;
    }
}

/*
 * Handles several unrelated callbacks through one holder. It toggles app picks against a slot
 * limit, and it redraws compass home-screen widgets with a short vibration when the heading
 * reaches a cardinal direction. It also pads views and moves save controls for window insets,
 * completes a future from a remote operation, and posts a gzip-compressed JSON batch over HTTP,
 * turning the reply into an UploadResponse. The callbacks with a switch branch on the
 * constructor's kind and cast target to the type that branch needs, while execute and
 * sendUploadRequest ignore kind and cast target to one fixed type. The compass branches share
 * static fields of the widget classes: the last direction vibrated for, and a flag that must be
 * true for the next vibration. Each branch clears that flag when it vibrates and posts a
 * CoachRunnable to the main thread 500 ms later.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentContainerView;

import com.renroza.liquidglass.widgets.activities.AiIconsActivity;
import com.renroza.liquidglass.widgets.activities.AiIconsActivityR;
import com.renroza.liquidglass.widgets.activities.AiMixBar4ActivityR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivity;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityLargeR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquare;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquareR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityVertical;
import com.renroza.liquidglass.widgets.activities.ColorSettingsActivity;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge2;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge2R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge3;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge3R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge4;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge4R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLarge5R;
import com.renroza.liquidglass.widgets.componants.compass.CompassWidgetLargeR;
import com.renroza.liquidglass.widgets.helper.IconComboCatalog;
import com.renroza.liquidglass.widgets.services.CompassServi2;
import com.renroza.liquidglass.widgets.services.CompassService;
import com.renroza.liquidglass.widgets.services.CompassService3;
import com.renroza.liquidglass.widgets.services.CompassService4;
import com.renroza.liquidglass.widgets.services.CompassServiceLarge;
import com.renroza.liquidglass.widgets.services.CompassServiceLarge2;
import com.renroza.liquidglass.widgets.services.CompassServiceLarge3;
import com.renroza.liquidglass.widgets.services.CompassServiceLarge4;
import com.renroza.liquidglass.widgets.services.CompassServiceLarge5;

import java.util.ArrayList;

import android.os.RemoteException;

import androidx.health.platform.client.impl.ipc.RemoteFutureOperation;
import androidx.health.platform.client.impl.ipc.RemoteOperation;

import com.google.common.util.concurrent.SettableFuture;

import com.google.firebase.encoders.EncodingException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * One object serves several callback interfaces. kind picks the branch, and target is cast to the
 * type that branch expects. A kind that no case lists falls to the method's default branch, so
 * target must match the default type there or the cast throws ClassCastException. Kinds used here
 * are 0 and 1 for app selection, 14 to 21 for the compass, and 3 to 8 and 13 for insets.
 */
public final class ObfuscatedHolder implements BinderResultCallback, Updater,
        OnApplyWindowInsetsListener, RemoteFutureOperation {

    /**
     * Selects the branch in onAppToggled, updateCompassWidgets and onApplyWindowInsets; execute
     * and sendUploadRequest never read it.
     */
    public final int kind;
    public final Object target;

    /**
     * Stores both values as given; nothing here checks that target fits kind, so a mismatch only
     * shows when a callback runs.
     */
    public ObfuscatedHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Runs the wrapped RemoteOperation with the given interface and completes the future with what
     * it returns; if that call throws, the exception propagates and the future is not set here.
     */
    @Override
    public void execute(Object iface, SettableFuture future) throws RemoteException {
        RemoteOperation helper = (RemoteOperation) target;
        future.set(helper.execute(iface));
    }

    /**
     * Toggles one app in the activity's selectedSlots list: a key already present is removed, and
     * a new key is added only while the list holds fewer keys than slotCount. Example: with
     * slotCount 4 and four keys selected, tapping a fifth app shows the toast and changes nothing,
     * while tapping one of the four removes it and frees a slot.
     */
    @Override
    public void onAppToggled(IconComboCatalog.ComboApp app) {
        // Kinds 0 and 1 pick AiIconsActivity and AiIconsActivityR, and any other kind is treated
        // as AiMixBar4ActivityR; the three branches run the same steps, so a change to the toggle
        // rule has to be made in all of them.
        switch (kind) {
            case 0: {
                AiIconsActivity a = (AiIconsActivity) target;
                ArrayList<String> sel = a.selectedSlots;
                // Membership uses String.equals on app.key, and remove drops only the first equal
                // entry, so a key present twice would stay selected after one tap.
                if (sel.contains(app.key)) {
                    sel.remove(app.key);
                    // The adapter and the count label are refreshed only after the list really
                    // changes; a refused add leaves both untouched.
                    a.adapter.notifyDataSetChanged();
                    a.updateCountText();
                } else {
                    // The limit is read from a static field of the activity class, so every
                    // instance of that activity shares it; with slotCount 0 every add is refused.
                    int max = AiIconsActivity.family.slotCount;
                    if (sel.size() >= max) {
                        // Shown only when the list is already full, and it quotes the same max
                        // used in the check.
                        Toast.makeText(a, "You can select up to " + max + " apps. Tap a selected app to remove it.", Toast.LENGTH_SHORT).show();
                    } else {
                        sel.add(app.key);
                        a.adapter.notifyDataSetChanged();
                        a.updateCountText();
                    }
                }
                break;
            }
            case 1: {
                AiIconsActivityR a = (AiIconsActivityR) target;
                ArrayList<String> sel = a.selectedSlots;
                if (sel.contains(app.key)) {
                    sel.remove(app.key);
                    a.adapter.notifyDataSetChanged();
                    a.updateCountText();
                } else {
                    int max = AiIconsActivityR.family.slotCount;
                    if (sel.size() >= max) {
                        Toast.makeText(a, "You can select up to " + max + " apps. Tap a selected app to remove it.", Toast.LENGTH_SHORT).show();
                    } else {
                        sel.add(app.key);
                        a.adapter.notifyDataSetChanged();
                        a.updateCountText();
                    }
                }
                break;
            }
            default: {
                // Same toggle as above, with the limit read from the FAMILY constant instead of a
                // field named family.
                AiMixBar4ActivityR a = (AiMixBar4ActivityR) target;
                ArrayList<String> sel = a.selectedSlots;
                if (sel.contains(app.key)) {
                    sel.remove(app.key);
                    a.adapter.notifyDataSetChanged();
                    a.updateCountText();
                } else {
                    int max = AiMixBar4ActivityR.FAMILY.slotCount;
                    if (sel.size() >= max) {
                        Toast.makeText(a, "You can select up to " + max + " apps. Tap a selected app to remove it.", Toast.LENGTH_SHORT).show();
                    } else {
                        sel.add(app.key);
                        a.adapter.notifyDataSetChanged();
                        a.updateCountText();
                    }
                }
                break;
            }
        }
    }

    /**
     * Redraws every placed widget of one compass widget class for a new heading in degrees, and
     * vibrates for 50 ms when the heading enters a cardinal direction other than the last one
     * stored. The kind picks the service class that target must be, the widget class whose static
     * fields are read and written, and the number passed to CoachRunnable.
     */
    public void updateCompassWidgets(float azimuth) {
        // Each case runs the same order: find the direction, maybe vibrate and update the static
        // fields, then redraw all widgets. Any kind not listed falls to the default, which uses
        // CompassServiceLarge5 and CompassWidgetLarge5R.
        switch (kind) {
            case 14:
            {
                // The service itself is the Context for the widget manager, the vibrator lookup
                // and the ComponentName.
                Context ctx = (CompassServi2) target;
                AppWidgetManager mgr =
                        AppWidgetManager.getInstance(ctx);
                // Null means no cardinal direction: it skips the vibration step, but the widgets
                // are still redrawn. Bounds are inclusive, so 11.0 gives North, 11.5 gives null,
                // 350 gives North, 45 gives null, and a negative reading or one above 360 gives
                // null.
                String direction = null;
                Log.d("CompassWidgetLarge2", "Updating widgets with degree: " + azimuth);
                // Snap to a cardinal direction only when the heading is close to it.
                if (azimuth >= 0 && azimuth <= 11 || azimuth >= 349 && azimuth <= 360) {
                    direction = "North";
                } else if (azimuth >= 168 && azimuth <= 192) {
                    direction = "South";
                } else if (azimuth >= 78 && azimuth <= 102) {
                    direction = "East";
                } else if (azimuth >= 258 && azimuth <= 282) {
                    direction = "West";
                }

                // Vibrates only on a change: with lastDirection North, readings of 5 and then 355
                // both give North and stay silent, while a move to 90 gives East and can vibrate.
                if (direction != null && !direction.equals(CompassWidgetLarge2.lastDirection)) {
                    // When initialized is false the whole step is skipped, including storing the
                    // direction, so the same change can still vibrate later once the flag is true
                    // again.
                    if (CompassWidgetLarge2.initialized) {
                        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                            Log.d("CompassWidgetLarge2", "Vibrated for direction: " + direction);
                        }
                        CompassWidgetLarge2.lastDirection = direction;
                        // Clearing the flag blocks further vibrations for this widget class until
                        // the flag is set back to true; nothing in this method sets it back.
                        CompassWidgetLarge2.initialized = false;
                        // Runs on the main thread 500 ms later, whatever thread this method is
                        // called on; each case passes a different number to CoachRunnable.
                        new Handler(Looper.getMainLooper()).postDelayed(new CoachRunnable(3), 500);
                    }
                }

                // Reads the ids of all placed instances of this widget class; when none are placed
                // the loop updates nothing.
                int[] widgetIds = mgr.getAppWidgetIds(
                        new ComponentName(ctx, CompassWidgetLarge2.class));
                for (int id : widgetIds) {
                    // Options are fetched per widget because each placed instance can have its own
                    // size.
                    Bundle options =
                            mgr.getAppWidgetOptions(id);
                    // This class's updateWidget takes no direction, unlike cases 15, 16, 18, 20
                    // and the default, which pass the computed name along.
                    CompassWidgetLarge2.updateWidget(ctx, mgr, id,
                            azimuth, options);
                }
            }
            break;
        case 15:
            {
                Context ctx = (CompassService) target;
                AppWidgetManager mgr =
                        AppWidgetManager.getInstance(ctx);
                String direction;
                Log.d("CompassWidgetLarge", "Updating widgets with degree: " + azimuth);
                // The name comes from the widget class's own method instead of the inline ranges
                // used in cases 14, 17, 19 and 21; the null check below still guards it.
                direction = CompassWidgetLarge.getDirectionName(azimuth);

                if (direction != null && !direction.equals(CompassWidgetLarge.lastDirection)) {
                    if (CompassWidgetLarge.initialized) {
                        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                            Log.d("CompassWidgetLarge", "Vibrated for direction: " + direction);
                        }
                        CompassWidgetLarge.lastDirection = direction;
                        CompassWidgetLarge.initialized = false;
                        new Handler(Looper.getMainLooper()).postDelayed(new CoachRunnable(2), 500);
                    }
                }

                int[] widgetIds = mgr.getAppWidgetIds(
                        new ComponentName(ctx, CompassWidgetLarge.class));
                for (int id : widgetIds) {
                    Bundle options =
                            mgr.getAppWidgetOptions(id);
                    // The same direction, null included, goes to every widget, so all of them
                    // redraw with the name computed once for this reading.
                    CompassWidgetLarge.updateWidget(ctx, mgr, id,
                            azimuth, options, direction);
                }
            }
            break;
        case 16:
            {
                Context ctx = (CompassService3) target;
                AppWidgetManager mgr =
                        AppWidgetManager.getInstance(ctx);
                String direction;
                Log.d("CompassWidgetLarge3", "Updating widgets with degree: " + azimuth);
                // Same flow as case 15, with the gate flag named enabledFlag.
                direction = CompassWidgetLarge3.cardinalDirection(azimuth);

                if (direction != null && !direction.equals(CompassWidgetLarge3.lastDirection)) {
                    if (CompassWidgetLarge3.enabledFlag) {
                        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                            Log.d("CompassWidgetLarge3", "Vibrated for direction: " + direction);
                        }
                        CompassWidgetLarge3.lastDirection = direction;
                        CompassWidgetLarge3.enabledFlag = false;
                        new Handler(Looper.getMainLooper()).postDelayed(new CoachRunnable(5), 500);
                    }
                }

                int[] widgetIds = mgr.getAppWidgetIds(
                        new ComponentName(ctx, CompassWidgetLarge3.class));
                for (int id : widgetIds) {
                    Bundle options =
                            mgr.getAppWidgetOptions(id);
                    CompassWidgetLarge3.updateWidget(ctx, mgr, id,
                            azimuth, options, direction);
                }
            }
            break;
        case 17:
            {
                Context ctx = (CompassService4) target;
                AppWidgetManager mgr =
                        AppWidgetManager.getInstance(ctx);
                String direction = null;
                Log.d("CompassWidgetLarge4", "Updating widgets with degree: " + azimuth);
                // Same inclusive ranges as case 14, so both cases give the same direction for any
                // reading.
                if (azimuth >= 0 && azimuth <= 11 || azimuth >= 349 && azimuth <= 360) {
                    direction = "North";
                } else if (azimuth >= 168 && azimuth <= 192) {
                    direction = "South";
                } else if (azimuth >= 78 && azimuth <= 102) {
                    direction = "East";
                } else if (azimuth >= 258 && azimuth <= 282) {
                    direction = "West";
                }

                // Here the last direction lives in cachedState and the gate in isEnabled;
                // otherwise the logic matches case 14.
                if (direction != null && !direction.equals(CompassWidgetLarge4.cachedState)) {
                    if (CompassWidgetLarge4.isEnabled) {
                        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                            Log.d("CompassWidgetLarge4", "Vibrated for direction: " + direction);
                        }
                        CompassWidgetLarge4.cachedState = direction;
                        CompassWidgetLarge4.isEnabled = false;
                        new Handler(Looper.getMainLooper()).postDelayed(new CoachRunnable(7), 500);
                    }
                }

                int[] widgetIds = mgr.getAppWidgetIds(
                        new ComponentName(ctx, CompassWidgetLarge4.class));
                for (int id : widgetIds) {
                    Bundle options =
                            mgr.getAppWidgetOptions(id);
                    CompassWidgetLarge4.updateWidget(ctx, mgr, id,
                            azimuth, options);
                }
            }
            break;
        case 18:
            {
                Context ctx = (CompassServiceLarge) target;
                AppWidgetManager mgr =
                        AppWidgetManager.getInstance(ctx);
                String direction;
                Log.d("CompassWidgetLargeR", "Updating widgets with degree: " + azimuth);
                // directionForDegrees supplies the name; the rest matches case 15, with the gate
                // named ready.
                direction = CompassWidgetLargeR.directionForDegrees(azimuth);

                if (direction != null && !direction.equals(CompassWidgetLargeR.lastDirection)) {
                    if (CompassWidgetLargeR.ready) {
                        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                            Log.d("CompassWidgetLargeR", "Vibrated for direction: " + direction);
                        }
                        CompassWidgetLargeR.lastDirection = direction;
                        CompassWidgetLargeR.ready = false;
                        new Handler(Looper.getMainLooper()).postDelayed(new CoachRunnable(10), 500);
                    }
                }

                int[] widgetIds = mgr.getAppWidgetIds(
                        new ComponentName(ctx, CompassWidgetLargeR.class));
                for (int id : widgetIds) {
                    Bundle options =
                            mgr.getAppWidgetOptions(id);
                    CompassWidgetLargeR.updateWidget(ctx, mgr, id,
                            azimuth, options, direction);
                }
            }
            break;
        case 19:
            {
                Context ctx = (CompassServiceLarge2) target;
                AppWidgetManager mgr =
                        AppWidgetManager.getInstance(ctx);
                String direction = null;
                Log.d("CompassWidgetLarge2R", "Updating widgets with degree: " + azimuth);
                if (azimuth >= 0 && azimuth <= 11 || azimuth >= 349 && azimuth <= 360) {
                    direction = "North";
                } else if (azimuth >= 168 && azimuth <= 192) {
                    direction = "South";
                } else if (azimuth >= 78 && azimuth <= 102) {
                    direction = "East";
                } else if (azimuth >= 258 && azimuth <= 282) {
                    direction = "West";
                }

                // The last direction is kept in the field pendingAction, compared and set exactly
                // as lastDirection is in case 14.
                if (direction != null && !direction.equals(CompassWidgetLarge2R.pendingAction)) {
                    if (CompassWidgetLarge2R.enabled) {
                        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                            Log.d("CompassWidgetLarge2R", "Vibrated for direction: " + direction);
                        }
                        CompassWidgetLarge2R.pendingAction = direction;
                        CompassWidgetLarge2R.enabled = false;
                        new Handler(Looper.getMainLooper()).postDelayed(new CoachRunnable(4), 500);
                    }
                }

                int[] widgetIds = mgr.getAppWidgetIds(
                        new ComponentName(ctx, CompassWidgetLarge2R.class));
                for (int id : widgetIds) {
                    Bundle options =
                            mgr.getAppWidgetOptions(id);
                    CompassWidgetLarge2R.updateWidget(ctx, mgr, id,
                            azimuth, options);
                }
            }
            break;
        case 20:
            {
                Context ctx = (CompassServiceLarge3) target;
                AppWidgetManager mgr =
                        AppWidgetManager.getInstance(ctx);
                String direction;
                Log.d("CompassWidgetLarge3R", "Updating widgets with degree: " + azimuth);
                direction = CompassWidgetLarge3R.directionForHeading(azimuth);

                if (direction != null && !direction.equals(CompassWidgetLarge3R.lastDirection)) {
                    if (CompassWidgetLarge3R.initialized) {
                        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                            Log.d("CompassWidgetLarge3R", "Vibrated for direction: " + direction);
                        }
                        CompassWidgetLarge3R.lastDirection = direction;
                        CompassWidgetLarge3R.initialized = false;
                        new Handler(Looper.getMainLooper()).postDelayed(new CoachRunnable(6), 500);
                    }
                }

                int[] widgetIds = mgr.getAppWidgetIds(
                        new ComponentName(ctx, CompassWidgetLarge3R.class));
                for (int id : widgetIds) {
                    Bundle options =
                            mgr.getAppWidgetOptions(id);
                    // This class redraws through updateWidgetViews rather than updateWidget, with
                    // the direction as its last argument.
                    CompassWidgetLarge3R.updateWidgetViews(ctx, mgr, id,
                            azimuth, options, direction);
                }
            }
            break;
        case 21:
            {
                Context ctx = (CompassServiceLarge4) target;
                AppWidgetManager mgr =
                        AppWidgetManager.getInstance(ctx);
                String direction = null;
                Log.d("CompassWidgetLarge4R", "Updating widgets with degree: " + azimuth);
                if (azimuth >= 0 && azimuth <= 11 || azimuth >= 349 && azimuth <= 360) {
                    direction = "North";
                } else if (azimuth >= 168 && azimuth <= 192) {
                    direction = "South";
                } else if (azimuth >= 78 && azimuth <= 102) {
                    direction = "East";
                } else if (azimuth >= 258 && azimuth <= 282) {
                    direction = "West";
                }

                // lastKey and enabled play the roles that lastDirection and initialized play in
                // case 14.
                if (direction != null && !direction.equals(CompassWidgetLarge4R.lastKey)) {
                    if (CompassWidgetLarge4R.enabled) {
                        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                            Log.d("CompassWidgetLarge4R", "Vibrated for direction: " + direction);
                        }
                        CompassWidgetLarge4R.lastKey = direction;
                        CompassWidgetLarge4R.enabled = false;
                        new Handler(Looper.getMainLooper()).postDelayed(new CoachRunnable(8), 500);
                    }
                }

                int[] widgetIds = mgr.getAppWidgetIds(
                        new ComponentName(ctx, CompassWidgetLarge4R.class));
                for (int id : widgetIds) {
                    Bundle options =
                            mgr.getAppWidgetOptions(id);
                    CompassWidgetLarge4R.updateWidget(ctx, mgr, id,
                            azimuth, options);
                }
            }
            break;
        default:
            {
                Context ctx = (CompassServiceLarge5) target;
                AppWidgetManager mgr =
                        AppWidgetManager.getInstance(ctx);
                // getCardinalDirection replaces the inline ranges, and its result is stored in
                // statusText when a vibration fires.
                String direction = CompassWidgetLarge5R.getCardinalDirection(azimuth);

                if (direction != null && !direction.equals(CompassWidgetLarge5R.statusText)) {
                    if (CompassWidgetLarge5R.widgetEnabled) {
                        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                        }
                        CompassWidgetLarge5R.statusText = direction;
                        CompassWidgetLarge5R.widgetEnabled = false;
                        new Handler(Looper.getMainLooper()).postDelayed(new CoachRunnable(9), 500);
                    }
                }

                int[] widgetIds = mgr.getAppWidgetIds(
                        new ComponentName(ctx, CompassWidgetLarge5R.class));
                for (int id : widgetIds) {
                    Bundle options =
                            mgr.getAppWidgetOptions(id);
                    // The default case writes no log lines and passes false as an extra last
                    // argument to updateWidget.
                    CompassWidgetLarge5R.updateWidget(ctx, mgr, id,
                            azimuth, options, direction, false);
                }
            }
            break;
        }
    }

    /**
     * This applies horizontal insets as padding and shifts the save control by the bottom of the
     * IME insets. The same insets object is returned unchanged rather than consumed.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat nk) {
        // Kinds 3 to 8 differ only in the activity class and in whether its control is saveFab or
        // saveButton; kind 13 handles ColorSettingsActivity, and any other kind treats target as a
        // FragmentContainerView.
        switch (kind) {
            case 3: {
                AppSelectionActivity a = (AppSelectionActivity) target;
                Insets bars = nk.getInsets(WindowInsetsCompat.Type.systemBars());
                // Top and bottom padding are forced to 0, so padding set on those edges elsewhere
                // is overwritten on every insets pass.
                view.setPadding(bars.left, 0, bars.right, 0);
                // The IME bottom inset is the keyboard height in pixels, and it is 0 while the
                // keyboard is hidden.
                int keyboardBottom = nk.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                // Example: a keyboard 840 px tall gives translationY -840, lifting the control
                // just above it. When the keyboard closes the inset is 0, and the else branch puts
                // the control back; without that reset it would stay raised.
                if (keyboardBottom > 0) {
                    a.saveFab.setTranslationY(-keyboardBottom);
                } else {
                    a.saveFab.setTranslationY(0);
                }
                break;
            }
            case 4: {
                AppSelectionActivityLargeR a = (AppSelectionActivityLargeR) target;
                Insets bars = nk.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, 0, bars.right, 0);
                int keyboardBottom = nk.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                if (keyboardBottom > 0) {
                    a.saveFab.setTranslationY(-keyboardBottom);
                } else {
                    a.saveFab.setTranslationY(0);
                }
                break;
            }
            case 5: {
                AppSelectionActivityR a = (AppSelectionActivityR) target;
                Insets bars = nk.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, 0, bars.right, 0);
                int keyboardBottom = nk.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                if (keyboardBottom > 0) {
                    a.saveButton.setTranslationY(-keyboardBottom);
                } else {
                    a.saveButton.setTranslationY(0);
                }
                break;
            }
            case 6: {
                AppSelectionActivitySquare a = (AppSelectionActivitySquare) target;
                Insets bars = nk.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, 0, bars.right, 0);
                int keyboardBottom = nk.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                if (keyboardBottom > 0) {
                    a.saveButton.setTranslationY(-keyboardBottom);
                } else {
                    a.saveButton.setTranslationY(0);
                }
                break;
            }
            case 7: {
                AppSelectionActivitySquareR a = (AppSelectionActivitySquareR) target;
                Insets bars = nk.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, 0, bars.right, 0);
                int keyboardBottom = nk.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                if (keyboardBottom > 0) {
                    a.saveFab.setTranslationY(-keyboardBottom);
                } else {
                    a.saveFab.setTranslationY(0);
                }
                break;
            }
            case 8: {
                AppSelectionActivityVertical a = (AppSelectionActivityVertical) target;
                Insets bars = nk.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, 0, bars.right, 0);
                int keyboardBottom = nk.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                if (keyboardBottom > 0) {
                    a.saveFab.setTranslationY(-keyboardBottom);
                } else {
                    a.saveFab.setTranslationY(0);
                }
                break;
            }
            case 13: {
                ColorSettingsActivity a = (ColorSettingsActivity) target;
                Insets bars = nk.getInsets(WindowInsetsCompat.Type.systemBars());
                // Unlike kinds 3 to 8, the top inset also becomes padding, while the bottom inset
                // goes to the action bar's margin instead.
                view.setPadding(bars.left, bars.top, bars.right, 0);
                View bar = a.bottomActionBar;
                // A null bottomActionBar skips only the margin step; the padding above is already
                // applied.
                if (bar != null) {
                    // The cast requires the bar's layout params to support margins, which depends
                    // on the parent it sits in; other params would throw ClassCastException.
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
                    // The margin is the bottom system-bar inset plus 16 px of spacing, so a 48 px
                    // bar gives a bottomMargin of 64.
                    lp.bottomMargin = bars.bottom + 16;
                    // Changing fields on the params object does not start a new layout by itself;
                    // setting it back makes the bar re-lay out with the new margin.
                    a.bottomActionBar.setLayoutParams(lp);
                }
                break;
            }
            default: {
                // The padding goes on target, not on the view passed in, so the view that receives
                // insets and the view that is padded can differ.
                FragmentContainerView f = (FragmentContainerView) target;
                Insets bars = nk.getInsets(WindowInsetsCompat.Type.systemBars());
                f.setPadding(bars.left, bars.top, bars.right, 0);
                // Returns early with the same insets object that the end of the method would
                // return.
                return nk;
            }
        }
        return nk;
    }

    /**
     * Posts one batch of events as gzip-compressed JSON and maps the outcome to an UploadResponse
     * holding a status code, a redirect URL and a number parsed from the body. Failures while
     * connecting or writing the body come back as responses with 500 or 400 rather than
     * exceptions. An IOException while reading the status or the body afterwards reaches the
     * caller.
     */
    public UploadResponse sendUploadRequest(UploadRequest req0) throws IOException {
        UploadRequest req = req0;
        // Target supplies the read timeout and the encoder settings; kind is not read.
        UploadSettings hc = (UploadSettings) target;
        // The request carries url, apiKey and events as untyped fields, which are cast here to the
        // types this method needs.
        URL endpoint = (URL) req.url;

        // The line is logged only when the INFO level is enabled for this tag.
        String requestTag = "TRuntime.".concat("CctTransportBackend");
        if (Log.isLoggable(requestTag, Log.INFO)) {
            Log.i(requestTag, String.format("Making request to: %s", endpoint));
        }

        // openConnection only builds the connection object; the network is first contacted when
        // the output stream is requested in the try below.
        HttpURLConnection boltRecord = (HttpURLConnection) endpoint.openConnection();
        // Connecting may take at most 30 seconds, while the read timeout comes from the settings.
        boltRecord.setConnectTimeout(30000);
        boltRecord.setReadTimeout(hc.readTimeout);
        // Output has to be enabled before getOutputStream is called, or that call throws.
        boltRecord.setDoOutput(true);
        // Turning this off lets the 301, 302 and 307 check below see those statuses at all.
        boltRecord.setInstanceFollowRedirects(false);
        boltRecord.setRequestMethod("POST");
        boltRecord.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        // The gzip Content-Encoding describes the body written below. Accept-Encoding lets the
        // server reply compressed, and the response code undoes that only when the reply header
        // says gzip.
        boltRecord.setRequestProperty("Content-Encoding", "gzip");
        boltRecord.setRequestProperty("Content-Type", "application/json");
        boltRecord.setRequestProperty("Accept-Encoding", "gzip");

        // The key header is added only when a key is set; with a null key the request goes out
        // without it.
        String apiKey = (String) req.apiKey;
        if (apiKey != null) {
            boltRecord.setRequestProperty("X-Goog-Api-Key", apiKey);
        }

        // The request body is written as gzip-compressed JSON.
        try (OutputStream os = boltRecord.getOutputStream();
                OutputStream gzip = new GZIPOutputStream(os)) {
            // The encoder settings' four options are passed to the writer in this order.
            JsonEncoderSettings delegate = (JsonEncoderSettings) hc.config.encoderSettings;
            EventBatch events = (EventBatch) req.events;

            // No charset is given to OutputStreamWriter, so the platform default charset encodes
            // the JSON text.
            BufferedWriter w = new BufferedWriter(new OutputStreamWriter(gzip));
            JsonEventWriter delegate2 = new JsonEventWriter(
                    w, delegate.indentLevel, delegate.sortKeys, delegate.escapeStrings, delegate.includeNulls);
            // The batch is written and then finished before the flush, so the full JSON text is
            // produced before the streams close.
            delegate2.writeBatch(events);
            delegate2.finishBatch();
            // The try closes gzip first, which writes the gzip trailer, and then os. w itself is
            // never closed, so this flush is the only point where text still buffered in the
            // writer reaches the gzip stream.
            delegate2.output.flush();
        } catch (ConnectException | UnknownHostException e4) {
            CctLogger.error(e4, "CctTransportBackend", "Couldn't open connection, returning with 500");
            // Returns 500 with no redirect URL and 0 as the parsed value; the server's status is
            // never read on this path.
            return new UploadResponse(500, null, 0L);
        } catch (EncodingException | IOException e5) {
            // Any other IOException while writing, such as a dropped connection, is also reported
            // as 400, not only encoding errors.
            CctLogger.error(e5, "CctTransportBackend", "Couldn't encode request, returning with 400");
            return new UploadResponse(400, null, 0L);
        }

        // getResponseCode waits for the server's status line; an IOException here is not caught
        // and leaves the method.
        Integer responseCode = boltRecord.getResponseCode();
        String statusTag = "TRuntime.".concat("CctTransportBackend");
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode));
        }
        // Both response headers are logged whether or not they are present.
        CctLogger.info("CctTransportBackend", "Content-Type: %s", boltRecord.getHeaderField("Content-Type"));
        CctLogger.info("CctTransportBackend", "Content-Encoding: %s", boltRecord.getHeaderField("Content-Encoding"));

        // Redirects are handed back to the caller instead of being followed.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            // The Location header becomes a URL for the caller; for example, a 307 returns code
            // 307 with that URL and 0 as the value.
            return new UploadResponse(
                    responseCode,
                    new URL(boltRecord.getHeaderField("Location")),
                    0);
        }
        // Any other status, for example 503 or 204, returns at once with no URL and value 0, and
        // the body is not read.
        if (responseCode != 200) {
            return new UploadResponse(responseCode, null, 0);
        }
        // Only the exact lower-case value gzip triggers decompression; any other value, or no
        // header, reads the body as is.
        String contentEncoding = boltRecord.getHeaderField("Content-Encoding");
        try (InputStream inputStream = boltRecord.getInputStream()) {
            // The inner try closes the decoding stream, which also closes inputStream; the outer
            // try then closes inputStream again.
            try (InputStream maybeGzipInputStream =
                    "gzip".equals(contentEncoding) ? new GZIPInputStream(inputStream) : inputStream) {
                // The reply is read through a BufferedReader, and only the value field of the
                // parse result is kept.
                long parsedValue =
                        JsonResponseParser.parse(new BufferedReader(new InputStreamReader(maybeGzipInputStream))).value;
                // A 200 reply yields code 200, no redirect URL and the parsed number.
                return new UploadResponse(responseCode, null, parsedValue);
            }
        }
    }
}

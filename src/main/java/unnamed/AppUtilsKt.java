/*
 * Static helpers for a widget app that fall into a few groups. One group works out which
 * home-screen host rectangle belongs to which saved widget: it scores candidate pairs by geometry,
 * page and label, then writes corrected bounds to the widget preferences and the placement
 * tracker. Another keeps the periodic health-sync work and the health widgets in step with how
 * many of those widgets exist. The rest are standalone helpers: JSON conversion, argument and
 * index checks, resource closing, Compose constraint packing, accessibility state text, building a
 * byte-option trie, reading a font metadata table, and reading and writing binary baseline
 * profiles. The only shared state is the public static fields set in the static block, plus the
 * externally held placement tracker state the matching code reads and updates.
 */
package unnamed;

import android.graphics.Point;
import android.view.Display;
import android.view.RoundedCorner;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;
import java.util.TreeMap;
import android.content.res.Resources;

import androidx.collection.MutableScatterMap;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.semantics.ProgressBarRangeInfo;
import androidx.compose.ui.semantics.Role;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.state.ToggleableState;
import androidx.compose.ui.text.AnnotatedString;

import com.renroza.liquidglass.widgets.R;

import kotlin.ranges.RangesKt;

import kotlinx.coroutines.JobImpl;
import java.util.LinkedHashMap;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.KotlinNothingValueException;
import androidx.compose.ui.unit.ConstraintsKt;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.ext.SdkExtensions;
import android.util.DisplayMetrics;
import android.util.Log;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OperationKt;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Tracer;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.services.HealthSyncWorker;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.ExceptionsKt;

import okio.Buffer;
import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.Symbol;

/**
 * Every member is static, and the class is declared abstract so it cannot be instantiated. The
 * mutable static fields get their starting values in the static initializer near the end of the
 * class.
 */
public abstract class AppUtilsKt {
    public static long shortDelayMs;
    public static long longDelayMs;

    public static int maxRetries;

    public static volatile boolean debugEnabled;
    public static final Symbol resumeToken;
    public static final char[] HEX_DIGITS;
    public static final byte[] PROFILE_MAGIC;
    public static final byte[] PROFILE_META_MAGIC;
    public static final byte[] EMPTY_BYTES;

    /**
     * Compares the extension level reported for SDK level 34 with 13, so the check is true on any
     * device whose extension version is 13 or higher.
     */
    public static final boolean isExtension13Available() {
        return SdkExtensions.getExtensionVersion(34) >= 13;
    }

    /**
     * Same check as the method above, but with a threshold of extension version 15.
     */
    public static final boolean isExtension15Available() {
        return SdkExtensions.getExtensionVersion(34) >= 15;
    }

    /**
     * The new holder is passed to CoroutineStarter.create in two argument positions along with the
     * start function. The continuation it returns is stored on the holder before the holder is
     * handed back, so callers always get a holder whose continuation is already set.
     */
    public static FlowCollector2 createStateHolder(final Function2 startFunction) {
        final FlowCollector2 holder = new FlowCollector2();
        holder.continuation = CoroutineStarter.create(holder, holder, startFunction);
        return holder;
    }

    /**
     * Reports movement when left, top, width or height differs by more than 4 pixels. For example,
     * a rect at (100,200) 300x150 against one at (103,200) 300x154 is within tolerance, but a left
     * of 105 (difference 5) counts as moved.
     */
    public static boolean hasMovedBeyondTolerance(final Rect sourceRect, final Rect currentRect) {
        return Math.abs(sourceRect.left - currentRect.left) > 4 || Math.abs(sourceRect.top - currentRect.top) > 4 || Math.abs(sourceRect.width() - currentRect.width()) > 4 || Math.abs(sourceRect.height() - currentRect.height()) > 4;
    }

    /**
     * Each key must be a String or the cast fails. A null map value is stored as JSONObject.NULL,
     * so the key is still present in the target. Any JSONException is rethrown without wrapping,
     * even though it is a checked exception.
     */
    public static final void putAllToJson(final JSONObject target, final Map from) {
        try {
            for (Map.Entry entry : (Set<Map.Entry>) from.entrySet()) {
                final String key = (String) entry.getKey();
                Object value = entry.getValue();
                if (value == null) {
                    value = JSONObject.NULL;
                }
                target.put(key, value);
            }
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Sends one APPWIDGET_UPDATE broadcast per health widget provider class, carrying that
     * provider's current widget ids.
     */
    public static void refreshHealthWidgets(final Context context) {
        try {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (final Class widgetClass : HealthSyncWorker.widgetClasses) {
                final ComponentName componentName = new ComponentName(context, widgetClass);
                final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
                // Provider classes with no placed instances are skipped, so no empty update is
                // broadcast.
                if (appWidgetIds == null || appWidgetIds.length == 0) {
                    continue;
                }
                final Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
                // Setting the component makes the intent explicit, so only that provider receives
                // the update, with exactly its own ids in the extra.
                intent.setComponent(componentName);
                intent.putExtra("appWidgetIds", appWidgetIds);
                context.sendBroadcast(intent);
            }
        }
        catch (final Throwable thrown) {
            // A failure for one class ends the whole loop, so provider classes after it in the
            // list are not refreshed. The error is only logged and never reaches the caller.
            Log.w("HealthSync", "refreshHealthWidgets failed", thrown);
        }
    }

    /**
     * Checks the lower bound before the upper bound, so when both would fail, the message reports
     * the lower bound. Both bounds are inclusive.
     */
    public static final void requireInRange(final Comparable value, final Comparable minimumValue, final Comparable maximumValue, final String name) {
        requireNotBelow(value, minimumValue, name);
        requireNotAbove(value, maximumValue, name);
    }

    /**
     * NaN also fails this check, because NaN >= 0.0 is false.
     */
    public static final void requireNonNegative(final double value, final String name) {
        if (value >= 0.0) {
            return;
        }
        Preconditions.fail(name.concat(" must not be negative"));
    }

    /**
     * Uses compareTo, so the value and the bound must be mutually comparable. For name "count",
     * minimum 1 and value 0, the message is "count must not be less than 1, currently 0.".
     */
    public static final void requireNotBelow(final Comparable value, final Comparable minimumValue, final String name) {
        if (value.compareTo(minimumValue) < 0) {
            final String message = name + " must not be less than " + minimumValue + ", currently " + value + ".";
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Mirrors requireNotBelow. A value equal to the maximum passes, because only compareTo > 0 is
     * rejected.
     */
    public static final void requireNotAbove(final Comparable value, final Comparable maximumValue, final String name) {
        if (value.compareTo(maximumValue) > 0) {
            final String message = name + " must not be more than " + maximumValue + ", currently " + value + ".";
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Swaps keys and values: each value must be a Number (stored as its int value) and each key a
     * String. When two keys share a value, the entry iterated later overwrites the earlier one.
     * The LinkedHashMap keeps the source's iteration order for the surviving entries.
     */
    public static final Map invertMap(final Map source) {
        final Iterable entries = (Iterable) source.entrySet();
        // The capacity is derived from the entry count; when the collection size is not known, a
        // default of 10 is assumed. Anything below 16 is raised to 16.
        final int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10));
        final int initialCapacity = capacity < 16 ? 16 : capacity;
        final Map inverted = new LinkedHashMap<>(initialCapacity);
        for (Map.Entry entry : (Iterable<Map.Entry>) entries) {
            inverted.put(((Number) entry.getValue()).intValue(), (String) entry.getKey());
        }
        return inverted;
    }

    /**
     * Returns null only when the key is absent. If the key is present but holds a non-boolean, or
     * JSONObject.NULL, getBoolean throws, and the JSONException is rethrown unchecked.
     */
    public static final Boolean optBoolean(final JSONObject source, final String name) {
        try {
            if (source.has(name)) {
                return source.getBoolean(name);
            }
            return null;
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Behaves like the other opt helpers, except the JSONException is declared in the signature
     * instead of being rethrown unchecked.
     */
    public static final Double optDouble(final JSONObject source, final String name) throws JSONException {
        if (source.has(name)) {
            return source.getDouble(name);
        }
        return null;
    }

    /**
     * The key's presence decides the result: a missing key gives null, while a present non-numeric
     * value throws instead of returning null.
     */
    public static final Integer optInt(final JSONObject source, final String name) {
        try {
            if (source.has(name)) {
                return source.getInt(name);
            }
            return null;
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * A present value that is not a JSON object throws. The returned object is the one held inside
     * the source, so edits to it show up in the source.
     */
    public static final JSONObject optJsonObject(final JSONObject source, final String name) {
        try {
            if (source.has(name)) {
                return source.getJSONObject(name);
            }
            return null;
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Same presence rule as optInt, but numbers are read through getLong.
     */
    public static final Long optLong(final JSONObject source, final String name) {
        try {
            if (source.has(name)) {
                return source.getLong(name);
            }
            return null;
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * getString converts non-string values to their text form, so for a present key this only
     * throws on JSONObject.NULL.
     */
    public static final String optString(final JSONObject source, final String name) {
        try {
            if (source.has(name)) {
                return source.getString(name);
            }
            return null;
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Creating the JobImpl with a null parent makes it a root job, not a child of another job.
     */
    public static JobImpl createDefault() {
        return new JobImpl(null);
    }

    /**
     * Stores a widget's bounds under per-widget preference keys, then stamps its page offset and
     * scroll position in the placement tracker.
     */
    public static void saveWidgetBounds(final Context context, final int widgetId, final Rect bounds, final float pageFraction) {
        // This is called before any preferences are written, so the tracker's per-widget entry is
        // updated first, whatever the outcome of the writes.
        WidgetPlacementTracker.markWidgetRemoved(widgetId);
        final int left = bounds.left;
        // Every value is written through its own editor with apply(), so the x, y, width and
        // height writes are committed asynchronously as separate edits.
        WidgetConfigureActivity.getWidgetPrefs(context).edit().putInt("widget_x_" + widgetId, left).apply();
        final int top = bounds.top;
        WidgetConfigureActivity.getWidgetPrefs(context).edit().putInt("widget_y_" + widgetId, top).apply();
        final int width = bounds.width();
        // Left and top are stored as ints, but width and height as floats. loadSavedWidgets reads
        // them back the same way and truncates the floats to ints when it rebuilds the rect.
        WidgetConfigureActivity.getWidgetPrefs(context).edit().putFloat(StringFormatter.concat("widget_w_", widgetId), width).apply();
        final int height = bounds.height();
        // The height goes through clampSaveHeight for this widget before it is stored, so the
        // saved height can differ from bounds.height().
        WidgetConfigureActivity.getWidgetPrefs(context).edit()
                .putFloat(StringFormatter.concat("widget_h_", widgetId), WidgetConfigureActivity.clampSaveHeight(widgetId, context, height)).apply();
        // A page fraction of -1 means it is unknown; in that case the previously stored offset is
        // left untouched.
        if (pageFraction != -1.0F) {
            WidgetPlacementTracker.saveWidgetOffset(context, widgetId, pageFraction);
        }
        final int currentScroll = WidgetPlacementTracker.currentPage;
        // The scroll is written only when a current page is known (non-negative) and it differs
        // from the stored value, which avoids redundant writes.
        if (currentScroll >= 0 && WidgetPlacementTracker.getWidgetScroll(widgetId, context) != currentScroll) {
            WidgetPlacementTracker.saveWidgetScroll(widgetId, context, currentScroll);
        }
    }

    /**
     * Keeps the periodic health-sync work in step with the widgets: it is cancelled when no health
     * widget is placed and scheduled when at least one is.
     */
    public static void scheduleHealthSync(final Context context) {
        try {
            final WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
            // With no health widgets, the unique work named "health_sync_periodic" is cancelled
            // through a traced operation on WorkManager's serial task executor.
            if (!hasHealthWidgets(context)) {
                final Tracer tracer = workManager.getConfiguration().getTracer();
                final String label = "CancelWorkByName_".concat("health_sync_periodic");
                final SerialExecutor executor = workManager.getWorkTaskExecutor().getSerialTaskExecutor();
                OperationKt.launchOperation(tracer, label, executor, new CancelJobsTask(workManager, 0));
                return;
            }
            final Class workerClass = HealthSyncWorker.class;
            final TimeUnit unit = TimeUnit.MINUTES;
            // Runs every 15 minutes under a unique name. The KEEP policy leaves an existing
            // schedule as it is, so calling this repeatedly does not restart the period.
            workManager.enqueueUniquePeriodicWork("health_sync_periodic", ExistingPeriodicWorkPolicy.KEEP, new PeriodicWorkRequest.Builder(workerClass, 15L, unit).build());
        }
        catch (final Throwable thrown) {
            // Any failure, including WorkManager not being initialised, is only logged.
            Log.w("HealthSync", "schedule failed", thrown);
        }
    }

    /**
     * Scores how well a visible host rect matches a saved widget; lower is better, and -1 means
     * rejected. The score is the distance between the two centres, plus 2000 times the summed
     * relative size errors, plus 1500 for a page mismatch. The host rect is first fitted to the
     * widget's card shape through fitRectToWidget.
     */
    public static double scoreMatch(final Context context, final BoundedLabel host, final SavedWidget saved, final float pageFraction, final boolean matchLabel, final int currentScroll, final int pageWidth) {
        final int widgetId = saved.widgetId;
        final String label = saved.label;
        final Rect hostCard = WidgetConfigureActivity.fitRectToWidget(context, widgetId, host.sourceBounds);
        final Rect savedBounds = saved.bounds;
        final int width = savedBounds.width();
        final int height = savedBounds.height();
        // The candidate is rejected outright if the saved size is not positive, if labels are
        // being compared and a non-empty saved label differs from the host's, or if the fitted
        // host is more than 8 pixels smaller than the saved widget in either dimension.
        if (width > 0 && height > 0 && (!matchLabel || label.isEmpty() || host.label.equals(label)) && hostCard.width() >= width - 8
                && hostCard.height() >= height - 8) {
            // Example: a fitted host of 210x105 against a saved widget of 200x100 gives ratios of
            // 1.05 and 1.05, so errors of 0.05 each. An error above 0.25 in either dimension
            // rejects the match.
            final float widthRatio = (float) hostCard.width() / width;
            final float heightRatio = (float) hostCard.height() / height;
            final float widthError = widthRatio - 1.0F;
            if (!(Math.abs(widthError) > 0.25F)) {
                final float heightError = heightRatio - 1.0F;
                if (!(Math.abs(heightError) > 0.25F)) {
                    final float absWidthError = Math.abs(widthError);
                    // For the example above, the size penalty is (0.05 + 0.05) * 2000 = 200.
                    double penalty = (Math.abs(heightError) + absWidthError) * 2000.0F;
                    final float savedFraction = saved.pageFraction;
                    // The page fractions are compared only when both are known. A difference above
                    // 0.05 adds 1500, and in that case the scroll comparison in the branch below
                    // is skipped.
                    if (savedFraction == -1.0F || pageFraction == -1.0F || !(Math.abs(savedFraction - pageFraction) > 0.05F)) {
                        final int savedScroll = saved.scroll;
                        // When the fractions agree, or either is unknown, a stored scroll that
                        // differs from the current one by more than half a page width also adds
                        // 1500. For example, with a page width of 1080, scrolls 0 and 1080 differ
                        // by more than 540.
                        if (savedScroll != -1 && currentScroll >= 0 && pageWidth > 0 && Math.abs(savedScroll - currentScroll) > pageWidth / 2.0F) {
                            penalty += 1500.0;
                        }
                    } else {
                        penalty += 1500.0;
                    }
                    // For the running example, with centres 30 pixels apart horizontally and 40
                    // pixels vertically, the result is 50 + 200 = 250, or 1750 if a page penalty
                    // applied.
                    return Math.hypot(hostCard.centerX() - savedBounds.centerX(), hostCard.centerY() - savedBounds.centerY()) + penalty;
                }
            }
        }
        return -1.0;
    }

    /**
     * Returns true as soon as any health widget provider class has at least one placed widget id.
     * Any failure counts as having no widgets.
     */
    public static boolean hasHealthWidgets(final Context context) {
        try {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final List widgetClasses = HealthSyncWorker.widgetClasses;
            if (widgetClasses == null || !widgetClasses.isEmpty()) {
                for (final Class widgetClass : (List<Class>) widgetClasses) {
                    final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, widgetClass));
                    if (appWidgetIds != null && appWidgetIds.length != 0) {
                        return true;
                    }
                }
            }
        } catch (final Throwable ignored) {}
        return false;
    }

    // Attributes visible widget hosts to saved widgets by geometry, leaving ambiguous hosts unassigned.
    public static CaptureState matchHostsToWidgets(final Context context, final ArrayList hosts, final float pageFraction) {
        final CaptureState result = new CaptureState();
        if (!hosts.isEmpty()) {
            // Screen size comes from the display metrics, and hosts touching or crossing the left
            // or right screen edge are dropped. Vertically, a host only needs to overlap the
            // screen.
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            final ArrayList visibleHosts = new ArrayList<>();
            for (int index = 0; index < hosts.size(); index++) {
                final BoundedLabel host = (BoundedLabel) hosts.get(index);
                final Rect bounds = host.sourceBounds;
                if (bounds.left > 0 && bounds.right < displayMetrics.widthPixels && bounds.bottom > 0
                        && bounds.top < displayMetrics.heightPixels) {
                    visibleHosts.add(host);
                }
            }
            if (!visibleHosts.isEmpty()) {
                final ArrayList savedWidgets = loadSavedWidgets(context);
                // Without any saved widgets, nothing can be attributed, so every visible host is
                // counted as pending and the result is returned without any further matching.
                if (savedWidgets.isEmpty()) {
                    result.pendingCount = visibleHosts.size();
                    return result;
                }
                final int currentScroll = WidgetPlacementTracker.currentPage;
                final int pageWidth = WidgetPlacementTracker.pageWidth;
                // The page quantised from the current scroll and fraction is used to skip widgets
                // the tracker already records as settled on that page.
                final int page = WidgetPlacementTracker.quantizeOffset(currentScroll, pageFraction);
                final HashSet savedLabels = new HashSet<>();
                for (int index = 0; index < savedWidgets.size(); index++) {
                    final SavedWidget saved = (SavedWidget) savedWidgets.get(index);
                    if (!saved.label.isEmpty()) {
                        savedLabels.add(saved.label);
                    }
                }
                final ArrayList matches = new ArrayList<>();
                for (int hostIndex = 0; hostIndex < visibleHosts.size(); hostIndex++) {
                    final BoundedLabel host = (BoundedLabel) visibleHosts.get(hostIndex);
                    // Labels are only enforced when the host's label belongs to some saved widget,
                    // so a host whose label is unknown can still match on geometry alone.
                    final boolean labelKnown = savedLabels.contains(host.label);
                    for (int index = 0; index < savedWidgets.size(); index++) {
                        final SavedWidget saved = (SavedWidget) savedWidgets.get(index);
                        if (!WidgetPlacementTracker.isSettledAt(saved.widgetId, page)) {
                            final double score = scoreMatch(context, host, saved, pageFraction, labelKnown, currentScroll, pageWidth);
                            if (score >= 0.0) {
                                matches.add(new WeightedEntry(hostIndex, saved, score));
                            }
                        }
                    }
                }
                // The candidate pairs are put into WeightedEntry's natural order before the greedy
                // pass. The pass then takes each still-free host and widget in that order.
                Collections.sort(matches);
                final HashSet assignedHosts = new HashSet<>();
                final HashSet assignedWidgets = new HashSet<>();
                // A host claimed by an earlier pair, or a widget already assigned, makes later
                // pairs involving it irrelevant, so they are skipped.
                for (int matchIndex = 0; matchIndex < matches.size(); matchIndex++) {
                    final WeightedEntry match = (WeightedEntry) matches.get(matchIndex);
                    if (assignedHosts.contains(match.hostIndex) || assignedWidgets.contains(match.widget.widgetId)) {
                        continue;
                    }
                    // best competing widget for the same host
                    double runnerUpScore = Double.MAX_VALUE;
                    int runnerUpId = -1;
                    for (int otherIndex = 0; otherIndex < matches.size(); otherIndex++) {
                        final WeightedEntry other = (WeightedEntry) matches.get(otherIndex);
                        if (other != match && (other.hostIndex == match.hostIndex && !assignedWidgets.contains(other.widget.widgetId))) {
                            final double otherScore = other.score;
                            if (otherScore < runnerUpScore) {
                                runnerUpId = other.widget.widgetId;
                                runnerUpScore = otherScore;
                            }
                        }
                    }
                    // The required lead over the runner-up is 1000 when the runner-up widget has
                    // offset history in the tracker, and 150 otherwise. With no runner-up,
                    // runnerUpScore stays at Double.MAX_VALUE, so the margin always passes.
                    final double requiredMargin = WidgetPlacementTracker.offsetHistory.containsKey(Integer.valueOf(runnerUpId)) ? 1000.0 : 150.0;
                    final double margin = runnerUpScore - match.score;
                    final int hostIndex = match.hostIndex;
                    // Example: a match scoring 300 against a runner-up at 400 has a margin of 100.
                    // That is below 150, so the host is treated as ambiguous and is not assigned.
                    if (margin < requiredMargin) {
                        Log.d("WidgetPositionTracker",
                                "Host at " + ((BoundedLabel) visibleHosts.get(hostIndex)).sourceBounds + " explained almost equally by widget " + match.widget.widgetId
                                + " (" + Math.round(match.score) + ") and " + runnerUpId + " (" + Math.round(runnerUpScore)
                                + ") \u2014 leaving it to the marker pass");
                        // An ambiguous host is marked as handled but its widget stays free, so
                        // that widget can still be paired with another host later in the loop.
                        assignedHosts.add(match.hostIndex);
                        result.pendingCount++;
                    } else {
                        assignedHosts.add(hostIndex);
                        assignedWidgets.add(match.widget.widgetId);
                        final Rect savedBounds = match.widget.bounds;
                        final Rect hostBounds = ((BoundedLabel) visibleHosts.get(match.hostIndex)).sourceBounds;
                        // The tracker reports when the host size differs from what it holds for
                        // the widget. That case counts as both pending and resized.
                        if (WidgetPlacementTracker.updateHostSize(context, match.widget.widgetId, hostBounds.width(), hostBounds.height())) {
                            result.pendingCount++;
                            result.resizedCount++;
                        }
                        // The saved size is re-centred on the host's centre. Example: a saved
                        // 200x100 and a host centred at (540,800) give a fitted rect at left 440,
                        // top 750.
                        final Rect fitted = new Rect(0, 0, savedBounds.width(), savedBounds.height());
                        fitted.offsetTo(hostBounds.centerX() - savedBounds.width() / 2, hostBounds.centerY() - savedBounds.height() / 2);
                        // Bounds are only rewritten when the fitted rect differs by more than the
                        // 4-pixel tolerance, so small jitter between captures does not trigger
                        // saves.
                        final boolean moved = hasMovedBeyondTolerance(savedBounds, fitted);
                        final int widgetId = match.widget.widgetId;
                        if (moved) {
                            saveWidgetBounds(context, widgetId, fitted, pageFraction);
                            result.changed = true;
                            Log.d("WidgetPositionTracker", "Widget " + match.widget.widgetId + " moved " + savedBounds + " -> " + fitted);
                        } else if (!WidgetPlacementTracker.hasWidgetState(widgetId, context)) {
                            saveWidgetBounds(context, match.widget.widgetId, fitted, pageFraction);
                            result.changed = true;
                            Log.i("WidgetPositionTracker",
                                    "Widget " + match.widget.widgetId + " had no page stamp and is in plain sight \u2014 re-stamped");
                        }
                    }
                }
                // Every host left unassigned, including the ambiguous ones, adds to pendingCount
                // and logs each saved widget's score or rejection reason for diagnosis. This pass
                // changes no state.
                for (int hostIndex = 0; hostIndex < visibleHosts.size(); hostIndex++) {
                    if (!assignedHosts.contains(hostIndex)) {
                        result.pendingCount++;
                        Log.d("WidgetPositionTracker",
                                "unattributed host: label='" + ((BoundedLabel) visibleHosts.get(hostIndex)).label + "' " + ((BoundedLabel) visibleHosts.get(hostIndex)).sourceBounds);
                        final BoundedLabel host = (BoundedLabel) visibleHosts.get(hostIndex);
                        for (int index = 0; index < savedWidgets.size(); index++) {
                            final SavedWidget saved = (SavedWidget) savedWidgets.get(index);
                            String detail;
                            if (WidgetPlacementTracker.isSettledAt(saved.widgetId, page)) {
                                detail = "known absent from this page";
                            } else {
                                final double score = scoreMatch(context, host, saved, pageFraction, savedLabels.contains(host.label), currentScroll, pageWidth);
                                final Rect hostCard = WidgetConfigureActivity.fitRectToWidget(context, saved.widgetId, host.sourceBounds);
                                final StringBuilder builder = new StringBuilder();
                                String verdict;
                                if (score < 0.0) {
                                    verdict = "rejected";
                                } else {
                                    verdict = "scored " + Math.round(score);
                                }
                                detail = StringFormatter.concat(builder.append(verdict).append("; saved=").append(saved.bounds.toShortString())
                                        .append(" hostAsCard=").append(hostCard.toShortString()).append(" label='"), saved.label,
                                        "'");
                            }
                            Log.d("WidgetPositionTracker", "   candidate " + saved.widgetId + ": " + detail);
                        }
                    }
                }
            }
        }
        return result;
    }

    // Re-saves widgets whose host content is centred and whose label matches exactly one saved widget.
    public static CaptureState matchHostsByLabel(final Context context, final ArrayList hosts, final float pageFraction) {
        final CaptureState result = new CaptureState();
        final ArrayList centeredHosts = new ArrayList<>();
        for (int index = 0; index < hosts.size(); index++) {
            final BoundedLabel host = (BoundedLabel) hosts.get(index);
            final Rect content = host.clipBounds;
            final Rect bounds = host.sourceBounds;
            // A host qualifies only if it has clip bounds whose centre is within 4 pixels of the
            // source-bounds centre on both axes.
            if (content != null && Math.abs(content.centerX() - bounds.centerX()) <= 4 && Math.abs(host.clipBounds.centerY() - bounds.centerY()) <= 4) {
                centeredHosts.add(host);
            }
        }
        if (!centeredHosts.isEmpty()) {
            final ArrayList savedWidgets = loadSavedWidgets(context);
            for (int hostIndex = 0; hostIndex < centeredHosts.size(); hostIndex++) {
                final BoundedLabel host = (BoundedLabel) centeredHosts.get(hostIndex);
                SavedWidget match = null;
                int matchCount = 0;
                for (int index = 0; index < savedWidgets.size(); index++) {
                    final SavedWidget saved = (SavedWidget) savedWidgets.get(index);
                    // An empty host label never matches. The last matching widget is kept, but it
                    // is used only when exactly one saved widget carries the label.
                    if (!host.label.isEmpty() && host.label.equals(saved.label)) {
                        matchCount++;
                        match = saved;
                    }
                }
                if (matchCount == 1) {
                    final Rect savedBounds = match.bounds;
                    final int widgetId = match.widgetId;
                    // The widget is skipped when its saved bounds are already within tolerance of
                    // the clip bounds and the tracker holds state for it; otherwise the clip
                    // bounds are saved.
                    if (!hasMovedBeyondTolerance(savedBounds, host.clipBounds) && WidgetPlacementTracker.hasWidgetState(widgetId, context)) {
                        continue;
                    }
                    saveWidgetBounds(context, widgetId, host.clipBounds, pageFraction);
                    result.changed = true;
                }
            }
        }
        return result;
    }

    /**
     * Writes two lowercase hex digits per byte; negative bytes are formatted as their unsigned
     * value, so -1 becomes "ff". HEX_DIGITS is not used here.
     */
    public static String toHex(final byte[] bytes) {
        final StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (int index = 0; index < bytes.length; index++) {
            builder.append(String.format("%02x", Byte.valueOf(bytes[index])));
        }
        return builder.toString();
    }

    /**
     * Recursively converts a JSON array: nested arrays become lists, objects become maps through
     * jsonObjectToMap, and JSONObject.NULL becomes null. The list keeps the array's element order.
     */
    public static final ArrayList jsonArrayToList(final JSONArray source) throws JSONException {
        final int length = source.length();
        final ArrayList list = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            final Object value = source.opt(i);
            if (JSONObject.NULL.equals(value)) {
                list.add(null);
            } else if (value instanceof JSONArray) {
                list.add(jsonArrayToList((JSONArray) value));
            } else if (value instanceof JSONObject) {
                list.add(jsonObjectToMap((JSONObject) value));
            } else {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * Builds a SavedWidget for every placed widget of this package's providers that has a complete
     * stored position, each carrying its provider's display label.
     */
    public static ArrayList loadSavedWidgets(final Context context) {
        final ArrayList list = new ArrayList<>();
        try {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Providers are queried for this package, and each one is checked again against the
            // package name before its widget ids are read.
            final List<AppWidgetProviderInfo> providers = appWidgetManager.getInstalledProvidersForPackage(context.getPackageName(),
                    null);
            if (providers != null) {
                for (final AppWidgetProviderInfo info : providers) {
                    if (info != null && info.provider != null
                            && context.getPackageName().equals(info.provider.getPackageName())) {
                        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(info.provider);
                        if (appWidgetIds == null) {
                            continue;
                        }
                        String label = "";
                        try {
                            // If the label cannot be loaded, the empty string is used, which the
                            // matchers treat as "no label".
                            final String loadedLabel = info.loadLabel(context.getPackageManager());
                            if (loadedLabel != null) {
                                label = loadedLabel.toString().trim();
                            }
                        } catch (final Exception ignored) {}
                        for (final int widgetId : appWidgetIds) {
                            final int x = WidgetConfigureActivity.getSavedX(widgetId, context);
                            final int y = WidgetConfigureActivity.getSavedY(widgetId, context);
                            final float width = WidgetConfigureActivity.getSavedWidth(widgetId, context);
                            final float height = WidgetConfigureActivity.getSavedHeight(widgetId, context);
                            // Widgets without a stored position are left out: a negative x or y,
                            // or a width or height that is not positive, excludes them.
                            if (x >= 0 && y >= 0 && !(width <= 0.0F) && !(height <= 0.0F)) {
                                // The float width and height are truncated when the rect is built.
                                // For example, x 40, y 300 and width 200.7 give a right edge of
                                // 240.
                                list.add(new SavedWidget(widgetId, new Rect(x, y, (int) width + x, (int) height + y),
                                        WidgetPlacementTracker.getWidgetOffset(widgetId, context), WidgetPlacementTracker.getWidgetScroll(widgetId, context), label));
                            }
                        }
                    }
                }
            }
        } catch (final Exception e) {
            // Any exception while collecting is logged, and the list holds only the widgets added
            // before the failure.
            Log.e("WidgetPositionTracker", "candidates failed", e);
        }
        return list;
    }

    /**
     * Works together with jsonArrayToList to convert nested structures recursively. The HashMap
     * does not keep the JSON key order.
     */
    public static final HashMap jsonObjectToMap(final JSONObject source) throws JSONException {
        final HashMap map = new HashMap<>();
        final Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            Object value = source.get(key);
            if (JSONObject.NULL.equals(value)) {
                value = null;
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            } else if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * An exclusive upper bound suits element access: for a size of 3, indexes 0 to 2 pass.
     */
    public static final void requireValidIndex(final int index, final int size) {
        if (index >= 0 && index < size) {
            return;
        }
        IndexErrors.throwIndexOutOfBounds(MiscUtils.formatStringIntPair("index: ", ", size: ", index, size));
    }

    public static void checkNotNull(final String name, final Object value) {
        if (value != null) {
            return;
        }
        ThrowingHelpers.throwNullPointer(name);
    }

    public static String truncateToMaxLength(final String value) {
        if (value.length() <= 127) {
            return value;
        }
        return value.substring(0, 127);
    }

    /**
     * An inclusive upper bound suits insertion positions: for a size of 3, index 3 also passes.
     */
    public static final void requireValidIndexInclusive(final int index, final int size) {
        if (index >= 0 && index <= size) {
            return;
        }
        IndexErrors.throwIndexOutOfBounds(MiscUtils.formatStringIntPair("index: ", ", size: ", index, size));
    }

    /**
     * The bounds are checked first, then the ordering. For a size of 5, the range (2,1) fails
     * through Preconditions.fail, while (-1,2) or (0,6) fail through the index-out-of-bounds
     * helper.
     */
    public static final void checkRange(final int fromIndex, final int toIndex, final int size) {
        if (fromIndex >= 0 && toIndex <= size) {
            if (fromIndex <= toIndex) {
                return;
            }
            Preconditions.fail(MiscUtils.formatStringIntPair("fromIndex: ", " > toIndex: ", fromIndex, toIndex));
            return;
        }
        ThrowingHelpers.throwIndexOutOfBounds(size, StringFormatter.buildStringBuilder(fromIndex, toIndex, "fromIndex: ", ", toIndex: ", ", size: "));
    }

    /**
     * Closes an AutoCloseable, or shuts down an ExecutorService and waits for it to terminate.
     * Failures are rethrown unchecked when there is no cause; when a cause is given, a close
     * failure is attached to that cause as suppressed.
     */
    public static final void closeResource(final ClosableResource resource, final Throwable cause) {
        try {
            if (resource != null) {
                // Termination is awaited in one-day slices inside a loop, so the wait effectively
                // lasts until the executor terminates.
                final TimeUnit unit = TimeUnit.DAYS;
                boolean interrupted = false;
                // When the caller is already failing with a cause, a close failure must not
                // replace it, so it is added to the cause as suppressed and the method returns.
                if (cause != null) {
                    try {
                        if (resource instanceof AutoCloseable) {
                            resource.close();
                        } else if (resource instanceof ExecutorService) {
                            final ExecutorService service = (ExecutorService) resource;
                            // The common ForkJoinPool is never shut down, since it is shared by
                            // the whole process.
                            if (service != ForkJoinPool.commonPool()) {
                                boolean terminated = service.isTerminated();
                                if (!terminated) {
                                    service.shutdown();
                                    while (!terminated) {
                                        try {
                                            terminated = service.awaitTermination(1L, unit);
                                        } catch (final InterruptedException interruption) {
                                            // On the first interrupt, tasks are cancelled with
                                            // shutdownNow, and the loop keeps waiting. The
                                            // interrupt flag is restored only after termination,
                                            // so waiting is not cut short.
                                            if (!interrupted) {
                                                service.shutdownNow();
                                                interrupted = true;
                                            }
                                        }
                                    }
                                    if (interrupted) {
                                        Thread.currentThread().interrupt();
                                    }
                                }
                            }
                        } else {
                            CloseFailures.unsupportedType();
                        }
                        return;
                    } catch (final Throwable closeError) {
                        ExceptionsKt.addSuppressed(cause, closeError);
                        return;
                    }
                }
                if (resource instanceof AutoCloseable) {
                    resource.close();
                } else {
                    if (!(resource instanceof ExecutorService)) {
                        CloseFailures.unsupportedType();
                        return;
                    }
                    final ExecutorService service = (ExecutorService) resource;
                    if (service != ForkJoinPool.commonPool()) {
                        boolean terminated = service.isTerminated();
                        if (!terminated) {
                            service.shutdown();
                            while (!terminated) {
                                try {
                                    terminated = service.awaitTermination(1L, unit);
                                } catch (final InterruptedException interruption) {
                                    if (!interrupted) {
                                        service.shutdownNow();
                                        interrupted = true;
                                    }
                                }
                            }
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }
            }
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Checked exceptions from close are swallowed, but runtime exceptions still propagate. A null
     * argument is ignored.
     */
    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final RuntimeException e) {
                throw e;
            } catch (final Exception ignored) {}
        }
    }

    /**
     * An int array is widened into a new long array, a long array is returned as the same
     * instance, and any other value gives null.
     */
    public static long[] toLongArray(final Serializable value) {
        if (value instanceof int[]) {
            final int[] ints = (int[]) value;
            final long[] longs = new long[ints.length];
            for (int i = 0; i < ints.length; i++) {
                longs[i] = ints[i];
            }
            return longs;
        }
        if (value instanceof long[]) {
            return (long[]) value;
        }
        return null;
    }

    /**
     * Copies until end of stream in 8 KiB chunks. Neither stream is closed or flushed.
     */
    public static void copyStream(final InputStream input, final OutputStream output) throws IOException {
        final byte[] buffer = new byte[8192];
        while (true) {
            final int read = input.read(buffer);
            if (read == -1) {
                return;
            }
            output.write(buffer, 0, read);
        }
    }

    /**
     * Declares a generic checked throwable type, so any Throwable can be thrown from methods that
     * do not declare it, without wrapping. The return type only lets callers write "throw
     * rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Sets the delay values in milliseconds, the retry count, the debug flag, the hex digit
        // table and the constant byte arrays.
        shortDelayMs = 3000L;
        longDelayMs = 30000L;
        maxRetries = 3;
        debugEnabled = true;
        resumeToken = new Symbol("RESUME_TOKEN");
        HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        PROFILE_MAGIC = new byte[] { 112, 114, 111, 0 };
        PROFILE_META_MAGIC = new byte[] { 112, 114, 109, 0 };
        EMPTY_BYTES = new byte[0];
    }

    /**
     * The block runs only when the key is present. A present value that is not a JSON object
     * throws, and the exception is rethrown unchecked.
     */
    public static final void withJsonObject(final JSONObject source, final String name, final Function1 block) {
        try {
            if (source.has(name)) {
                final JSONObject jsonObject = source.getJSONObject(name);
                block.invoke(jsonObject);
            }
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Packs constraints where height is the dimension that gets the full range, capped at 262142.
     * Width is capped according to the size height needs. The height that decides is the maximum,
     * or the minimum when the maximum is unbounded.
     */
    public static long computeBufferSpec(final int minWidth, final int maxWidth, final int minHeight, final int maxHeight) {
        int otherLimit = 262142;
        final int cappedMinHeight = Math.min(minHeight, 262142);
        int cappedMaxHeight;
        if (maxHeight == Integer.MAX_VALUE) {
            cappedMaxHeight = Integer.MAX_VALUE;
        } else {
            cappedMaxHeight = Math.min(maxHeight, 262142);
        }
        int sizeToFit;
        if (cappedMaxHeight == Integer.MAX_VALUE) {
            sizeToFit = cappedMinHeight;
        } else {
            sizeToFit = cappedMaxHeight;
        }
        // larger values of the fitted dimension leave fewer bits for the other one
        if (sizeToFit >= 8191) {
            if (sizeToFit < 32767) {
                otherLimit = 65534;
            } else if (sizeToFit < 65535) {
                otherLimit = 32766;
            } else {
                if (sizeToFit >= 262143) {
                    ConstraintsKt.throwInvalidConstraintsSizeException(sizeToFit);
                    throw new KotlinNothingValueException();
                }
                otherLimit = 8190;
            }
        }
        // An unbounded max width stays unbounded. Otherwise both the minimum and the maximum width
        // are capped at the limit.
        final int cappedMaxWidth = maxWidth != Integer.MAX_VALUE ? Math.min(otherLimit, maxWidth) : Integer.MAX_VALUE;
        return ConstraintsKt.createConstraints(Math.min(otherLimit, minWidth), cappedMaxWidth, cappedMinHeight, cappedMaxHeight);
    }

    /**
     * Mirror of computeBufferSpec, with width as the dimension that gets the full range and height
     * capped by the bands width needs.
     */
    public static long computeBufferSpecSwapped(final int minWidth, final int maxWidth, final int minHeight, final int maxHeight) {
        int otherLimit = 262142;
        final int cappedMinWidth = Math.min(minWidth, 262142);
        int cappedMaxWidth;
        if (maxWidth == Integer.MAX_VALUE) {
            cappedMaxWidth = Integer.MAX_VALUE;
        } else {
            cappedMaxWidth = Math.min(maxWidth, 262142);
        }
        int sizeToFit;
        if (cappedMaxWidth == Integer.MAX_VALUE) {
            sizeToFit = cappedMinWidth;
        } else {
            sizeToFit = cappedMaxWidth;
        }
        // larger values of the fitted dimension leave fewer bits for the other one
        if (sizeToFit >= 8191) {
            if (sizeToFit < 32767) {
                otherLimit = 65534;
            } else if (sizeToFit < 65535) {
                otherLimit = 32766;
            } else {
                if (sizeToFit >= 262143) {
                    ConstraintsKt.throwInvalidConstraintsSizeException(sizeToFit);
                    throw new KotlinNothingValueException();
                }
                otherLimit = 8190;
            }
        }
        final int cappedMaxHeight = maxHeight != Integer.MAX_VALUE ? Math.min(otherLimit, maxHeight) : Integer.MAX_VALUE;
        return ConstraintsKt.createConstraints(cappedMinWidth, cappedMaxWidth, Math.min(otherLimit, minHeight), cappedMaxHeight);
    }

    /** Whether the node's (merged) semantics do not mark it invisible to the user. */
public static final boolean isVisibleToUser(final SemanticsNode2 node) {
        // Unlike the checks below, this one reads the merged configuration, so an invisibility
        // marker on a merged descendant also hides the node.
        final SemanticsConfig config = node.resolvedConfig();
        final SemanticsPropertyKey invisibleKey = SemanticsKeys.invisibleToUser;
        return !config.properties.contains(invisibleKey);
    }

    /**
     * A node is focusable when it is not excluded and either merges its descendants, or is
     * important and has something to announce.
     */
    public static final boolean isAccessibilityFocusable(final SemanticsNode2 node, final Resources resources) {
        final SemanticsConfig config = node.config;
        final SemanticsPropertyKey descriptionKey = SemanticsKeys.contentDescription;
        final Object descriptionValue = config.properties.get(descriptionKey);
        final List descriptions = (List) (descriptionValue == null ? null : descriptionValue);
        // The node has content if any one of these is present: a first content description, a text
        // value, a state description, or a toggle or selection state.
        final boolean hasContent = !((descriptions != null ? (String) CollectionsKt.firstOrNull(descriptions) : null) == null
                && getTextValue(node) == null && getStateDescription(node, resources) == null && !hasToggleOrSelection(node));
        return !SemanticsChecks.isExcluded(node) && (node.config.mergeDescendants || node.isImportant() && hasContent);
    }

    /**
     * True when a toggle state is present, or when a selected flag is present and the role is
     * absent or its hashCode is not 4.
     */
    public static final boolean hasToggleOrSelection(final SemanticsNode2 node) {
        final SemanticsConfig config = node.config;
        final SemanticsPropertyKey toggleKey = SemanticsKeys.toggleState;
        final Object toggleValue = config.properties.get(toggleKey);
        final ToggleableState toggle = (ToggleableState) (toggleValue == null ? null : toggleValue);
        final MutableScatterMap properties = node.config.properties;
        final Object roleValue = properties.get(SemanticsKeys.role);
        final Role role = (Role) (roleValue == null ? null : roleValue);
        final boolean hasToggle = toggle != null;
        final Object selectedValue = properties.get(SemanticsKeys.selected);
        if ((Boolean) (selectedValue != null ? selectedValue : null) != null && (role == null || role.hashCode() != 4)) {
            return true;
        }
        return hasToggle;
    }

    /**
     * Starts from any explicit state description and fills it in from the toggle, selection or
     * progress properties only where it is still null, so an explicit description wins.
     */
    public static final String getStateDescription(final SemanticsNode2 node, final Resources resources) {
        final SemanticsConfig config = node.config;
        final SemanticsConfig nodeConfig = node.config;
        final SemanticsPropertyKey stateKey = SemanticsKeys.stateDescription;
        Object description = config.properties.get(stateKey);
        String emptyState = null;
        final MutableScatterMap properties = nodeConfig.properties;
        final Object toggleValue = properties.get(SemanticsKeys.toggleState);
        final ToggleableState toggle = (ToggleableState) (toggleValue == null ? null : toggleValue);
        final Object roleValue = properties.get(SemanticsKeys.role);
        final Role role = (Role) (roleValue == null ? null : roleValue);
        if (toggle != null) {
            final int ordinal = toggle.ordinal();
            // Toggle ordinal 0 gives the "on" string, and ordinal 1 the "off" string, only when
            // the role's hashCode is 2. Ordinal 2 gives "indeterminate" for any role, and any
            // other ordinal throws.
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        ThrowingHelpers.throwCodecException();
                        return null;
                    }
                    if (description == null) {
                        description = resources.getString(R.string.indeterminate);
                    }
                } else if (role != null && role.hashCode() == 2 && description == null) {
                    description = resources.getString(R.string.state_off);
                }
            } else if (role != null && role.hashCode() == 2 && description == null) {
                description = resources.getString(R.string.state_on);
            }
        }
        final Object selectedValue = properties.get(SemanticsKeys.selected);
        final Boolean selected = (Boolean) (selectedValue == null ? null : selectedValue);
        if (selected != null) {
            final boolean isSelected = selected;
            // The selection text is skipped when the role's hashCode is 4, the same role excluded
            // in hasToggleOrSelection.
            if ((role == null || role.hashCode() != 4) && description == null) {
                if (isSelected) {
                    description = resources.getString(R.string.selected);
                } else {
                    description = resources.getString(R.string.not_selected);
                }
            }
        }
        final Object progressValue = properties.get(SemanticsKeys.progressRange);
        final ProgressBarRangeInfo progress = (ProgressBarRangeInfo) (progressValue == null ? null : progressValue);
        if (progress != null) {
            if (progress != ProgressBarRangeInfo.Companion.getIndeterminate()) {
                if (description == null) {
                    final float end = ((Number) progress.getRange().getEndInclusive()).floatValue();
                    final float start = ((Number) progress.getRange().getStart()).floatValue();
                    final float current = progress.getCurrent();
                    float fraction;
                    // A zero-width range gives 0 instead of dividing by zero, and the fraction is
                    // clamped to the range 0 to 1.
                    if (end - start == 0.0F) {
                        fraction = 0.0F;
                    } else {
                        fraction = (current - start) / (end - start);
                    }
                    if (fraction < 0.0F) {
                        fraction = 0.0F;
                    }
                    if (fraction > 1.0F) {
                        fraction = 1.0F;
                    }
                    // Only exactly 0 and exactly 1 report 0% and 100%; everything in between is
                    // rounded and held within 1 to 99. Example: with range 0 to 200 and current
                    // 199, 99.5 rounds to 100 but is reported as 99. Current 1 gives 0.5, which
                    // rounds to 1.
                    description = resources.getString(R.string.template_percent,
                            Integer.valueOf(fraction == 0.0F ? 0 : fraction == 1.0F ? 100 : RangesKt.coerceIn(Math.round(fraction * 100.0F), 1, 99)));
                }
            } else if (description == null) {
                description = resources.getString(R.string.in_progress);
            }
        }
        final SemanticsPropertyKey editableKey = SemanticsKeys.editableText;
        // For editable text, the merged configuration is consulted. The result becomes the
        // empty-state string only when there is no content description, no text and no editable
        // content; otherwise it is null, replacing any description chosen above.
        if (properties.contains(editableKey)) {
            final MutableScatterMap resolvedProperties = new SemanticsNode2(node.element, true, node.layoutNode, nodeConfig).resolvedConfig().properties;
            final Object descriptionsValue = resolvedProperties.get(SemanticsKeys.contentDescription);
            final Collection descriptions = (Collection) (descriptionsValue == null ? null : descriptionsValue);
            if (descriptions == null || descriptions.isEmpty()) {
                final Object textValue = resolvedProperties.get(SemanticsKeys.text);
                final Collection texts = (Collection) (textValue == null ? null : textValue);
                if (texts == null || texts.isEmpty()) {
                    final Object editableValue = resolvedProperties.get(editableKey);
                    final CharSequence editable = (CharSequence) (editableValue == null ? null : editableValue);
                    if (editable == null || editable.length() == 0) {
                        emptyState = resources.getString(R.string.state_empty);
                    }
                }
            }
            description = emptyState;
        }
        return (String) description;
    }

    /**
     * Editable text takes precedence over the first entry of the text list. Null is returned when
     * neither property is present.
     */
    public static final AnnotatedString getTextValue(final SemanticsNode2 node) {
        final SemanticsConfig config = node.config;
        final SemanticsPropertyKey editableKey = SemanticsKeys.editableText;
        final Object editableValue = config.properties.get(editableKey);
        AnnotatedString firstText = null;
        final AnnotatedString editable = (AnnotatedString) (editableValue == null ? null : editableValue);
        final SemanticsConfig nodeConfig = node.config;
        final SemanticsPropertyKey textKey = SemanticsKeys.text;
        final Object textValue = nodeConfig.properties.get(textKey);
        final List texts = (List) (textValue == null ? null : textValue);
        if (texts != null) {
            firstText = (AnnotatedString) CollectionsKt.firstOrNull(texts);
        }
        if (editable == null) {
            return firstText;
        }
        return editable;
    }

    /**
     * Builds the selection structure for a set of byte-string options. It returns a copy of the
     * options in their given order, plus an int array encoding the trie whose leaves hold original
     * option indexes.
     */
    public static OptionTrie buildTrie(final ByteString... options) throws IOException {
        if (options.length == 0) {
            // No options gives a two-int trie and an empty option array.
            return new OptionTrie(new ByteString[0], new int[] { 0, -1 });
        }
        // Sorting puts options that share a prefix next to each other, so each trie level can
        // split the list into contiguous ranges.
        final ArrayList<ByteString> sortedOptions = new ArrayList<ByteString>(new ArrayViewList(options, false));
        ListSorter.sort(sortedOptions);
        final int size = sortedOptions.size();
        final ArrayList<Integer> initialSignum = new ArrayList<Integer>(size);
        for (int i = 0; i < size; ++i) {
            initialSignum.add(-1);
        }
        int num = 0;
        for (final ByteString option : options) {
            // Each sorted slot records the position its option had in the caller's list, found by
            // binary search on the sorted copy.
            final int itOriginalIndex = num++;
            initialSignum.set(CollectionUtilsKt.binarySearch(sortedOptions, option), itOriginalIndex);
        }
        // After sorting, the empty string would be first, so checking position 0 is enough to
        // reject it.
        if (sortedOptions.get(0).size() <= 0) {
            Preconditions.fail("the empty byte string is not a supported option");
            return null;
        }
        // drop options that can never match because an earlier-listed prefix wins
        int nextIndex;
        for (int sortedIndex = 0; sortedIndex < sortedOptions.size(); sortedIndex = nextIndex) {
            final ByteString prefix = sortedOptions.get(sortedIndex++);
            int index = sortedIndex;
            while (index < sortedOptions.size()) {
                final ByteString option2 = sortedOptions.get(index);
                if (!option2.rangeEquals(0, prefix, 0, prefix.size())) {
                    break;
                }
                // An option equal in length to its prefix with the same bytes is the same option
                // listed twice, which is rejected.
                if (option2.size() == prefix.size()) {
                    LogUtils.failWith("duplicate option: ", option2);
                    return null;
                }
                // Example: for options ["ab", "abc"], "abc" has a later original index than "ab",
                // so it is removed, because "ab" would always be chosen first. For ["abc", "ab"],
                // it is kept.
                if (initialSignum.get(index) <= initialSignum.get(sortedIndex - 1)) {
                    ++index;
                }
                else {
                    sortedOptions.remove(index);
                    initialSignum.remove(index);
                }
            }
            nextIndex = sortedIndex;
        }
        final Buffer bytes = new Buffer();
        buildTrieLevel(0L, bytes, 0, sortedOptions, 0, sortedOptions.size(), initialSignum);
        // The buffer holds only 4-byte ints, so the number of ints is the byte size divided by 4.
        final int[] trieBytes = new int[(int)(bytes.size() / 4L)];
        for (int i2 = 0; i2 < trieBytes.length; ++i2) {
            trieBytes[i2] = bytes.readInt();
        }
        final Object copy = Arrays.copyOf(options, options.length);
        return new OptionTrie((ByteString[])copy, trieBytes);
    }

    /**
     * Writes one trie node for the sorted range [fromIndex, toIndex) at byte position byteIndex,
     * followed by its child nodes. trieSize is the absolute int index where this buffer will start
     * in the final array. A child link is stored as a negative absolute index; a leaf is stored as
     * a non-negative original option index.
     */
    public static void buildTrieLevel(final long trieSize, final Buffer scoreLimit, int byteIndex, final ArrayList<ByteString> list, int fromIndex, final int toIndex, final ArrayList<Integer> signum) throws IOException {
        if (fromIndex < toIndex) {
            for (int i = fromIndex; i < toIndex; ++i) {
                if (list.get(i).size() < byteIndex) {
                    Preconditions.fail("Failed requirement.");
                    return;
                }
            }
            ByteString from = list.get(fromIndex);
            final ByteString to = list.get(toIndex - 1);
            int prefixIndex;
            // Because the range is sorted, an option ending exactly at this depth is first in the
            // range. Its index becomes the node's prefix match, and the range starts after it.
            if (byteIndex == from.size()) {
                prefixIndex = signum.get(fromIndex);
                fromIndex++;
                from = list.get(fromIndex);
            } else {
                prefixIndex = -1;
            }
            if (from.getByte(byteIndex) != to.getByte(byteIndex)) {
                // select node: one branch per distinct byte at this position
                int selectChoiceCount = 1;
                for (int i = fromIndex + 1; i < toIndex; i++) {
                    if (list.get(i - 1).getByte(byteIndex) != list.get(i).getByte(byteIndex)) {
                        selectChoiceCount++;
                    }
                }
                // The children start after this node's two header ints, one byte per choice and
                // one target per choice. Example: three choices written first into an empty root
                // buffer put the children at 0 + 0 + 2 + 6 = 8.
                final long childNodesOffset = scoreLimit.size() / 4L + trieSize + 2L + selectChoiceCount * 2;
                scoreLimit.writeInt(selectChoiceCount);
                scoreLimit.writeInt(prefixIndex);
                for (int i = fromIndex; i < toIndex; i++) {
                    final byte rangeByte = list.get(i).getByte(byteIndex);
                    if (i == fromIndex || rangeByte != list.get(i - 1).getByte(byteIndex)) {
                        scoreLimit.writeInt(rangeByte & 0xff);
                    }
                }
                final Buffer childNodes = new Buffer();
                int rangeEnd;
                for (; fromIndex < toIndex; fromIndex = rangeEnd) {
                    final byte rangeByte = list.get(fromIndex).getByte(byteIndex);
                    final int rangeStartNext = rangeEnd = fromIndex + 1;
                    while (true) {
                        if (rangeEnd >= toIndex) {
                            rangeEnd = toIndex;
                            break;
                        }
                        if (rangeByte != list.get(rangeEnd).getByte(byteIndex)) {
                            break;
                        }
                        rangeEnd++;
                    }
                    // A branch holding a single option that ends right after this byte needs no
                    // child node, so its original index is written directly as a leaf.
                    if (rangeStartNext == rangeEnd && byteIndex + 1 == list.get(fromIndex).size()) {
                        scoreLimit.writeInt(signum.get(fromIndex));
                    } else {
                        // The offset is negated, which marks it as a child link rather than a leaf
                        // index. It points at where this child will start after the children
                        // already collected.
                        scoreLimit.writeInt((int) (childNodes.size() / 4L + childNodesOffset) * -1);
                        buildTrieLevel(childNodesOffset, childNodes, byteIndex + 1, list, fromIndex, rangeEnd, signum);
                    }
                }
                // All children are appended after the node's own ints, which is what the
                // precomputed childNodesOffset assumes.
                scoreLimit.writeAll(childNodes);
                return;
            }
            // scan node: the shared prefix of all options in range
            final int min = Math.min(from.size(), to.size());
            int scanByteCount = 0;
            for (int i = byteIndex; i < min && from.getByte(i) == to.getByte(i); i++) {
                scanByteCount++;
            }
            // A scan node takes two header ints, one int per shared byte and one target. For
            // example, a two-byte scan at the root puts its child at 0 + 0 + 2 + 2 + 1 = 5.
            final long childNodesOffset = scoreLimit.size() / 4L + trieSize + 2L + scanByteCount + 1L;
            // A negative count distinguishes a scan node from a select node, whose first int is a
            // positive choice count.
            scoreLimit.writeInt(-scanByteCount);
            scoreLimit.writeInt(prefixIndex);
            final int scanEnd = byteIndex + scanByteCount;
            for (; byteIndex < scanEnd; byteIndex++) {
                scoreLimit.writeInt(from.getByte(byteIndex) & 0xff);
            }
            // When one option remains, the scan must consume it exactly, so its index is written
            // as the target; anything else is an inconsistent state.
            if (fromIndex + 1 == toIndex) {
                if (scanEnd == list.get(fromIndex).size()) {
                    scoreLimit.writeInt(signum.get(fromIndex));
                    return;
                }
                Preconditions.illegalState("Check failed.");
                return;
            }
            final Buffer childNodes = new Buffer();
            scoreLimit.writeInt((int) (childNodes.size() / 4L + childNodesOffset) * -1);
            buildTrieLevel(childNodesOffset, childNodes, scanEnd, list, fromIndex, toIndex, signum);
            scoreLimit.writeAll(childNodes);
            return;
        }
        Preconditions.fail("Failed requirement.");
    }

    /**
     * Returns null when the display has no corner at that position. Positions 0 to 3 from the
     * platform are copied through unchanged, and any other value fails.
     */
    public static RoundedCornerInfo readRoundedCorner(final Display display, final int roundedCornerPosition) {
        final RoundedCorner roundedCorner = display.getRoundedCorner(roundedCornerPosition);
        if (roundedCorner == null) {
            return null;
        }
        final int sdkPosition = roundedCorner.getPosition();
        int position;
        if (sdkPosition != 0) {
            if (sdkPosition != 1) {
                if (sdkPosition != 2) {
                    if (sdkPosition != 3) {
                        Preconditions.fail(StringFormatter.concat("Invalid position: ", sdkPosition));
                        return null;
                    }
                    position = 3;
                } else {
                    position = 2;
                }
            } else {
                position = 1;
            }
        } else {
            position = 0;
        }
        final int radius = roundedCorner.getRadius();
        final Point center = roundedCorner.getCenter();
        return new RoundedCornerInfo(position, radius, center);
    }

    public static DexMetadata readMapSection(final MappedByteBuffer fontBuffer) {
        // Reading from a duplicate leaves the caller's buffer position untouched. The offset table
        // is big-endian.
        final ByteBuffer view = fontBuffer.duplicate();
        view.order(ByteOrder.BIG_ENDIAN);
        ((java.nio.Buffer) view).position(view.position() + 4);
        // The first 4 bytes are skipped before reading the 16-bit table count. More than 100
        // tables is treated as unreadable.
        final int tableCount = view.getShort() & 0xffff;
        // Each table record is 16 bytes: a tag, a skipped field, a 32-bit unsigned offset and
        // another skipped field. If no record matches, metaOffset ends as -1.
        if (tableCount <= 100) {
            ((java.nio.Buffer) view).position(view.position() + 6);
            int mapIndex = 0;
            int tableIndex = 0;
            long metaOffset;
            while (true) {
                if (tableIndex >= tableCount) {
                    metaOffset = -1L;
                    break;
                }
                final int tag = view.getInt();
                ((java.nio.Buffer) view).position(view.position() + 4);
                metaOffset = view.getInt() & 0xffffffffL;
                ((java.nio.Buffer) view).position(view.position() + 4);
                // 'meta' table tag
                if (1835365473 == tag) {
                    break;
                }
                tableIndex++;
            }
            if (metaOffset != -1L) {
                // Adding the difference to the current position moves the view to the absolute
                // metaOffset. The next 12 bytes are skipped to reach the data-map count.
                final int skip = (int) (metaOffset - view.position());
                ((java.nio.Buffer) view).position(view.position() + skip);
                ((java.nio.Buffer) view).position(view.position() + 12);
                final long dataMapCount = view.getInt() & 0xffffffffL;
                // Each data-map entry holds a tag, an offset relative to the table start, and a
                // length that is read and ignored.
                while (mapIndex < dataMapCount) {
                    final int tag = view.getInt();
                    final long dataOffset = view.getInt() & 0xffffffffL;
                    view.getInt();
                    // 'Emji' or 'emji' data tag
                    if (1164798569 != tag && 1701669481 != tag) {
                        mapIndex++;
                        continue;
                    }
                    ((java.nio.Buffer) view).position((int) (dataOffset + metaOffset));
                    final DexMetadata metadata = new DexMetadata();
                    // The embedded data is little-endian. Its first int is the distance from there
                    // to the root table, and the int stored at the root is subtracted from the
                    // root position to find the vtable, whose first short is its size.
                    view.order(ByteOrder.LITTLE_ENDIAN);
                    final int rootOffset = view.getInt(view.position());
                    final int rootPosition = view.position() + rootOffset;
                    metadata.buffer = view;
                    metadata.rootPosition = rootPosition;
                    final int vtablePosition = metadata.vtablePosition = rootPosition - view.getInt(rootPosition);
                    metadata.vtableSize = ((ByteBuffer) metadata.buffer).getShort(vtablePosition);
                    return metadata;
                }
            }
            // Reaching either failure point means the font has no matching table or data map, and
            // an IOException is raised.
            ThrowingHelpers.throwIoExceptionWrapped("Cannot read metadata.");
            return null;
        }
        ThrowingHelpers.throwIoExceptionWrapped("Cannot read metadata.");
        return null;
    }

    /**
     * Each entry is an unsigned 16-bit delta added to a running sum, so the array holds absolute
     * indexes. Example: deltas 3, 2, 5 give 3, 5, 10.
     */
    public static int[] readDeltaIndices(final ByteArrayInputStream stream, final int count) throws IOException {
        final int[] array = new int[count];
        int n = 0;
        for (int i = 0; i < count; ++i) {
            n += (int)BinaryIo.readUInt(stream, 2);
            array[i] = n;
        }
        return array;
    }

    /**
     * Reads a metadata stream into the given profiles. The metadata version decides both how the
     * dex-file count is read and which parser handles the decompressed section.
     */
    public static DexProfileData[] parseProfileFile(final FileInputStream stream, final byte[] metadataVersion, final byte[] profileVersion, final DexProfileData[] profiles) throws IOException {
        final byte[] metadataV1 = AppListUpdater.METADATA_V1;
        if (Arrays.equals(metadataVersion, metadataV1)) {
            // Under the first metadata version, a profile version equal to VERSION_SECTIONED is
            // refused with a message asking for a rebuild.
            if (!Arrays.equals(AppListUpdater.VERSION_SECTIONED, profileVersion)) {
                if (Arrays.equals(metadataVersion, metadataV1)) {
                    // The header is the dex count (1 byte here, 2 bytes for the second version),
                    // the uncompressed size, the compressed size and then the compressed bytes.
                    final int dexFileCount = (int) BinaryIo.readUInt(stream, 1);
                    final long uncompressedSize = BinaryIo.readUInt(stream, 4);
                    final byte[] bytesForSection = BinaryIo.readCompressed(stream, (int) BinaryIo.readUInt(stream, 4), (int) uncompressedSize);
                    // After the section, a further byte above zero counts as trailing content and
                    // fails.
                    if (stream.read() <= 0) {
                        try (ByteArrayInputStream entry = new ByteArrayInputStream(bytesForSection)) {
                            return matchDexFileList(entry, dexFileCount, profiles);
                        }
                    }
                    Preconditions.illegalState("Content found after the end of file");
                    return null;
                }
                Preconditions.illegalState("Unsupported meta version");
                return null;
            }
            Preconditions.illegalState("Requires new Baseline Profile Metadata. Please rebuild the APK with Android Gradle Plugin 7.2 Canary 7 or higher");
            return null;
        }
        if (Arrays.equals(metadataVersion, AppListUpdater.METADATA_V2)) {
            final int dexFileCount = (int) BinaryIo.readUInt(stream, 2);
            final long uncompressedSize = BinaryIo.readUInt(stream, 4);
            final byte[] bytesForSection = BinaryIo.readCompressed(stream, (int) BinaryIo.readUInt(stream, 4), (int) uncompressedSize);
            if (stream.read() <= 0) {
                try (ByteArrayInputStream entry = new ByteArrayInputStream(bytesForSection)) {
                    return parseProfileEntries(entry, profileVersion, dexFileCount, profiles);
                }
            }
            Preconditions.illegalState("Content found after the end of file");
            return null;
        }
        Preconditions.illegalState("Unsupported meta version");
        return null;
    }

    /**
     * Fills class sets into the given profiles, which must be in the same order as the metadata
     * entries. An empty section gives an empty array and leaves the profiles unchanged.
     */
    public static DexProfileData[] matchDexFileList(final ByteArrayInputStream dexFiles, final int dexFileCount, final DexProfileData[] profiles) throws IOException {
        if (dexFiles.available() == 0) {
            return new DexProfileData[0];
        }
        if (dexFileCount != profiles.length) {
            Preconditions.illegalState("Mismatched number of dex files found in metadata");
            return null;
        }
        final String[] names = new String[dexFileCount];
        final int[] classSetSizes = new int[dexFileCount];
        // All entry headers (name length, class count, name) are read before any class data,
        // because the class lists follow the headers in the section.
        for (int j = 0; j < dexFileCount; ++j) {
            final int metadataEntrySize = (int)BinaryIo.readUInt(dexFiles, 2);
            classSetSizes[j] = (int)BinaryIo.readUInt(dexFiles, 2);
            names[j] = new String(BinaryIo.readBytes(dexFiles, metadataEntrySize), StandardCharsets.UTF_8);
        }
        for (int k = 0; k < dexFileCount; ++k) {
            final DexProfileData dexData = profiles[k];
            // Matching is positional: the k-th metadata name must equal the k-th profile's dex
            // name.
            if (!dexData.dexName.equals(names[k])) {
                Preconditions.illegalState("Order of dexfiles in metadata did not match baseline");
                return null;
            }
            dexData.classSetSize = classSetSizes[k];
            dexData.classes = readDeltaIndices(dexFiles, dexData.classSetSize);
        }
        return profiles;
    }

    /**
     * Matches each entry to a profile by name, not by position, and records its type-id count.
     * Entries naming a dex file with no profile fail.
     */
    public static DexProfileData[] parseProfileEntries(final ByteArrayInputStream dexFiles, final byte[] targetMetaVersion, final int dexFileCount, final DexProfileData[] profiles) throws IOException {
        if (dexFiles.available() == 0) {
            return new DexProfileData[0];
        }
        if (dexFileCount != profiles.length) {
            Preconditions.illegalState("Mismatched number of dex files found in metadata");
            return null;
        }
        for (int i = 0; i < dexFileCount; ++i) {
            // The first 16-bit field of each entry is read and discarded.
            BinaryIo.readUInt(dexFiles, 2);
            final int metadataEntrySize = (int)BinaryIo.readUInt(dexFiles, 2);
            final String s = new String(BinaryIo.readBytes(dexFiles, metadataEntrySize), StandardCharsets.UTF_8);
            final long typeIdCount = BinaryIo.readUInt(dexFiles, 4);
            final int profileLines = (int)BinaryIo.readUInt(dexFiles, 2);
            DexProfileData match;
            findMatch: {
                if (profiles.length > 0) {
                    // Anything up to and including the first "!" is dropped, or the first ":" when
                    // there is no "!". Example: "base.apk!classes2.dex" becomes "classes2.dex". A
                    // separator at position 0 leaves the name whole.
                    int num = s.indexOf("!");
                    if (num < 0) {
                        num = s.indexOf(":");
                    }
                    String substring;
                    if (num > 0) {
                        substring = s.substring(num + 1);
                    }
                    else {
                        substring = s;
                    }
                    for (int j = 0; j < profiles.length; ++j) {
                        if (profiles[j].dexName.equals(substring)) {
                            match = profiles[j];
                            break findMatch;
                        }
                    }
                }
                match = null;
            }
            if (match == null) {
                Preconditions.illegalState("Missing profile key: ".concat(s));
                return null;
            }
            match.typeIdCount = typeIdCount;
            // The class indexes are always read so the stream moves past them, but they are stored
            // only when the target version is VERSION_METHOD_KEYS.
            final int[] ints = readDeltaIndices(dexFiles, profileLines);
            if (Arrays.equals(targetMetaVersion, AppListUpdater.VERSION_METHOD_KEYS)) {
                match.classSetSize = profileLines;
                match.classes = ints;
            }
        }
        return profiles;
    }

    /**
     * Parses a decompressed profile section: all dex headers come first, then each dex's data in
     * the same order.
     */
    public static DexProfileData[] parseProfileSections(final ByteArrayInputStream dexFiles, final String apkName, final int dexFileCount) throws IOException {
        if (dexFiles.available() == 0) {
            return new DexProfileData[0];
        }
        final DexProfileData[] array = new DexProfileData[dexFileCount];
        // Each header holds name length, class count, hot-method region size, checksum and
        // method-id count, followed by the name bytes.
        for (int i = 0; i < dexFileCount; ++i) {
            final int metadataEntrySize = (int)BinaryIo.readUInt(dexFiles, 2);
            final int profileLines = (int)BinaryIo.readUInt(dexFiles, 2);
            final long hotMethodRegionSize = BinaryIo.readUInt(dexFiles, 4);
            final long checksum = BinaryIo.readUInt(dexFiles, 4);
            final long methodCount = BinaryIo.readUInt(dexFiles, 4);
            array[i] = new DexProfileData(apkName, new String(BinaryIo.readBytes(dexFiles, metadataEntrySize), StandardCharsets.UTF_8), checksum, profileLines, (int)hotMethodRegionSize, (int)methodCount, new int[profileLines], new TreeMap<>());
        }
        for (int j = 0; j < dexFileCount; ++j) {
            final DexProfileData dexData = array[j];
            final int available = dexFiles.available();
            final int hotRegionSize = dexData.hotMethodRegionSize;
            final int g = dexData.numMethodIds;
            final TreeMap methods = dexData.methods;
            // The hot-method region is bounded by byte count: reading continues until the
            // remaining bytes drop to the amount left before the region, minus the region size.
            final int regionEnd = available - hotRegionSize;
            int methodIndex = 0;
            while (dexFiles.available() > regionEnd) {
                methodIndex += (int)BinaryIo.readUInt(dexFiles, 2);
                methods.put(methodIndex, 1);
                // skip the inline caches of this method
                for (int k = (int)BinaryIo.readUInt(dexFiles, 2); k > 0; --k) {
                    BinaryIo.readUInt(dexFiles, 2);
                    int dexPcMapSize = (int)BinaryIo.readUInt(dexFiles, 1);
                    // Entries whose size field is 6 or 7 carry no class list to skip.
                    if (dexPcMapSize != 6 && dexPcMapSize != 7) {
                        for (; dexPcMapSize > 0; --dexPcMapSize) {
                            BinaryIo.readUInt(dexFiles, 1);
                            for (int classCount = (int)BinaryIo.readUInt(dexFiles, 1); classCount > 0; --classCount) {
                                BinaryIo.readUInt(dexFiles, 2);
                            }
                        }
                    }
                }
            }
            // The region must be consumed exactly; overshooting means the stored region size and
            // the entries disagree.
            if (dexFiles.available() != regionEnd) {
                Preconditions.illegalState("Read too much data during profile line parse");
                return null;
            }
            dexData.classes = readDeltaIndices(dexFiles, dexData.classSetSize);
            // The bitmap holds 2 bits per method, rounded up to whole bytes. For 10 methods that
            // is (20 + 7) & ~7 = 24 bits, or 3 bytes. Bit m sets flag 2 and bit m + count sets
            // flag 4, ORed into any hot flag already recorded.
            final BitSet bits = BitSet.valueOf(BinaryIo.readBytes(dexFiles, (g * 2 + 7 & ~7) / 8));
            for (int m = 0; m < g; ++m) {
                int flags2;
                if (bits.get(m)) {
                    flags2 = 2;
                } else {
                    flags2 = 0;
                }
                if (bits.get(m + g)) {
                    flags2 |= 0x4;
                }
                if (flags2 != 0) {
                    Integer existing = (Integer) methods.get(m);
                    if (existing == null) {
                        existing = 0;
                    }
                    methods.put(m, flags2 | existing.intValue());
                }
            }
        }
        return array;
    }

    /**
     * Builds the key identifying a dex file within a profile. Versions VERSION_METHOD_KEYS and
     * VERSION_METHOD_PAIRS use ":" as the separator; every other version uses "!".
     */
    public static String profileKey(final byte[] version, final String apkName, final String dexName) {
        final byte[] methodPairsVersion = AppListUpdater.VERSION_METHOD_PAIRS;
        final byte[] methodKeysVersion = AppListUpdater.VERSION_METHOD_KEYS;
        final boolean usesMethodKeys = Arrays.equals(version, methodKeysVersion);
        final String bang = "!";
        String separator;
        if (usesMethodKeys || Arrays.equals(version, methodPairsVersion)) {
            separator = ":";
        } else {
            separator = "!";
        }
        // Without an APK name, only separators already in the dex name are converted to the
        // version's separator.
        if (apkName.length() <= 0) {
            if ("!".equals(separator)) {
                return dexName.replace(":", "!");
            }
            if (":".equals(separator)) {
                return dexName.replace("!", ":");
            }
        } else {
            // With an APK name, "classes.dex" maps to the APK name alone.
            if (dexName.equals("classes.dex")) {
                return apkName;
            }
            if (!dexName.contains("!") && !dexName.contains(":")) {
                if (!dexName.endsWith(".apk")) {
                    // A bare dex name is prefixed with the APK name and the separator. Example:
                    // "base.apk" and "classes2.dex" give "base.apk!classes2.dex" for "!" versions.
                    // A name ending in ".apk" is returned unchanged.
                    return StringFormatter.concat(StringFormatter.builderOf(apkName), Arrays.equals(version, methodKeysVersion) || Arrays.equals(version, methodPairsVersion) ? ":" : bang, dexName);
                }
            } else {
                if ("!".equals(separator)) {
                    return dexName.replace(":", "!");
                }
                if (":".equals(separator)) {
                    return dexName.replace("!", ":");
                }
            }
        }
        return dexName;
    }

    /**
     * Only VERSION_COMPRESSED is accepted; its section is decompressed and handed to
     * parseProfileSections with the given APK name.
     */
    public static DexProfileData[] readProfileFile(final FileInputStream stream, final byte[] version, final String apkName) throws IOException {
        if (Arrays.equals(version, AppListUpdater.VERSION_COMPRESSED)) {
            final int dexFileCount = (int) BinaryIo.readUInt(stream, 1);
            final long uncompressedSize = BinaryIo.readUInt(stream, 4);
            final byte[] bytesForSection = BinaryIo.readCompressed(stream, (int) BinaryIo.readUInt(stream, 4), (int) uncompressedSize);
            if (stream.read() <= 0) {
                try (ByteArrayInputStream entry = new ByteArrayInputStream(bytesForSection)) {
                    return parseProfileSections(entry, apkName, dexFileCount);
                }
            }
            Preconditions.illegalState("Content found after the end of file");
            return null;
        }
        Preconditions.illegalState("Unsupported version");
        return null;
    }

    /**
     * Precomputes the exact byte size and fails if the written bytes differ. Each profile's
     * hotMethodRegionSize must therefore equal 4 bytes per method carrying flag 1, and
     * classSetSize must equal the class array length.
     */
    public static byte[] serializeProfile(final DexProfileData[] profiles, final byte[] version) throws IOException {
        int expectedSize = 0;
        for (final DexProfileData profile : profiles) {
            // 16 is the fixed header written by writeDexHeader: two 16-bit fields and three 32-bit
            // fields.
            final int headerSize = profileKey(version, profile.apkName, profile.dexName).getBytes(StandardCharsets.UTF_8).length + 16;
            final int dataSize = profile.classSetSize * 2 + headerSize + profile.hotMethodRegionSize;
            expectedSize += (profile.numMethodIds * 2 + 7 & ~7) / 8 + dataSize;
        }
        final ByteArrayOutputStream stream = new ByteArrayOutputStream(expectedSize);
        // The interleaved version writes each header directly before its data; the other version
        // writes all headers, then all data blocks.
        if (Arrays.equals(version, AppListUpdater.VERSION_COMPRESSED_INTERLEAVED)) {
            for (final DexProfileData profile : profiles) {
                writeDexHeader(stream, profile, profileKey(version, profile.apkName, profile.dexName));
                writeDexData(stream, profile);
            }
        } else {
            for (final DexProfileData profile : profiles) {
                writeDexHeader(stream, profile, profileKey(version, profile.apkName, profile.dexName));
            }
            for (final DexProfileData profile : profiles) {
                writeDexData(stream, profile);
            }
        }
        if (stream.size() != expectedSize) {
            throw new IllegalStateException("The bytes saved do not match expectation. actual=" + stream.size() + " expected=" + expectedSize);
        }
        return stream.toByteArray();
    }

    /**
     * Writes one dex's data in the order parseProfileSections reads it: hot-method region, class
     * index deltas, then the flag bitmap.
     */
    public static void writeDexData(final ByteArrayOutputStream stream, final DexProfileData profile) throws IOException {
        writeHotMethods(stream, profile);
        final int methodCount = profile.numMethodIds;
        final int[] classes = profile.classes;
        int previous = 0;
        for (final int current : classes) {
            BinaryIo.writeUInt16(stream, current - previous);
            previous = current;
        }
        // Bit m marks flag 2 and bit m + methodCount marks flag 4. Example with 10 methods: method
        // 3 with flags 6 sets bit 3 of byte 0 and bit 5 of byte 1.
        final byte[] bitmap = new byte[(methodCount * 2 + 7 & ~7) / 8];
        for (final Object item : profile.methods.entrySet()) {
            final Map.Entry entry = (Map.Entry) item;
            final int methodIndex = (Integer) entry.getKey();
            final int methodFlags = (Integer) entry.getValue();
            if ((methodFlags & 2) != 0) {
                bitmap[methodIndex / 8] |= 1 << methodIndex % 8;
            }
            if ((methodFlags & 4) != 0) {
                final int bit = methodIndex + methodCount;
                final int byteIndex = bit / 8;
                final byte current = bitmap[byteIndex];
                bitmap[byteIndex] = (byte) (1 << bit % 8 | current);
            }
        }
        stream.write(bitmap);
    }

    /**
     * The field order and widths here must match the 16 + key-length estimate in serializeProfile
     * and the header reader in parseProfileSections.
     */
    public static void writeDexHeader(final ByteArrayOutputStream stream, final DexProfileData profile, final String profileKey) throws IOException {
        final Charset charset = StandardCharsets.UTF_8;
        BinaryIo.writeUInt16(stream, profileKey.getBytes(charset).length);
        BinaryIo.writeUInt16(stream, profile.classSetSize);
        BinaryIo.writeUInt(stream, profile.hotMethodRegionSize, 4);
        BinaryIo.writeUInt(stream, profile.dexChecksum, 4);
        BinaryIo.writeUInt(stream, profile.numMethodIds, 4);
        stream.write(profileKey.getBytes(charset));
    }

    /**
     * Applies the shape as a clip on the given modifier.
     */
    public static final Modifier withStyle(final Modifier spec, final Shape value) {
        return ClipKt.clip(spec, value);
    }

    /**
     * Only methods with flag 1 are written, as increasing deltas. The TreeMap's sorted keys keep
     * every delta non-negative.
     */
    public static void writeHotMethods(final ByteArrayOutputStream stream, final DexProfileData profile) throws IOException {
        int previous = 0;
        for (final Object item : profile.methods.entrySet()) {
            final Map.Entry entry = (Map.Entry) item;
            final int methodIndex = (Integer) entry.getKey();
            if ((((Integer) entry.getValue()).intValue() & 1) == 0) {
                continue;
            }
            BinaryIo.writeUInt16(stream, methodIndex - previous);
            // The zero is the count that parseProfileSections reads before skipping entries, so no
            // entries follow.
            BinaryIo.writeUInt16(stream, 0);
            previous = methodIndex;
        }
    }

    /**
     * Writes one bitmap slot of methodCount bits per requested flag other than 1, in the order
     * flag 2 then flag 4.
     */
    public static void writeMethodFlags(final ByteArrayOutputStream stream, final int flags, final DexProfileData profile) throws IOException {
        final int methodCount = profile.numMethodIds;
        // Example: flags 6 give two slots, so 2 * methodCount bits rounded up to whole bytes;
        // flags 2 give a single slot.
        final byte[] bitmap = new byte[(Integer.bitCount(flags & ~1) * methodCount + 7 & ~7) / 8];
        for (final Object item : profile.methods.entrySet()) {
            final Map.Entry entry = (Map.Entry) item;
            final int methodIndex = (Integer) entry.getKey();
            final int methodFlags = (Integer) entry.getValue();
            int slot = 0;
            for (int flag = 1; flag <= 4; flag <<= 1) {
                if (flag != 1 && (flag & flags) != 0) {
                    if ((flag & methodFlags) == flag) {
                        final int bit = slot * methodCount + methodIndex;
                        final int byteIndex = bit / 8;
                        final byte current = bitmap[byteIndex];
                        bitmap[byteIndex] = (byte) (1 << bit % 8 | current);
                    }
                    slot++;
                }
            }
        }
        stream.write(bitmap);
    }

    /**
     * Writes the profiles in the layout of the requested version and returns false for a version
     * it does not handle. Exceptions are rethrown unchecked.
     */
    public static boolean writeProfileBytes(final ByteArrayOutputStream output, final byte[] version, final DexProfileData[] profiles) {
        try {
            final byte[] methodKeysVersion = AppListUpdater.VERSION_METHOD_KEYS;
            final byte[] methodPairsVersion = AppListUpdater.VERSION_METHOD_PAIRS;
            final byte[] sectionedVersion = AppListUpdater.VERSION_SECTIONED;
            // The sectioned version writes a table of contents and then three sections: dex-file
            // headers uncompressed, then class lists and method data compressed.
            if (Arrays.equals(version, sectionedVersion)) {
                final ArrayList sections = new ArrayList<>(3);
                final ArrayList sectionContents = new ArrayList<>(3);
                ProfileSection dexFilesSection;
                try (ByteArrayOutputStream headerStream = new ByteArrayOutputStream()) {
                    BinaryIo.writeUInt16(headerStream, profiles.length);
                    int expectedSize = 2;
                    for (int profileIndex = 0; profileIndex < profiles.length; profileIndex++) {
                        final DexProfileData profile = profiles[profileIndex];
                        BinaryIo.writeUInt(headerStream, profile.dexChecksum, 4);
                        BinaryIo.writeUInt(headerStream, profile.typeIdCount, 4);
                        BinaryIo.writeUInt(headerStream, profile.numMethodIds, 4);
                        final String profileKey = profileKey(sectionedVersion, profile.apkName, profile.dexName);
                        // Each dex header contributes 14 bytes (three 32-bit fields and the 16-bit
                        // key length) plus the key bytes, on top of the 2-byte count.
                        expectedSize += 14;
                        final Charset charset = StandardCharsets.UTF_8;
                        final int keyLength = profileKey.getBytes(charset).length;
                        BinaryIo.writeUInt16(headerStream, keyLength);
                        expectedSize += keyLength;
                        headerStream.write(profileKey.getBytes(charset));
                    }
                    final byte[] contents = headerStream.toByteArray();
                    if (expectedSize != contents.length) {
                        throw new IllegalStateException("Expected size " + expectedSize + ", does not match actual size " + contents.length);
                    }
                    dexFilesSection = new ProfileSection(1, contents, false);
                }
                sections.add(dexFilesSection);
                ProfileSection classesSection;
                try (ByteArrayOutputStream classStream = new ByteArrayOutputStream()) {
                    int expectedSize = 0;
                    for (int profileIndex = 0; profileIndex < profiles.length; profileIndex++) {
                        final DexProfileData profile = profiles[profileIndex];
                        BinaryIo.writeUInt16(classStream, profileIndex);
                        // The 4 bytes are the profile index and class count. The class data then
                        // adds 2 bytes per class, which assumes the class array length equals
                        // classSetSize.
                        expectedSize += 4;
                        BinaryIo.writeUInt16(classStream, profile.classSetSize);
                        expectedSize += profile.classSetSize * 2;
                        final int[] classes = profile.classes;
                        int previous = 0;
                        for (int classIndex = 0; classIndex < classes.length; classIndex++) {
                            final int current = classes[classIndex];
                            BinaryIo.writeUInt16(classStream, current - previous);
                            previous = current;
                        }
                    }
                    final byte[] contents = classStream.toByteArray();
                    if (expectedSize != contents.length) {
                        throw new IllegalStateException("Expected size " + expectedSize + ", does not match actual size " + contents.length);
                    }
                    classesSection = new ProfileSection(3, contents, true);
                }
                sections.add(classesSection);
                ProfileSection methodsSection;
                try (ByteArrayOutputStream methodStream = new ByteArrayOutputStream()) {
                    int expectedSize = 0;
                    for (int profileIndex = 0; profileIndex < profiles.length; profileIndex++) {
                        final DexProfileData profile = profiles[profileIndex];
                        final Iterator iterator = profile.methods.entrySet().iterator();
                        int methodFlags = 0;
                        while (iterator.hasNext()) {
                            // The union of all method flags decides which bitmap slots
                            // writeMethodFlags emits for this dex, and it is written as a 16-bit
                            // field so a reader knows the slot layout.
                            methodFlags |= ((Integer) ((Map.Entry) iterator.next()).getValue()).intValue();
                        }
                        byte[] flagBytes;
                        try (ByteArrayOutputStream flagStream = new ByteArrayOutputStream()) {
                            writeMethodFlags(flagStream, methodFlags, profile);
                            flagBytes = flagStream.toByteArray();
                        }
                        byte[] hotMethodBytes;
                        try (ByteArrayOutputStream hotStream = new ByteArrayOutputStream()) {
                            writeHotMethods(hotStream, profile);
                            hotMethodBytes = hotStream.toByteArray();
                        }
                        BinaryIo.writeUInt16(methodStream, profileIndex);
                        // The 32-bit size covers what follows it: the 2-byte flags field, the flag
                        // bitmap and the hot-method bytes. The 6 bytes added separately are the
                        // index and the size field.
                        final int followingSize = flagBytes.length + 2 + hotMethodBytes.length;
                        expectedSize += 6;
                        BinaryIo.writeUInt(methodStream, followingSize, 4);
                        BinaryIo.writeUInt16(methodStream, methodFlags);
                        methodStream.write(flagBytes);
                        methodStream.write(hotMethodBytes);
                        expectedSize += followingSize;
                    }
                    final byte[] contents = methodStream.toByteArray();
                    if (expectedSize != contents.length) {
                        throw new IllegalStateException("Expected size " + expectedSize + ", does not match actual size " + contents.length);
                    }
                    methodsSection = new ProfileSection(4, contents, true);
                }
                sections.add(methodsSection);
                // table of contents: type, offset, size and uncompressed size per section
                long dataOffset = 12L + sections.size() * 16;
                // The first data offset is 12 plus one 16-byte table entry per section; each later
                // offset adds the previous section's stored length. With three sections, the first
                // data starts at 60.
                BinaryIo.writeUInt(output, sections.size(), 4);
                for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
                    final ProfileSection section = (ProfileSection) sections.get(sectionIndex);
                    final int type = section.type;
                    final byte[] contents = section.contents;
                    long typeId;
                    // Section types 1 to 5 are stored as ids 0 to 4.
                    if (type != 1) {
                        if (type != 2) {
                            if (type != 3) {
                                if (type != 4) {
                                    if (type != 5) {
                                        throw null;
                                    }
                                    typeId = 4L;
                                } else {
                                    typeId = 3L;
                                }
                            } else {
                                typeId = 2L;
                            }
                        } else {
                            typeId = 1L;
                        }
                    } else {
                        typeId = 0L;
                    }
                    BinaryIo.writeUInt(output, typeId, 4);
                    BinaryIo.writeUInt(output, dataOffset, 4);
                    int length;
                    // Compressed sections record both the compressed and the original length.
                    // Uncompressed ones store 0 as the second length.
                    if (section.compress) {
                        final long uncompressedLength = contents.length;
                        final byte[] compressed = BinaryIo.compress(contents);
                        sectionContents.add(compressed);
                        BinaryIo.writeUInt(output, compressed.length, 4);
                        BinaryIo.writeUInt(output, uncompressedLength, 4);
                        length = compressed.length;
                    } else {
                        sectionContents.add(contents);
                        BinaryIo.writeUInt(output, contents.length, 4);
                        BinaryIo.writeUInt(output, 0L, 4);
                        length = contents.length;
                    }
                    dataOffset += (long) length;
                }
                // Section bodies are written after the whole table, in the same order as the table
                // entries, so the recorded offsets match.
                for (int sectionIndex = 0; sectionIndex < sectionContents.size(); sectionIndex++) {
                    output.write((byte[]) sectionContents.get(sectionIndex));
                }
            } else {
                final byte[] compressedVersion = AppListUpdater.VERSION_COMPRESSED;
                // The compressed versions write a 1-byte dex count, the uncompressed size, the
                // compressed size and the compressed serialized body.
                if (Arrays.equals(version, compressedVersion)) {
                    final byte[] serialized = serializeProfile(profiles, compressedVersion);
                    BinaryIo.writeUInt(output, profiles.length, 1);
                    BinaryIo.writeUInt(output, serialized.length, 4);
                    final byte[] compressed = BinaryIo.compress(serialized);
                    BinaryIo.writeUInt(output, compressed.length, 4);
                    output.write(compressed);
                    return true;
                }
                if (Arrays.equals(version, methodPairsVersion)) {
                    BinaryIo.writeUInt(output, profiles.length, 1);
                    for (final DexProfileData profile : profiles) {
                        // Each method takes 4 bytes (index plus a zero field). Method and class
                        // indexes are written as absolute values rather than deltas.
                        final int methodsSize = profile.methods.size() * 4;
                        final String profileKey = profileKey(methodPairsVersion, profile.apkName, profile.dexName);
                        final Charset charset = StandardCharsets.UTF_8;
                        BinaryIo.writeUInt16(output, profileKey.getBytes(charset).length);
                        BinaryIo.writeUInt16(output, profile.classes.length);
                        BinaryIo.writeUInt(output, methodsSize, 4);
                        BinaryIo.writeUInt(output, profile.dexChecksum, 4);
                        output.write(profileKey.getBytes(charset));
                        for (final Object methodIndex : profile.methods.keySet()) {
                            BinaryIo.writeUInt16(output, (Integer) methodIndex);
                            BinaryIo.writeUInt16(output, 0);
                        }
                        final int[] classes = profile.classes;
                        for (final int classIndex : classes) {
                            BinaryIo.writeUInt16(output, classIndex);
                        }
                    }
                } else {
                    final byte[] interleavedVersion = AppListUpdater.VERSION_COMPRESSED_INTERLEAVED;
                    if (Arrays.equals(version, interleavedVersion)) {
                        final byte[] serialized = serializeProfile(profiles, interleavedVersion);
                        BinaryIo.writeUInt(output, profiles.length, 1);
                        BinaryIo.writeUInt(output, serialized.length, 4);
                        final byte[] compressed = BinaryIo.compress(serialized);
                        BinaryIo.writeUInt(output, compressed.length, 4);
                        output.write(compressed);
                        return true;
                    }
                    if (!Arrays.equals(version, methodKeysVersion)) {
                        return false;
                    }
                    // This version uses a 16-bit dex count, and each entry lists method indexes
                    // and class indexes as absolute values.
                    BinaryIo.writeUInt16(output, profiles.length);
                    for (final DexProfileData profile : profiles) {
                        final String apkName = profile.apkName;
                        final TreeMap methods = profile.methods;
                        final String profileKey = profileKey(methodKeysVersion, apkName, profile.dexName);
                        final Charset charset = StandardCharsets.UTF_8;
                        BinaryIo.writeUInt16(output, profileKey.getBytes(charset).length);
                        BinaryIo.writeUInt16(output, methods.size());
                        BinaryIo.writeUInt16(output, profile.classes.length);
                        BinaryIo.writeUInt(output, profile.dexChecksum, 4);
                        output.write(profileKey.getBytes(charset));
                        for (final Object methodIndex : methods.keySet()) {
                            BinaryIo.writeUInt16(output, (Integer) methodIndex);
                        }
                        final int[] classes = profile.classes;
                        for (final int classIndex : classes) {
                            BinaryIo.writeUInt16(output, classIndex);
                        }
                    }
                }
            }
            return true;
        } catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Copies exactly numBytes bytes in chunks of up to 8 KiB. Any read returning fewer bytes than
     * requested raises an IOException, even if more data would follow.
     */
    public static void copyBytes(final InputStream input, final OutputStream output, int numBytes) throws IOException {
        final byte[] buffer = new byte[8192];
        while (numBytes > 0) {
            final int chunk = Math.min(numBytes, 8192);
            final int read = input.read(buffer, 0, chunk);
            if (read != chunk) {
                ThrowingHelpers.throwIoExceptionWrapped("Failed to copy the given amount of bytes from the inputstream to the output stream.");
                break;
            }
            numBytes -= read;
            output.write(buffer, 0, read);
        }
    }

    /**
     * Rejects blank names and the reserved ":memory:" name, pointing callers to the in-memory
     * builder. Any other name creates a file-backed builder.
     */
    public static final androidx.room.RoomDatabase.Builder createDatabaseBuilder(final Context context, final Class databaseClass, final String name) {
        if (!kotlin.text.StringsKt.isBlank(name)) {
            if (!name.equals(":memory:")) {
                return new androidx.room.RoomDatabase.Builder(context, databaseClass, name);
            }
            Preconditions.fail("Cannot build a database with the special name ':memory:'. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
            return null;
        }
        Preconditions.fail("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
        return null;
    }
}

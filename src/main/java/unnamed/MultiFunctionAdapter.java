/*
 * Bundles several unrelated callbacks behind one int type fixed at construction, plus static
 * helpers that throw common exceptions with built messages. Transition handling completes every
 * transition at once. As a tab strategy it titles two tabs for four types and throws for the rest.
 * As a Function it converts WorkManager's WorkSpec.WorkInfoPojo rows into WorkInfo objects,
 * computing periodicity and, for enqueued work, the next run time. Its insets callback pads a view
 * from system bar and keyboard insets by type and returns the insets it got.
 */
package unnamed;

import android.view.View;

import androidx.arch.core.util.Function;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.impl.model.WorkSpec;

import com.renroza.liquidglass.widgets.activities.WeatherAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.WeatherConfigActivity;
import com.renroza.liquidglass.widgets.activities.WeatherSettingsActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivity;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventCountDown;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventCountDownResp;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivityEventOval;
import com.renroza.liquidglass.widgets.activities.WidgetCustomAppConfigActivityRN;
import com.renroza.liquidglass.widgets.activities.WidgetCustomAppConfigActivityResp;
import com.renroza.liquidglass.widgets.activities.WidgetSizeControlActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.HashSet;
import java.util.NoSuchElementException;

import kotlin.collections.CollectionsKt;

public final class MultiFunctionAdapter implements TransitionHandler, Function, Updater, TabLayoutMediator.TabConfigurationStrategy {
    /**
     * Selects the branch in onConfigureTab and onApplyWindowInsets; handle and apply behave the
     * same for every type.
     */
    public final int type;

    public MultiFunctionAdapter(int type) {
        this.type = type;
    }

    @Override
    public void handle(TransitionState state, TransitionInfo info) {
        // Completes the transition at once; the info argument is not read.
        state.complete();
    }

    /**
     * These static helpers never return normally: each throws an exception, building any message
     * by appending its arguments in order.
     */
    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    public static void throwIllegalArgument(Object x) {
        // Calls toString on x, so a null x raises NullPointerException instead.
        throw new IllegalArgumentException(x.toString());
    }

    public static void throwNoSuchElementWithMessage(String message) {
        throw new NoSuchElementException(message);
    }

    public static void throwIllegalState(String prefix, Object obj) {
        // StringBuilder appends a null obj as the text null; e.g. prefix "count: " with 3 gives
        // "count: 3".
        String message = new StringBuilder(prefix).append(obj).toString();
        throw new IllegalStateException(message);
    }

    public static void throwIllegalArgumentDetailed(String prefix, Object a, Object b, Object c) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(a).append(b).append(c).toString());
    }

    /**
     * Appends to the caller's builder, so that builder keeps the added text after the throw.
     */
    public static void throwIllegalArgumentFromBuilder(StringBuilder builder, Object prefixOrA, Object aOrB) {
        builder.append(prefixOrA);
        builder.append(aOrB);
        String message = builder.toString();
        throw new IllegalArgumentException(message);
    }

    /**
     * The only helper throwing a checked exception, hence the throws clause.
     */
    public static void throwIOException(String prefix, Object obj) throws IOException {
        throw new IOException(new StringBuilder(prefix).append(obj).toString());
    }

    /**
     * Tab titles of the widget lists: 25 (WidgetListActivity) and 26 (WidgetSearchActivity) show
     * the responsive widgets on tab 0 and the square ones on tab 1; 22
     * (WidgetCustomAppConfigActivityRN) and 24 (WidgetCustomAppConfigActivityResp) the emoji and
     * the icons.
     */
    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        // Any position other than 0 gets the second title, so a third tab would also read Icons or
        // Square.
        switch (this.type) {
            case 22:
            case 24:
                // The custom app launcher's config screens: emoji on tab 0, drawn icons on tab 1.
                tab.setText(position == 0 ? "Emoji" : "Icons");
                return;
            case 25:
            case 26:
                tab.setText(position == 0 ? "Responsive" : "Square");
                return;
            default:
                // Any other type throws, with the type number in the message.
                throw new IllegalStateException("MultiFunctionAdapter type " + this.type + " configures no tabs");
        }
    }

    @Override
    public Object apply(Object obj) {
        // The cast is unchecked, so elements of another type fail only when the loop reads them.
        Iterable<WorkSpec.WorkInfoPojo> list = ((List<WorkSpec.WorkInfoPojo>) obj);

        // A null input yields null, not an empty list.
        if(list !=null) {
            // Presizes the output to the input's size when it is a Collection, else to 10.
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));

            for (WorkSpec.WorkInfoPojo workInfoPojo : list) {

                List list2 = workInfoPojo.getProgress();
                WorkInfo.State state;

                Data progress;
                state = workInfoPojo.getState();
                // Only the first progress entry is used; with none, Data.EMPTY is passed.
                progress = list2.isEmpty() ? Data.EMPTY : (Data) list2.get(0);
                // UUID.fromString throws IllegalArgumentException for an id not in UUID form.
                UUID id = UUID.fromString(workInfoPojo.getId());
                id.getClass();
                HashSet tags = new HashSet(workInfoPojo.getTags());
                Data inputData = workInfoPojo.getOutput();
                int runAttemptCount = workInfoPojo.getRunAttemptCount();
                int generation;
                long nextScheduleTimeMillis;
                generation = workInfoPojo.getGeneration();
                WorkInfo.PeriodicityInfo periodicityInfo;
                Constraints constraints = workInfoPojo.getConstraints();
                long initialDelayMillis = workInfoPojo.getInitialDelay();
                long intervalDuration = workInfoPojo.getIntervalDuration();
                long flexDuration;
                int stopReason = workInfoPojo.getStopReason();
                // A zero interval marks one-time work, which gets no PeriodicityInfo; e.g.
                // interval 900000 and flex 300000 give PeriodicityInfo(900000, 300000).
                if (intervalDuration != 0) {
                    flexDuration = workInfoPojo.getFlexDuration();
                    periodicityInfo = new WorkInfo.PeriodicityInfo(intervalDuration, flexDuration);
                } else {
                    periodicityInfo = null;
                }
                // Only enqueued work gets a computed next run time; any other state reports
                // Long.MAX_VALUE.
                WorkInfo.State state2 = WorkInfo.State.ENQUEUED;
                if (state == state2) {
                    String tag = WorkSpecRecord.TAG;
                    // Inside this branch state is already ENQUEUED, so the flag is just
                    // runAttemptCount > 0: 0 attempts give false, 2 give true.
                    boolean isPeriodic = (state == state2 && runAttemptCount > 0);
                    BackoffPolicy backoffPolicy = workInfoPojo.getBackoffPolicy();
                    long backoffDelayDuration = workInfoPojo.getBackoffDelayDuration();
                    long lastEnqueueTime = workInfoPojo.getLastEnqueueTime();
                    int periodCount = workInfoPojo.getPeriodCount();
                    boolean isPeriodicFlag = intervalDuration != 0;
                    flexDuration = workInfoPojo.getFlexDuration();
                    long currentTimeMillis = workInfoPojo.getNextScheduleTimeOverride();
                    // Arguments are positional and must stay in this order: the flag, attempt
                    // count and backoff values, then enqueue time, period count, periodic flag,
                    // initial delay, flex, interval and the schedule-time override.
                    nextScheduleTimeMillis = WorkSpec.Companion.calculateNextRunTime(isPeriodic, runAttemptCount, backoffPolicy, backoffDelayDuration, lastEnqueueTime, periodCount, isPeriodicFlag, initialDelayMillis, flexDuration, intervalDuration, currentTimeMillis);
                } else {
                    nextScheduleTimeMillis = Long.MAX_VALUE;
                }
                // Arguments follow WorkInfo's constructor order; the data read from getOutput goes
                // in the output data position despite its local name.
                WorkInfo status = new WorkInfo(id, state, tags, inputData, progress, runAttemptCount, generation, constraints, initialDelayMillis, periodicityInfo, nextScheduleTimeMillis, stopReason);
                arrayList.add(status);
            }
            // The result keeps the input's order, with one WorkInfo per pojo.
            return arrayList;
        }
        return null;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets){
        // Each type pads its view from the insets; arrow cases do not fall through.
        switch (type){
            case 14 ->{
                final int n = WeatherAppSelectActivity.DEFAULT_VALUE;
                Insets f = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Bottom padding is 0, so only left, top and right follow the system bars.
                view.setPadding(f.left, f.top, f.right, 0);
            }
            case 15 ->{
                final int n = WeatherConfigActivity.NO_VALUE;
                Insets insetsForType1 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets insetsForType2 = insets.getInsets(WindowInsetsCompat.Type.ime());
                int k = insetsForType1.bottom;
                // The bottom takes whichever is taller, system bar or keyboard: a 48 px bar with
                // an 800 px keyboard pads 800, with the keyboard closed 48.
                int max = Math.max(k, insetsForType2.bottom);
                view.setPadding(insetsForType1.left, insetsForType1.top, insetsForType1.right, max);
            }
            case 16 ->{
                final int n = WeatherSettingsActivity.DEFAULT_VALUE;
                Insets insetsForType1 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets insetsForType2 = insets.getInsets(WindowInsetsCompat.Type.ime());
                // Same rule as type 15, written inline.
                view.setPadding(insetsForType1.left, insetsForType1.top, insetsForType1.right, Math.max(insetsForType1.bottom,insetsForType2.bottom));
            }
            case 17 ->{
                final int n = WidgetConfigActivity.DEFAULT_VALUE;
                Insets insetsForType = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(insetsForType.left, insetsForType.top, insetsForType.right, 0);
            }
            case 18 ->{
                final int i2 = WidgetConfigActivityEventCountDown.DEFAULT_VALUE;
                Insets insetsForType2 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Left, right and bottom are a fixed 70 px whatever the insets; only the top
                // follows the system bar insets.
                view.setPadding(70, insetsForType2.top, 70, 70);
            }
            case 19 ->{
                final int i2 = WidgetConfigActivityEventCountDownResp.DEFAULT_VALUE;
                Insets insetsForType2 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(70, insetsForType2.top, 70, 70);
            }
            case 20 ->{
                final int i2 = WidgetConfigActivityEventOval.DEFAULT_VALUE;
                Insets insetsForType2 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(70, insetsForType2.top, 70, 70);
            }
            case 21 ->{
                final int n = WidgetCustomAppConfigActivityRN.DEFAULT_RESULT;
                final Insets f = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(f.left, f.top, f.right, 0);
                // Returns the same unchanged insets that the shared return at the end gives.
                return insets;
            }
            case 23 -> {
                final int n = WidgetCustomAppConfigActivityResp.DEFAULT_RESULT;
                final Insets f = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(f.left, f.top, f.right, 0);
                return insets;
            }
            case 27 ->{
                final int n = WidgetSizeControlActivity.DEFAULT_RESULT;
                Insets f = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(f.left, f.top, f.right, 0);
                return insets;
            }
            // Covers every type not listed, including 22 and 24 to 26, with the system bar and
            // keyboard rule.
            default ->{
                final int n = WorldClockConfigActivity.DEFAULT_POSITION;
                Insets insetsForType1 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets insetsForType2 = insets.getInsets(WindowInsetsCompat.Type.ime());
                int k = insetsForType1.bottom;
                int k2 = Math.max(k,insetsForType2.bottom);
                view.setPadding(insetsForType1.left, insetsForType1.top, insetsForType1.right, k2);
            }
        }
        // The incoming insets object is returned unchanged.
        return insets;
    }

}

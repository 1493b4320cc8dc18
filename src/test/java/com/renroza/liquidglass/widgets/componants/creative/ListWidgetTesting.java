package com.renroza.liquidglass.widgets.componants.creative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.RemoteViews;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.componants.ClockWidgetTesting;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPendingIntent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Test support for the list widgets, whose views are built on their providers' worker threads,
 * and for taps on the rows of a widget's list.
 */
public final class ListWidgetTesting {

    private ListWidgetTesting() {
    }

    /**
     * A launcher applies widget views on its own thread whichever thread the app pushed them from;
     * Robolectric's AppWidgetManager applies them on the caller's, where a list view can't set up
     * its adapter without a looper. This hands pushes from other threads to the main looper (and,
     * like {@link WidgetTaps.PartialUpdates}, reapplies partial updates). Tests name it in @Config.
     */
    @Implements(AppWidgetManager.class)
    public static class WorkerThreadUpdates extends WidgetTaps.PartialUpdates {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        @Override
        @Implementation
        protected void updateAppWidget(int[] appWidgetIds, RemoteViews views) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.updateAppWidget(appWidgetIds, views);
            } else {
                MAIN.post(() -> super.updateAppWidget(appWidgetIds, views));
            }
        }

        @Override
        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.partiallyUpdateAppWidget(appWidgetIds, views);
            } else {
                MAIN.post(() -> super.partiallyUpdateAppWidget(appWidgetIds, views));
            }
        }
    }

    /**
     * Forgets the Application that AndroidX's shared AndroidViewModelFactory kept from an earlier
     * test (on a device there is one Application per process; Robolectric makes one per test),
     * so that the screens' view models get this test's Application.
     */
    public static void forgetEarlierApplication() {
        try {
            Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Forgets what the given classes keep in static fields for the life of a process: receivers
     * registered on this test's Application and tickers posted to its main looper. A new process
     * starts without them, as the next test's Application does.
     */
    public static void forgetProcessState(Class<?>... types) {
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                Class<?> kind = field.getType();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && (android.content.BroadcastReceiver.class.isAssignableFrom(kind)
                        || Handler.class.isAssignableFrom(kind) || Runnable.class.isAssignableFrom(kind))) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    /**
     * Places the widget as {@link WidgetTaps#update} does, with the provider first listed among
     * the installed ones (as the system lists every provider of the manifest), so that
     * getAppWidgetInfo names the provider of the id.
     */
    public static View place(Class<? extends AppWidgetProvider> provider, int id, int widthDp, int heightDp) {
        Application app = ApplicationProvider.getApplicationContext();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = app.getPackageName();
        info.providerInfo.name = provider.getName();
        info.providerInfo.applicationInfo = app.getApplicationInfo();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        boolean listed = false;
        for (AppWidgetProviderInfo installed : manager.getInstalledProviders()) {
            listed |= info.provider.equals(installed.provider);
        }
        if (!listed) {
            shadowOf(manager).addInstalledProvider(info);
        }
        return AppStart.updateWidget(provider, id, WidgetTaps.size(widthDp, heightDp));
    }

    /**
     * Besides delivering explicit broadcasts to their receiver alone (as
     * {@link ClockWidgetTesting.ExplicitBroadcasts} does), sends a broadcast pending intent that a
     * widget tap starts through its IntentSender the same way: filled in (unless immutable) and
     * to the receiver it names alone, as Android does. Tests name it in @Config.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class ExplicitWidgetBroadcasts extends ClockWidgetTesting.ExplicitBroadcasts {
        @Override
        @Implementation
        protected void startIntentSender(IntentSender sender, Intent fillIn, int flagsMask, int flagsValues,
                int extraFlags, Bundle options) throws IntentSender.SendIntentException {
            if (sender instanceof RoboIntentSender) {
                ShadowPendingIntent pending = shadowOf(((RoboIntentSender) sender).getPendingIntent());
                if (pending.isBroadcast()) {
                    Intent intent = new Intent(pending.getSavedIntent());
                    if (fillIn != null && !pending.isImmutable()) {
                        intent.fillIn(fillIn, pending.getFlags());
                    }
                    RuntimeEnvironment.getApplication().sendBroadcast(intent);
                    return;
                }
            }
            super.startIntentSender(sender, fillIn, flagsMask, flagsValues, extraFlags, options);
        }
    }

    /**
     * Lets the given worker threads finish what they were handed, and the main looper what they
     * posted, a few rounds over, since each may hand work to the other (bounded waits).
     */
    public static void settle(ExecutorService... executors) {
        for (int round = 0; round < 4; round++) {
            for (ExecutorService executor : executors) {
                try {
                    executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Clicks a row of a widget's list or grid as the launcher's host does: the list holds the rows
     * the widget's RemoteViewsService gave, each in a frame, and its item click sends the list's
     * pending intent template filled in with the clicked row's fill-in intent.
     */
    public static void tapRow(View widget, int listId, List<View> rows, int position) {
        AbsListView list = widget.findViewById(listId);
        ListAdapter remote = list.getAdapter();
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int i) {
                return rows.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                FrameLayout frame = new FrameLayout(parent.getContext());
                View row = rows.get(i);
                if (row.getParent() != null) {
                    ((ViewGroup) row.getParent()).removeView(row);
                }
                frame.addView(row);
                return frame;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        list.performItemClick(list.getChildAt(position), position, position);
        list.setAdapter(remote);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.renroza.liquidglass.widgets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Starts the app under Robolectric as Android would: the application of the manifest, then a named
 * activity (-Dstart=MainActivity, the default) with its intent, or a named widget provider updated
 * through AppWidgetManager as a launcher would. What shows is drawn to target/start-NAME.png and its
 * text printed. Run it with: mvn test -Dtest=AppStart -Dstart=NAME (see README). Tests share its
 * helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final String[] PACKAGES = {
            "", "com.renroza.liquidglass.widgets.", "com.renroza.liquidglass.widgets.activities.",
            "com.renroza.liquidglass.widgets.services.", "com.renroza.liquidglass.widgets.helper.", "unnamed."};

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "MainActivity");
        Class<?> type = find(name);
        if (type == null) {
            System.out.println("start: " + name + " is not in the build yet");
            return;
        }
        Context context = ApplicationProvider.getApplicationContext();
        System.out.println("start: application " + context.getClass().getName());
        View shown;
        Activity shownActivity = null;
        if (Activity.class.isAssignableFrom(type)) {
            Activity activity = start(new Intent(context, type));
            // An activity that hands over to another of the app's screens (the intro on a first
            // start) and finishes: what shows is that screen.
            Intent next;
            while (activity.isFinishing() && (next = shadowOf((android.app.Application) context).getNextStartedActivity()) != null
                    && next.getComponent() != null && context.getPackageName().equals(next.getComponent().getPackageName())) {
                System.out.println("start: " + activity.getClass().getSimpleName() + " went on to " + next.getComponent().getShortClassName());
                activity = start(next);
            }
            shown = activity.getWindow().getDecorView();
            shownActivity = activity;
        } else if (AppWidgetProvider.class.isAssignableFrom(type)) {
            shown = updateWidget(type, 1);
        } else {
            System.out.println("start: " + type.getName() + " is neither an activity nor a widget provider");
            return;
        }
        if (shown == null) {
            System.out.println("start: nothing shows");
            return;
        }
        File png = new File("target", "start-" + type.getSimpleName() + ".png");
        if (shownActivity != null) {
            renderWindow(shownActivity, png);
        } else {
            render(shown, 600, 600, png);
        }
        System.out.println("start: drew " + png.getPath());
        System.out.println(texts(shown));
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Class<?> find(String name) {
        for (String p : PACKAGES) {
            try {
                return Class.forName(p + name);
            } catch (ClassNotFoundException ignored) {
                // try the next package
            }
        }
        for (String area : new String[]{"analog_clock", "apps", "apps_res", "battery", "betttery_res", "calender",
                "compass", "creative", "custom", "digital_clock", "earbuds", "folder", "game", "music", "music_res",
                "pedometer", "photos", "photos_res", "quotes_and_facts", "search", "search_res", "small_system",
                "small_system_res", "tap_counter", "weather", "weather_res"}) {
            try {
                return Class.forName("com.renroza.liquidglass.widgets.componants." + area + "." + name);
            } catch (ClassNotFoundException ignored) {
                // try the next area
            }
        }
        return null;
    }

    /**
     * Binds widget id {@code id} to the provider and delivers it the update broadcast, as a launcher
     * does, then returns the view that its RemoteViews built (null when it pushed none).
     */
    public static View updateWidget(Class<?> provider, int id) {
        return updateWidget(provider, id, null);
    }

    /**
     * As {@link #updateWidget(Class, int)}, the widget placed with the given options (its size:
     * {@link WidgetTaps#size}), or none.
     */
    public static View updateWidget(Class<?> provider, int id, Bundle options) {
        Context context = ApplicationProvider.getApplicationContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ShadowAppWidgetManager shadow = shadowOf(manager);
        ComponentName component = new ComponentName(context, provider);
        // The application's licence bootstrap (its own thread) redraws the registered widgets with
        // the unlock state it read; a widget placed while it still runs could be redrawn with the
        // state from before the test set it. Let it end first.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("license-bootstrap".equals(thread.getName())) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Binds whether or not binding is allowed (Robolectric's shadow does).
        manager.bindAppWidgetIdIfAllowed(id, component, options);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
        // Delivered to that provider alone, as Android delivers an explicit broadcast (Robolectric
        // 4.18 would hand it to every receiver whose filter names the action).
        try {
            ((AppWidgetProvider) provider.getDeclaredConstructor().newInstance()).onReceive(context, update);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getViewFor(id);
    }

    /**
     * Idles the main looper until the condition holds (background threads, Volley and Retrofit
     * hand their answers there), at most about ten seconds; fails if it never does.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Measures the view at exactly width by height pixels and lays it out at that size. */
    public static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Lays the view out at the given size and draws it to a PNG file. */
    public static void render(View view, int width, int height, File png) throws IOException {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), Math.max(1, view.getMeasuredHeight()));
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Draws an activity's window as the device does, through the hardware renderer (the glass
     * effects are runtime shaders, which software drawing refuses), to a PNG file.
     */
    private static void renderWindow(Activity activity, File png) throws IOException {
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        android.view.PixelCopy.request(activity.getWindow(), bitmap, result -> { },
                new android.os.Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the visible TextViews under the view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}

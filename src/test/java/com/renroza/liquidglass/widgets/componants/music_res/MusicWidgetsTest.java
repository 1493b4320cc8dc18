package com.renroza.liquidglass.widgets.componants.music_res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.renroza.liquidglass.widgets.AppStart;
import com.renroza.liquidglass.widgets.WidgetTaps;
import com.renroza.liquidglass.widgets.MainActivity;
import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;
import com.renroza.liquidglass.widgets.componants.creative.ListWidgetTesting;
import com.renroza.liquidglass.widgets.componants.music.MusicDisk;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple;
import com.renroza.liquidglass.widgets.componants.music.MusicSimple2;
import com.renroza.liquidglass.widgets.componants.music.MusicSmall;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.WidgetTapIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The music widgets (MusicSimpleR) and their configuration screen, run as the launcher and the
 * system run them: the now-playing state comes from the active media session that
 * MediaSessionManager reports to the app's notification listener.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicWidgetsTest {

    private static final int ID = 5;
    private static final String PLAYER = "com.example.player";

    private Application app;
    /** Transport commands the session's callback received, in order. */
    private final List<String> received = new ArrayList<>();
    /** Held here: the session's callback stub reaches the session only through a weak reference. */
    private MediaSession session;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Robolectric hands an explicit broadcast to every receiver whose filter matches its
        // action; Android gives it to the named component alone. Only the provider under test
        // stays registered.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof AppWidgetProvider && !(w.broadcastReceiver instanceof MusicSimpleR)) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
        LicenseState.onLicensed(app);
        MusicSimpleR.lastLaunchTime = 0;
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.renroza.liquidglass.widgets.services.NotificationListener");
    }

    /**
     * A media session in {@code state} with the given track, made active through
     * MediaSessionManager. On Android the system's session service carries a controller's commands
     * to the session's callback; Robolectric has none, so the controller's session binder here
     * hands them to the session's own callback stub, as that service does.
     */
    private MediaController startSession(String title, String artist, Bitmap art, int state) {
        session = new MediaSession(app, "player");
        session.setCallback(new MediaSession.Callback() {
            @Override public void onPlay() { received.add("play"); }
            @Override public void onPause() { received.add("pause"); }
            @Override public void onSkipToNext() { received.add("next"); }
            @Override public void onSkipToPrevious() { received.add("previous"); }
        });
        Object callbackStub = field(session, "mCbStub");
        ISessionController route = (ISessionController) Proxy.newProxyInstance(
                ISessionController.class.getClassLoader(), new Class<?>[]{ISessionController.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("play") || name.equals("pause") || name.equals("next") || name.equals("previous")) {
                        String target = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                        Method m = callbackStub.getClass().getMethod(target, String.class, int.class, int.class);
                        m.setAccessible(true);
                        m.invoke(callbackStub, PLAYER, Process.myPid(), Process.myUid());
                        return null;
                    }
                    if (name.equals("getPackageName")) return PLAYER;
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    if (r == long.class) return 0L;
                    return null;
                });
        MediaController controller = new MediaController(app, new MediaSession.Token(Process.myUid(), route));
        MediaMetadata.Builder metadata = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 200_000);
        if (art != null) {
            metadata.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, art);
        }
        shadowOf(controller).setMetadata(metadata.build());
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(state, 50_000, 1f).build());
        session.setActive(true);
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        return controller;
    }

    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Places the widget at 250 x 170 dp, as a launcher does, and lets its posted update run. */
    private View place() {
        AppStart.updateWidget(MusicSimpleR.class, ID, WidgetTaps.size(250, 170));
        return shown();
    }

    private View shown() {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
    }

    private void tap(int viewId) {
        shown().findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int resourceOf(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Installs a music player with a launcher activity in the music category. */
    private void installPlayer() {
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = PLAYER;
        application.enabled = true;
        application.nonLocalizedLabel = "Player";
        PackageInfo info = new PackageInfo();
        info.packageName = PLAYER;
        info.applicationInfo = application;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(PLAYER, PLAYER + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_APP_MUSIC);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The config screen's list of apps, laid out so that its rows exist. */
    private static RecyclerView appList(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.music_app_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void showsTitleArtistArtAndPlayStateOfThePlayingTrack() {
        Bitmap art = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.RED);
        startSession("Blue Train", "John Coltrane", art, PlaybackState.STATE_PLAYING);

        View v = place();

        assertEquals("Blue Train", text(v, R.id.text_title));
        assertEquals("John Coltrane", text(v, R.id.text_artist));
        assertEquals(R.drawable.ic_pause_s, resourceOf(v, R.id.button_play_pause));
        Bitmap shown = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.album_art)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(170, shown.getWidth());
        assertEquals(85, shown.getHeight());
    }

    @Test
    public void playPauseNextAndPreviousReachTheSession() {
        startSession("Blue Train", "John Coltrane", null, PlaybackState.STATE_PLAYING);
        place();

        tap(R.id.button_play_pause);
        tap(R.id.button_next);
        tap(R.id.button_previous);

        assertEquals(List.of("pause", "next", "previous"), received);
    }

    @Test
    public void withoutASessionShowsIdleAndPlayOpensTheChosenApp() {
        installPlayer();
        app.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE).edit()
                .putString("music_app_" + ID, PLAYER).commit();

        View v = place();
        assertEquals("No Music Playing", text(v, R.id.text_title));
        assertEquals(R.drawable.ic_play_s, resourceOf(v, R.id.button_play_pause));

        tap(R.id.button_play_pause);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PLAYER, started.getComponent().getPackageName());
    }

    @Test
    public void configScreenListsSystemDefaultAndMusicAppsAndSavesTheTappedOne() {
        installPlayer();
        Activity screen = Robolectric.buildActivity(MusicSimpleRConfigActivity.class,
                new Intent(app, MusicSimpleRConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)).setup().get();
        RecyclerView list = appList(screen);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("System Default", AppStart.texts(list.getChildAt(0)).trim());
        assertEquals("Player", AppStart.texts(list.getChildAt(1)).trim());

        list.getChildAt(1).findViewById(R.id.music_app_card).performClick();

        assertEquals(PLAYER, app.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE).getString("music_app_" + ID, null));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(ID, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutNotificationAccessTheWidgetAsksForIt() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", null);
        startSession("Blue Train", "John Coltrane", null, PlaybackState.STATE_PLAYING);

        View v = place();
        View prompt = v.findViewById(R.id.show_if_permission_not_granted);
        assertEquals(View.VISIBLE, prompt.getVisibility());

        prompt.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("request_permission", false));
        assertEquals("NOTIFICATION_LISTENER", started.getStringExtra("permission_type"));
    }

    @Test
    public void followsTrackChangesOfTheSession() {
        MediaController controller = startSession("Blue Train", "John Coltrane", null, PlaybackState.STATE_PLAYING);
        place();

        MediaMetadata next = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "A Love Supreme, Part I")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "John Coltrane").build();
        shadowOf(controller).setMetadata(next);
        shadowOf(controller).executeOnMetadataChanged(next);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // Titles past 15 characters are cut to 15 and marked.
        assertEquals("A Love Supreme,...", text(shown(), R.id.text_title));
    }

    @Test
    public void pausedTrackShowsPlayAndPlayPauseResumesIt() {
        startSession("Blue Train", "John Coltrane", null, PlaybackState.STATE_PAUSED);

        View v = place();
        assertEquals(R.drawable.ic_play_s, resourceOf(v, R.id.button_play_pause));

        tap(R.id.button_play_pause);
        assertEquals(List.of("play"), received);
    }

    @Test
    public void stoppedSessionOpensTheChosenAppAtMostOnceInFiveSeconds() {
        installPlayer();
        app.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE).edit()
                .putString("music_app_" + ID, PLAYER).commit();
        startSession("Blue Train", "John Coltrane", null, PlaybackState.STATE_STOPPED);
        place();

        tap(R.id.button_play_pause);
        tap(R.id.button_play_pause);

        assertEquals(PLAYER, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(received.isEmpty());
    }

    /** Two widgets of the provider placed, as a launcher places them. */
    private static void placeTwo(Class<?> provider) {
        AppStart.updateWidget(provider, ID, WidgetTaps.size(250, 170));
        AppStart.updateWidget(provider, ID + 1, WidgetTaps.size(250, 170));
    }

    private View shown(int id) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    /** The session moves on to another track, not yet announced to its callbacks. */
    private static void nextTrack(MediaController controller) {
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Giant Steps")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "John Coltrane")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 240_000).build());
    }

    @Test
    public void nextRedrawsEveryWidgetWithItsOwnTapAction() {
        MediaController controller = startSession("Blue Train", "John Coltrane", null, PlaybackState.STATE_PAUSED);
        placeTwo(MusicSimple2R.class);
        nextTrack(controller);

        new MusicSimple2R().onReceive(app, new Intent("com.demo.ioswidgets.musicwidget.ACTION_NEXT")
                .setComponent(new ComponentName(app, MusicSimple2R.class)));
        shadowOf(Looper.getMainLooper()).idle();

        View second = shown(ID + 1);
        // This widget shows the track's time, not its title.
        assertEquals("0:50 / 4:00", text(second, R.id.text_duration));
        assertEquals(ID + 1, WidgetTaps.tap(second, R.id.music_done).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    /** Each view's width and height as its layout parameters give them, in tree order. */
    private static List<String> sizes(View view) {
        List<String> out = new ArrayList<>();
        out.add(view.getLayoutParams() == null ? "-" : view.getLayoutParams().width + "x" + view.getLayoutParams().height);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(sizes(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void nextAndPlayPauseKeepEachWidgetAtItsOwnSize() {
        startSession("Blue Train", "John Coltrane", null, PlaybackState.STATE_PAUSED);
        AppWidgetProvider[] providers = {new MusicOval(), new MusicSimple(), new MusicSimple2(), new MusicSmall(),
                new MusicDisk(), new MusicSimpleR(), new MusicSmallR(), new MusicLargeR(), new MusicLarge2R()};
        List<String> resized = new ArrayList<>();
        for (int i = 0; i < providers.length; i++) {
            Class<?> provider = providers[i].getClass();
            int first = ID + 2 * i;
            AppStart.updateWidget(provider, first, WidgetTaps.size(250, 110));
            AppStart.updateWidget(provider, first + 1, WidgetTaps.size(250, 170));
            List<String> placed = sizes(shown(first));
            placed.addAll(sizes(shown(first + 1)));
            for (String action : new String[]{"ACTION_NEXT", "ACTION_PLAY_PAUSE"}) {
                providers[i].onReceive(app, new Intent("com.demo.ioswidgets.musicwidget." + action)
                        .setComponent(new ComponentName(app, provider)));
                shadowOf(Looper.getMainLooper()).idle();
                List<String> now = sizes(shown(first));
                now.addAll(sizes(shown(first + 1)));
                if (!now.equals(placed)) {
                    resized.add(provider.getSimpleName() + " " + action);
                }
            }
        }
        assertEquals(List.of(), resized);
    }

    @Test
    public void resizingOneWidgetKeepsTheQueuedRedrawOfTheOthers() {
        MediaController controller = startSession("Blue Train", "John Coltrane", null, PlaybackState.STATE_PAUSED);
        placeTwo(MusicSmall.class);
        nextTrack(controller);

        AppWidgetProvider provider = new MusicSmall();
        // The session's change queues a redraw of both widgets; a resize of the first follows.
        provider.onReceive(app, new Intent("com.demo.ioswidgets.musicwidget.ACTION_MEDIA_UPDATE")
                .setComponent(new ComponentName(app, provider.getClass())));
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, WidgetTaps.size(200, 170)));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertEquals("Giant Steps", text(shown(ID + 1), R.id.text_title));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void albumArtIsScaledForTheScreenDensity() {
        startSession("Blue Train", "John Coltrane", Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888),
                PlaybackState.STATE_PAUSED);

        View v = AppStart.updateWidget(MusicBarR.class, ID, WidgetTaps.size(250, 60));

        // The art fits a 60 dp square, 180 px at density 3.
        Bitmap shown = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.album_art)).getDrawable()).getBitmap();
        assertEquals(180, shown.getWidth());
        assertEquals(90, shown.getHeight());
    }

    private Bitmap bar(int id) {
        return ((BitmapDrawable) ((ImageView) shown(id).findViewById(R.id.progressBar)).getDrawable()).getBitmap();
    }

    /** While a track plays, each of these widgets redraws its bar as the position moves on. */
    @Test
    @Config(shadows = ListWidgetTesting.WorkerThreadUpdates.class)
    public void theBarFollowsThePlayingTrack() throws InterruptedException {
        MediaController controller = startSession("Blue Train", "John Coltrane", null, PlaybackState.STATE_PLAYING);
        Class<?>[] providers = {MusicSimple.class, MusicSimpleR.class, MusicSmall.class, MusicSmallR.class};
        Bitmap[] before = new Bitmap[providers.length];
        for (int i = 0; i < providers.length; i++) {
            AppStart.updateWidget(providers[i], ID + i, WidgetTaps.size(250, 170));
            before[i] = bar(ID + i);
        }

        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 150_000, 1f).build());
        // Each widget's progress thread reads the session once a second.
        boolean moved = false;
        for (int tries = 0; tries < 100 && !moved; tries++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            moved = true;
            for (int i = 0; i < providers.length; i++) {
                moved &= !before[i].sameAs(bar(ID + i));
            }
        }
        // Paused, the widgets' progress threads end at their next tick.
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 150_000, 1f).build());

        for (int i = 0; i < providers.length; i++) {
            assertFalse(providers[i].getSimpleName(), before[i].sameAs(bar(ID + i)));
        }
    }

    /** The activity a tap on the widget body leads to, as the tap service is handed it. */
    private Intent tapAction() {
        shadowOf(app).clearStartedServices();
        tap(R.id.music_done);
        Intent service = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.hasExtra(WidgetTapIntents.EXTRA_ACTIVITY)) {
                service = i;
            }
        }
        assertNotNull(service);
        Intent configure = service.getParcelableExtra(WidgetTapIntents.EXTRA_ACTIVITY);
        return configure.getParcelableExtra("single_tap_action");
    }

    @Test
    public void tapOpensTheChosenAppAndFallsBackToThePicker() {
        SharedPreferences prefs = app.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        place();
        assertEquals(MusicAppSelectActivity.class.getName(), tapAction().getComponent().getClassName());

        // A saved app that is not installed leads to the picker too.
        prefs.edit().putString("music_app_" + ID, PLAYER).commit();
        place();
        assertEquals(MusicAppSelectActivity.class.getName(), tapAction().getComponent().getClassName());

        installPlayer();
        place();
        assertEquals(PLAYER, tapAction().getComponent().getPackageName());

        // A global choice overrides the widget's own.
        prefs.edit().putString("global_music_app", "com.example.gone").commit();
        place();
        assertEquals(MusicAppSelectActivity.class.getName(), tapAction().getComponent().getClassName());
    }

    @Test
    public void configScreenSystemDefaultClearsTheChoiceAndNoWidgetIdClosesIt() {
        installPlayer();
        SharedPreferences prefs = app.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
        prefs.edit().putString("music_app_" + ID, PLAYER).commit();
        Activity screen = Robolectric.buildActivity(MusicSimpleRConfigActivity.class,
                new Intent(app, MusicSimpleRConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)).setup().get();
        RecyclerView list = appList(screen);

        list.getChildAt(0).findViewById(R.id.music_app_card).performClick();

        assertNull(prefs.getString("music_app_" + ID, null));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        Activity orphan = Robolectric.buildActivity(MusicSimpleRConfigActivity.class,
                new Intent(app, MusicSimpleRConfigActivity.class)).setup().get();
        assertTrue(orphan.isFinishing());
    }
}

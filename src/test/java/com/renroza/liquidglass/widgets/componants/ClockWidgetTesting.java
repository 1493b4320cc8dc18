package com.renroza.liquidglass.widgets.componants;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RemoteViewsAdapter;

import com.android.internal.widget.IRemoteViewsFactory;

import com.renroza.liquidglass.widgets.helper.TextBitmapCreator;
import com.renroza.liquidglass.widgets.helper.TextBitmapCreatorL;
import com.renroza.liquidglass.widgets.helper.TextBitmapWithOutPadding;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Shared pieces of the clock and calendar widget tests: the local time of day a test needs (set
 * through the default time zone, since the widgets read the system clock), the texts the widgets
 * draw into bitmaps (recorded by shadows that call the real text-bitmap helpers), the rows of a
 * widget's collection view (through its RemoteViewsService), and explicit broadcasts delivered to
 * the named receiver alone.
 */
public final class ClockWidgetTesting {

    /** Texts drawn into bitmaps since the last {@link #TEXTS}.clear(), in drawing order. */
    public static final List<String> TEXTS = Collections.synchronizedList(new ArrayList<>());

    private ClockWidgetTesting() {
    }

    /**
     * Sets the default time zone to the fixed offset under which the local time of day is
     * hour:minute now (the seconds are the real ones; near the end of a minute this waits, at most
     * a few seconds, for the next one so that the minute holds through the test).
     */
    public static TimeZone setLocalTime(int hour, int minute) {
        long now = System.currentTimeMillis();
        long second = (now / 1000) % 60;
        if (second >= 52) {
            long next = now - now % 60_000 + 60_000;
            while (System.currentTimeMillis() < next) {
                Thread.onSpinWait();
            }
            now = System.currentTimeMillis();
        }
        int utcMinutes = (int) ((now / 60_000) % (24 * 60));
        int offset = Math.floorMod(hour * 60 + minute - utcMinutes, 24 * 60);
        if (offset > 12 * 60) {
            offset -= 24 * 60;
        }
        return setOffset(offset);
    }

    /**
     * Moves the local time of the default zone (one that {@link #setLocalTime} set) on by the given
     * minutes, as when the clock is set forward.
     */
    public static TimeZone shiftLocalTime(int minutes) {
        return setOffset(TimeZone.getDefault().getRawOffset() / 60_000 + minutes);
    }

    private static TimeZone setOffset(int offset) {
        String id = String.format(java.util.Locale.ROOT, "GMT%s%02d:%02d", offset < 0 ? "-" : "+",
                Math.abs(offset) / 60, Math.abs(offset) % 60);
        TimeZone zone = TimeZone.getTimeZone(id);
        TimeZone.setDefault(zone);
        return zone;
    }

    /**
     * The rows a collection view of the widget shows: its RemoteViewsService started and bound
     * with the adapter intent the widget set, as the launcher's host does, and each row the
     * factory gives applied under the collection view.
     */
    public static List<View> collectionRows(View widget, int collectionId) {
        AbsListView collection = widget.findViewById(collectionId);
        Intent intent = ((RemoteViewsAdapter) collection.getAdapter()).getRemoteViewsServiceIntent();
        List<View> rows = new ArrayList<>();
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().get();
            IRemoteViewsFactory factory = IRemoteViewsFactory.Stub.asInterface(service.onBind(intent));
            factory.onDataSetChanged();
            for (int i = 0; i < factory.getCount(); i++) {
                rows.add(factory.getViewAt(i).apply(collection.getContext(), collection));
            }
        } catch (ReflectiveOperationException | RemoteException e) {
            throw new AssertionError(e);
        }
        return rows;
    }

    /**
     * Delivers a broadcast that names one of the app's receivers to that receiver alone, as
     * Android does (Robolectric 4.18 hands it to every receiver whose filter names the action);
     * other broadcasts go as before.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class ExplicitBroadcasts extends ShadowContextImpl {
        @Override
        @Implementation
        protected void sendBroadcast(Intent intent) {
            if (!deliverExplicit(intent)) {
                super.sendBroadcast(intent);
            }
        }

        private static boolean deliverExplicit(Intent intent) {
            Context app = RuntimeEnvironment.getApplication();
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
                return false;
            }
            BroadcastReceiver receiver;
            try {
                receiver = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName())
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                return false;
            }
            Intent copy = new Intent(intent);
            new Handler(Looper.getMainLooper()).post(() -> receiver.onReceive(app, copy));
            return true;
        }
    }

    /** Records the text of TextBitmapCreator's bitmaps. */
    @Implements(value = TextBitmapCreator.class, isInAndroidSdk = false)
    public static class RecordingTextBitmapCreator {
        @Implementation
        protected static Bitmap createTextBitmap(Context context, String text, float size, int face, int color, boolean bold) {
            TEXTS.add(text);
            return reflector(CreatorDirect.class).createTextBitmap(context, text, size, face, color, bold);
        }
    }

    /** Records the text of TextBitmapWithOutPadding's bitmaps. */
    @Implements(value = TextBitmapWithOutPadding.class, isInAndroidSdk = false)
    public static class RecordingTextBitmapWithOutPadding {
        @Implementation
        protected static Bitmap createTextBitmap(Context context, String text, float size, int face, int color, boolean bold,
                float letterSpacing) {
            TEXTS.add(text);
            return reflector(WithOutPaddingDirect.class).createTextBitmap(context, text, size, face, color, bold, letterSpacing);
        }
    }

    /** Records the text of TextBitmapCreatorL's bitmaps. */
    @Implements(value = TextBitmapCreatorL.class, isInAndroidSdk = false)
    public static class RecordingTextBitmapCreatorL {
        @Implementation
        protected static Bitmap createTextBitmap(Context context, String text, float size, int face, int color, boolean bold,
                float letterSpacing) {
            TEXTS.add(text);
            return reflector(CreatorLDirect.class).createTextBitmap(context, text, size, face, color, bold, letterSpacing);
        }
    }

    @ForType(TextBitmapCreator.class)
    interface CreatorDirect {
        @Static
        @Direct
        Bitmap createTextBitmap(Context context, String text, float size, int face, int color, boolean bold);
    }

    @ForType(TextBitmapWithOutPadding.class)
    interface WithOutPaddingDirect {
        @Static
        @Direct
        Bitmap createTextBitmap(Context context, String text, float size, int face, int color, boolean bold, float letterSpacing);
    }

    @ForType(TextBitmapCreatorL.class)
    interface CreatorLDirect {
        @Static
        @Direct
        Bitmap createTextBitmap(Context context, String text, float size, int face, int color, boolean bold, float letterSpacing);
    }
}

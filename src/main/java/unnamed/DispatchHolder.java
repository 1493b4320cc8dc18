/*
 * Wraps one delegate object whose type is fixed by the constructor and the kind code, and
 * implements many interfaces whose methods each cast delegate to the type they need. Menu
 * callbacks drive a MenuHostView and its handler, accept filters a contact adapter, build and
 * buildFetcher serve Glide asset loading, query2 reads MediaStore thumbnails, and putAllValues and
 * release fill a map and a pool. The largest group keeps a per-app SharedPreferences log of UTC
 * day strings under keys, along with fire-count, last-used-date and fire-global values. Calling a
 * method on a holder whose delegate has a different type fails with ClassCastException. Every
 * preference method locks on this instance, and the nested locks are reentrant.
 */
package unnamed;

import android.view.View;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityLong;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.StreamAssetPathFetcher;
import com.bumptech.glide.load.model.AssetUriLoader;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.ClassReference;

public class DispatchHolder implements CursorProvider, MenuPresenter.Callback, MenuHoverListener, java.util.function.Function, ModelLoaderFactory, AssetUriLoader.AssetFetcherFactory, StringCallback {
    public static DispatchHolder instance;
    public static final RootTelemetryConfiguration defaultState = new RootTelemetryConfiguration(0, false, false, 0, 0);
    /**
     * Projection for query2, so that only the _data column of the thumbnail rows comes back.
     */
    public static final String[] DATA_PROJECTION = {"_data"};
    /**
     * Fixed at construction. It picks the delegate that the int constructor builds and the branch
     * that accept takes.
     */
    public final int kind;
    /**
     * Its run-time type depends on which constructor ran. It is null after the (int, boolean)
     * constructor and for kind 24.
     */
    public Object delegate;

    /**
     * Holds the view under kind 26 and creates a lazy value with LazyThreadSafetyMode.NONE, which
     * does no locking on first access.
     */
    public DispatchHolder(View view) {
        this.kind = 26;
        this.delegate = view;
        ComposeEffectLambda effect = new ComposeEffectLambda(5, this);
        LazyKt.lazy(LazyThreadSafetyMode.NONE, effect);
    }

    /**
     * Kind to delegate: 8 is an ArrayDeque pool used by release (Glide's GIF header parser pool,
     * ByteBufferGifDecoder.GifHeaderParserPool), 16 is a LinkedHashMap filled by putAllValues, 17
     * is a HashSet, 18 is an async main-thread Handler, 24 is null, 28 is the BufferState read by
     * writeHeartBeatsTo. Any other kind gets DefaultCallbacks.
     */
    public DispatchHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 8:
                this.delegate = new ArrayDeque(0);
                break;
            case 16:
                this.delegate = new LinkedHashMap();
                break;
            case 17:
                this.delegate = new HashSet();
                break;
            case 18:
                // createAsync gives a main-looper Handler whose messages are asynchronous, so
                // synchronization barriers do not hold them back.
                this.delegate = Handler.createAsync(Looper.getMainLooper());
                break;
            case 24:
                this.delegate = null;
                break;
            case 28:
                this.delegate = new BufferState();
                break;
            default:
                // DefaultCallbacks receives this holder, so the two objects reference each other.
                this.delegate = new DefaultCallbacks(this);
                break;
        }
    }

    /**
     * References are cleared before pooling so a pooled item keeps nothing alive (GifHeaderParser's
     * public clear(), whose body R8 had inlined: it drops the parser's data and header). The lock
     * guards the ArrayDeque, which is not thread-safe on its own.
     */
    public void release(GifHeaderParser item) {
        synchronized (this) {
            item.clear();
            ((ArrayDeque<GifHeaderParser>) this.delegate).offer(item);
        }
    }

    /**
     * Nothing ties delegate to kind here. The caller must pass the type that the later methods
     * will cast it to.
     */
    public DispatchHolder(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Each appId gets its own preferences file, so all of the date
     * bookkeeping below is kept separately per app id.
     */
    public DispatchHolder(Context context, String appId) {
        this.kind = 25;
        this.delegate = context.getSharedPreferences("FirebaseHeartBeat".concat(appId), 0);
    }

    /**
     * Under kind 20, delegate holds the EmojiTextViewHelper, not the text view itself.
     */
    public DispatchHolder(TextView textView) {
        this.kind = 20;
        this.delegate = new EmojiTextViewHelper(textView);
    }

    /**
     * Leaves delegate null; getInstance builds its singleton through this constructor.
     */
    public DispatchHolder(int kind, boolean flag) {
        this.kind = kind;
    }

    @Override
    public void accept(String query) {
        final ContactSelectionActivityLong this$0;
        final ContactSelectionActivity5 this$02;
        final ContactSelectionActivity3 this$03;
        final ContactPhotoActivity6 this$04;
        // Kinds 11, 12 and 13 pick the activity type and ItemFilter mode 1, 5 or 9. Every other
        // kind treats delegate as ContactSelectionActivityLong and uses mode 13. The getClass()
        // calls throw NullPointerException early when the adapter is null.
        switch (this.kind) {
            case 11:
                this$04 = (ContactPhotoActivity6) this.delegate;
                final ContactAdapter adapter = this$04.adapter;
                adapter.getClass();
                new ItemFilter(adapter, 1).filter(query);
                return;
            case 12:
                this$03 = (ContactSelectionActivity3) this.delegate;
                final ContactAdapter adapter2 = this$03.adapter;
                adapter2.getClass();
                new ItemFilter(adapter2, 5).filter(query);
                return;
            case 13:
                this$02 = (ContactSelectionActivity5) this.delegate;
                final ContactAdapter adapter3 = this$02.adapter;
                adapter3.getClass();
                new ItemFilter(adapter3, 9).filter(query);
                return;
            default:
                this$0 = (ContactSelectionActivityLong) this.delegate;
                final ContactAdapter adapter4 = this$0.adapter;
                adapter4.getClass();
                new ItemFilter(adapter4, 13).filter(query);
                return;
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menuBuilder) {
        // Returns true whether or not the window has a callback; with no callback, the open is
        // simply not reported.
        MenuHostView menuHostView = ((MenuHostView) this.delegate);
        Window.Callback callback = menuHostView.window.getCallback();
        if (callback != null) {
            callback.onMenuOpened(108, menuBuilder);
            return true;
        }
        return true;
    }

    public AccessibilityNodeInfoCompatLite createCallbackAt(int i) {
        return null;
    }

    public AccessibilityNodeInfoCompatLite createSessionAt(int i) {
        return null;
    }

    @Override
    public void onCloseMenu(MenuBuilder menuBuilder, boolean allMenusAreClosing) {
        ((MenuHostView) this.delegate).closeMenu(menuBuilder);
    }

    public void onSessionEvent(int i, AccessibilityNodeInfoCompatLite nodeInfo, String str, Bundle bundle) {
    }

    public boolean handleCommand(int i, int i2, Bundle bundle) {
        return false;
    }

    @Override
    public void cancelPendingAction(MenuBuilder menuBuilder, MenuItem menuItem) {
        ((MenuHostView) this.delegate).q.removeCallbacksAndMessages(menuBuilder);
    }

    @Override
    public void dispatchEventAfterDelay(MenuBuilder menu, MenuItemImpl menuItem) {
        CascadingMenuEntry menuEntry;
        MenuHostView menuHost = (MenuHostView) this.delegate;
        Handler handler = menuHost.q;
        // A null token removes every pending post, so after this call at most one delayed open is
        // waiting.
        handler.removeCallbacksAndMessages(null);
        ArrayList entries = menuHost.s;
        int size = entries.size();
        int index = 0;
        // Searches by reference for the entry that owns menu. If none matches, index ends at -1
        // and nothing is posted, though earlier posts were already cleared.
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            } else if (menu == ((CascadingMenuEntry) entries.get(index)).b) {
                break;
            } else {
                index++;
            }
        }
        if (index != -1) {
            // The runnable gets the entry after the match, or null when the match is the last
            // entry. Example: for entries A, B, C, a menu owned by B yields C, and a menu owned by
            // C yields null.
            int nextIndex = index + 1;
            if (nextIndex < entries.size()) {
                menuEntry = (CascadingMenuEntry) entries.get(nextIndex);
            } else {
                menuEntry = null;
            }
            // menu is the post token, so cancelPendingAction can withdraw this post. It runs 200
            // ms after the current uptime-clock time.
            handler.postAtTime(new MenuOpenRunnable(this, menuEntry, menuItem, (AppCompatMenuBuilder) menu), menu, SystemClock.uptimeMillis() + 200);
        }
    }

    @Override
    public Object apply(Object obj) {
        // The argument plays no part; the result is the delegate cast to ResultHolder.
        return (ResultHolder) this.delegate;
    }

    @Override
    public Cursor query2(Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        // Selects thumbnail rows whose image_id equals the URI's last path segment; for example, a
        // URI ending in /42 binds "42". The caller owns the returned cursor, and
        // ContentResolver.query may return null.
        return ((ContentResolver) this.delegate).query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, DATA_PROJECTION, "kind = 1 AND image_id = ?", new String[]{lastPathSegment}, null);
    }

    @Override
    public DataFetcher buildFetcher(AssetManager assetManager, String fileName) {
        // Each call makes a new fetcher that opens fileName through assetManager.
        return new StreamAssetPathFetcher(assetManager, fileName);
    }

    @Override
    public ModelLoader build(MultiModelLoaderFactory channelHolder) {
        // Passing this as the AssetFetcherFactory means every loader built here creates its
        // fetchers through buildFetcher.
        return new AssetUriLoader((AssetManager) this.delegate, this);
    }

    @Override
    public void teardown() {
        // Nothing to release: the loaders built hold only the asset manager.
    }

    /**
     * Only the cast takes effect. It throws ClassCastException when delegate is not a PrefetchHost
     * and NullPointerException when delegate is null.
     */
    public void checkReady() {
        ((PrefetchHost) this.delegate).getClass();
    }

    public String formatDate(long millis) {
        String format;
        synchronized (this) {
            // Gives the UTC calendar day as yyyy-MM-dd, so two instants on the same UTC day map to
            // equal strings. The fields are fixed-width and zero-padded, so string order matches
            // day order, which removeOldestFireDate relies on.
            format = new Date(millis).toInstant().atOffset(ZoneOffset.UTC).toLocalDateTime().format(DateTimeFormatter.ISO_LOCAL_DATE);
        }
        return format;
    }

    /**
     * Moves a date under key. It is removed from whichever key held it first, so a date lives
     * under at most one key.
     */
    public void storeDateForKey(String key, String date) {
        synchronized (this) {
            removeDateKey(date);
            // The set from getStringSet must not be changed in place, so a copy is edited and
            // written back. commit writes synchronously.
            HashSet dates = new HashSet(((SharedPreferences) this.delegate).getStringSet(key, new HashSet()));
            dates.add(date);
            ((SharedPreferences) this.delegate).edit().putStringSet(key, dates).commit();
        }
    }

    /**
     * Returns true and stores millis only when "fire-global" is missing or falls on a different UTC
     * day. Example: 23:00 on one day and 01:00 the next count as different days.
     */
    public boolean updateGlobalDate(long millis) {
        synchronized (this) {
            boolean contains = ((SharedPreferences) this.delegate).contains("fire-global");
            boolean changed = false;
            if (contains) {
                long storedMillis = ((SharedPreferences) this.delegate).getLong("fire-global", -1L);
                String storedDay = formatDate(storedMillis);
                String newDay = formatDate(millis);
                synchronized (this) {
                    // Days are compared as strings, so a time on the same UTC day as the stored
                    // one leaves the preference unchanged and returns false.
                    if (!storedDay.equals(newDay)) {
                        ((SharedPreferences) this.delegate).edit().putLong("fire-global", millis).commit();
                        changed = true;
                    }
                }
            } else {
                ((SharedPreferences) this.delegate).edit().putLong("fire-global", millis).commit();
                changed = true;
            }
            return changed;
        }
    }

    /**
     * Counts at most one date per UTC day. On a new day the date is added under key and fire-count
     * is raised. On the same day, the date is moved to key only if another key already holds it.
     */
    public void recordUsage(long millis, String key) {
        synchronized (this) {
            String today = formatDate(millis);
            String lastUsedDate = ((SharedPreferences) this.delegate).getString("last-used-date", "");
            if (!lastUsedDate.equals(today)) {
                long fireCount = ((SharedPreferences) this.delegate).getLong("fire-count", 0L);
                // Only an exact hit of 30 is checked. With fire-count at 29, the oldest date is
                // dropped (the count becomes 28) and the write below stores 29, so this path never
                // lets the count reach 30.
                if (1 + fireCount == 30) {
                    removeOldestFireDate();
                    fireCount = ((SharedPreferences) this.delegate).getLong("fire-count", 0L);
                }
                HashSet dates = new HashSet(((SharedPreferences) this.delegate).getStringSet(key, new HashSet()));
                dates.add(today);
                ((SharedPreferences) this.delegate).edit().putStringSet(key, dates).putLong("fire-count", 1 + fireCount).putString("last-used-date", today).commit();
            } else {
                // On a repeat day nothing is added if no key holds today yet, so the count is
                // never raised twice for the same day.
                String holderKey = findDateForKey(today);
                if (holderKey != null) {
                    if (holderKey.equals(key)) {
                        return;
                    }
                    storeDateForKey(key, today);
                }
            }
        }
    }

    /**
     * date is a date string. The key holding it is deleted once its set becomes empty.
     * fire-count is not changed.
     */
    public void removeDateKey(String date) {
        synchronized (this) {
            String key = findDateForKey(date);
            if (key == null) {
                return;
            }
            HashSet dates = new HashSet(((SharedPreferences) this.delegate).getStringSet(key, new HashSet()));
            dates.remove(date);
            // An emptied set removes the key instead of being stored as an empty set.
            if (dates.isEmpty()) {
                ((SharedPreferences) this.delegate).edit().remove(key).commit();
            } else {
                ((SharedPreferences) this.delegate).edit().putStringSet(key, dates).commit();
            }
        }
    }

    public void removeOldestFireDate() {
        synchronized (this) {
            Map<String, ?> all = ((SharedPreferences) this.delegate).getAll();
            long fireCount = ((SharedPreferences) this.delegate).getLong("fire-count", 0L);
            String oldestDate = null;
            String oldestKey = "";
            // Scans every string-set value and keeps the smallest day string, which is the
            // earliest day; on a tie, the first one seen wins.
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Set) {
                    Iterator it = ((Set) value).iterator();
                    while (it.hasNext()) {
                        String date = (String) it.next();
                        if (oldestDate == null || oldestDate.compareTo(date) > 0) {
                            oldestKey = entry.getKey();
                            oldestDate = date;
                        }
                    }
                }
            }
            HashSet dates = new HashSet(((SharedPreferences) this.delegate).getStringSet(oldestKey, new HashSet()));
            dates.remove(oldestDate);
            ((SharedPreferences) this.delegate).edit().putStringSet(oldestKey, dates).putLong("fire-count", fireCount - 1).commit();
        }
    }

    public ArrayList collectStoredDates() {
        ArrayList entries;
        synchronized (this) {
            entries = new ArrayList();
            for (Map.Entry<String, ?> entry : ((SharedPreferences) this.delegate).getAll().entrySet()) {
                if (entry.getValue() instanceof Set) {
                    // Today's day is removed from a copy, so the stored sets are not changed, and
                    // keys with nothing left are skipped.
                    HashSet dates = new HashSet((Set) entry.getValue());
                    dates.remove(formatDate(System.currentTimeMillis()));
                    if (!dates.isEmpty()) {
                        entries.add(new DateEntry(entry.getKey(), new ArrayList(dates)));
                    }
                }
            }
            long currentTimeMillis = System.currentTimeMillis();
            // Once the dates are collected, fire-global is set to now; updateGlobalDate later
            // compares against it by day.
            synchronized (this) {
                ((SharedPreferences) this.delegate).edit().putLong("fire-global", currentTimeMillis).commit();
            }
        }
        return entries;
    }

    public void pruneStoredDates() {
        synchronized (this) {
            SharedPreferences.Editor editor = ((SharedPreferences) this.delegate).edit();
            Map<String, ?> all = ((SharedPreferences) this.delegate).getAll();
            int keptCount = 0;
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Set) {
                    Set set = (Set) value;
                    String today = formatDate(System.currentTimeMillis());
                    String key = entry.getKey();
                    // Keys that hold today keep only today, and keys without it are removed, all
                    // through one editor. Example: a={d1, today} and b={d2} become a={today} with
                    // b deleted, and fire-count becomes 1.
                    if (set.contains(today)) {
                        HashSet dates = new HashSet();
                        dates.add(today);
                        editor.putStringSet(key, dates);
                        keptCount++;
                    } else {
                        editor.remove(key);
                    }
                }
            }
            // fire-count is set to the number of kept keys, or removed when none are kept. All of
            // the edits land in a single commit.
            if (keptCount == 0) {
                editor.remove("fire-count");
            } else {
                editor.putLong("fire-count", keptCount);
            }
            editor.commit();
        }
    }

    /**
     * Returns the first key whose set contains date, or null. getAll() has no defined order, so
     * this relies on each date living under only one key.
     */
    public String findDateForKey(String date) {
        synchronized (this) {
            for (Map.Entry<String, ?> entry : ((SharedPreferences) this.delegate).getAll().entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Set) {
                    for (Object stored : (Set) value) {
                        if (date.equals((String) stored)) {
                            return entry.getKey();
                        }
                    }
                }
            }
            return null;
        }
    }

    public static DispatchHolder getInstance() {
        DispatchHolder dispatchHolder;
        // Locking on the class object means concurrent first calls create only one instance, which
        // has kind 0 and a null delegate.
        synchronized (DispatchHolder.class) {
            if (instance == null) {
                instance = new DispatchHolder(0, false);
            }
            dispatchHolder = instance;
        }
        return dispatchHolder;
    }

    /**
     * Expects a kind-16 holder whose delegate is a LinkedHashMap. The getClass() calls throw
     * NullPointerException for a null map or key. Null values are stored as null, and a repeated
     * key keeps its first insertion position but takes the new value.
     */
    public void putAllValues(HashMap values) {
        Object stored;
        values.getClass();
        for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            key.getClass();
            LinkedHashMap valueMap = (LinkedHashMap) this.delegate;
            if (value == null) {
                stored = null;
            } else {
                ClassReference clazz = ReflectionHolder.createKotlinClass(value.getClass());
                // Values whose class matches one of the listed scalar, String or wrapper-array
                // classes are stored unchanged. The branch below handles everything else.
                if (!clazz.equals(ReflectionHolder.createKotlinClass(Boolean.TYPE)) && !clazz.equals(ReflectionHolder.createKotlinClass(Byte.TYPE)) && !clazz.equals(ReflectionHolder.createKotlinClass(Integer.TYPE)) && !clazz.equals(ReflectionHolder.createKotlinClass(Long.TYPE)) && !clazz.equals(ReflectionHolder.createKotlinClass(Float.TYPE)) && !clazz.equals(ReflectionHolder.createKotlinClass(Double.TYPE)) && !clazz.equals(ReflectionHolder.createKotlinClass(String.class)) && !clazz.equals(ReflectionHolder.createKotlinClass(Boolean[].class)) && !clazz.equals(ReflectionHolder.createKotlinClass(Byte[].class)) && !clazz.equals(ReflectionHolder.createKotlinClass(Integer[].class)) && !clazz.equals(ReflectionHolder.createKotlinClass(Long[].class)) && !clazz.equals(ReflectionHolder.createKotlinClass(Float[].class)) && !clazz.equals(ReflectionHolder.createKotlinClass(Double[].class)) && !clazz.equals(ReflectionHolder.createKotlinClass(String[].class))) {
                    // primitive arrays are stored boxed
                    Object[] boxed;
                    if (clazz.equals(ReflectionHolder.createKotlinClass(boolean[].class))) {
                        boolean[] source = (boolean[]) value;
                        Boolean[] result = new Boolean[source.length];
                        for (int i = 0; i < source.length; i++) {
                            result[i] = source[i];
                        }
                        boxed = result;
                    } else if (clazz.equals(ReflectionHolder.createKotlinClass(byte[].class))) {
                        byte[] source = (byte[]) value;
                        Byte[] result = new Byte[source.length];
                        for (int i = 0; i < source.length; i++) {
                            result[i] = source[i];
                        }
                        boxed = result;
                    } else if (clazz.equals(ReflectionHolder.createKotlinClass(int[].class))) {
                        // Each element is boxed one by one; for example, int[]{1, 2} becomes
                        // Integer[]{1, 2}.
                        int[] source = (int[]) value;
                        Integer[] result = new Integer[source.length];
                        for (int i = 0; i < source.length; i++) {
                            result[i] = source[i];
                        }
                        boxed = result;
                    } else if (clazz.equals(ReflectionHolder.createKotlinClass(long[].class))) {
                        long[] source = (long[]) value;
                        Long[] result = new Long[source.length];
                        for (int i = 0; i < source.length; i++) {
                            result[i] = source[i];
                        }
                        boxed = result;
                    } else if (clazz.equals(ReflectionHolder.createKotlinClass(float[].class))) {
                        float[] source = (float[]) value;
                        Float[] result = new Float[source.length];
                        for (int i = 0; i < source.length; i++) {
                            result[i] = source[i];
                        }
                        boxed = result;
                    } else if (clazz.equals(ReflectionHolder.createKotlinClass(double[].class))) {
                        double[] source = (double[]) value;
                        Double[] result = new Double[source.length];
                        for (int i = 0; i < source.length; i++) {
                            result[i] = source[i];
                        }
                        boxed = result;
                    } else {
                        // For any other type, the key and its class are reported and the method
                        // returns. Entries put before this one stay in the map, and the later ones
                        // are not processed.
                        MultiFunctionAdapter.throwIllegalArgumentDetailed("Key ", key, " has invalid type ", clazz);
                        return;
                    }
                    stored = boxed;
                } else {
                    stored = value;
                }
            }
            valueMap.put(key, stored);
        }
    }
}

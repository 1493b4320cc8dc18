/*
 * A holder whose two untyped slots, primary and secondary, carry different objects depending on
 * kind and on the constructor used. Each method casts the slots to the types its own role needs,
 * so it only works on an instance built for that role. The roles include a sparse position array
 * with a sorted list of SpanItem records, a per-view-holder info map with pooled entries, and
 * system bar appearance through a Window or WindowInsetsController. Others cover a WorkManager
 * token registry guarded by a lock object, hex hashing of Glide keys behind an LRU cache, a cached
 * availability check, and failing pending results and senders. The largest role is the screenshot
 * callback for widget configuration, which finds coloured markers in a bitmap and then retries,
 * reports a miss or hands a rectangle back to WidgetConfigureActivity.
 */
package unnamed;

import android.util.TypedValue;
import javax.inject.Provider;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.work.WorkerParameters;
import androidx.work.impl.Processor;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.utils.StopWorkRunnable;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ExceptionPassthroughInputStream;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.pool.FactoryPools;

import androidx.core.util.Pools;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.widget.RemoteViews;

import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.RecyclerView;
import androidx.collection.ArrayMap;
import androidx.compose.ui.text.platform.SynchronizedObject;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WidgetConfigureActivity;
import com.renroza.liquidglass.widgets.helper.CapturePalette;
import com.renroza.liquidglass.widgets.helper.MarkerBlobs;
import com.renroza.liquidglass.widgets.helper.ResizeCaptureBounds;
import com.renroza.liquidglass.widgets.helper.SquareWidgets;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.ArrayDeque;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.function.BiFunction;

import kotlin.jvm.functions.Function2;

/**
 * One class implements every listener, callback and provider interface here, so any instance
 * exposes all of them; only the methods whose casts match the slot contents chosen at construction
 * can run without a ClassCastException.
 */
public class CompositeHelper implements BiFunction<InvocationScope, Object, Object>, NamedListenerHolder, BitmapCallback,
        Downsampler.DecodeCallbacks, OnCompleteListener, Provider {

    /**
     * Selects the role. onError, onBitmap and toString branch on it directly, and the int-only
     * constructor uses it to decide what to allocate.
     */
    public int kind;
    public Object primary;
    public Object secondary;

    /**
     * Allocates the slot pair for the given kind. Kind 5 builds the LRU cache of 1000 and the
     * thread-safe pool of 10 that hashToHex reads. Kind 12 leaves both slots null, which
     * ensureCapacity and insertSorted can later fill lazily. Kind 18 pairs the SimpleArrayMap used
     * by putInfo, popInfo and clearUpdateFlag with the sparse array used by removeViewHolder. Kind
     * 27 creates two synchronized weak-keyed maps of the shape failAll reads, and any other kind
     * gets the ArrayList and HashMap used by listFor and getAssignableEntries.
     */
    public CompositeHelper(int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                primary = new LruCache(1000L);
                secondary = FactoryPools.threadSafe(10, new InstanceFactory(23));
                return;
            case 12:
                return;
            case 17:
                primary = new SynchronizedObject();
                secondary = new androidx.collection.LruCache(16);
                return;
            case 18:
                primary = new SimpleArrayMap(0);
                secondary = new LongSparseArray2(null);
                return;
            case 21:
                primary = new NodeVector(new Reference[16]);
                secondary = new ReferenceQueue<>();
                return;
            case 27:
                primary = Collections.synchronizedMap(new WeakHashMap<>());
                secondary = Collections.synchronizedMap(new WeakHashMap<>());
                return;
            default:
                primary = new ArrayList<>();
                secondary = new HashMap<>();
                return;
        }
    }

    /**
     * Stores both slots unchanged; the caller must pass objects whose types match the methods it
     * will call for this kind.
     */
    public CompositeHelper(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    // Same as above, with the two values given in the other order.
    public CompositeHelper(int kind, Object secondary, Object primary, boolean swapped) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Kind 20 keeps the context in secondary and leaves primary null so getCacheFile can build its
     * File on first use. Any other kind stores the Resources in primary and, in secondary, the
     * package name that owns a known string resource, which getStringResource later uses to
     * resolve names.
     */
    public CompositeHelper(Context widgetContext, int kind) {
        this.kind = kind;
        switch (kind) {
            case 20:
                secondary = widgetContext;
                primary = null;
                return;
            default:
                {
                    // Checked before getResources is called, so a null context fails here rather
                    // than during a later lookup.
                    ResultUtils.ensureNotNull(widgetContext);
                    Resources resources = widgetContext.getResources();
                    primary = resources;
                    secondary = resources.getResourcePackageName(
                            R.string.common_google_play_services_unknown_issue);
                    return;
                }
        }
    }

    /**
     * Kind 9 keeps the task in primary and the caller's timeout in secondary.
     */
    public CompositeHelper(TimedTask task, Duration timeout) {
        kind = 9;
        Duration defaultTimeout = DurationDefaults.DEFAULT_DURATION;
        this.primary = task;
        this.secondary = timeout;
    }

    /**
     * Kind 29 links one sender to an owner whose secondary is a map of senders; onComplete later
     * removes the sender from that owner's map.
     */
    public CompositeHelper(CompositeHelper owner, Sender sender) {
        kind = 29;
        this.primary = sender;
        Objects.requireNonNull(owner);
        this.secondary = owner;
    }

    /**
     * Kind 25 keeps both the window and its insets controller. Because secondary is the window
     * here, isNavigationBarLight and setSystemUiFlags take their window branch on this instance.
     */
    public CompositeHelper(Window w, ViewAnchor insetsListener) {
        kind = 25;
        WindowInsetsController controller = w.getInsetsController();
        primary = controller;
        secondary = w;
    }

    /**
     * Resets the position array to all -1, which every method here treats as an empty slot, and
     * drops the whole SpanItem list.
     */
    public void clearAll() {
        if (primary != null) {
            Arrays.fill((int[]) primary, -1);
        }
        secondary = null;
    }

    /**
     * With a window, this tests bit 8192 of the decor view visibility, the same bit
     * setLightStatusBar writes on that path. Without a window, it tests appearance bit 8 of the
     * controller, the bit setLightStatusBar writes there. It returns true only when that bit is
     * set.
     */
    public boolean isNavigationBarLight() {
        if (secondary != null) {
            int flags = ((Window) secondary).getDecorView().getSystemUiVisibility();
            if ((flags & 8192) == 0) {
                return false;
            }
        } else {
            ((WindowInsetsController) primary).setSystemBarsAppearance(0, 0);
            if ((((WindowInsetsController) primary).getSystemBarsAppearance() & 8) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Makes the position array cover index required. A first call allocates max(required, 10) + 1
     * slots, so required 3 gives 11 slots. Later calls double the length until it exceeds
     * required: length 11 with required 30 grows to 22 and then 44. Old values are copied and the
     * new tail is set to -1.
     */
    public void ensureCapacity(int required) {
        int[] positions = (int[]) primary;
        if (positions == null) {
            int[] created = new int[Math.max(required, 10) + 1];
            primary = created;
            Arrays.fill(created, -1);
        } else {
            if (required >= positions.length) {
                int length = positions.length;
                for (; length <= required; length *= 2) {
                }
                int[] grown = new int[length];
                primary = grown;
                System.arraycopy(positions, 0, grown, 0, positions.length);
                Arrays.fill(grown, positions.length, grown.length, -1);
            }
        }
    }

    /**
     * Drops every SpanItem at or after position, then lets trimTo clear the array from position
     * onward. trimTo then finds no later item and clears to the end.
     */
    public void removeFrom(int position) {
        List items = (ArrayList) secondary;
        if (items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                SpanItem item = (SpanItem) ((ArrayList) secondary).get(i);
                if (item.position >= position) {
                    ((ArrayList) secondary).remove(i);
                }
            }
        }
        trimTo(position);
    }

    /**
     * Opens length empty slots at position and pushes later entries right. Example: position 2 and
     * length 3 move the old slot 2 to slot 5, set slots 2 to 4 to -1, and add 3 to every SpanItem
     * at 2 or beyond. The copy count uses the length after ensureCapacity, so entries shifted past
     * the end are dropped.
     */
    public void insertGap(int position, int length) {
        if (primary == null) {
            return;
        }
        if (position >= ((int[]) primary).length) {
            return;
        }
        int end = position + length;
        ensureCapacity(end);
        System.arraycopy(((int[]) primary), position, ((int[]) primary), end,
                ((int[]) primary).length - position - length);
        Arrays.fill((int[]) primary, position, end, -1);
        List items = (ArrayList) secondary;
        if (items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                SpanItem item = (SpanItem) ((ArrayList) secondary).get(i);
                if (item.position >= position) {
                    item.position = item.position + length;
                }
            }
        }
    }

    /**
     * Deletes length slots starting at position and pulls later entries left, then sets the last
     * length slots of the array to -1. Example: position 2 and length 3 move slot 5 to slot 2,
     * delete SpanItems at 2, 3 and 4, and move an item at 7 to 4.
     */
    public void removeGap(int position, int length) {
        int[] positions = (int[]) primary;
        if (positions != null && position < positions.length) {
            int end = position + length;
            ensureCapacity(end);
            int[] current = (int[]) primary;
            System.arraycopy(current, end, current, position, current.length - position - length);
            int[] resized = (int[]) primary;
            Arrays.fill(resized, resized.length - length, resized.length, -1);
            List items = (ArrayList) secondary;
            if (items != null) {
                for (int i = items.size() - 1; i >= 0; i--) {
                    SpanItem item = (SpanItem) ((ArrayList) secondary).get(i);
                    int itemPosition = item.position;
                    if (itemPosition >= position) {
                        if (itemPosition < end) {
                            ((ArrayList) secondary).remove(i);
                        } else {
                            item.position = itemPosition - length;
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the list ordered by position and holds at most one item per position. The new item
     * goes before the first existing item whose position is equal or greater. An equal one is
     * removed first, so the new item takes its place, and the method returns before the cached
     * size is reused.
     */
    public void insertSorted(SpanItem block) {
        if (secondary == null) {
            secondary = new ArrayList();
        }
        int size = ((ArrayList) secondary).size();
        for (int i = 0; i < size; i++) {
            SpanItem existing = (SpanItem) ((ArrayList) secondary).get(i);
            if (existing.position == block.position) {
                ((ArrayList) secondary).remove(i);
            }
            if (existing.position >= block.position) {
                ((ArrayList) secondary).add(i, block);
                return;
            }
        }
        ((ArrayList) secondary).add(block);
    }

    /**
     * Clears array slots from newSize. It returns -1 when there is no array or newSize is outside
     * it. Otherwise it removes the item at exactly newSize and the first remaining item at or
     * beyond it. The clear then stops just after that item's position, or at the array end if
     * there is none. Example: length 20, newSize 5 and next item at 8 clear slots 5 to 8 and
     * return 9.
     */
    public int trimTo(int newSize) {
        if (primary == null) {
            return -1;
        }
        if (newSize >= ((int[]) primary).length) {
            return -1;
        }
        int len = -1;
        if (secondary != null) {
            SpanItem found = findExact(newSize);
            if (found != null) {
                ((ArrayList) secondary).remove(found);
            }
            int index = -1;
            int size = ((ArrayList) secondary).size();
            for (int i = 0; i < size; i++) {
                if (((SpanItem) ((ArrayList) secondary).get(i)).position >= newSize) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                SpanItem next = (SpanItem) ((ArrayList) secondary).get(index);
                ((ArrayList) secondary).remove(index);
                len = next.position;
            }
        }
        // With no list or no later item, the whole tail is cleared and the full array length is
        // returned.
        if (len == -1) {
            Arrays.fill(((int[]) primary), newSize, ((int[]) primary).length, -1);
            return ((int[]) primary).length;
        }

        // Adds one so the slot of the removed item is cleared too, capped at the array length.
        len += 1;
        int end = Math.min(len, ((int[]) primary).length);
        Arrays.fill(((int[]) primary), newSize, end, -1);
        len = end;
        return len;
    }

    /**
     * Relies on the list order kept by insertSorted, so the scan stops at the first item at or
     * past limit and skips items before start. Within range, it returns the first item that has
     * unwantedGap set or whose gapDirection equals layoutType, or any item when layoutType is 0.
     */
    public SpanItem findEntry(int start, int limit, int layoutType) {
        List items = (ArrayList) secondary;
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                SpanItem block = (SpanItem) ((ArrayList) secondary).get(i);
                if (block.position >= limit) return null;
                if (block.position < start) continue;
                if (layoutType == 0 || block.gapDirection == layoutType || block.unwantedGap) return block;
            }
            return null;
        }
        return null;
    }

    /**
     * Scans from the end and returns the last item whose position equals index, or null when the
     * list is absent or holds no match.
     */
    public SpanItem findExact(int index) {
        List items = (ArrayList) secondary;
        if (items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                SpanItem item = (SpanItem) ((ArrayList) secondary).get(i);
                if (item.position == index) return item;
            }
        }
        return null;
    }

    /**
     * Clears bit 1 of the holder's entry and leaves the PRE and POST bits that popInfo tests. A
     * holder with no entry is ignored.
     */
    public void clearUpdateFlag(RecyclerView.ViewHolder vh) {
        RecyclableEntry token = (RecyclableEntry) ((SimpleArrayMap) primary).get(vh);
        if (token == null) {
            return;
        }
        token.refCount &= ~1;
    }

    /**
     * Searches the sparse array from its end and handles only the first slot found holding this
     * holder. The slot is marked REMOVED and needsGc is set instead of shifting the arrays. The
     * holder's entry is then taken out of the map, reset and returned to the shared pool for reuse
     * by RecyclableEntry.obtain.
     */
    public void removeViewHolder(RecyclerView.ViewHolder vh) {
        LongSparseArray2 sparseArray = (LongSparseArray2) secondary;
        for (int i = sparseArray.size() - 1; i >= 0; i--) {
            if (vh != sparseArray.valueAt(i)) {
                continue;
            }
            Object value = sparseArray.values[i];
            if (value != DatabaseChanges.REMOVED) {
                sparseArray.values[i] = DatabaseChanges.REMOVED;
                sparseArray.needsGc = true;
            }
            break;
        }
        RecyclableEntry info = (RecyclableEntry) ((SimpleArrayMap) primary).remove(vh);
        if (info != null) {
            info.refCount = 0;
            info.startPoint = null;
            info.endPoint = null;
            RecyclableEntry.POOL.release(info);
        }
    }

    /**
     * Reuses the holder's entry or takes a pooled one, stores the info as endPoint and sets bit 8,
     * the POST flag popInfo reads.
     */
    public void putInfo(RecyclerView.ViewHolder viewHolder, RecyclerView.ItemAnimator.ItemHolderInfo period) {
        SimpleArrayMap info = (SimpleArrayMap) primary;
        RecyclableEntry entry = (RecyclableEntry) info.get(viewHolder);
        if (entry == null) {
            entry = RecyclableEntry.obtain();
            info.put(viewHolder, entry);
        }
        entry.endPoint = period;
        entry.refCount |= 8;
    }

    /**
     * Returns and consumes one stored info: flag 4 yields startPoint and flag 8 yields endPoint.
     * It returns null when the holder has no entry or the flag bit is not set. Once neither bit 4
     * nor bit 8 remains (mask 0xc), the entry is released. Example: refCount 9 (bits 1 and 8)
     * popped with 8 leaves 1, so the entry is freed even though bit 1 is still set.
     */
    public RecyclerView.ItemAnimator.ItemHolderInfo popInfo(RecyclerView.ViewHolder viewHolder, int prePostFlag) {
        SimpleArrayMap info = (SimpleArrayMap) primary;
        int index = info.indexOfKey(viewHolder);
        if (index < 0) {
            return null;
        }
        RecyclableEntry entry = (RecyclableEntry) info.valueAt(index);
        if (entry == null) {
            return null;
        }
        if ((entry.refCount & prePostFlag) == 0) {
            return null;
        }
        // The bit is cleared before the flag is checked for PRE or POST, so an unsupported flag
        // that happened to be set is consumed on the way to the failure.
        entry.refCount &= ~prePostFlag;

        RecyclerView.ItemAnimator.ItemHolderInfo token;
        if (prePostFlag == 4) {
            token = entry.startPoint;
        } else if (prePostFlag == 8) {
            token = entry.endPoint;
        } else {
            ArgumentChecks.fail("Must provide flag PRE or POST");
            return null;
        }

        if ((entry.refCount & 0xc) == 0) {
            info.removeAt(index);
            entry.refCount = 0;
            entry.startPoint = null;
            entry.endPoint = null;
            RecyclableEntry.POOL.release(entry);
        }
        return token;
    }

    /**
     * Kind 1 pairs an executor in primary with an empty ArrayMap in secondary.
     */
    public CompositeHelper(ExecutorService auxiliaryExecutor) {
        kind = 1;
        secondary = new ArrayMap(0);
        this.primary = auxiliaryExecutor;
    }

    /**
     * Resolves a string by resource name inside the package captured by the Context constructor.
     * An identifier of 0 is what getIdentifier returns for a missing name, and it maps to null.
     */
    public String getStringResource(String name) {
        String pkg = (String) secondary;
        Resources res = (Resources) primary;
        int identifier = res.getIdentifier(name, "string", pkg);
        if (identifier == 0) {
            return null;
        }
        return res.getString(identifier);
    }

    /**
     * With a window, darkIcons ORs flags into the decor view visibility, otherwise it masks them
     * out. With only a controller, darkensImage is used as the mask: passing it as the value sets
     * those appearance bits, and passing 0 clears them.
     */
    public void setSystemUiFlags(int flags, int darkensImage, boolean darkIcons) {
        if (secondary != null) {
            if (darkIcons) {
                View decorView = ((Window) secondary).getDecorView();
                decorView.setSystemUiVisibility(flags | decorView.getSystemUiVisibility());
            } else {
                View decorView = ((Window) secondary).getDecorView();
                decorView.setSystemUiVisibility((~flags) & decorView.getSystemUiVisibility());
            }
        } else {
            if (darkIcons) {
                ((WindowInsetsController) primary).setSystemBarsAppearance(darkensImage, darkensImage);
            } else {
                ((WindowInsetsController) primary).setSystemBarsAppearance(0, darkensImage);
            }
        }
    }

    /**
     * Pairs visibility bit 8192 with appearance bit 8, the bits isNavigationBarLight reads back.
     */
    public void setLightStatusBar(boolean darkIcons) {
        setSystemUiFlags(8192, 8, darkIcons);
    }

    /**
     * Builds the cache-directory File named volley once and returns that same object on every
     * later call. It needs the kind 20 context in secondary.
     */
    public File getCacheFile() {
        if (primary == null) {
            primary = new File(((Context) secondary).getCacheDir(), "volley");
        }
        return (File) primary;
    }

    /**
     * All three registry methods lock the same object, which the kind 15 constructor creates for
     * this purpose, so lookups, additions and removals on the shared TokenRegistry do not
     * interleave.
     */
    public boolean containsKey(WorkIdentity id) {
        Object lock = secondary;
        synchronized (lock) {
            return ((TokenRegistry) primary).tokens.containsKey(id);
        }
    }

    public StartStopToken getEntry(WorkIdentity key) {
        // The getClass call makes a null key throw at once, before the lock is taken.
        key.getClass();
        Object lock = secondary;
        synchronized (lock) {
            return ((TokenRegistry) primary).obtainToken(key);
        }
    }

    /**
     * Kind 24 converts the animation's lower and upper bounds; toString prints them in that order.
     */
    public CompositeHelper(WindowInsetsAnimation.Bounds animation) {
        kind = 24;
        primary = InsetsBounds.fromInsets(animation.getLowerBound());
        secondary = InsetsBounds.fromInsets(animation.getUpperBound());
    }

    /**
     * Needs the kind 26 layout: secondary must be the TaskExecutor, and the runnable runs later on
     * its task thread, not on the caller's thread.
     */
    public void enqueueTask(StartStopToken request, WorkerParameters.RuntimeExtras job) {
        request.getClass();
        ((TaskExecutor) secondary).executeOnTaskThread(new DispatchRunnable4(3, this, request, job));
    }

    /**
     * Builds a StopWorkRunnable against the Processor in primary, passing false and the caller's
     * reason through, and runs it on the task thread.
     */
    public void enqueueLoad(StartStopToken request, int reason) {
        request.getClass();
        ((TaskExecutor) secondary).executeOnTaskThread(new StopWorkRunnable((Processor) primary, request, false, reason));
    }

    /**
     * Both arguments are null-checked through getClass before they are stored.
     */
    public CompositeHelper(Processor diskCache, TaskExecutor singleThreadService) {
        kind = 26;

        diskCache.getClass();
        singleThreadService.getClass();
        primary = diskCache;
        secondary = singleThreadService;
    }

    /**
     * Despite its name, this removes the token from the registry under the lock and returns it, so
     * a second call for the same key gets whatever removeToken yields once the token has gone.
     */
    public StartStopToken peekEntry(WorkIdentity key) {
        Object lock = secondary;
        synchronized (lock) {
            return ((TokenRegistry) primary).removeToken(key);
        }
    }

    /**
     * secondary gets a fresh private Object that serves only as the lock for containsKey, getEntry
     * and peekEntry.
     */
    public CompositeHelper(TokenRegistry memoryCache) {
        kind = 15;
        primary = memoryCache;
        secondary = new Object();
    }

    @Override
    public void setListener(SupportSQLiteProgram listener) {
        // Binds the argument array held in secondary to the program through
        // SimpleSQLiteQuery.bind.
        SimpleSQLiteQuery.bind(listener, (Object[]) secondary);
    }

    @Override
    public String getName() {
        return (String) primary;
    }

    @Override
    public Object apply(InvocationScope scope, Object value) {
        // Forwards both arguments to the two-argument Kotlin function stored in primary and
        // returns its result.
        return ((Function2) primary).invoke(scope, value);
    }

    /**
     * Records key once in the ordered key list that getAssignableEntries walks, then returns that
     * key's list, creating it when absent. The list handed back is the one stored in the map, so
     * anything added to it later appears in getAssignableEntries, although those additions happen
     * outside this lock.
     */
    public List listFor(String key) {
        List list;
        synchronized (this) {
            if (!((ArrayList) primary).contains(key)) {
                ((ArrayList) primary).add(key);
            }
            list = (List) ((HashMap) secondary).get(key);
            if (list == null) {
                list = new ArrayList<>();
                ((HashMap) secondary).put(key, list);
            }
        }
        return list;
    }

    public void setLightNavigationBar(boolean darkIcons) {
        // Uses 16 both as the visibility bit and as the appearance mask.
        setSystemUiFlags(16, 16, darkIcons);
    }

    @Override
    public void onError(String errorMessage) {
        // Kind 22 handles a failed marker screenshot. It refreshes the widget provider, restores
        // the neighbour candidates and posts the next step to the UI handler, with no retry of the
        // shot.
        if (kind == 22) {
            Log.e("WidgetConfigure", "Marker screenshot failed: " + errorMessage);
            WidgetConfigureActivity activity = (WidgetConfigureActivity) secondary;
            int lastId = WidgetConfigureActivity.lastWidgetId;

            activity.refreshWidgetProvider();
            Log.d("WidgetConfigure", "Widget restored via provider refresh");
            activity.restoreCandidates();
            activity.uiHandler.post(new WidgetConfigureTask(this, 0));
            return;
        }

        // Any other kind handles a failed clean shot. It restores the candidates and runs the
        // Runnable in primary directly on the calling thread.
        Log.e("WidgetConfigure", "Clean screenshot for the neighbours failed: " + errorMessage);
        WidgetConfigureActivity activity = (WidgetConfigureActivity) secondary;
        int lastId = WidgetConfigureActivity.lastWidgetId;
        activity.restoreCandidates();
        ((Runnable) primary).run();
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        // Kind 22 handles the marker screenshot. It works out where the tapped widget should be,
        // records the coloured markers of neighbour candidates, and flood-fills the magenta marker
        // near that point. It then either re-sends markers and shoots again, or finishes as a miss
        // or a hit.
        if (kind == 22) {
            WidgetConfigureActivity activity = (WidgetConfigureActivity) secondary;
            // The first pass records shot and each retry records reshot; scanIndex counts the
            // extra looks.
            activity.markTiming(activity.scanIndex == 0 ? "shot" : "reshot");
            WidgetConfigureActivity activity1 = (WidgetConfigureActivity) secondary;

            // A finished activity gets no further processing; the bitmap is recycled at once.
            if (activity1.finished) {
                bitmap.recycle();
                return;
            }

            // The marker point comes from the first usable source. That is the centre of the
            // launcher source bounds, then the centre of the saved rectangle, then the screen
            // centre. Example: saved x 100, y 200, width 300 and height 150 give (250, 275).
            Rect src = activity1.getIntent().getSourceBounds();
            int[] loc;
            if (src != null && src.width() > 0 && src.height() > 0) {
                loc = new int[]{src.centerX(), src.centerY()};
            } else {
                int savedX = WidgetConfigureActivity.getSavedX(activity1.widgetId, activity1);
                int savedY = WidgetConfigureActivity.getSavedY(activity1.widgetId, activity1);
                float savedW = WidgetConfigureActivity.getSavedWidth(activity1.widgetId, activity1);
                float savedH = WidgetConfigureActivity.getSavedHeight(activity1.widgetId, activity1);

                if (savedX >= 0 && savedY >= 0 && savedW > 0 && savedH > 0) {
                    loc = new int[]{
                            savedX + (int) (savedW / 2f),
                            savedY + (int) (savedH / 2f),
                    };
                } else {
                    loc = new int[]{
                            activity1.screenWidth / 2,
                            activity1.screenHeight / 2
                    };
                }
            }

            int markerX = loc[0];
            int markerY = loc[1];
            Log.d("WidgetConfigure", "Scanning " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + " near (" + markerX + "," + markerY + ")");
            WidgetConfigureActivity activity2 = (WidgetConfigureActivity) secondary;
            ArrayList ars3 = activity2.candidateIds;

            // Neighbour scanning runs only when candidate bounds exist and there is at least one
            // candidate id.
            if (activity2.candidateBounds != null && !ars3.isEmpty()) {
                try {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    int k = ars3.size();

                    // Holds one byte per pixel with the candidate index, where -1 means no
                    // candidate. Each row is read once and split into runs of equal palette index
                    // so a whole run is filled in one call. Indexes outside 0 to k-1 are left at
                    // -1.
                    byte[] grid = new byte[w * h];
                    Arrays.fill(grid, (byte) -1);

                    int[] rowBuf = new int[w];
                    for (int y = 0; y < h; y++) {
                        bitmap.getPixels(rowBuf, 0, w, 0, y, w, 1);

                        int x = 0;
                        while (x < w) {
                            int idx = CapturePalette.index(rowBuf[x]);

                            int end = x + 1;
                            while (end < w && CapturePalette.index(rowBuf[end]) == idx) {
                                end++;
                            }

                            if (idx >= 0 && idx < k) {
                                Arrays.fill(grid, y * w + x, y * w + end, (byte) idx);
                            }

                            x = end;
                        }
                    }

                    // For each candidate, MarkerBlobs.find gives null or an array whose first four
                    // values are used as left, top, right and bottom. The fifth value divided by
                    // the rectangle area gives the fill d that is logged.
                    int[][] rects = MarkerBlobs.find(grid, w, h, k);
                    for (int i = 0; i < k; i++) {
                        if (rects[i] == null) continue;

                        Rect marker = new Rect(rects[i][0], rects[i][1], rects[i][2], rects[i][3]);
                        int appWidgetId = (Integer) ars3.get(i);

                        float d = (float) rects[i][4] / (float) (marker.width() * marker.height());
                        ComponentName component = (ComponentName) activity2.candidateComponents.get(i);

                        int side = SquareWidgets.sideDp(activity2, appWidgetId,
                                component.getClassName());

                        // For a square widget, its side in dp is converted with the screen
                        // density. ResizeCaptureBounds.square returns left, top, width and height,
                        // which are turned back into right and bottom here.
                        if (side > 0) {
                            int pxSide = Math.round(side * activity2.density);
                            int[] aligned = ResizeCaptureBounds.square(marker.left, marker.top,
                                    marker.width(), marker.height(), pxSide);

                            marker.set(aligned[0], aligned[1],
                                    aligned[0] + aligned[2], aligned[1] + aligned[3]);
                        }
                        // A non-null slot marks the candidate as located, and the counting loops
                        // below rely on that.
                        activity2.candidateBounds[i] = marker;

                        WidgetCaptureUpdates.Session session = activity2.captureSession;
                        if (session != null) {
                            session.prioritizeOnClose(appWidgetId);
                        }
                        Log.d("WidgetConfigure",
                                "Cascade candidate " + appWidgetId + " ON-SCREEN at " + marker
                                        + " fill=" + d);
                    }
                } catch (Exception e) {
                    Log.e("WidgetConfigure", "scanCandidateMarkers failed", e);
                }
            }
            float density = activity1.density;
            GlassAccessibilityService service = GlassAccessibilityService.instance;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // The search window is a square of 300 dp radius around the marker point, clipped to
            // the bitmap. Example: density 2, marker (100, 900) and a 1080x2400 bitmap give a 600
            // px radius and a 700x1200 window from (0, 300).
            int radiusPx = (int) (density * 300f);
            int scanLeft = Math.max(0, markerX - radiusPx);
            int scanTop = Math.max(0, markerY - radiusPx);
            int scanRight = Math.min(w, markerX + radiusPx);
            int scanBottom = Math.min(h, markerY + radiusPx);

            int windowW = scanRight - scanLeft;
            int windowH = scanBottom - scanTop;
            Rect found = null;

            if (windowW > 0 && windowH > 0) {
                int windowSize = windowW * windowH;
                int[] windowPixels = new int[windowSize];

                // Reads only the window, with stride windowW, so window-local index y * windowW +
                // x is used for every array below.
                bitmap.getPixels(windowPixels, 0, windowW, scanLeft, scanTop, windowW, windowH);
                boolean[] isMkr = new boolean[windowSize];

                int total = 0;
                for (int i = 0; i < windowSize; i++) {
                    if (GlassAccessibilityService.isOpaqueMagenta(windowPixels[i])) {
                        isMkr[i] = true;
                        total++;
                    }
                }

                // Fewer than 100 magenta marker pixels in the window counts as no marker, and no fill
                // is seeded.
                if (total >= 100) {
                    int seedX, seedY, i;

                    // The seed is the marker point in window coordinates, clamped into the window;
                    // a negative marker coordinate falls back to the window centre.
                    if (markerX < 0 || markerY < 0) {
                        seedX = windowW / 2;
                        seedY = windowH / 2;
                    } else {
                        seedX = Math.min(windowW - 1, Math.max(0, markerX - scanLeft));
                        seedY = Math.min(windowH - 1, Math.max(0, markerY - scanTop));
                    }
                    i = seedY * windowW + seedX;

                    // Search outward in square rings for the nearest marker pixel.
                    if (!isMkr[i]) {
                        // Each ring is scanned along its top and bottom rows first and then down
                        // its left and right columns, clipped to the window. The first marker
                        // pixel met becomes the seed, and with maxDist equal to the larger window
                        // side the rings reach every pixel.
                        int maxDist = Math.max(windowW, windowH);
                        i = -1;
                        for (int dist = 1; dist < maxDist; dist++) {
                            int l1 = Math.max(0, seedX - dist);
                            int r1 = Math.min(windowW - 1, seedX + dist);
                            int t1 = Math.max(0, seedY - dist);
                            int b1 = Math.min(windowH - 1, seedY + dist);
                            int seed = -1;

                            for (int x = l1; ; x++) {
                                if (x > r1) {
                                    for (int y = t1; y <= b1; y++) {
                                        if (isMkr[y * windowW + l1]) {
                                            seed = y * windowW + l1;
                                            break;
                                        }
                                        if (isMkr[y * windowW + r1]) {
                                            seed = y * windowW + r1;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                if (isMkr[t1 * windowW + x]) {
                                    seed = t1 * windowW + x;
                                    break;
                                }
                                if (isMkr[b1 * windowW + x]) {
                                    seed = b1 * windowW + x;
                                    break;
                                }
                            }
                            if (seed >= 0) {
                                i = seed;
                                break;
                            }
                        }
                    }

                    // Grows a 4-connected region of marker pixels from the seed. The ArrayDeque is
                    // used as a stack, and each pixel is flagged in values before it is pushed, so
                    // it is queued at most once. The loop counts the region in s and tracks its
                    // bounding box.
                    if (i >= 0) {
                        int s = 0;
                        ArrayDeque<Integer> deque = new ArrayDeque<>();
                        boolean[] values = new boolean[windowSize];

                        deque.push(i);
                        values[i] = true;
                        int minX = windowW, maxX = -1;
                        int minY = windowH, maxY = -1;

                        while (!deque.isEmpty()) {
                            int cur = deque.pop();
                            int cx = cur % windowW;
                            int cy = cur / windowW;

                            if (cx < minX) minX = cx;
                            if (cx > maxX) maxX = cx;
                            if (cy < minY) minY = cy;
                            if (cy > maxY) maxY = cy;

                            s++;
                            int px, py;
                            if (cx > 0 && isMkr[px = cur - 1] && !values[px]) {
                                values[px] = true;
                                deque.push(px);
                            }
                            if (cx < windowW - 1 && isMkr[px = cur + 1] && !values[px]) {
                                values[px] = true;
                                deque.push(px);
                            }
                            if (cy > 0 && isMkr[py = cur - windowW] && !values[py]) {
                                values[py] = true;
                                deque.push(py);
                            }
                            if (cy < windowH - 1 && isMkr[py = cur + windowW] && !values[py]) {
                                values[py] = true;
                                deque.push(py);
                            }
                        }

                        // Fill is the region size divided by its bounding-box area, e.g. 16000
                        // pixels in a 200x100 box give 0.8. It is stored in the static
                        // cachedDensity, which the solid-block checks below read even when the
                        // region is too small to count.
                        long boxArea = (long) (maxX - minX + 1) * (maxY - minY + 1);
                        float f = (boxArea > 0) ? (float) s / boxArea : 0f;
                        GlassAccessibilityService.cachedDensity = f;
                        Log.d("GlassA11yService", "scanForMarker: blob=" + s + "px (total marker "
                                + total + ", fill " + Math.round(f * 100) + "%)");

                        // The region must have at least 100 pixels. The +1 turns the inclusive max
                        // into Rect's exclusive right and bottom, and the window offset converts
                        // back to bitmap coordinates.
                        if (s >= 100) {
                            found = new Rect(
                                    scanLeft + minX,
                                    scanTop + minY,
                                    scanLeft + maxX + 1,
                                    scanTop + maxY + 1);
                        }
                    }
                }
            }
            activity1.markTiming("scan");
            WidgetConfigureActivity activity3 = (WidgetConfigureActivity) secondary;
            // A capture needs the found rectangle to be at least 50 px on both sides; the final
            // branch below applies the same size test.
            boolean captured = (found != null && found.width() >= 50 && found.height() >= 50);
            boolean retryCapture;
            ArrayList ids = activity3.candidateIds;

            // located counts candidates already bounded. isSizeStable is asked for each unbounded
            // one, and any true marks widgetMoved. anySeen is true when this pass bounded more
            // than the previous one, and processedCount keeps the count for the next pass.
            if (activity3.candidateBounds != null && !ids.isEmpty()) {
                int located = 0;
                boolean widgetMoved = false;
                for (int i = 0; i < ids.size(); i++) {
                    if (activity3.candidateBounds[i] != null) {
                        located++;
                        continue;
                    }
                    Integer wid = (Integer) ids.get(i);
                    boolean hasUpdate = WidgetConfigureActivity.isSizeStable(wid, activity3.getApplicationContext());
                    if (hasUpdate)
                        widgetMoved = true;
                }
                boolean anySeen = located > activity3.processedCount;
                activity3.processedCount = located;
                boolean alone = (located == ids.size());

                // A miss retries unless the session is speculative and two extra looks are done.
                // When every candidate is located, there is no retry. Otherwise a retry follows if
                // any listed reason holds: for example, provisional 3 against 1 located plus the
                // capture (3 > 2) retries.
                if (!captured && (!activity3.speculative || activity3.scanIndex < 2)) {
                    retryCapture = true;
                } else if (alone) {
                    retryCapture = false;
                } else {
                    int provisional = 0;
                    for (int v : (Collection<Integer>) activity3.candidateProviderIds.values()) {
                        provisional += v;
                    }
                    retryCapture = activity3.scanIndex == 0 ||
                            widgetMoved ||
                            (provisional > located + (captured ? 1 : 0)) ||
                            (provisional == 0 && activity3.scanIndex < 2) ||
                            (anySeen && activity3.scanIndex > 0) ||
                            (activity3.speculative && activity3.scanIndex < 2);
                    WidgetHelper.logDebugWithIndex(
                            new StringBuilder("Cascade: ").append(located).append(" of ").append(ids.size())
                                    .append(" neighbours found; retry=").append(retryCapture).append(" after "),
                            activity3.scanIndex, " extra looks",
                            "WidgetConfigure");
                }
            } else {
                // Without neighbour candidates, only a miss triggers another look.
                retryCapture = !captured;
            }

            // At most three extra looks happen because scanIndex is checked before it is
            // incremented. This bitmap is recycled before the markers are re-sent, and the next
            // shot is scheduled 350 ms later.
            if (retryCapture && activity3.scanIndex < 3) {
                activity3.scanIndex++;

                bitmap.recycle();
                WidgetConfigureActivity activity4 = (WidgetConfigureActivity) secondary;
                ArrayList ars2 = activity4.candidateIds;

                if (activity4.candidateBounds != null) {
                    try {
                        AppWidgetManager manager = AppWidgetManager.getInstance(activity4);
                        int resent = 0;
                        for (int i = 0; i < ars2.size(); i++) {
                            if (activity4.candidateBounds[i] != null)
                                continue;
                            int appWidgetId = (Integer) ars2.get(i);
                            // Markers are re-sent only to candidates still without bounds, each in
                            // its own colour taken from markerColors by index.
                            RemoteViews markerView = new RemoteViews(activity4.getPackageName(),
                                    R.layout.new_app_widget);
                            markerView.setInt(R.id.widget_root, "setBackgroundColor",
                                    WidgetConfigureActivity.markerColors[i]);
                            markerView.setViewVisibility(R.id.widget_blur_background, View.GONE);
                            markerView.setViewVisibility(R.id.widget_hint_text, View.GONE);

                            ComponentName component = (ComponentName) activity4.candidateComponents.get(i);
                            String className = component.getClassName();
                            int squareDp = SquareWidgets.sideDp(activity4.getApplicationContext(), appWidgetId,
                                    className);

                            // Square widgets get both layout sides set; other widgets get only
                            // their rendered height when it is known.
                            if (squareDp > 0) {
                                markerView.setViewLayoutWidth(R.id.widget_root, squareDp, TypedValue.COMPLEX_UNIT_DIP);
                                markerView.setViewLayoutHeight(R.id.widget_root, squareDp, TypedValue.COMPLEX_UNIT_DIP);
                            } else {
                                int dp = WidgetConfigureActivity.getRenderedHeightDp(
                                        activity4.getApplicationContext(), appWidgetId, className);
                                if (dp > 0) {
                                    markerView.setViewLayoutHeight(R.id.widget_root, dp, TypedValue.COMPLEX_UNIT_DIP);
                                }
                            }
                            manager.updateAppWidget(appWidgetId, markerView);
                            resent++;
                        }
                        if (resent > 0) {
                            Log.d("WidgetConfigure",
                                    "Cascade: re-sent the marker to " + resent + " widget(s)");
                        }
                    } catch (Exception e) {
                        Log.w("WidgetConfigure", "remarkMissingCandidates failed", e);
                    }
                }
                // Only a miss repaints the tapped widget as a marker; a captured widget keeps its
                // current view for the next shot.
                if (!captured) {
                    ((WidgetConfigureActivity) secondary).setWidgetToMarker();
                }
                Handler h2 = ((WidgetConfigureActivity) secondary).uiHandler;
                GlassAccessibilityService svc = (GlassAccessibilityService) primary;
                h2.postDelayed(new DispatchRunnable4(1, this, svc, this), 350L);
                return;
            }
            // The size is read before recycle because the final steps need it after the bitmap is
            // gone.
            int screenW = bitmap.getWidth();
            int screenH = bitmap.getHeight();
            bitmap.recycle();

            // Only speculative runs can reject a found blob. It is rejected when it is more than
            // 24 px off the host cell in either dimension, or no cell exists, and its fill is
            // under 0.8. Its size must also fall outside 0.7 to 1.35 of the expected size.
            // Example: expected 300x300 and blob 150x300 give a width ratio of 0.5, so it is
            // treated as a speck.
            boolean isBloc = false;
            WidgetConfigureActivity activity5 = (WidgetConfigureActivity) secondary;
            if (activity5.speculative && found != null) {
                Rect cellRect = GlassAccessibilityService.hostViewRectAt(markerX, markerY);
                boolean sizeMismatch = cellRect == null
                        || Math.abs(found.width() - cellRect.width()) > 24
                        || Math.abs(found.height() - cellRect.height()) > 24;
                boolean solidBlock = (GlassAccessibilityService.cachedDensity >= 0.8f);

                if (sizeMismatch && !solidBlock) {
                    int[] exp = activity5.getSourceSize();
                    if (exp != null && exp[0] > 0 && exp[1] > 0) {
                        float rw = found.width() / (float) exp[0];
                        float rh = found.height() / (float) exp[1];
                        if (!(rw >= 0.7f && rw <= 1.35f && rh >= 0.7f && rh <= 1.35f)) {
                            isBloc = true;
                        }
                    }
                }
            }

            if (isBloc) {
                Log.i("WidgetConfigure",
                        "CAPTURE speck: " + found.width() + "x" + found.height()
                                + " at " + found.left + "," + found.top
                                + " is not widget "
                                + ((WidgetConfigureActivity) secondary).widgetId
                                + " — treated as a miss");
            }

            // A miss counts the neighbours that were located and refreshes the provider so the
            // widget is drawn normally again.
            if (found == null || found.width() < 50 || found.height() < 50 || isBloc) {
                int othersFound = 0;
                Rect[] candidateRects = ((WidgetConfigureActivity) secondary).candidateBounds;
                if (candidateRects != null) {
                    for (Rect rect : candidateRects) {
                        if (rect != null) {
                            othersFound += 1;
                        }
                    }
                }

                Log.i("WidgetConfigure", "CAPTURE miss: the tapped widget's marker was"
                        + " not in the photograph (" + othersFound
                        + " of " + ((WidgetConfigureActivity) secondary).candidateIds.size()
                        + " other widgets were, after "
                        + ((WidgetConfigureActivity) secondary).scanIndex
                        + " extra look(s))");

                Log.w("WidgetConfigure", "Marker detection failed, found=" + found);
                ((WidgetConfigureActivity) secondary).refreshWidgetProvider();
                Log.d("WidgetConfigure", "Widget restored via provider refresh");

                WidgetConfigureActivity activity7 = (WidgetConfigureActivity) secondary;
                // In dynamic mode outside speculative runs, a miss still saves a rectangle. It
                // uses the host cell if that cell is over 40 px on both sides, otherwise the
                // expected size centred on the marker point. The default side is 120 dp: at
                // density 3 a marker at (500, 1000) gives 360x360 at (320, 820).
                if (!activity7.speculative && WidgetPlacementTracker.isDynamicGlass(activity7.getApplicationContext())) {
                    Rect cellRect = GlassAccessibilityService.hostViewRectAt(markerX, markerY);
                    int cellW, cellH, left, top;

                    if (cellRect != null && cellRect.width() > 40 && cellRect.height() > 40) {
                        left = cellRect.left;
                        top = cellRect.top;
                        cellW = cellRect.width();
                        cellH = cellRect.height();
                    } else {
                        int[] exp = ((WidgetConfigureActivity) secondary).getSourceSize();
                        cellW = (exp != null && exp[0] > 0) ? exp[0]
                                : (int) (((WidgetConfigureActivity) secondary).density * 120);
                        cellH = (exp != null && exp[1] > 0) ? exp[1]
                                : (int) (((WidgetConfigureActivity) secondary).density * 120);

                        left = markerX - cellW / 2;
                        top = markerY - cellH / 2;
                    }

                    LogFormat.appendAndLog(
                            new StringBuilder("Dynamic miss — saving rect from the launcher's bounds and repainting: ")
                                    .append(cellW).append("x").append(cellH).append(" at "),
                            left, ",", top, "WidgetConfigure");
                    WidgetConfigureActivity.onWidgetLocated((WidgetConfigureActivity) secondary, left, top, cellW, cellH,
                            screenW, screenH);
                    return;
                }

                WidgetConfigureActivity activity8 = (WidgetConfigureActivity) secondary;
                // When some neighbours were located, their found state is cleared and the next
                // step runs 600 ms later. Otherwise the candidates are restored and the next step
                // runs at once.
                Runnable nextStep = activity8.speculative ? new WidgetConfigureTask(this, 1)
                        : new WidgetConfigureTask(this, 2);

                if (othersFound > 0) {
                    GlassAccessibilityService svc = (GlassAccessibilityService) primary;
                    activity8.clearFoundCandidates();
                    activity8.uiHandler.postDelayed(new DispatchRunnable4(0, activity8, svc, nextStep), 600L);
                } else {
                    activity8.restoreCandidates();
                    nextStep.run();
                }
            } else {
                int originalW = screenW;
                int originalH = screenH;

                Rect[] bounds = ((WidgetConfigureActivity) secondary).candidateBounds;
                int i = 0;
                if (bounds != null) {
                    for (Rect bound : bounds) {
                        if (bound != null) {
                            i += 1;
                        }
                    }
                }

                StringBuilder msgBuilder = new StringBuilder();
                msgBuilder.append("CAPTURE hit: ");
                msgBuilder.append(found.width());
                msgBuilder.append("x");
                msgBuilder.append(found.height());
                msgBuilder.append(" at ");
                msgBuilder.append(found.left);
                msgBuilder.append(",");

                msgBuilder.append(found.top);
                msgBuilder.append(" — and ");
                msgBuilder.append(i);
                msgBuilder.append(" of ");
                msgBuilder.append(((WidgetConfigureActivity) secondary).candidateIds.size());
                msgBuilder.append(" other widgets, after ");
                msgBuilder.append(((WidgetConfigureActivity) secondary).scanIndex);
                msgBuilder.append(" extra look(s)");
                Log.i("WidgetConfigure", msgBuilder.toString());

                Log.d("WidgetConfigure", "MARKER FOUND: " + found
                        + " size=" + found.width() + "x" + found.height());

                // Picks the final rectangle in order. The blob is taken if it is within 24 px of
                // the host cell, else the host cell if one exists, else a blob with fill of 0.8 or
                // more. After that comes a blob within 0.7 to 1.35 of the expected size, or any
                // blob when the size is unknown, and last the expected size centred on the marker
                // point.
                int left, top, width, height;
                Rect cellRect = GlassAccessibilityService.hostViewRectAt(markerX, markerY);
                if (cellRect != null && Math.abs(found.width() - cellRect.width()) <= 24
                        && Math.abs(found.height() - cellRect.height()) <= 24) {
                    left = found.left;
                    top = found.top;
                    width = found.width();
                    height = found.height();
                } else if (cellRect != null) {
                    left = cellRect.left;
                    top = cellRect.top;
                    width = cellRect.width();
                    height = cellRect.height();

                    Log.w("WidgetConfigure",
                            "Marker blob " + found.width() + "x" + found.height()
                                    + " disagrees with host cell " + cellRect.width()
                                    + "x" + cellRect.height() + " → using the host cell " + cellRect);
                } else if (GlassAccessibilityService.cachedDensity >= 0.8f) {
                    left = found.left;
                    top = found.top;
                    width = found.width();
                    height = found.height();

                    Log.d("WidgetConfigure",
                            "Solid blob (" + Math.round(GlassAccessibilityService.cachedDensity * 100)
                                    + "% fill) trusted at " + found.width() + "x" + found.height());
                } else {
                    int[] exp = ((WidgetConfigureActivity) secondary).getSourceSize();
                    boolean blobFits = true;

                    // blobFits stays true when the expected size is unknown, so the else branch
                    // that reads exp only runs when exp is present.
                    if (exp != null && exp[0] > 0 && exp[1] > 0) {
                        float rw = found.width() / (float) exp[0];
                        float rh = found.height() / (float) exp[1];
                        if (!(rw >= 0.7f && rw <= 1.35f && rh >= 0.7f && rh <= 1.35f))
                            blobFits = false;
                    }

                    if (blobFits) {
                        left = found.left;
                        top = found.top;
                        width = found.width();
                        height = found.height();
                    } else {
                        int pw = exp[0], ph = exp[1];
                        left = markerX - pw / 2;
                        top = markerY - ph / 2;
                        width = pw;
                        height = ph;
                        Log.w("WidgetConfigure",
                                "Marker size off (" + found.width() + "x" + found.height()
                                        + " vs expected " + pw + "x" + ph
                                        + ") → clamped to expected at hint");
                    }
                }

                int[] adjusted = {left, top, width, height};

                // A square widget's rectangle is reshaped to the configured side in pixels, with
                // the icon variant chosen by isIconSquare.
                if (((WidgetConfigureActivity) secondary).getSquareSide() > 0) {
                    int px = Math.round(((WidgetConfigureActivity) secondary).getSquareSide()
                            * ((WidgetConfigureActivity) secondary).density);
                    boolean circular = ((WidgetConfigureActivity) secondary).isIconSquare();
                    adjusted = circular
                            ? ResizeCaptureBounds.iconSquare(left, top, width, height, px)
                            : ResizeCaptureBounds.square(left, top, width, height, px);
                    if (adjusted[2] != width || adjusted[3] != height) {
                        Log.i("WidgetConfigure", "Resize square rim: " + width + "x" + height
                                + " -> " + adjusted[2] + "x" + adjusted[3]);
                    }
                }
                int left2 = adjusted[0], top2 = adjusted[1], width2 = adjusted[2], height2 = adjusted[3];

                Context appCtx = ((WidgetConfigureActivity) secondary).getApplicationContext();
                boolean dynamic = WidgetPlacementTracker.isDynamicGlass(appCtx);
                // Dynamic mode marks the widget removed and passes the rectangle with the full
                // screenshot size, skipping the clean shot. Otherwise the widget and found
                // candidates are cleared, and the clean-shot task is posted 260 ms later.
                if (dynamic) {
                    Log.d("WidgetConfigure", "Dynamic mode — hide, save rects, repaint (no clean shot)");
                    WidgetPlacementTracker.markWidgetRemoved(((WidgetConfigureActivity) secondary).widgetId);
                    WidgetConfigureActivity.onWidgetLocated((WidgetConfigureActivity) secondary, left2, top2, width2,
                            height2, originalW, originalH);
                } else {
                    ((WidgetConfigureActivity) secondary).clearWidgetCompletely();
                    ((WidgetConfigureActivity) secondary).clearFoundCandidates();
                    ((WidgetConfigureActivity) secondary).markTiming("clear");
                    WidgetConfigureActivity activity9 = (WidgetConfigureActivity) secondary;
                    GlassAccessibilityService svc = (GlassAccessibilityService) primary;
                    activity9.uiHandler.postDelayed(new WidgetUpdateTask3(
                                    left2, top2, width2, height2, 0, activity9, svc),
                            260L);
                }
            }
        } else {
            // Other kinds hand the bitmap and the Runnable in primary to the blur handler unless
            // the activity has finished, in which case the bitmap is recycled.
            WidgetConfigureActivity activity = (WidgetConfigureActivity) secondary;
            if (activity.finished) {
                bitmap.recycle();
                return;
            }
            Handler handler = activity.blurHandler;
            Runnable task = (Runnable) primary;

            handler.post(new DispatchRunnable4(2, this, bitmap, task));
        }
    }

    @Override
    public String toString() {
        // Only kind 24 has a custom form, built from the two bound objects; every other kind uses
        // the default Object text.
        if (kind == 24) {
            return "Bounds{"
                    + "lower=" + primary
                    + " upper=" + secondary
                    + "}";
        } else {
            return super.toString();
        }
    }

    /**
     * Returns the hex digest of a key, memoised in the LRU cache. On a miss, a pooled
     * UploadRequest's digest is fed the key, and each byte becomes two characters, high nibble
     * first: byte 171 becomes HEX_DIGITS[10] followed by HEX_DIGITS[11]. The String is built from
     * the whole shared buffer, so the buffer length must be twice the digest length.
     */
    public String hashToHex(Key cacheKey) {
        String result;
        synchronized (((LruCache) primary)) {
            result = (String) ((LruCache) primary).get(cacheKey);
        }

        if (result == null) {
            UploadRequest buffer = (UploadRequest) ((Pools.Pool) secondary).acquire();
            try {
                cacheKey.updateDiskCacheKey(buffer.digest);
                byte[] digest = buffer.digest.digest();

                char[] hexChars = ComposeCompositionHelper.HEX_BUFFER;
                // The buffer is static and shared, so encoding and the copy into a new String
                // happen under its lock.
                synchronized (hexChars) {
                    for (int j = 0; j < digest.length; j++) {
                        int byteValue = digest[j] & 255;

                        hexChars[(j * 2) + 0] = ComposeCompositionHelper.HEX_DIGITS[byteValue >>> 4];
                        hexChars[(j * 2) + 1] = ComposeCompositionHelper.HEX_DIGITS[byteValue & 15];
                    }

                    result = new String(hexChars);
                }
            } finally {
                ((Pools.Pool) secondary).release(buffer);
            }
        }

        // The cache lock is not held during hashing, so two threads can compute the same key, and
        // the later put overwrites the earlier one.
        synchronized (((LruCache) primary)) {
            ((LruCache) primary).put(cacheKey, result);
            return result;
        }
    }

    @Override
    public Object get() {
        WallClock wallClock = new WallClock();
        ClockVariant uptimeClock = new ClockVariant(0);
        Object uploader = ((Provider) primary).get();
        ChannelHolder initializer = (ChannelHolder) secondary;
        EventStore eventUploader = (EventStore) uploader;
        ServiceComponents scheduler = ServiceComponents.DEFAULT;
        return new TransportRuntime(wallClock, uptimeClock, scheduler, eventUploader, initializer);
    }

    public CompositeHelper(GoogleApiAvailabilityLight helper) {
        this.kind = 28;
        // Kind 28 starts with an empty result cache that getErrorCode fills.
        primary = new SparseIntArray();
        ResultUtils.ensureNotNull(helper);
        secondary = helper;
    }

    @Override
    public void onComplete(Task id) {
        ((Map) ((CompositeHelper) secondary).secondary).remove((Sender) primary);
    }

    /**
     * Caches one result per key returned by g(). On a cache miss, a stored 0 for any larger key
     * returns 0 without a query, so with {15: 0} cached a request for 12 returns 0. Otherwise it
     * asks the availability helper, and the result is stored under the key.
     */
    public int getErrorCode(Context context, com.google.android.gms.common.internal.a apiAvailability) {
        ResultUtils.ensureNotNull(context);
        ResultUtils.ensureNotNull(apiAvailability);
        int apiLevel = apiAvailability.g();
        SparseIntArray cache = (SparseIntArray) primary;
        int cached;
        // The read and the fill take the lock separately, so two threads can both miss; the second
        // put overwrites the first with its own result.
        synchronized (cache) {
            cached = cache.get(apiLevel, -1);
        }
        if (cached != -1) {
            return cached;
        }
        SparseIntArray results = (SparseIntArray) primary;
        synchronized (results) {
            int result = -1;
            for (int i = 0; i < results.size(); i++) {
                int key = results.keyAt(i);
                if (key > apiLevel && results.get(key) == 0) {
                    result = 0;
                    break;
                }
            }
            if (result == -1) {
                result = ((GoogleApiAvailabilityLight) secondary).isGooglePlayServicesAvailable(context, apiLevel);
            }
            results.put(apiLevel, result);
            return result;
        }
    }

    /**
     * Copies both maps under their own locks and then fails entries outside any lock. Callbacks
     * such as onComplete can then remove senders without modifying a map being iterated. Entries
     * flagged true are always failed, and every entry is failed when fromSuccess is set.
     */
    public void failAll(boolean fromSuccess, Status status) {
        Map pending = (Map) primary;
        HashMap mapVal;
        synchronized (pending) {
            mapVal = new HashMap<>(pending);
        }
        Map senders = (Map) secondary;
        HashMap mapVal2;
        synchronized (senders) {
            mapVal2 = new HashMap<>(senders);
        }
        for (Map.Entry entry : (Set<Map.Entry>) mapVal.entrySet()) {
            if (fromSuccess || ((Boolean) entry.getValue()).booleanValue()) {
                ((BasePendingResult) entry.getKey()).forceFailureUnlessReady(status);
            }
        }
        for (Map.Entry entry2 : (Set<Map.Entry>) mapVal2.entrySet()) {
            if (fromSuccess || ((Boolean) entry2.getValue()).booleanValue()) {
                ((Sender) entry2.getKey()).failWith(new StatusException(status));
            }
        }
    }

    /**
     * If the wrapped stream recorded an IOException, a non-null bmp goes back to the pool before
     * the exception is rethrown. With nothing recorded, nothing happens.
     */
    @Override
    public void onDecodeComplete(BitmapPool pool, Bitmap bmp) {
        IOException thrown = ((ExceptionPassthroughInputStream) secondary).getException();
        if (thrown != null) {
            if (bmp != null) {
                pool.put(bmp);
            }
            throw rethrow(thrown);
        }
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as an unchecked type at the call site, so a
        // checked IOException escapes. The RuntimeException return type lets callers write throw
        // rethrow(e) to end their flow.
        throw (T) thrown;
    }

    @Override
    public void onObtainBounds() {
        // Delegates to the stream in primary; this only runs on an instance built with a
        // RecyclableBufferedInputStream there.
        RecyclableBufferedInputStream stream = (RecyclableBufferedInputStream) primary;
        stream.fixMarkLimit();
    }

    /**
     * Walks keys in the order listFor first recorded them. It collects each mapping target whose
     * source accepts implementedOrSub and which superType accepts, keeping each target once in
     * first-seen order. It holds the same lock as listFor.
     */
    public ArrayList getAssignableEntries(Class implementedOrSub, Class superType) {
        synchronized (this) {
            ArrayList result = new ArrayList();
            ArrayList keysList;
            keysList = (ArrayList) primary;
            int keysCount = keysList.size();

            for (int i = 0; i < keysCount; i++) {
                String key = (String) keysList.get(i);
                List entries = (List) ((HashMap) secondary).get(key);
                if (entries == null) continue;

                for (TypeMapping entry : (List<TypeMapping>) entries) {
                    if (entry.source.isAssignableFrom(implementedOrSub)
                            && superType.isAssignableFrom(entry.target)) {
                        if (!result.contains(entry.target)) {
                            result.add(entry.target);
                        }
                    }
                }
            }

            return result;
        }
    }
}

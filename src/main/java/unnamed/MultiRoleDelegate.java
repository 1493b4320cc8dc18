/*
 * Implements several unrelated interfaces with one object by casting the single target field to
 * the type each method needs. The LayoutManager methods measure the viewport and children.
 * ChannelHolder is used for track calculations and paging, TypedEntries for the name and SQLite
 * binding, ConnectionState for connection status, Resources for the Glide loader factory, and
 * SubscriptionManager for runWithSubscriptions. Calling a method whose cast does not match the
 * stored target throws ClassCastException. runWithSubscriptions is the only method that reassigns
 * target.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ScatterSet;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.ResourceLoader;
import com.bumptech.glide.load.model.UnitModelLoader;
import com.google.android.gms.common.ConnectionResult;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

// Simple multi-role delegate object that implements multiple focused helper interfaces by storing and
// delegating to the underlying target/container object.
public final class MultiRoleDelegate implements ViewportDelegate,
        ModelLoaderFactory,
        NamedListenerHolder,
        ViewportMetrics,
        ChildViewProvider,
        ConfigSource,
        InsetProvider {

    public Object target;

    public MultiRoleDelegate (Object param) {

        this.target = param;
    }

    public Object runWithSubscriptions(SubscriptionKey subKey, ValueSupplier2 supplier) {
        Object result;
        SubscriptionBatch batch;
        SingleChannelManager singleChan;

        SubscriptionKey resolver;
        ScatterSet table;
        ArrayList entries;
        long control;
        int i2;

        // Casting null succeeds, so this explicit check is what reports a disposed manager.
        if ((SubscriptionManager) target == null) {
            Preconditions2.throwIllegalState("Called runAndWatch on a manager that has been disposed of");
        }

        SubscriptionManager current = (SubscriptionManager) this.target;
        // Only a single-channel manager that already tracks a different key is promoted to a
        // batch. One with no resolver yet, or one already tracking subKey, is used as it is.
        if (current instanceof SingleChannelManager) {
            singleChan = (SingleChannelManager) current;
            resolver = singleChan.resolver;
            if (resolver != null) {
                if (resolver.equals(subKey)) {
                }
                else {
                    batch = new SubscriptionBatch();
                    resolver = singleChan.resolver;
                    if (resolver == null) {
                        Preconditions2.throwIllegalState("promote must only be called when a manager is managing subscriptions for one channel and needs to start managing them for a second");
                    }
                    table = singleChan.table;
                    entries = batch.entries;
                    // With no table the manager's single value becomes the only entry. Otherwise
                    // every value in the set is copied, each paired with the old resolver.
                    if (table == null) {
                        Object singleValue = singleChan.value;
                        singleValue.getClass();
                        SubscriptionEntry entry = new SubscriptionEntry(singleValue, resolver);
                        entries.add(entry);
                    } else {
                        Object[] values = table.elements;
                        long[] controls = table.metadata;
                        int lastCap = controls.length - 2;
                        if (lastCap >= 0) {
                            i2 = 0;
                            // scans the control words eight slots at a time and collects the key of every occupied slot
                            while (true) {
                                control = controls[i2];
                                // A group whose eight control bytes all have the high bit set
                                // (empty or deleted) holds no values and is skipped.
                                if ((~control << 7 & control & 0x8080808080808080L) != 0x8080808080808080L) {
                                    // Gives 8 for every group before lastCap and 7 for the group
                                    // at lastCap. For example, with lastCap 1, group 0 scans 8
                                    // bytes and group 1 scans 7, and the break below ends the
                                    // scan.
                                    int meta = 8 - (~(i2 - lastCap) >>> 31);

                                    for (int k = 0; k < meta; k += 1, control >>= 8) {
                                        if ((control & 255L) < (long) 128) {
                                            // Group i2 covers values from i2*8 onward, so group 1,
                                            // byte 3 reads values[11].
                                            Object keyPtr = values[(i2 << 3) + k];
                                            SubscriptionEntry entryCopy = new SubscriptionEntry(keyPtr, resolver);
                                            entries.add(entryCopy);
                                        }
                                    }
                                    if (meta != 8) {
                                        break;
                                    }
                                }
                                if (i2 == lastCap) {
                                    break;
                                } else {
                                    i2++;
                                }
                            }
                        }
                    }
                    // The batch is flushed and the old manager released before the batch becomes
                    // the target, so the rest of this call and later calls go through the batch.
                    batch.flush();
                    singleChan.release();
                    this.target = batch;
                }
            }
        }

        current = (SubscriptionManager) this.target;
        current.getClass();
        Function1 read = current.readObserverFor(subKey);
        // Reads made inside the nested snapshot go to the manager's observer for subKey.
        // begin(subKey) runs before the supplier and flush after it.
        Snapshot readSnapshot = Sync.getCurrentSnapshot().takeNestedSnapshot(read);
        current.begin(subKey);

        // The two finally blocks restore the previous current snapshot and then dispose the read
        // snapshot even if the supplier throws. flush is then skipped because it sits after the
        // try.
        try {
            Snapshot previousSnapshot = readSnapshot.makeCurrent();
            try {
                result = supplier.invoke();
            } finally {
                Snapshot.restoreCurrent(previousSnapshot);
            }
        } finally {
            readSnapshot.dispose();
        }
        current.flush();
        return result;
    }

    @Override
    public int getViewportHeight() {
        RecyclerView.LayoutManager manager = (RecyclerView.LayoutManager) this.target;
        // Height minus bottom padding only, so height 1000 with padding 40 gives 960.
        return manager.getHeight() - manager.getPaddingBottom();
    }

    @Override
    public AbstractFloatTrack calculateStart(long stateField1, AbstractFloatTrack intersection, AbstractFloatTrack arcOffset, AbstractFloatTrack progress) {

        return ((ChannelHolder) this.target).calculateStart(stateField1, intersection, arcOffset, progress);
    }

    @Override
    public String getName() {

        return ((TypedEntries)this.target).name;
    }

    @Override
    public boolean advancePager(View view) {
        // The next index comes from the view passed in, but the change is applied to the target's
        // viewPager. It is skipped when user input is disabled, yet true is returned either way.
        int nextIndex = ((ViewPager2) view).getCurrentItem() + 1;

        ViewPager2 viewpager = (ViewPager2) ((ChannelHolder) this.target).viewPager;
        boolean enabled = viewpager.isUserInputEnabled();
        if (enabled){
            viewpager.setCurrentItem(nextIndex);
        }

        return true;
    }

    @Override
    public void setStatus(ConnectionResult status) {
        ConnectionState state = (ConnectionState) this.target;
        state.lock.lock();

        try {
            state.status = status;
            state.updateState();

        } finally {
            state.lock.unlock();
        }
    }

    @Override
    public void setExtras(Bundle newExtras) {
        Bundle extrasField;

        ConnectionState state = (ConnectionState) this.target;
        state.lock.lock();
        try {
            extrasField = state.extras;
            // The first bundle is stored as given, and later ones are merged into it with putAll.
            // A null later bundle changes nothing, and the status becomes success in every case.
            if (extrasField == null) {
                state.extras = newExtras;
            }
            else {
                if (newExtras != null){
                    extrasField.putAll(newExtras);
                }
            }
            state.status = ConnectionResult.RESULT_SUCCESS;
            state.updateState();

        } finally {
            state.lock.unlock();
        }

    }

    @Override
    public void setListener(SupportSQLiteProgram listener2) {
        TypedEntries holder = (TypedEntries) this.target;
        int count = holder.types.length;
        // Index 0 is skipped, so entry i binds to SQL argument i. Type 1 binds longs, 2 ints as a
        // long, 3 a string, 4 a blob and 5 null, and any other code binds nothing. Strings and
        // blobs must be non-null, or getClass throws first.
        for (int i = 1; i < count; ++i) {
            int type = holder.types[i];

            if (type != 1){
                int flags3 = 6 & 2;
                if (type == 2) {
                    listener2.bindLong(i, holder.ints[i]);
                }

                if (type != 3) {
                    int flags4 = 0 & 4;
                    if (type == 4) {
                        byte[] meta = holder.bytes[i];
                        meta.getClass();
                        listener2.bindBlob(i, meta);
                    }

                    flags4 >>= 5;
                    if (type == 5){
                        listener2.bindNull(i);
                    }
                }

                else {
                    String meta = holder.strings[i];
                    meta.getClass();
                    listener2.bindString(i, meta);
                }
            }
            else listener2.bindLong(i, holder.longs[i]);
        }
    }

    @Override
    public int getTopInset(View view) {
        // Decorated top minus top margin, so 120 with margin 8 gives 112.
        ViewGroup.MarginLayoutParams  params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return ((RecyclerView.LayoutManager) this.target).getDecoratedTop(view) - params.topMargin;
    }

    @Override
    public AbstractFloatTrack calculateEnd(long timeValue, AbstractFloatTrack intersection, AbstractFloatTrack arcOffset, AbstractFloatTrack progress) {

        return ((ChannelHolder)this.target).calculateEnd(timeValue, intersection, arcOffset, progress);
    }

    @Override
    public View getChildView(int index) {

        return ((RecyclerView.LayoutManager)this.target).getChildAt(index);
    }

    @Override
    public AbstractFloatTrack calculateCenter(AbstractFloatTrack start, AbstractFloatTrack intersection, AbstractFloatTrack arcOffset) {

        return ((ChannelHolder)this.target).calculateCenter(start, intersection, arcOffset);
    }

    @Override
    public ModelLoader build(MultiModelLoaderFactory channel) {
        Resources resources = (Resources) this.target;

        return new ResourceLoader(resources, UnitModelLoader.getInstance());
    }

    @Override
    public void teardown() {
        // Holds nothing to release.
    }

    @Override
    public int getTopPadding() {

        return ((RecyclerView.LayoutManager)this.target).getPaddingTop();
    }

    @Override
    public long calculateOffset(AbstractFloatTrack startOffset, AbstractFloatTrack span, AbstractFloatTrack distance) {

        return ((ChannelHolder)this.target).calculateOffset(startOffset, span, distance);
    }

    @Override
    public int getBottomEdge(View view) {
        ViewGroup.MarginLayoutParams  params = (RecyclerView.LayoutParams) view.getLayoutParams();

        // Decorated bottom plus bottom margin, so 300 with margin 8 gives 308.
        return ((RecyclerView.LayoutManager)this.target).getDecoratedBottom(view) + params.bottomMargin;
    }

    @Override
    public void onDispose() {
        ((ChannelHolder) this.target).getClass();
    }

    @Override
    public void cancel(int key) {
        // Under the lock, a state already marked cancelled, or one without a successful result, is
        // cancelled on the delegate and its result and status cleared. A successful state is
        // instead marked cancelled and reported suspended, so a second cancel call reaches the
        // delegate.
        ConnectionState state = (ConnectionState) this.target;
        Lock lock = state.lock;
        lock.lock();
        try {
            if (state.cancelled) {
                state.cancelled = false;
                state.delegate.cancel(key);
                state.result = null;
                state.status = null;
            }
            else {
                ConnectionResult result = state.result;
                if (result == null || !result.isSuccess()) {
                    state.delegate.cancel(key);
                    state.result = null;
                    state.status = null;
                }
                else {
                    state.cancelled = true;
                    state.dispatcher.notifySuspended(key);
                }
            }
        } finally {
            lock.unlock();
        }

    }

    public MultiRoleDelegate() {}

}

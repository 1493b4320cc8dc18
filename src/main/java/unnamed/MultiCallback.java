/*
 * Bundles many unrelated callbacks into one class. Each instance carries a kind number plus a
 * target and a payload, and each interface method casts those two objects to the types it expects.
 * A callback therefore only works when built with the kind and objects that method assumes.
 * Methods that switch on kind handle a few listed kinds and treat every other kind as the default
 * branch. The callbacks cover health-service binder calls, loading and deleting stored transport
 * events, saving world-clock locations from a JSON response, a dock overlay toggle, animator
 * cancellation and running a value supplier on an executor.
 */
package unnamed;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.FragmentManager;
import androidx.health.platform.client.permission.Permission;
import androidx.health.platform.client.proto.PermissionProto;
import androidx.health.platform.client.proto.RequestProto;
import androidx.health.platform.client.request.AggregateDataRequest;
import androidx.health.platform.client.request.ReadDataRangeRequest;
import androidx.health.platform.client.request.RequestContext;

import com.android.volley.Response;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivityR;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class MultiCallback implements FutureResolver, HealthServiceCall, CancellationSignal.OnCancelListener, CheckedChangeListener, Watcher, DatabaseFunction, Response.Listener, Continuation
{
    /**
     * Chooses the branch inside the methods that switch on it; methods that don't switch ignore
     * it.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    
    /**
     * Nothing here checks that target and payload match kind. A mismatch only shows up as a
     * ClassCastException when the callback runs.
     */
    public MultiCallback(final int kind, final Object target, final Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
    
    @Override
    public void callService(final IInterface interface1, final ResultFuture resultFuture) throws RemoteException {
        final int kind = this.kind;
        final Object payload = this.payload;
        final HealthClientSession session = (HealthClientSession)this.target;
        switch (kind) {
            default: {
                final RequestProto.AggregateDataRequest recordsPayload = (RequestProto.AggregateDataRequest)payload;
                final HealthDataService healthDataService = (HealthDataService)interface1;
                final RequestContext requestContext = session.requestContext();
                // The proto request is wrapped in a parcelable so it can be written into the
                // Parcel.
                final AggregateDataRequest recordsPayloadParcel = new AggregateDataRequest(recordsPayload);
                final ResultCallbackStub callbackStub = new ResultCallbackStub(resultFuture, 0);
                final HealthDataServiceProxy healthDataServiceProxy = (HealthDataServiceProxy)healthDataService;
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    // The token must come first because AIDL stubs check it before reading the
                    // arguments, which follow in this fixed order.
                    obtain.writeInterfaceToken("androidx.health.platform.client.service.IHealthDataService");
                    NodeFilter.writeParcelable(obtain, requestContext);
                    NodeFilter.writeParcelable(obtain, recordsPayloadParcel);
                    obtain.writeStrongInterface(callbackStub);
                    // Flags 0 make this a blocking two-way call. readException rethrows any
                    // exception the service wrote into the reply, and the finally block recycles
                    // both parcels either way.
                    healthDataServiceProxy.remote.transact(15, obtain, obtain2, 0);
                    obtain2.readException();
                    return;
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            case 10: {
                final ReadDataRangeRequest requestParcel = (ReadDataRangeRequest)payload;
                final HealthDataService healthDataService2 = (HealthDataService)interface1;
                final RequestContext requestContext2 = session.requestContext();
                final ResultCallbackStub callbackStub2 = new ResultCallbackStub(resultFuture, 2);
                final HealthDataServiceProxy healthDataServiceProxy2 = (HealthDataServiceProxy)healthDataService2;
                final Parcel obtain3 = Parcel.obtain();
                final Parcel obtain4 = Parcel.obtain();
                try {
                    obtain3.writeInterfaceToken("androidx.health.platform.client.service.IHealthDataService");
                    NodeFilter.writeParcelable(obtain3, requestContext2);
                    NodeFilter.writeParcelable(obtain3, requestParcel);
                    obtain3.writeStrongInterface(callbackStub2);
                    healthDataServiceProxy2.remote.transact(16, obtain3, obtain4, 0);
                    obtain4.readException();
                    return;
                }
                finally {
                    obtain4.recycle();
                    obtain3.recycle();
                }
            }
            case 9: {
                final Set set = (Set)payload;
                final HealthDataService healthDataService3 = (HealthDataService)interface1;
                final RequestContext requestContext3 = session.requestContext();
                final Iterable iterable = (Iterable)set;
                // The list is presized from the set's size, and each proto permission becomes a
                // parcelable Permission wrapper.
                final ArrayList list2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (final PermissionProto.Permission permissionMessage : (Iterable<PermissionProto.Permission>)iterable) {
                    list2.add(new Permission(permissionMessage));
                }
                final List list3 = CollectionsKt.toList(list2);
                final int n = 3 << 1;
                final ResultCallbackStub callbackStub3 = new ResultCallbackStub(resultFuture, 1);
                final HealthDataServiceProxy healthDataServiceProxy3 = (HealthDataServiceProxy)healthDataService3;
                final Parcel obtain5 = Parcel.obtain();
                final Parcel obtain6 = Parcel.obtain();
                try {
                    obtain5.writeInterfaceToken("androidx.health.platform.client.service.IHealthDataService");
                    NodeFilter.writeParcelable(obtain5, requestContext3);
                    final int size = list3.size();
                    // The count is written before the elements so the receiver knows how many
                    // Permission parcels to read. An empty set sends 0 and no elements.
                    obtain5.writeInt(size);
                    for (int i = 0; i < size; ++i) {
                        NodeFilter.writeParcelable(obtain5, (Parcelable)list3.get(i));
                    }
                    obtain5.writeStrongInterface(callbackStub3);
                    healthDataServiceProxy3.remote.transact(23, obtain5, obtain6, 0);
                    obtain6.readException();
                    return;
                }
                finally {
                    obtain6.recycle();
                    obtain5.recycle();
                }
            }
        }
    }
    
    @Override
    public Object apply(final Object o) {
        final Scheduler2 scheduler2 = (Scheduler2)this.target;
        final TransportContext eventContext = (TransportContext)this.payload;
        final SQLiteDatabase sqLiteDatabase = (SQLiteDatabase)o;
        final EventStoreConfig config = scheduler2.config;
        final ArrayList a = scheduler2.queryEvents(sqLiteDatabase, eventContext, config.loadBatchSize);
        // Fill the remaining batch with events of the other priorities
        for (final Priority priority : Priority.values()) {
            if (priority != eventContext.priority) {
                // The remaining room is recomputed for each priority. For example, with
                // loadBatchSize 200 and 150 events found for the context's own priority, the next
                // priority is asked for at most 50. Once 200 are collected, the loop stops.
                final int n2 = config.loadBatchSize - a.size();
                if (n2 <= 0) {
                    break;
                }
                // The query context copies the backend name and extras from the original context
                // and changes only the priority.
                final Dispatcher2 defaultBuilder = TransportContext.defaultBuilder();
                defaultBuilder.setBackendName(eventContext.backendName);
                if (priority == null) {
                    ThrowingHelpers.throwNullPointer("Null priority");
                    return null;
                }
                defaultBuilder.priority = priority;
                defaultBuilder.extras = eventContext.payload;
                a.addAll(scheduler2.queryEvents(sqLiteDatabase, defaultBuilder.build(), n2));
            }
        }
        final HashMap<Long, Set<MetadataEntry>> hashMap = new HashMap<>();
        // Builds the selection from the collected ids; for example, ids 4, 7 and 9 give event_id
        // IN (4,7,9). The ids are numbers, so they are appended directly with no selection
        // arguments.
        final StringBuilder sb = new StringBuilder("event_id IN (");
        for (int j = 0; j < a.size(); ++j) {
            sb.append(((StoredEvent)a.get(j)).id);
            if (j < a.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        final Cursor query = sqLiteDatabase.query("event_metadata", new String[] { "event_id", "name", "value" }, sb.toString(), (String[])null, (String)null, (String)null, (String)null);
        try {
            // Metadata rows are grouped into one set per event id, and each set is created the
            // first time its id appears.
            while (query.moveToNext()) {
                final long long1 = query.getLong(0);
                Set<MetadataEntry> set2 = hashMap.get(long1);
                if (set2 == null) {
                    set2 = new HashSet<>();
                    hashMap.put(long1, set2);
                }
                set2.add(new MetadataEntry(query.getString(1), query.getString(2)));
            }
        }
        finally {
            // The cursor is closed even if reading a row throws.
            query.close();
        }
        // Each event that has metadata is rebuilt with every name and value added and put back at
        // the same list position, so order is kept. Events with no metadata rows stay as they
        // were.
        final ListIterator listIterator = a.listIterator();
        while (listIterator.hasNext()) {
            final StoredEvent storedEvent = (StoredEvent)listIterator.next();
            final long a2 = storedEvent.id;
            if (!hashMap.containsKey(a2)) {
                continue;
            }
            final EventInternal.Builder c = storedEvent.event.toBuilder();
            for (final MetadataEntry metadataEntry : hashMap.get(a2)) {
                c.addMetadata(metadataEntry.name, metadataEntry.value);
            }
            final TransportContext context = storedEvent.context;
            final EventInternal eventData = c.build();
            listIterator.set(new StoredEvent(a2, context, eventData));
        }
        return a;
    }
    
    @Override
    public void onResponse(final Object o) {
        switch (this.kind) {
            default: {
                final WorldClockConfigActivityR this$0 = (WorldClockConfigActivityR)this.target;
                final SharedPreferences sharedPreferences = (SharedPreferences)this.payload;
                final String s = (String)o;
                final int invalid_ID = WorldClockConfigActivityR.INVALID_ID;
                try {
                    // All fields are read before the editor is opened, so a missing key or bad
                    // JSON raises JSONException before anything is saved.
                    final JSONObject jsonObject = new JSONObject(s).getJSONObject("location");
                    final String string = jsonObject.getString("name");
                    final String timezoneId = WeatherProxy.timezoneId(jsonObject);
                    final String string2 = jsonObject.getString("region");
                    final String string3 = jsonObject.getString("country");
                    final SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString(this$0.prefKey("world_clock_location2_name_r"), string);
                    edit.putString(this$0.prefKey("world_clock_location2_timezone_r"), timezoneId);
                    // The full label joins name, region and country; for example, Paris,
                    // Ile-de-France and France give "Paris, Ile-de-France, France".
                    edit.putString(this$0.prefKey("world_clock_location2_full_r"), string + ", " + string2 + ", " + string3);
                    edit.apply();
                    this$0.progressBar1.setVisibility(View.GONE);
                    this$0.progressBar2.setVisibility(View.GONE);
                    this$0.notifyWidgets();
                    Toast.makeText((Context)this$0, (CharSequence)"Locations saved successfully", Toast.LENGTH_SHORT).show();
                    final Intent intent = new Intent();
                    intent.putExtra("appWidgetId", this$0.appWidgetId);
                    this$0.setResult(Activity.RESULT_OK, intent);
                    // The follow-up runnable is posted to the main looper to run 500 ms later,
                    // after the toast and the result are set.
                    new Handler(Looper.getMainLooper()).postDelayed(new ShowNoLocationRunnableR(this$0, 0), 500L);
                }
                catch (final JSONException ex) {
                    // On failure only the second progress bar is hidden, and no preference is
                    // written.
                    Log.e("WorldClockConfig", "Error parsing location 2 data", (Throwable)ex);
                    this$0.progressBar2.setVisibility(View.GONE);
                    Toast.makeText((Context)this$0, (CharSequence)"Error fetching location 2 data", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 15: {
                final WorldClockConfigActivity this$2 = (WorldClockConfigActivity)this.target;
                final SharedPreferences sharedPreferences2 = (SharedPreferences)this.payload;
                final String s2 = (String)o;
                final int default_POSITION = WorldClockConfigActivity.DEFAULT_POSITION;
                try {
                    final JSONObject jsonObject2 = new JSONObject(s2).getJSONObject("location");
                    final String string4 = jsonObject2.getString("name");
                    final String timezoneId2 = WeatherProxy.timezoneId(jsonObject2);
                    final String string5 = jsonObject2.getString("region");
                    final String string6 = jsonObject2.getString("country");
                    final SharedPreferences.Editor edit2 = sharedPreferences2.edit();
                    // These are the same keys as the R variant without the _r suffix, so the two
                    // activities keep separate stored locations.
                    edit2.putString(this$2.prefKey("world_clock_location2_name"), string4);
                    edit2.putString(this$2.prefKey("world_clock_location2_timezone"), timezoneId2);
                    edit2.putString(this$2.prefKey("world_clock_location2_full"), string4 + ", " + string5 + ", " + string6);
                    edit2.apply();
                    this$2.progressBar1.setVisibility(View.GONE);
                    this$2.progressBar2.setVisibility(View.GONE);
                    this$2.refreshWidgets();
                    Toast.makeText((Context)this$2, (CharSequence)"Locations saved successfully", Toast.LENGTH_SHORT).show();
                    new Handler(Looper.getMainLooper()).postDelayed(new ShowNoLocationRunnable(this$2, 0), 500L);
                }
                catch (final JSONException ex2) {
                    Log.e("WorldClockConfig", "Error parsing location 2 data", (Throwable)ex2);
                    this$2.progressBar2.setVisibility(View.GONE);
                    Toast.makeText((Context)this$2, (CharSequence)"Error fetching location 2 data", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
    
    @Override
    public void onCheckedChanged(final boolean b) {
        final DockLiveOverlay dockLiveOverlay = (DockLiveOverlay)this.target;
        final TextView textView = (TextView)this.payload;
        if (DockControls.activeEditor != dockLiveOverlay) {
            return;
        }
        int n;
        if (b) {
            n = R.string.dock_live_visible;
        }
        else {
            n = R.string.dock_live_hidden;
        }
        textView.setText(n);
        final StabilityInfo state = dockLiveOverlay.settings;
        // The settings are replaced by a new object with only the first flag changed and the other
        // five fields copied.
        dockLiveOverlay.settings = new StabilityInfo(b, state.width, state.height, state.vertical, state.horizontal, state.corner);
        dockLiveOverlay.pendingSave = true;
        dockLiveOverlay.persistSettings();
    }
    @Override
    public Object execute() {
        final int kind = this.kind;
        final Object payload = this.payload;
        final EventStore eventStore = (EventStore)this.target;
        switch (kind) {
            default: {
                for (final Map.Entry entry : (Set<Map.Entry>)((HashMap)payload).entrySet()) {
                    final Scheduler2 scheduler2 = eventStore.metricsStore;
                    // Each entry maps a key string to an Integer count. The count is widened to
                    // long and recorded with reason INVALID_PAYLOD under that key.
                    final long n = ((Integer)entry.getValue()).intValue();
                    final String s = (String)entry.getKey();
                    scheduler2.recordDroppedEvent(n, LogEventDropped.Reason.INVALID_PAYLOD, s);
                }
                return null;
            }
            case 12: {
                final Iterable iterable = (Iterable)payload;
                final Scheduler2 scheduler3 = eventStore.store;
                // No statement is compiled or run for an empty id collection.
                if (iterable.iterator().hasNext()) {
                    final String statement = "DELETE FROM events WHERE _id in ".concat(Scheduler2.joinIds(iterable));
                    scheduler3.getDatabase().compileStatement(statement).execute();
                }
                return null;
            }
        }
    }
    
    @Override
    public Object then(final Task locationTask) {
        final String key = (String)this.payload;
        final CompositeHelper compositeHelper = (CompositeHelper)this.target;
        synchronized (compositeHelper) {
            ((ArrayMap)compositeHelper.secondary).remove(key);
            return locationTask;
        }
    }
    
    @Override
    public void onCancel() {
        final int kind = this.kind;
        final Object target = this.target;
        final Object payload = this.payload;
        switch (kind) {
            default: {
                ((AnimatingOwner)target).cancel();
                ((TaskRunner)payload).run();
                return;
            }
            case 2: {
                ((Animator)target).end();
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "Animator from operation " + payload + " has been canceled.");
                }
                return;
            }
        }
    }
    

    @Override
    public Object runWithCancellation(final FutureCompleter completer) {
        final Executor executor = (Executor)this.target;
        final ValueSupplier2 valueSupplier2 = (ValueSupplier2)this.payload;
        final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        final FlagSetter flagSetter = new FlagSetter(atomicBoolean, 1);
        final AbstractFutureBase future = completer.future;
        if (future != null) {
            future.addListener(flagSetter, DirectExecutor2.INSTANCE);
        }
        executor.execute(new CompleterTask(atomicBoolean, completer, valueSupplier2, 1));
        return kotlin.Unit.INSTANCE;
    }
}

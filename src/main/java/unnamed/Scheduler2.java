package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * datatransport's SQLite event store, which is also the runtime's synchronization guard
 * (SQLiteEventStore): the events waiting for upload, kept per transport context in the database
 * com.google.android.datatransport.events. Critical sections run inside one of its transactions.
 */
public final class Scheduler2 {
    /** An event that failed this many uploads is dropped. */
    public static final int MAX_ATTEMPTS = 16;

    public final SQLiteOpenHelper helper;
    public final WallClock clock;
    public final EventStoreConfig config = EventStoreConfig.DEFAULT;

    public Scheduler2(Context context, WallClock clock) {
        this.clock = clock;
        this.helper = new SQLiteOpenHelper(context, "com.google.android.datatransport.events", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL, extras TEXT)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload BLOB NOT NULL, code INTEGER, num_attempts INTEGER NOT NULL, payload_encoding TEXT)");
                db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL)");
                db.execSQL("CREATE TABLE log_event_dropped (log_source VARCHAR(45) NOT NULL, reason INTEGER NOT NULL, events_dropped_count BIGINT NOT NULL, PRIMARY KEY(log_source, reason))");
                db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms BIGINT PRIMARY KEY)");
                db.execSQL("INSERT INTO global_log_event_state VALUES (" + Scheduler2.this.clock.getTime() + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /** Runs section inside a transaction of the store and gives its result. */
    public Object post(Watcher section) {
        SQLiteDatabase db;
        try {
            db = getDatabase();
        } catch (SQLiteException e) {
            throw new NetworkException("Error opening the event store", e);
        }
        db.beginTransaction();
        try {
            Object result = section.execute();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /** Same as post. */
    public Object schedule(Watcher section) {
        return post(section);
    }

    /** Drops the events older than the config's clean-up age and gives how many went. */
    public int cleanUp() {
        long oldest = clock.getTime() - config.eventCleanUpAge;
        SQLiteDatabase db = getDatabase();
        db.delete("event_metadata", "event_id IN (SELECT _id FROM events WHERE timestamp_ms < ?)", new String[] {String.valueOf(oldest)});
        return db.delete("events", "timestamp_ms < ?", new String[] {String.valueOf(oldest)});
    }

    /** The row id of the context, or -1 when the store has none for it. */
    public long contextId(TransportContext context) {
        String encodedExtras = extras(context);
        Cursor cursor = encodedExtras == null
                ? getDatabase().query("transport_contexts", new String[] {"_id"}, "backend_name = ? AND priority = ? AND extras IS NULL", new String[] {context.backendName, String.valueOf(context.priority.ordinal())}, null, null, null)
                : getDatabase().query("transport_contexts", new String[] {"_id"}, "backend_name = ? AND priority = ? AND extras IS ?", new String[] {context.backendName, String.valueOf(context.priority.ordinal()), encodedExtras}, null, null, null);
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * The next batch of events stored for the context, oldest first, topped up with the context's
     * events of the other priorities, each with its metadata (the query MultiCallback runs).
     */
    public List loadBatch(TransportContext context) {
        return (List) query(new MultiCallback(0, this, context));
    }

    /** Up to limit events stored for exactly this context, oldest first, without metadata. */
    public ArrayList queryEvents(SQLiteDatabase db, TransportContext context, int limit) {
        ArrayList events = new ArrayList();
        long contextId = contextId(context);
        if (contextId < 0) {
            return events;
        }
        Cursor cursor = db.query("events", new String[] {"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload", "code", "payload_encoding"}, "context_id = ?", new String[] {String.valueOf(contextId)}, null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                EventInternal.Builder event = EventInternal.builder()
                        .setTransportName(cursor.getString(1))
                        .setEventMillis(cursor.getLong(2))
                        .setUptimeMillis(cursor.getLong(3))
                        .setEncodedPayload(new EncodedPayload(Encoding.of(cursor.isNull(6) ? "proto" : cursor.getString(6)), cursor.getBlob(4)));
                if (!cursor.isNull(5)) {
                    event.setCode(cursor.getInt(5));
                }
                events.add(new StoredEvent(cursor.getLong(0), context, event.build()));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /** The events went up: they leave the store. */
    public void recordSuccess(Iterable events) {
        if (events.iterator().hasNext()) {
            getDatabase().execSQL("DELETE FROM events WHERE _id in " + joinIds(events));
        }
    }

    /** The events failed to go up: one more failed attempt each, and those out of attempts leave. */
    public void recordFailure(Iterable events) {
        if (events.iterator().hasNext()) {
            SQLiteDatabase db = getDatabase();
            db.execSQL("UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + joinIds(events));
            db.delete("events", "num_attempts >= ?", new String[] {String.valueOf(MAX_ATTEMPTS)});
        }
    }

    /** The row ids of the events as an SQL list, e.g. "(3,4,7)". */
    public static String joinIds(Iterable events) {
        StringBuilder ids = new StringBuilder("(");
        Iterator iterator = events.iterator();
        while (iterator.hasNext()) {
            ids.append(((StoredEvent) iterator.next()).id);
            if (iterator.hasNext()) {
                ids.append(',');
            }
        }
        return ids.append(')').toString();
    }

    private static String extras(TransportContext context) {
        return context.payload == null ? null : Base64.encodeToString(context.payload, Base64.NO_WRAP);
    }

    /** Runs function over the store's database inside one of its transactions and gives its result. */
    public Object query(DatabaseFunction function) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Object result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /** Same as post. */
    public Object execute(Watcher section) {
        return post(section);
    }

    /** Stores event for upload under the context (made a row of transport_contexts if new). */
    public long persist(TransportContext context, EventInternal event) {
        SQLiteDatabase db = getDatabase();
        long contextId = contextId(context);
        if (contextId < 0) {
            ContentValues row = new ContentValues();
            row.put("backend_name", context.backendName);
            row.put("priority", context.priority.ordinal());
            row.put("next_request_ms", 0);
            row.put("extras", extras(context));
            contextId = db.insert("transport_contexts", null, row);
        }
        ContentValues values = new ContentValues();
        values.put("context_id", contextId);
        values.put("transport_name", event.getTransportName());
        values.put("timestamp_ms", event.getEventMillis());
        values.put("uptime_ms", event.getUptimeMillis());
        values.put("payload_encoding", event.getEncodedPayload().getEncoding().getName());
        values.put("payload", event.getEncodedPayload().getBytes());
        values.put("code", event.getCode());
        values.put("num_attempts", 0);
        long id = db.insert("events", null, values);
        for (java.util.Map.Entry entry : event.getMetadata().entrySet()) {
            ContentValues metadata = new ContentValues();
            metadata.put("event_id", id);
            metadata.put("name", (String) entry.getKey());
            metadata.put("value", (String) entry.getValue());
            db.insert("event_metadata", null, metadata);
        }
        return id;
    }

    /** Counts count events of logSource that were dropped for reason. */
    public void recordDroppedEvent(long count, com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason reason, String logSource) {
        SQLiteDatabase db = getDatabase();
        String[] key = {logSource, Integer.toString(reason.getNumber())};
        android.database.Cursor cursor = db.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", key);
        boolean known;
        try {
            known = cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
        if (known) {
            db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + " + count + " WHERE log_source = ? AND reason = ?", key);
        } else {
            ContentValues values = new ContentValues();
            values.put("log_source", logSource);
            values.put("reason", reason.getNumber());
            values.put("events_dropped_count", count);
            db.insert("log_event_dropped", null, values);
        }
    }
}

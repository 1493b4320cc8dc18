/*
 * Gathers static one-line wrappers around platform calls. They read fields of a Health Connect
 * mindfulness session record, build such a record through its builder, test and cast objects to
 * it, read a back gesture's frame time, and open a media item for reading. Each method forwards
 * its arguments to a single platform call and adds no checks, so nulls and platform exceptions
 * reach the caller unchanged. A record is built with newRecordBuilder, then the optional setters,
 * then buildRecord.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.MindfulnessSessionRecord;
import android.net.Uri;
import android.provider.MediaStore;
import android.window.BackEvent;

import java.io.FileNotFoundException;
import java.time.Instant;
import java.time.ZoneOffset;

public abstract class MindfulnessRecordAccessors {

    public static int getSessionType(MindfulnessSessionRecord record) {
        return record.getMindfulnessSessionType();
    }

    public static long getFrameTimeMillis(BackEvent event) {
        return event.getFrameTimeMillis();
    }

    public static AssetFileDescriptor openAssetFile(ContentResolver contentResolver, Uri uri) throws FileNotFoundException {
        // Opens the URI in read-only "r" mode with no cancellation signal. A missing item surfaces
        // as FileNotFoundException.
        return MediaStore.openAssetFileDescriptor(contentResolver, uri, "r", null);
    }

    public static Metadata getMetadata(MindfulnessSessionRecord record) {
        return record.getMetadata();
    }

    public static MindfulnessSessionRecord.Builder newRecordBuilder(Metadata metadata, Instant startTime, Instant endTime, int sessionType) {
        // Takes the four values the builder constructor requires. Title, notes and zone offsets
        // are set afterwards through the setters below, before buildRecord is called.
        return new MindfulnessSessionRecord.Builder(metadata, startTime, endTime, sessionType);
    }

    public static MindfulnessSessionRecord buildRecord(MindfulnessSessionRecord.Builder builder) {
        return builder.build();
    }

    public static MindfulnessSessionRecord asRecord(Object o) {
        // Throws ClassCastException for any object that is not a mindfulness session record. Call
        // isRecord first to test without throwing.
        return (MindfulnessSessionRecord) o;
    }

    public static CharSequence getTitle(MindfulnessSessionRecord record) {
        return record.getTitle();
    }

    public static Class getRecordClass() {
        return MindfulnessSessionRecord.class;
    }

    public static Instant getStartTime(MindfulnessSessionRecord record) {
        return record.getStartTime();
    }

    public static ZoneOffset getStartZoneOffset(MindfulnessSessionRecord record) {
        return record.getStartZoneOffset();
    }

    /**
     * The body is empty, so a call has no effect.
     */
    public static void doNothing() {
    }

    public static void setTitle(MindfulnessSessionRecord.Builder builder, String title) {
        builder.setTitle(title);
    }

    public static void setStartZoneOffset(MindfulnessSessionRecord.Builder builder, ZoneOffset offset) {
        builder.setStartZoneOffset(offset);
    }

    public static boolean isRecord(Object o) {
        return o instanceof MindfulnessSessionRecord;
    }

    /**
     * Makes the same single call as getFrameTimeMillis.
     */
    public static long getBackEventFrameTime(BackEvent backEvent) {
        return backEvent.getFrameTimeMillis();
    }

    public static Instant getEndTime(MindfulnessSessionRecord record) {
        return record.getEndTime();
    }

    public static ZoneOffset getEndZoneOffset(MindfulnessSessionRecord record) {
        return record.getEndZoneOffset();
    }

    public static void setNotes(MindfulnessSessionRecord.Builder builder, String note) {
        builder.setNotes(note);
    }

    public static void setEndZoneOffset(MindfulnessSessionRecord.Builder builder, ZoneOffset offset) {
        builder.setEndZoneOffset(offset);
    }
}

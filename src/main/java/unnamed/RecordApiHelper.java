/*
 * Static one-line wrappers around platform APIs: Health Connect record metadata, data origins and
 * devices, predictive back events, and ActivityOptions background-start modes. Each method
 * performs a single platform call, instanceof check or cast on its arguments. The checks and casts
 * take Object, so the record classes appear only inside this class. Each cast throws
 * ClassCastException when the object is of another type.
 */
package unnamed;

import android.app.ActivityOptions;
import android.health.connect.datatypes.ActiveCaloriesBurnedRecord;
import android.health.connect.datatypes.BoneMassRecord;
import android.health.connect.datatypes.CervicalMucusRecord;
import android.health.connect.datatypes.CyclingPedalingCadenceRecord;
import android.health.connect.datatypes.DataOrigin;
import android.health.connect.datatypes.Device;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.Record;
import android.window.BackEvent;

import java.time.Instant;

public abstract class RecordApiHelper {
    /**
     * Sets the client-assigned identifier on a metadata builder; the builder is changed in place,
     * and nothing is returned.
     */
    public static void setClientRecordId(Metadata.Builder builder, String clientRecordId) {
        builder.setClientRecordId(clientRecordId);
    }

    /**
     * True only for a CervicalMucusRecord; a null argument gives false, as it does for every
     * instanceof check here.
     */
    public static boolean isCervicalMucusRecord(Object record) {
        return record instanceof CervicalMucusRecord;
    }

    /**
     * Progress of the back gesture as reported by the event, ranging from 0 to 1.
     */
    public static float getProgress(BackEvent backEvent) {
        return backEvent.getProgress();
    }

    public static boolean isCyclingPedalingCadenceRecord(Object record) {
        return record instanceof CyclingPedalingCadenceRecord;
    }

    public static float getTouchX(BackEvent backEvent) {
        return backEvent.getTouchX();
    }

    /**
     * Returns the int type constant stored on the Device.
     */
    public static int getDeviceType(Device device) {
        return device.getType();
    }

    public static int getRecordingMethod(Metadata metadata) {
        return metadata.getRecordingMethod();
    }

    /**
     * Returns the edge constant for the side the back swipe started from.
     */
    public static int getSwipeEdge(BackEvent backEvent) {
        return backEvent.getSwipeEdge();
    }

    /**
     * Finishes the builder; any package name must be set with setPackageName before this call to
     * appear in the result.
     */
    public static DataOrigin buildDataOrigin(DataOrigin.Builder builder) {
        return builder.build();
    }

    public static Device getDevice(Metadata metadata) {
        return metadata.getDevice();
    }

    public static String getPackageName(DataOrigin dataOrigin) {
        return dataOrigin.getPackageName();
    }

    public static String getManufacturer(Device device) {
        return device.getManufacturer();
    }

    /**
     * Mutates the builder in place; call it before buildDataOrigin.
     */
    public static void setPackageName(DataOrigin.Builder builder, String packageName) {
        builder.setPackageName(packageName);
    }

    /**
     * Stores the client's version number for the record on the metadata builder.
     */
    public static void setClientRecordVersion(Metadata.Builder builder, long clientRecordVersion) {
        builder.setClientRecordVersion(clientRecordVersion);
    }

    /**
     * Attaches a DataOrigin, typically one produced by buildDataOrigin.
     */
    public static void setDataOrigin(Metadata.Builder builder, DataOrigin dataOrigin) {
        builder.setDataOrigin(dataOrigin);
    }

    public static void setDevice(Metadata.Builder builder, Device device) {
        builder.setDevice(device);
    }

    public static void setId(Metadata.Builder builder, String id) {
        builder.setId(id);
    }

    public static void setLastModifiedTime(Metadata.Builder builder, Instant instant) {
        builder.setLastModifiedTime(instant);
    }

    public static void setRecordingMethod(Metadata.Builder builder, int recordingMethod) {
        builder.setRecordingMethod(recordingMethod);
    }

    public static boolean isBoneMassRecord(Object record) {
        return record instanceof BoneMassRecord;
    }

    public static float getTouchY(BackEvent backEvent) {
        return backEvent.getTouchY();
    }

    public static ActiveCaloriesBurnedRecord asActiveCaloriesBurnedRecord(Object record) {
        return (ActiveCaloriesBurnedRecord) record;
    }

    /**
     * Differs from allowBackgroundStart only in the mode value passed, 3 here and 1 there. Both
     * return the options object given back by the setter, so calls can be chained.
     */
    public static ActivityOptions allowBackgroundStartAlways(ActivityOptions activityOptions) {
        return activityOptions.setPendingIntentBackgroundActivityStartMode(3);
    }

    public static ActivityOptions allowBackgroundStart(ActivityOptions activityOptions) {
        return activityOptions.setPendingIntentBackgroundActivityStartMode(1);
    }

    public static BoneMassRecord asBoneMassRecord(Object record) {
        return (BoneMassRecord) record;
    }

    public static CervicalMucusRecord asCervicalMucusRecord(Object record) {
        return (CervicalMucusRecord) record;
    }

    public static CyclingPedalingCadenceRecord asCyclingPedalingCadenceRecord(Object record) {
        return (CyclingPedalingCadenceRecord) record;
    }

    /**
     * Widest cast in the class; it accepts any of the record types above.
     */
    public static Record asRecord(Object record) {
        return (Record) record;
    }

    public static String getModel(Device device) {
        return device.getModel();
    }
}

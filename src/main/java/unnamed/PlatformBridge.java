/*
 * Static one-line wrappers around Android platform APIs: Health Connect records, metadata and
 * devices, Gainmap HDR ratios, and namespaced JobScheduler. Each method either forwards its
 * arguments to the platform call or performs an unchecked cast. None of them adds checks, so
 * exceptions thrown by the platform, or a ClassCastException, reach the caller unchanged.
 */
package unnamed;

import android.app.job.JobScheduler;
import android.graphics.Gainmap;
import android.health.connect.AggregateRecordsRequest;
import android.health.connect.AggregateRecordsResponse;
import android.health.connect.HealthConnectManager;
import android.health.connect.ReadRecordsRequest;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.datatypes.DataOrigin;
import android.health.connect.datatypes.Device;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.Record;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.Executor;

public abstract class PlatformBridge {
   public static void setDeviceModel(Device.Builder deviceBuilder, String deviceModel) {
      deviceBuilder.setModel(deviceModel);
   }

   public static float[] getRatioMax(Gainmap gm) {
      return gm.getRatioMax();
   }

   public static float getFullHdrDisplayRatio(Gainmap gm) {
      return gm.getDisplayRatioForFullHdr();
   }

   /**
    * The token from one read response is what a following request uses to fetch the next page of
    * records.
    */
   public static long getNextPageToken(ReadRecordsResponse readRecordsResponse) {
      return readRecordsResponse.getNextPageToken();
   }

   public static JobScheduler forWorkManagerNamespace(JobScheduler jobScheduler) {
      // Returns a scheduler scoped to this namespace, so jobs scheduled through it are listed and
      // cancelled separately from the app's other jobs.
      return jobScheduler.forNamespace("androidx.work.systemjobscheduler");
   }

   /**
    * Unchecked cast; any other type throws ClassCastException, as with the other as... methods
    * here.
    */
   public static AggregateRecordsResponse asAggregateRecordsResponse(Object o) {
      return (AggregateRecordsResponse) o;
   }

   public static ReadRecordsRequest asReadRecordsRequest(Object o) {
      return (ReadRecordsRequest) o;
   }

   public static ReadRecordsResponse asReadRecordsResponse(Object o) {
      return (ReadRecordsResponse) o;
   }

   public static DataOrigin.Builder newDataOriginBuilder() {
      return new DataOrigin.Builder();
   }

   /**
    * The data origin identifies the app that wrote the record.
    */
   public static DataOrigin getDataOrigin(Metadata metadata) {
      return metadata.getDataOrigin();
   }

   public static Device.Builder newDeviceBuilder() {
      return new Device.Builder();
   }

   public static Device buildDevice(Device.Builder deviceBuilder) {
      return deviceBuilder.build();
   }

   public static Metadata.Builder newMetadataBuilder() {
      return new Metadata.Builder();
   }

   public static Metadata buildMetadata(Metadata.Builder metadataBuilder) {
      return metadataBuilder.build();
   }

   public static Record asRecord(Object o) {
      return (Record) o;
   }

   /**
    * The id assigned by Health Connect, as opposed to the caller-supplied id returned by
    * getClientRecordId.
    */
   public static String getMetadataId(Metadata metadata) {
      return metadata.getId();
   }

   public static Instant getLastModifiedTime(Metadata metadata) {
      return metadata.getLastModifiedTime();
   }

   public static List getRecords(ReadRecordsResponse readRecordsResponse) {
      return readRecordsResponse.getRecords();
   }

   /**
    * Sets the display HDR ratio at which the gain map starts to be applied.
    */
   public static void setMinDisplayRatio(Gainmap gainmap, float ratio) {
      gainmap.setMinDisplayRatioForHdrTransition(ratio);
   }

   /**
    * Calls setRatioMin, so the three values set the per-channel minimum gain ratio.
    */
   public static void setRatioRange(Gainmap gainmap, float red, float green, float blue) {
      gainmap.setRatioMin(red, green, blue);
   }

   /**
    * Sets the display HDR ratio at which the gain map is applied in full.
    */
   public static void setFullHdrDisplayRatio(Gainmap gainmap, float ratio) {
      gainmap.setDisplayRatioForFullHdr(ratio);
   }

   public static float[] getRatioMin(Gainmap gm) {
      return gm.getRatioMin();
   }

   public static void aggregateRecords(
      HealthConnectManager manager, AggregateRecordsRequest request, Executor executor, ContinuationOutcomeReceiver callback
   ) {
      // The aggregate result or error is delivered to callback on executor rather than returned.
      manager.aggregate(request, executor, callback);
   }

   public static void readRecordsAsync(
      HealthConnectManager manager, ReadRecordsRequest request, Executor executor, ContinuationOutcomeReceiver callback
   ) {
      // As with aggregateRecords, the response or error arrives through callback on executor.
      manager.readRecords(request, executor, callback);
   }

   public static void setDeviceType(Device.Builder deviceBuilder, int deviceType) {
      // deviceType is passed as is and must be one of the platform Device type constants.
      deviceBuilder.setType(deviceType);
   }

   public static void setDeviceManufacturer(Device.Builder deviceBuilder, String deviceManufacturer) {
      deviceBuilder.setManufacturer(deviceManufacturer);
   }

   public static String getClientRecordId(Metadata metadata) {
      return metadata.getClientRecordId();
   }
}

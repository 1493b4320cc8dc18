/*
 * Read-only accessors for a record's code, texts, related info objects, attributes, timestamp and
 * duration.
 */
package unnamed;

public interface DataSource {
   int getCode();

   String getTitle();

   String getDescription();

   TargetInfo getTarget();

   StatusInfo getStatus();

   SourceInfo getSource();

   OwnerInfo getOwner();

   long getTimestamp();

   SpecInfo getSpec();

   AttributeMap getAttributes();

   long getDuration();
}

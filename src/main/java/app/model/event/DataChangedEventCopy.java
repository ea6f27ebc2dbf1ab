/*
 * Subclass that builds an event either from six flags or by copying the flags of a
 * DataChangedEventFlags instance, and adds no behaviour.
 */
package app.model.event;

public class DataChangedEventCopy
    extends DataChangedEvent {
  public DataChangedEventCopy(
      DataChangedEventFlags event) {
    // Copies the flag values as they are now, so a later mergeFrom on either object leaves the
    // other unchanged.
    super(event.added,
        event.deleted,
        event.dateChanged,
        event.folderChanged,
        event.ratingChanged,
        event.locationChanged);
  }

  public DataChangedEventCopy(
      Boolean added,
      Boolean deleted,
      Boolean dateChanged,
      Boolean folderChanged,
      Boolean ratingChanged,
      Boolean locationChanged) {
    super(added, deleted, dateChanged,
        folderChanged, ratingChanged,
        locationChanged);
  }
}

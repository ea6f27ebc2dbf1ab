/*
 * Subclass of the event that passes its six flags straight to the base constructor and adds
 * nothing else; DataChangedEventCopy copies from this type.
 */
package app.model.event;

public class DataChangedEventFlags
    extends DataChangedEvent {
  public DataChangedEventFlags(Boolean added,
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

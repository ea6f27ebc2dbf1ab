/*
 * Records which kinds of change happened to the media data as six Boolean flags and answers
 * whether a given page definition must react. Events can be merged by OR-ing their flags, so
 * several changes collapse into one. The relevance and visibility checks combine the flags with
 * the page's sort mode. Every flag is a boxed Boolean that is unboxed wherever it is read, so a
 * null flag throws a NullPointerException in the constructor's log line or in any method that
 * reaches it.
 */
package app.model.event;

import android.util.Log;

import app.data.sort.PageRegistry;

import com.obvevex.photos.data.sort.MediaItemSorter;

public class DataChangedEvent {

  public Boolean added,
      deleted,
      dateChanged,
      folderChanged,
      ratingChanged,
      locationChanged;

  public DataChangedEvent(
      Boolean added,
      Boolean deleted,
      Boolean dateChanged,
      Boolean folderChanged,
      Boolean ratingChanged,
      Boolean locationChanged) {

    this.added = added;
    this.deleted = deleted;
    this.dateChanged = dateChanged;
    this.folderChanged = folderChanged;
    this.ratingChanged = ratingChanged;
    this.locationChanged = locationChanged;
    // Logs only the flags that are set; for example, added and ratingChanged give "New Event:
    // <added> <ratingChanged> ".
    Log.d("APPLOG", "BaseDataChangedEvent: " +
        "New Event: " +
        (added ? "<added> " : "") +
        (deleted ? "<deleted> " : "") +
        (dateChanged ? "<dateChanged> " : "") +
        (folderChanged ? "<folderChanged> " : "") +
        (ratingChanged ? "<ratingChanged> " : "") +
        (locationChanged ? "<locationChanged> " : ""));
  }

  public Boolean isLocationChange() {
    // Only a deletion or a location change counts here; an addition does not, unlike in
    // isRelevantTo.
    if (deleted || locationChanged) {
      Log.d("APPLOG",
          "BaseDataChangedEvent: " +
              "Is for location because " +
              "deleted OR locationChanged");
      return true;
    }
    return false;
  }

  public Boolean isRelevantTo(
      PageRegistry.PageDefinition dataHolder
  ) {
    // Additions and deletions concern every page, even a null definition, before any sort mode is
    // looked at.
    if (deleted || added) {
      Log.d("APPLOG", "BaseDataChangedEvent: " +
          "Is for "
          + (dataHolder != null ?
          dataHolder.getName() :
          "<dataHolder is null>") +
          " because deleted OR added");
      return true;
    }
    // Each change kind below matters only to pages sorted by the field it touches; a null
    // dataHolder fails all of them and falls through to false.
    if (dateChanged &&
        dataHolder != null &&
        dataHolder.getSortMode() ==
            MediaItemSorter.SortMode.DATE) {
      Log.d("APPLOG", "BaseDataChangedEvent: " +
          "Is for "
          + dataHolder.getName() +
          " because dateChanged");
      return true;
    }
    // A folder change matters only to title-sorted pages.
    if (folderChanged &&
        dataHolder != null &&
        dataHolder.getSortMode() ==
            MediaItemSorter.SortMode.TITLE) {
      Log.d("APPLOG", "BaseDataChangedEvent: " +
          "Is for "
          + dataHolder.getName() +
          " because folderChanged");
      return true;
    }
    // A rating change reaches both rating-sorted and title-sorted pages, which is wider than
    // isVisibleTo, where only RATING qualifies.
    if (ratingChanged &&
        dataHolder != null &&
        (dataHolder.getSortMode() ==
            MediaItemSorter.SortMode.RATING ||
            dataHolder.getSortMode() ==
                MediaItemSorter.SortMode.TITLE)) {
      Log.d("APPLOG", "BaseDataChangedEvent: " +
          "Is for "
          + dataHolder.getName() +
          " because ratingChanged");
      return true;
    }
    Log.d("APPLOG", "BaseDataChangedEvent: " +
        "Is not for "
        + (dataHolder != null ?
        dataHolder.getName() :
        "<dataHolder is null>"));
    return false;
  }

  public void mergeFrom(
      DataChangedEvent other
  ) {
    // Flags only ever go from false to true, so merging {deleted} into {added} leaves both set,
    // and a flag already set here stays set.
    if (other.added) added = true;
    if (other.deleted) deleted = true;
    if (other.dateChanged) dateChanged = true;
    if (other.folderChanged) folderChanged = true;
    if (other.ratingChanged) ratingChanged = true;
    if (other.locationChanged) locationChanged = true;
  }

  public Boolean isNoOp() {
    // locationChanged is not checked, so an event carrying only a location change still counts as
    // a no-op.
    return !added &&
        !deleted &&
        !dateChanged &&
        !folderChanged &&
        !ratingChanged;
  }

  public Boolean isVisibleTo(PageRegistry.PageDefinition dataHolder) {
    // Unlike isRelevantTo, a deletion alone never makes an event visible; for example, a
    // deleted-only event on a DATE page gives false here and true there.
    if (added) return true;
    if (dateChanged &&
        dataHolder != null &&
        dataHolder.getSortMode() ==
            MediaItemSorter.SortMode.DATE) {
      return true;
    }
    if (folderChanged &&
        dataHolder != null &&
        dataHolder.getSortMode() ==
            MediaItemSorter.SortMode.TITLE) {
      return true;
    }
    if (ratingChanged &&
        dataHolder != null &&
        dataHolder.getSortMode() ==
            MediaItemSorter.SortMode.RATING) {
      return true;
    }
    return false;
  }
}

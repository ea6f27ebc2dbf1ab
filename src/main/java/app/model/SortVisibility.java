/*
 * Holds one Boolean switch per sort mode and checks whether a page definition's sort mode has its
 * switch on.
 */
package app.model;

import app.data.sort.PageRegistry;

import com.obvevex.photos.data.sort.MediaItemSorter;

public class SortVisibility {
  public Boolean sortByDate, sortByTitle, sortByRating;

  public SortVisibility(Boolean sortByDate,
                        Boolean sortByTitle,
                        Boolean sortByRating) {
    this.sortByDate = sortByDate;
    this.sortByTitle = sortByTitle;
    this.sortByRating = sortByRating;
  }

  public Boolean matchesSort(PageRegistry.PageDefinition dataHolder) {
    // Each check reads its switch first, so a null switch throws on unboxing once it is reached.
    // With all switches non-null, a null dataHolder fails every check and gives false. For
    // example, with only sortByTitle true, a TITLE page passes the second check.
    if (sortByDate &&
        dataHolder != null &&
        dataHolder.getSortMode() ==
            MediaItemSorter.SortMode.DATE) return true;
    if (sortByTitle &&
        dataHolder != null &&
        dataHolder.getSortMode() ==
            MediaItemSorter.SortMode.TITLE) return true;
    if (sortByRating &&
        dataHolder != null &&
        dataHolder.getSortMode() ==
            MediaItemSorter.SortMode.RATING) return true;
    return false;
  }
}

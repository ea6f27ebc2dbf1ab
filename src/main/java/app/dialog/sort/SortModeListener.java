/*
 * Callback that receives the sort mode chosen in SortModeDialog.
 */
package app.dialog.sort;

import com.obvevex.photos.data.sort.MediaItemSorter;

public interface SortModeListener {

    /**
     * @param sortMode new SortMode
     */
    void onSortModeSelected(MediaItemSorter.SortMode sortMode);
}

/*
 * Default click listener for grid view holders: a tap opens the item at its adapter position, and
 * a long press toggles that position's selection, which flips a whole group when the position is a
 * header.
 */
package app.gallery.pager;

public class SelectionTapListener implements BaseMediaViewHolder.ItemClickListener {
    public final SectionAdapter adapter;

    public SelectionTapListener(SectionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(int position, BaseMediaViewHolder holder) {
        adapter.openItem(position);
    }

    @Override
    public void onItemLongClick(int position, BaseMediaViewHolder holder) {
        this.adapter.selection.toggleSelection(position, false);
    }
}

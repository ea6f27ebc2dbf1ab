/*
 * Click listener for media view holders that ignores the tapped position and acts on the adapter's
 * current section index: a tap opens that entry and a long press toggles its selection.
 */
package app.gallery.pager;

public class LastPositionListener implements BaseMediaViewHolder.ItemClickListener {
    public final SectionAdapter adapter;

    public LastPositionListener(SectionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(int position, BaseMediaViewHolder holder) {
        int i = this.adapter.findCurrentSectionIndex();
        // Uses the adapter's current section index instead of the tapped position
        if (i >= 0) this.adapter.openItem(i);
    }

    @Override
    public void onItemLongClick(int position, BaseMediaViewHolder holder) {
        // A negative index is passed through unchecked, because toggleSelection returns early for
        // it.
        this.adapter.selection.toggleSelection(this.adapter.findCurrentSectionIndex(), false);
    }
}

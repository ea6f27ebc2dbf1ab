package app.gallery.pager;

public class LastPositionListener implements BaseMediaViewHolder.ItemClickListener {
    public final SectionAdapter adapter;

    public LastPositionListener(SectionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(int position, BaseMediaViewHolder holder) {
        int i = SectionAdapter.currentSectionIndexOf(this.adapter);
        // Uses the adapter's current section index instead of the tapped position
        if (i >= 0) SectionAdapter.openItemAt(this.adapter, i);
    }

    @Override
    public void onItemLongClick(int position, BaseMediaViewHolder holder) {
        SectionAdapter.getSelection(this.adapter).toggleSelection(SectionAdapter.currentSectionIndexOf(this.adapter), false);
    }
}

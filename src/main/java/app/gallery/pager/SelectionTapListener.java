package app.gallery.pager;

public class SelectionTapListener implements BaseMediaViewHolder.ItemClickListener {
    public final SectionAdapter adapter;

    public SelectionTapListener(SectionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(int position, BaseMediaViewHolder holder) {
        SectionAdapter.openItemAt(adapter, position);
    }

    @Override
    public void onItemLongClick(int position, BaseMediaViewHolder holder) {
        SectionAdapter.getSelection(this.adapter).toggleSelection(position, false);
    }
}

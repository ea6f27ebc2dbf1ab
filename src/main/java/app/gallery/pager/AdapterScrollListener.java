package app.gallery.pager;

import androidx.recyclerview.widget.RecyclerView;

public class AdapterScrollListener extends RecyclerView.OnScrollListener {
    public final SectionAdapter adapter;

    public AdapterScrollListener(SectionAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override public void onScrollStateChanged(RecyclerView rv, int newState) {
        if (newState == 0) { // Scrolling has stopped
            this.adapter.updateHeader();
        }
    }
}

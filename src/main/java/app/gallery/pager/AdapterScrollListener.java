/*
 * Refreshes the adapter's header only when the list comes to rest, not while it is dragged or
 * settling.
 */
package app.gallery.pager;

import androidx.recyclerview.widget.RecyclerView;

public class AdapterScrollListener extends RecyclerView.OnScrollListener {
    public final SectionAdapter adapter;

    public AdapterScrollListener(SectionAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override public void onScrollStateChanged(RecyclerView rv, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Runs once per transition into the idle state.
            this.adapter.updateHeader();
        }
    }
}

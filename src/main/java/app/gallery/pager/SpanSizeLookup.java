/*
 * Tells a GridLayoutManager how many columns each adapter position spans: view type 1 fills the
 * full row width given at construction, and other view types use the adapter's own span.
 */
package app.gallery.pager;

import androidx.recyclerview.widget.GridLayoutManager;

import com.obvevex.photos.MyApplication;

public class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final SectionAdapter adapter;
    public final Integer spanCount;

    public SpanSizeLookup(SectionAdapter adapter, Integer spanCount) {
        super();
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int i) {
        try {
            if (adapter.getItemViewType(i) != 1) return adapter.getSpan(i);
            try {
                return this.spanCount;
            } catch (ClassCastException e) {
                return 1;
            }
        } catch (IndexOutOfBoundsException e) {
            // A position outside the adapter is reported and laid out as a single column, so
            // layout does not crash.
            MyApplication.handleException(e);
        }
        return 1;
    }
}

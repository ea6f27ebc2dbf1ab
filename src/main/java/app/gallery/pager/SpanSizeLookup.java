package app.gallery.pager;

import androidx.recyclerview.widget.GridLayoutManager;

import com.obvevex.photos.MyApplication;

public class SpanSizeLookup extends GridLayoutManager.c_2 {
    public final SectionAdapter adapter;
    public final Integer spanCount;

    public SpanSizeLookup(SectionAdapter adapter, Integer spanCount) {
        super();
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int b(int i) {
        try {
            if (adapter.getItemKind(i) != 1) return adapter.getSpan(i);
            try {
                return this.spanCount;
            } catch (ClassCastException e) {
                return 1;
            }
        } catch (IndexOutOfBoundsException e) {
            MyApplication.handleException(e);
        }
        return 1;
    }
}

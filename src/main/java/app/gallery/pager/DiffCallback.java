/*
 * Compares the adapter's current sections with a new list for DiffUtil, using equals to decide
 * which positions changed content.
 */
package app.gallery.pager;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;

public class DiffCallback extends DiffUtil.Callback {
    public final SectionAdapter adapter;
    public final ArrayList newItems;

    public DiffCallback(SectionAdapter sectionAdapter, ArrayList list) {
        this.adapter = sectionAdapter;
        this.newItems = list;
    }

    @Override public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Because every pair counts as the same item, DiffUtil detects no moves, and
        // areContentsTheSame alone decides which matched rows are rebound.
        return true;
    }

    @Override public int getOldListSize() {
        return adapter.sections.size();
    }
    @Override public int getNewListSize() {
        return newItems.size();
    }

    @Override public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return adapter.sections.get(oldItemPosition).equals(newItems.get(newItemPosition));
    }
}

package app.gallery.pager;

import b.t.a.o;

import java.util.ArrayList;

public class DiffCallback extends o.a_2 {
    public final SectionAdapter adapter;
    public final ArrayList oldItems;

    public DiffCallback(SectionAdapter sectionAdapter, ArrayList list) {
        this.adapter = sectionAdapter;
        this.oldItems = list;
    }

    @Override public boolean a(int oldItemPosition, int newItemPosition) {
        return true;
    }

    @Override public int a() {
        return oldItems.size();
    }
    @Override public int b() {
        return adapter.sections.size();
    }

    @Override public boolean b(int oldItemPosition, int newItemPosition) {
        return adapter.sections.get(oldItemPosition).equals(oldItems.get(newItemPosition));
    }
}

/*
 * Shows one registered page of media sections in a list. onCreate looks up the page and flags from
 * the fragment arguments through PageRegistry; onCreateView builds a SectionAdapter from them,
 * wires it to the list and the sort button, and hands it to the tab's back handler. The adapter is
 * released in onDestroy.
 */
package app.gallery.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.sort.MediaItemSorter;

import app.ui.HostedFragment;
import app.data.sort.PageRegistry;

public class PagerFragment extends HostedFragment {
    public PageRegistry.PageDefinition dataHolder;
    public SectionAdapter adapter;
    public Boolean isMainView;
    public Integer pagePosition;

    /**
     * Changes the page's sort order, then rebinds the adapter so the list shows the new order;
     * this needs both onCreate and onCreateView to have run first.
     */
    public void setSortMode(MediaItemSorter.SortMode sortMode) {
        dataHolder.setSortMode(sortMode);
        adapter.bindRecycler(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            dataHolder = PageRegistry.getPage(bundle.getInt("dataHolderId"));
            isMainView = bundle.getBoolean("isMainView");
            // Checking the key keeps pagePosition null when no position was passed, because getInt
            // would otherwise return 0 and select the first tab.
            if (bundle.containsKey("pagePosition"))
                pagePosition = bundle.getInt("pagePosition");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_pager_fragment, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        View indexButton = view.findViewById(R.id.button_index);

        adapter = new SectionAdapter(host, recyclerView, dataHolder, pagePosition != null ? PageRegistry.getTab(pagePosition) : null, null, isMainView, new HeaderHolder(view.findViewById(R.id.header_layout), null));

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(adapter.createLayoutManager());
        if (pagePosition != null) {
            PageRegistry.Tab tab = PageRegistry.getTab(pagePosition);
            // getTab can return null, so back handling is only wired when a tab is found.
            if (tab != null)
                tab.getBackHandler().setTarget(adapter);
        }

        indexButton.setOnClickListener(view1 -> adapter.showSortDialog());

        return view;
    }

    @Override
    public void onDestroy() {
        // The adapter is still null if no view was ever created.
        if (adapter != null)
            adapter.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}

/*
 * Turns the page's sorted media items into a flat list of rows for a RecyclerView. Each title
 * change adds a header entry, each item gets its own entry, and in compact view the overflow items
 * are gathered as children of the section's last entry and shown as a "show more" row.
 * loadSections rebuilds that list on a worker thread and swaps it in on the UI thread, either
 * wholesale or through DiffUtil. A separate floating HeaderHolder mirrors the section at the top
 * of the screen. Taps go through openItem to the details screen or a subset page, EventBus events
 * trigger reloads, and release must be called to unregister.
 */
package app.gallery.pager;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.details.DetailsAppActivity;

import app.glide.fallback.FallbackErrorListener;
import app.model.SelectionMatcher;
import app.model.LoadFlag;
import app.model.SortVisibility;
import app.model.IntentHolder;
import app.model.PageEntry;
import app.model.event.DataChangedEventCopy;
import app.prefs.PreferenceUtils;
import app.subset.SubsetLauncher;
import app.ui.ThemedActivity;
import app.data.sort.PageRegistry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SectionAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<BaseMediaViewHolder> {
    /**
     * Floating header outside the list; updateHeader shows it for the section at the top of the
     * screen and hides it when there is none.
     */
    public final HeaderHolder headerHolder;
    public final ThemedActivity activity;
    public final RecyclerView recyclerView;
    /**
     * True for main pages; false for subset screens, which always use the grid, ignore compact
     * view, and finish their activity when the list comes out empty.
     */
    public final Boolean mainView;
    /**
     * Assigned by loadSections before any rows exist; onCreateViewHolder inflates from these, so
     * they stay null until a load has run.
     */
    public Integer itemLayout = null;
    public Integer showMoreLayout = null;
    public PageRegistry.Tab pageSource;
    public Boolean isLoaded = false;
    public RequestManager imageLoader;
    public FallbackErrorListener errorListener;
    public String viewMode = null;
    public Boolean useGrid = true;
    /**
     * Row list read by all adapter methods; it is replaced or refilled only on the UI thread,
     * while buildSections fills a separate list.
     */
    public ArrayList<ListEntry> sections = new ArrayList<>();
    public SelectionManager selection;
    public BaseMediaViewHolder.ItemClickListener clickListener;
    /**
     * Passed to MediaItemSorter.getHeaderKey for every item's section title.
     */
    public String dataKey;
    public PageRegistry.PageDefinition dataHolder;

    public SectionAdapter(ThemedActivity activity, RecyclerView recyclerView, PageRegistry.PageDefinition page, PageRegistry.Tab t, String dataKey, Boolean mainView, HeaderHolder headerHolder) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.dataKey = dataKey;
        this.dataHolder = page;
        this.pageSource = t;
        this.mainView = mainView;
        this.headerHolder = headerHolder;
        imageLoader = Glide.with(this.activity);
        errorListener = new FallbackErrorListener(this.activity, false, 600);
        // Kept hidden until updateHeader finds a current section.
        this.headerHolder.rootView.setVisibility(View.INVISIBLE);
        this.recyclerView.addOnScrollListener(new AdapterScrollListener(this));

        clickListener = new SelectionTapListener(this);
        // The floating header gets its own listener, separate from the row click listener.
        headerHolder.setListener(new LastPositionListener(this));

        // Starts the first load by sending a change event through onEvent, so it passes the same
        // isRelevantTo check as bus events.
        onEvent(new DataChangedEventCopy(true, true, false, false, false, false));

        selection = new SelectionManager(this.activity, this);

        // Paired with the unregister call in release.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    /**
     * Headers carry a null item and are skipped. Show-more entries match through their children
     * and other rows through their own item, and the first match wins; null when no row holds the
     * item.
     */
    public ListEntry findSection(MediaItem item) {
        for (ListEntry se : sections) {
            if (se.item == null)
                continue;
            if (se.loaded) {
                for (MediaItem it : se.children)
                    if (it.equals(item))
                        return se;
            } else if (se.item.equals(item))
                return se;
        }
        return null;
    }

    /**
     * A null key becomes an empty string, so keyless items share one section and buildSections can
     * compare titles with equals.
     */
    public final String getSectionTitle(MediaItem item, Calendar today, Calendar yesterday) {
        String s = MediaItemSorter.getHeaderKey(activity, today, yesterday, dataHolder.getSortMode(), item, dataKey);
        if (s == null)
            s = "";
        return s;
    }

    @Override
    public void onBindViewHolder(BaseMediaViewHolder viewHolder, int i) {
        onBindViewHolder(viewHolder, i, null);
    }

    @Override
    public void onBindViewHolder(BaseMediaViewHolder holder, int i, List<Object> payloads) {
        // A "selection" payload skips content rebinding and only refreshes the check mark below; a
        // missing or different payload rebinds the whole row.
        if (payloads == null || payloads.size() <= 0 || !payloads.get(0).toString().equals("selection")) {
            ListEntry listEntry = sections.get(i);
            if (listEntry.loaded) {
                ((MediaItemViewHolder) holder).bindItem(activity, imageLoader, errorListener, listEntry.item, listEntry.children.size());
            } else if (listEntry.header) {
                // The count covers every row up to the next header, with show-more rows counted by
                // their children: three plain items plus a show-more row with 5 children gives key
                // "8".
                CopyOnWriteArrayList<MediaItem> sectionItems = new CopyOnWriteArrayList<>();
                for (ListEntry le : getSectionItems(i))
                    if (le.loaded)
                        sectionItems.addAll(le.children);
                    else
                        sectionItems.add(le.item);
                // Stored on the entry so updateHeader can show the same count in the floating
                // header.
                listEntry.key = String.valueOf(sectionItems.size());
                ((HeaderHolder) holder).bindHeader(listEntry.title, listEntry.key);
                updateHeader();
            } else {
                ((ItemHolder) holder).bindItem(activity, imageLoader, errorListener, listEntry.item);
            }
        }

        // Runs on every bind, including selection-only payloads.
        holder.setCheckedVisible(selection.isSelected(i));
    }

    public void loadSections(Boolean setData) {
        // Preferences, sorting and row building run off the UI thread; only the swap of sections
        // and the notifications run on it.
        new Thread(() -> {
            Thread.currentThread().setName("Fill Section");
            viewMode = dataHolder.getViewMode(activity);
            // Subset views always use grid layouts; main views follow the page's view mode.
            useGrid = !mainView || viewMode.equals("grid");
            showMoreLayout = useGrid ? R.layout.grid_show_more : R.layout.grid_linear_show_more;
            itemLayout = useGrid ? R.layout.grid_item : R.layout.grid_linear_item;

            Boolean compactView = false;
            if (mainView) {
                // Only date, title and rating sorts have a compact-view preference; any other sort
                // mode keeps compactView false.
                switch (dataHolder.getSortMode()) {
                    case DATE:
                        compactView = (Boolean) PreferenceUtils.getPreference(activity, "pref_date_compact_view_mode");
                        break;
                    case TITLE:
                        compactView = (Boolean) PreferenceUtils.getPreference(activity, "pref_folder_compact_view_mode");
                        break;
                    case RATING:
                        compactView = (Boolean) PreferenceUtils.getPreference(activity, "pref_rating_compact_view_mode");
                        break;
                }
            }
            // In compact view each section shows a limited number of items; the rest go into a "show more" entry
            int maxItems = -1;
            if (compactView) {
                // maxItems is the last in-section index that still gets its own row. With 4
                // columns it is 7, so indexes 0 to 7 get rows and later items overflow; in linear
                // mode 7 / 2 gives 3.
                maxItems = ((int) PreferenceUtils.getPreference(activity, "pref_num_columns")) * 2 - 1;
                if (!useGrid)
                    maxItems = maxItems / 2;
            }

            // getSortedItems runs only when setData is true; otherwise getItems() is read as it
            // stands.
            if (setData)
                dataHolder.getSortedItems(activity);

            Log.d("LEVLOG", String.format("fillSection %s (%s) --> doInBackground", dataHolder.getName(), dataHolder.getItems().size()));

            ArrayList<ListEntry> sectionsTemp = buildSections(maxItems);

            // Captured before the swap, so the later scroll check reflects where the list was, not
            // the new rows.
            int firstVisibleItem = getFirstVisiblePosition();
            activity.runOnUiThread(() -> {
                // The first fill, or a data_provider string containing the checked prefix,
                // replaces the list and redraws everything; otherwise changes go through DiffUtil.
                if (sections == null || sections.size() == 0 || activity.getString(R.string.data_provider).contains("google_")) {
                    sections = sectionsTemp;
                    notifyDataSetChanged();
                } else {
                    // The diff must be computed while sections still holds the old rows, before it
                    // is cleared and refilled.
                    DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffCallback(this, sectionsTemp));
                    sections.clear();
                    sections.addAll(sectionsTemp);
                    diff.dispatchUpdatesTo(this);
                    // A second later, the visible headers are rebound so their counts are
                    // recalculated from the new rows. Errors for positions past the list end are
                    // only printed.
                    new Handler().postDelayed(() -> {
                        int first = getFirstVisiblePosition();
                        int last = getLastVisiblePosition();
                        if (first >= 0)
                            for (int i = first; i <= last; i++)
                                try {
                                    if (sections.get(i).header)
                                        notifyItemChanged(i);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                    }, 1000);
                }
                EventBus.getDefault().post(new SelectionMatcher(dataHolder));
                // If the list was at the very top before the reload, it is pinned back to the top
                // after 1.2 s so inserted rows do not push the view down; the floating header is
                // refreshed in either case.
                new Handler().postDelayed(() -> {
                    if (firstVisibleItem == 0)
                        scrollToTop();
                    updateHeader();
                }, 1200);
                // A subset screen with nothing left to show closes itself.
                if (!mainView && sectionsTemp.size() == 0) {
                    activity.finish();
                }

            });
        }).start();
    }

    @Override
    public int getItemViewType(int position) {
        // View types are 2 for show-more rows, 1 for headers and 0 for single items.
        // onCreateViewHolder and onBindViewHolder cast holders by these, and the show-more check
        // comes first.
        ListEntry s = sections.get(position);
        if (s.loaded)
            return 2;
        return s.header ? 1 : 0;
    }

    @Override
    public BaseMediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 2) {
            v = LayoutInflater.from(activity).inflate(showMoreLayout, parent, false);
            return new MediaItemViewHolder(v, clickListener);
        } else if (viewType == 1) {
            v = LayoutInflater.from(activity).inflate(R.layout.grid_header, parent, false);
            return new HeaderHolder(v, clickListener);
        } else {
            v = LayoutInflater.from(activity).inflate(itemLayout, parent, false);
            // Ratings are hidden only when this adapter shows the rating page.
            return new ItemHolder(v, dataHolder == PageRegistry.ratingPage, clickListener);
        }
    }

    public void bindRecycler(Boolean setData) {
        // The layout manager is attached before the adapter and the reload, so the
        // visible-position lookups during loading find it.
        this.recyclerView.setLayoutManager(createLayoutManager());
        this.recyclerView.setAdapter(this);
        loadSections(setData);
    }

    /**
     * Returns the rows after position up to, but not including, the next header or the list end:
     * with [H1, A, B, H2, C], position 0 gives [A, B] and position 3 gives [C].
     */
    public ArrayList<ListEntry> getSectionItems(int position) {
        ArrayList<ListEntry> items = new ArrayList<>();
        for (int i = position + 1; sections.size() > i && !sections.get(i).header; i++)
            items.add(sections.get(i));
        return items;
    }

    public int getSpan(int position) {
        return 1;
    }

    /**
     * Must be called when the adapter is discarded; it stops EventBus delivery and the error
     * listener.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        errorListener.stop();
    }

    /**
     * Walks backwards from currentPosition itself to the nearest header and returns its index:
     * with [H1, A, B], positions 2 and 0 both give 0. A header must exist at or before
     * currentPosition.
     */
    public final int findSectionStart(int currentPosition) {
        ListEntry section = null;
        int position = currentPosition + 1;
        while (section == null || !section.header)
            section = sections.get(--position);
        return position;
    }

    /**
     * Returns the header owning the first visible row, or null when nothing is visible, the list
     * is empty or no header precedes that row.
     */
    public final ListEntry findCurrentSection() {
        int firstVisibleItemPosition = getFirstVisiblePosition();
        if (firstVisibleItemPosition < 0)
            return null;
        if (sections.size() == 0)
            return null;

        ListEntry section = null;
        int position = firstVisibleItemPosition + 1;
        while (position > 0) {
            section = sections.get(--position);
            if (section.header)
                return section;
        }
        return null;
    }

    public final int findCurrentSectionIndex() {
        ListEntry section = findCurrentSection();
        if (section == null)
            return -1;
        return sections.indexOf(section);
    }

    // The layout manager type depends on the view mode, so each kind is tried in turn
    public final int getFirstVisiblePosition() {
        // Stays -1 when no layout manager is attached.
        int firstVisibleItemPosition = -1;
        try {
            // GridLayoutManager is a subclass of LinearLayoutManager, so it must be tried first; a
            // staggered grid reports only its first span's position.
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (manager == null)
                return firstVisibleItemPosition;
            firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
        } catch (ClassCastException e1) {
            try {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (manager == null)
                    return firstVisibleItemPosition;
                firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
            } catch (ClassCastException e2) {
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (manager == null)
                    return firstVisibleItemPosition;
                int[] firstVisibleItemPositions = new int[((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount()];
                ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(firstVisibleItemPositions);
                firstVisibleItemPosition = firstVisibleItemPositions[0];
            }
        }
        return firstVisibleItemPosition;
    }

    /**
     * While selection mode is active, a tap toggles that row's selection instead of opening
     * anything; errors are logged rather than thrown.
     */
    public final void openItem(int position) {
        try {
            if (selection.isActionModeActive())
                selection.toggleSelection(position, false);
            else {
                ListEntry listEntry = sections.get(position);

                if (listEntry.header) {
                    // A header tap gathers its section's items, with show-more rows expanded into
                    // their children.
                    CopyOnWriteArrayList<MediaItem> items = new CopyOnWriteArrayList<>();
                    ArrayList<ListEntry> sectionStart = getSectionItems(position);
                    for (ListEntry l : sectionStart)
                        if (l.loaded)
                            items.addAll(l.children);
                        else
                            items.add(l.item);

                    // Subset screens open the details viewer on that group at its first item, and
                    // main pages open a subset page for it; both copy the current sort mode.
                    if (!mainView) {
                        PageRegistry.subsetDetailsPage.setItems(items);
                        PageRegistry.subsetDetailsPage.setSortMode(dataHolder.getSortMode());
                        Intent intent = new Intent(activity, DetailsAppActivity.class);
                        intent.putExtra("dataHolderId", PageRegistry.subsetDetailsPage.getId());
                        intent.putExtra("initPosition", 0);
                        activity.startActivity(intent);
                    } else {
                        PageRegistry.subsetPage.setItems(items);
                        PageRegistry.subsetPage.setSortMode(dataHolder.getSortMode());
                        SubsetLauncher.launch(activity, PageRegistry.subsetPage.getId());
                    }
                } else if (!listEntry.loaded) {
                    // A single item opens the details viewer at its index in the page's full item
                    // list; an item no longer in that list shows an error instead.
                    Integer index = dataHolder.getItems().indexOf(listEntry.item);
                    if (index < 0) {
                        MyApplication.showMessage(String.format("File '%s' does not exists!", listEntry.item.getUri()), "error");
                        return;
                    }

                    Intent intent = new Intent(activity, DetailsAppActivity.class);
                    intent.putExtra("initPosition", index);
                    intent.putExtra("dataHolderId", dataHolder.getId());
                    activity.startActivity(intent);
                } else {
                    CopyOnWriteArrayList<MediaItem> items = new CopyOnWriteArrayList<>();

                    // A show-more tap finds its section header and opens the whole section as a
                    // subset page.
                    ArrayList<ListEntry> sectionItems = getSectionItems(findSectionStart(position));
                    for (ListEntry l : sectionItems)
                        if (l.loaded)
                            items.addAll(l.children);
                        else
                            items.add(l.item);

                    PageRegistry.subsetPage.setItems(items);
                    PageRegistry.subsetPage.setSortMode(dataHolder.getSortMode());
                    SubsetLauncher.launch(activity, PageRegistry.subsetPage.getId());
                }
            }
        }
        catch (Exception ex) {
            MyApplication.logException(ex);
        }
    }

    /**
     * Headers come back in list order, which showSortDialog relies on to match its items.
     */
    public ArrayList<ListEntry> getSectionHeaders() {
        ArrayList<ListEntry> headers = new ArrayList<>();
        for (ListEntry section : sections)
            if (section.header)
                headers.add(section);
        return headers;
    }

    public ArrayList<ListEntry> buildSections(int maxItems) {
        // Today and yesterday are computed once per build and passed to every header key.
        Calendar today = Calendar.getInstance();
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);

        ArrayList<ListEntry> sectionList = new ArrayList<>();
        // Placeholder title: the first item opens a section unless its title equals this string.
        String currentTitle = "xxxxxxxxxxxxxxxxx";
        int index = 0;
        for (MediaItem item : dataHolder.getItems()) {
            if (item == null)
                continue;
            String title = getSectionTitle(item, today, yesterday);

            // A new header starts whenever the title differs from the previous item's, so only
            // consecutive items share a section; index restarts at 0 for each section.
            if (!currentTitle.equals(title)) {
                sectionList.add(new ListEntry(title, "", true, null, false));
                currentTitle = title;
                index = 0;
            }

            // Items past maxItems expand the section's last entry and join its children instead of
            // getting rows. With maxItems -1 (compact view off), every item gets a row.
            if (maxItems >= 0 && index > maxItems) {
                ListEntry li = sectionList.get(sectionList.size() - 1);
                li.expand();
                li.children.add(item);
            } else if (maxItems < 0 || index <= maxItems)
                sectionList.add(new ListEntry(item.getName(), "", false, item, false));
            index++;
        }
        return sectionList;
    }

    /**
     * Same fallback as getFirstVisiblePosition, but the staggered grid is tried before the linear
     * manager.
     */
    public final int getLastVisiblePosition() {
        int lastVisibleItemPosition = -1;
        try {
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            lastVisibleItemPosition = manager.findLastVisibleItemPosition();
        } catch (ClassCastException e1) {
            try {
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                int[] lastVisibleItemPositions = new int[((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount()];
                ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(lastVisibleItemPositions);
                lastVisibleItemPosition = lastVisibleItemPositions[0];
            } catch (ClassCastException e2) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItemPosition = manager.findLastVisibleItemPosition();
            }
        }
        return lastVisibleItemPosition;
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        // Main pages not in grid view get a vertical list; every other case gets a grid with
        // pref_num_columns columns.
        if (mainView && !dataHolder.getViewMode(activity).equals("grid"))
            return new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        Integer columnCount = (Integer) PreferenceUtils.getPreference(activity, "pref_num_columns");
        GridLayoutManager manager = new GridLayoutManager(activity, columnCount);
        // Per-position span sizes come from SpanSizeLookup, which is given the column count.
        manager.setSpanSizeLookup(new SpanSizeLookup(this, columnCount));
        return manager;
    }

    /**
     * Tries each manager type in turn; the last fallback uses the generic scrollToPosition, which
     * sets no offset.
     */
    public final void scrollToTop() {
        try {
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.scrollToPositionWithOffset(0, 0);
        } catch (ClassCastException e1) {
            try {
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                manager.scrollToPositionWithOffset(0, 0);
            } catch (ClassCastException e2) {
                try {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    manager.scrollToPositionWithOffset(0, 0);
                } catch (ClassCastException e3) {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                }
            }
        }
    }

    /**
     * Lists every section title with the current section preselected; choosing one scrolls its
     * header to the top.
     */
    public void showSortDialog() {
        ListEntry currentSection = findCurrentSection();
        List<CharSequence> items = new ArrayList<>();
        int selectedItem = 0;
        for (ListEntry section : getSectionHeaders()) {
            items.add(section.title);
            // The selectedItem == 0 check keeps the first title that matches, so with duplicate
            // titles the earliest section is preselected.
            if (currentSection != null && selectedItem == 0 && currentSection.title.equals(section.title))
                selectedItem = getSectionHeaders().indexOf(section);
        }
        CharSequence[] ar = items.toArray(new CharSequence[items.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setSingleChoiceItems(ar, selectedItem, (dialog, which) -> {
            AlertDialog alertDialog = (AlertDialog) dialog;
            ListView lw = alertDialog.getListView();
            int checkedItem = lw.getCheckedItemPosition();
            try {
                // The checked position indexes getSectionHeaders(), whose order matches the dialog
                // items built above.
                ListEntry listEntry = getSectionHeaders().get(checkedItem);
                try {
                    GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                    manager.scrollToPositionWithOffset(sections.indexOf(listEntry), 0);
                } catch (ClassCastException e1) {
                    try {
                        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                        manager.scrollToPositionWithOffset(sections.indexOf(listEntry), 0);
                    } catch (ClassCastException e2) {
                        try {
                            // A plain LinearLayoutManager fails both casts and lands here,
                            // bringing the header into view without the zero offset.
                            recyclerView.getLayoutManager().scrollToPosition(sections.indexOf(listEntry));
                        } catch (ClassCastException e3) {
                            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            manager.scrollToPositionWithOffset(sections.indexOf(listEntry), 0);
                        }
                    }
                }
                // The floating header is refreshed a second later, once the scroll has settled.
                new Handler().postDelayed(() -> {
                    updateHeader();
                }, 1000);
            }
            catch (Exception ex) {
                MyApplication.logException(ex);
            }
            dialog.dismiss();
        });
        builder.setTitle(dataHolder.getSortMode().toString());
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Subscribe
    public void onEvent(DataChangedEventCopy event) {
        // Events for other pages are ignored; isVisibleTo decides whether items are re-sorted
        // before the rows are rebuilt.
        if (!event.isRelevantTo(dataHolder)) {
            return;
        }
        loadSections(event.isVisibleTo(dataHolder));
    }

    @Subscribe
    public void onEvent(LoadFlag flag) {
        // Reloads with re-sorting only for pages that show titles, and only when the flag is
        // enabled.
        if (dataHolder.getShowsTitle() && flag.enabled) {
            loadSections(true);
        }
    }

    @Subscribe
    public void onEvent(SortVisibility event) {
        if (!event.matchesSort(dataHolder))
            return;
        // Recreates the layout manager, since the view mode may have switched between grid and
        // list, then rebuilds the rows without re-sorting.
        bindRecycler(false);
    }

    @Subscribe
    public void onEvent(IntentHolder i) {
    }

    @Subscribe
    public void onEvent(PageEntry event) {
        // Reacts only for the tab this adapter serves. Because findSection also looks inside
        // show-more rows, an item folded into one scrolls that row into view.
        if (pageSource != null && pageSource == event.page) {
            ListEntry listEntry = findSection(event.item);
            if (listEntry != null) {
                // Half the list's width is used as the offset from the top edge: a list 1080 px
                // wide places the row 540 px down.
                int width = recyclerView.getWidth() / 2;
                try {
                    GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                    manager.scrollToPositionWithOffset(sections.indexOf(listEntry), width);
                } catch (ClassCastException e1) {
                    try {
                        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                        manager.scrollToPositionWithOffset(sections.indexOf(listEntry), width);
                    } catch (ClassCastException e2) {
                        try {
                            recyclerView.getLayoutManager().scrollToPosition(sections.indexOf(listEntry));
                        } catch (ClassCastException e3) {
                            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            manager.scrollToPositionWithOffset(sections.indexOf(listEntry), width);
                        }
                    }
                }
            } else
                MyApplication.showMessage(R.string.details_not_found, "error");
        }
    }

    /**
     * Shows the floating header with the title and count of the section at the top of the screen,
     * or hides it when there is none; failures are only printed.
     */
    public final void updateHeader() {
        try {
            ListEntry listEntry = findCurrentSection();
            if (listEntry != null) {
                headerHolder.rootView.setVisibility(View.VISIBLE);
                headerHolder.bindHeader(listEntry.title, listEntry.key);
            } else
                headerHolder.rootView.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

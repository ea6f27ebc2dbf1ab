/*
 * Holds the app's in-memory photo lists and the fixed set of pages and tabs that show them, all as
 * static state shared across the process. allItems is the master list. Each PageDefinition keeps
 * its own list: most pages clone it lazily from allItems on first getItems and drop it again in
 * clearUnusedPages, while keepLoaded pages build their own list and keep it. addItem and
 * removeItem keep the master list and every already-loaded page list in step. Tabs map pager slots
 * to pages, and the active flag decides which tabs count when positions are computed.
 */
package app.data.sort;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.data.sort.MediaItemSorter.SortMode;

import app.prefs.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PageRegistry {
    /**
     * Constructor arguments run id, name, sort mode, showsTitle, keepLoaded, so only the rating
     * page shows titles and only the last three pages keep their lists when unused pages are
     * cleared.
     */
    public static final PageDefinition folderPage = new PageDefinition(0, "Folders", SortMode.TITLE, false, false);
    public static final PageDefinition datePage = new PageDefinition(1, "DateHelper", SortMode.DATE, false, false);
    public static final PageDefinition ratingPage = new PageDefinition(2, "Rating", SortMode.RATING, true, false);
    public static final PageDefinition locationPage = new PageDefinition(3, "Location", SortMode.DATE, false, false);

    public static final PageDefinition subsetPage = new PageDefinition(4, "Subset", SortMode.DATE, false, true);
    public static final PageDefinition subsetDetailsPage = new PageDefinition(5, "Details of Subset", SortMode.DATE, false, true);
    public static final PageDefinition overviewPage = new PageDefinition(6, "Overview of Map", SortMode.DATE, false, true);
    /**
     * Keyed by page id; since the ids run 0 to 6 without gaps, the loops below can walk it with
     * get(i) for every i below size().
     */
    public static SparseArray<PageDefinition> pagesById = new SparseArray<PageDefinition>();

    static {
        // Static initialisers run in textual order, so the page constants above already exist when
        // they are registered here.
        pagesById.put(folderPage.getId(), folderPage);
        pagesById.put(datePage.getId(), datePage);
        pagesById.put(ratingPage.getId(), ratingPage);
        pagesById.put(locationPage.getId(), locationPage);
        pagesById.put(subsetPage.getId(), subsetPage);
        pagesById.put(subsetDetailsPage.getId(), subsetDetailsPage);
        pagesById.put(overviewPage.getId(), overviewPage);
    }

    /**
     * Titles are resolved from string resources once, when the class is loaded, through the
     * application instance.
     */
    public static Tab folderTab = new Tab(folderPage, true, MyApplication.getInstance().getString(R.string.pager_folder), R.attr.icon_folder);
    public static Tab dateTab = new Tab(datePage, true, MyApplication.getInstance().getString(R.string.pager_date), R.attr.icon_date);
    public static Tab ratingTab = new Tab(ratingPage, true, MyApplication.getInstance().getString(R.string.pager_rating), R.attr.icon_stars);
    public static Tab locationTab = new Tab(locationPage, true, MyApplication.getInstance().getString(R.string.pager_map), R.attr.icon_place);
    /**
     * Keyed by pager slot 0 to 3; the position a tab shows at is computed over active tabs only,
     * in this slot order.
     */
    public static SparseArray<Tab> tabsByPosition = new SparseArray<Tab>();

    /**
     * Master list of every known item; copy-on-write lets readers iterate while items are added or
     * removed, and page lists cloned from it are independent snapshots.
     */
    public static final CopyOnWriteArrayList<MediaItem> allItems = new CopyOnWriteArrayList<>();

    public static Boolean initialized = false;

    static {
        tabsByPosition.put(0, folderTab);
        tabsByPosition.put(1, dateTab);
        tabsByPosition.put(2, ratingTab);
        tabsByPosition.put(3, locationTab);
    }

    /**
     * Returns null for an id with no registered page.
     */
    public static PageDefinition getPage(int pageId) {
        return pagesById.get(pageId);
    }


    public static void clearUnusedPages() {
        // Drops the lists of pages without keepLoaded, so the next getItems on them re-clones the
        // current allItems; keepLoaded pages keep their contents.
        for (int i = 0; i < pagesById.size(); i++) {
            PageDefinition pageDefinition = pagesById.get(i);
            if (!PageDefinition.isKeepLoaded(pageDefinition)) {
                pageDefinition.clearItems();
            }
        }
    }

    public static void addItem(MediaItem item) {
        Log.d("LEVLOG", "DataHolderSingleton: Adding MediaItem from memory...");
        // Only pages whose list is already loaded receive the item; an unloaded page picks it up
        // from allItems when it next clones. If a loaded list is empty, getItems may clone
        // allItems first, but that happens before allItems gains the item, so the item is not
        // added twice.
        for (int i = 0; i < pagesById.size(); i++) {
            PageDefinition pageDefinition = pagesById.get(i);
            if (pageDefinition.hasItems()) {
                pageDefinition.getItems().add(item);
            }
        }
        allItems.add(item);
    }

    public static void clearItems() {
        // Only the master list is emptied; page lists already loaded keep their items until they
        // are cleared or replaced.
        allItems.clear();
    }

    public static void removeItem(MediaItem item) {
        Log.d("LEVLOG", "DataHolderSingleton: Removing MediaItem from memory...");
        // remove drops the first equal element from each list; pages without a loaded list are
        // skipped.
        allItems.remove(item);
        for (int i = 0; i < pagesById.size(); i++) {
            PageDefinition pageDefinition = pagesById.get(i);
            if (pageDefinition.hasItems()) {
                pageDefinition.getItems().remove(item);
            }
        }
    }

    /**
     * One page's settings and its own item list; the fields are public and mutable, so setSortMode
     * on a shared constant changes getSortedItems and getViewMode for every caller.
     */
    public static class PageDefinition {
        public CopyOnWriteArrayList<MediaItem> items;
        public String name;
        public SortMode sortMode;
        public Integer id;
        public Boolean keepLoaded;
        public Boolean showsTitle;

        public PageDefinition(Integer id, String name, SortMode sortMode, Boolean showsTitle, Boolean keepLoaded) {
            this.id = id;
            this.keepLoaded = keepLoaded;
            this.name = name;
            this.sortMode = sortMode;
            this.showsTitle = showsTitle;
        }

        public static Boolean isKeepLoaded(PageDefinition pageDefinition) {
            return pageDefinition.keepLoaded;
        }

        public void setItems(CopyOnWriteArrayList<MediaItem> items) {
            this.items = items;
        }

        /**
         * True once any list is assigned, even an empty one; addItem and removeItem use this to
         * skip pages not yet loaded.
         */
        public Boolean hasItems() {
            return this.items != null;
        }

        public CopyOnWriteArrayList<MediaItem> getItems() {
            // Because && binds tighter than ||, a non-keepLoaded page re-clones when its list is
            // null, or when it is empty while allItems is not. Example: list null and allItems
            // holding 3 items gives the page its own 3-item copy, and removing from that copy
            // leaves allItems alone. An empty list stays as is while allItems is empty too.
            if (!keepLoaded) {
                if (items == null || items.size() == 0 && allItems.size() > 0) {
                    items = (CopyOnWriteArrayList<MediaItem>) allItems.clone();
                }
            } else {
                // keepLoaded pages never clone from allItems; they start from an empty list and
                // are filled through setItems or addItem.
                if (items == null) {
                    items = new CopyOnWriteArrayList<>();
                }
            }
            return items;
        }

        /**
         * Hands the page's own list, not a copy, to MediaItemSorter and returns that same object,
         * so it is the list getItems gives out.
         */
        public CopyOnWriteArrayList<MediaItem> getSortedItems(Context c) {
            CopyOnWriteArrayList<MediaItem> items = getItems();
            MediaItemSorter.sortItems(c, this, this.getSortMode(), items);
            return items;
        }

        public SortMode getSortMode() {
            return sortMode;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Boolean getShowsTitle() {
            return showsTitle;
        }

        /**
         * Setting null rather than emptying the list makes hasItems false, so add and remove skip
         * this page and the next getItems rebuilds it.
         */
        public void clearItems() {
            this.items = null;
        }

        public void setSortMode(SortMode s) {
            this.sortMode = s;
        }

        public String getViewMode(Context c) {
            // "grid" survives only when the sort mode matches none of the three cases; a null sort
            // mode falls back to the folder preference, and otherwise the result is whatever
            // PreferenceUtils returns.
            String viewMode = "grid";
            if (this.sortMode == null) {
                viewMode = PreferenceUtils.getPreference(c, "pref_folder_view_mode");
            } else {
                switch (this.sortMode) {
                    case TITLE:
                        viewMode = PreferenceUtils.getPreference(c, "pref_folder_view_mode");
                        break;
                    case DATE:
                        viewMode = PreferenceUtils.getPreference(c, "pref_date_view_mode");
                        break;
                    case RATING:
                        viewMode = PreferenceUtils.getPreference(c, "pref_rating_view_mode");
                        break;
                }
            }
            return viewMode;
        }
    }

    /**
     * A pager entry pairing a page with its title, icon attribute and back handler; Tab does not
     * override equals, so getTabPosition matches tabs by identity.
     */
    public static class Tab {

        public PageDefinition definition;
        public Boolean active;
        public BackHandler backHandler;
        public String title;
        public int iconRes;

        public Tab(PageDefinition pageDefinition, Boolean active, String title, int iconRes) {
            this.definition = pageDefinition;
            this.active = active;
            this.title = title;
            this.iconRes = iconRes;
            this.backHandler = new Tab.BackHandler();
        }

        public PageDefinition getDefinition() {
            return definition;
        }

        public void setActive(Boolean active) {
            this.active = active;
        }

        public Boolean isActive() {
            return active;
        }

        public int getIconRes() {
            return iconRes;
        }

        public BackHandler getBackHandler() {
            return backHandler;
        }

        public String getTitle() {
            return title;
        }

        public static class BackHandler {
            public Object target;

            public void setTarget(Object target) {
                this.target = target;
            }

            /**
             * Calls a public no-argument handleBackButton on the target by reflection, so any
             * object exposing that method can be registered. Any failure, such as a missing method
             * or a non-Boolean result, is printed and yields false; no target also yields false,
             * and a null result is passed through.
             */
            public Boolean handleBack() {
                if (target != null) {
                    try {
                        return (Boolean) target.getClass().getMethod("handleBackButton").invoke(target);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        }
    }

    public static Integer getTabPosition(Tab tab) {
        // Inactive tabs have no position, so asking for one throws rather than returning -1.
        if (!tab.isActive()) {
            throw new UnsupportedOperationException("Page is inactive");
        }
        List<Tab> activeTabs = new ArrayList<>();
        for (int i = 0; i < tabsByPosition.size(); i++) {
            if (tabsByPosition.get(i).isActive()) {
                activeTabs.add(tabsByPosition.get(i));
            }
        }
        // Index among active tabs in slot order. Example: with the rating tab inactive, the
        // location tab in slot 3 is at position 2. A tab not held in tabsByPosition gives -1.
        return activeTabs.indexOf(tab);
    }

    /**
     * Inverse of getTabPosition: the position counts active tabs only.
     */
    public static Tab getTab(int position) {
        List<Tab> activeTabs = new ArrayList<>();
        for (int i = 0; i < tabsByPosition.size(); i++) {
            if (tabsByPosition.get(i).isActive()) {
                activeTabs.add(tabsByPosition.get(i));
            }
        }
        try {
            return activeTabs.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }
}

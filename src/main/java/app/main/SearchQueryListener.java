/*
 * Passes a submitted search query, together with its SearchView, to MainActivity.startSearchFrom.
 */
package app.main;

import androidx.appcompat.widget.SearchView;

public class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final MainActivity host;
    public final SearchView searchView;

    public SearchQueryListener(MainActivity host, SearchView searchView) {
        this.host = host;
        this.searchView = searchView;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        MainActivity.startSearchFrom(host, query, searchView);
        // Returning true marks the submit as handled by this listener.
        return true;
    }
}

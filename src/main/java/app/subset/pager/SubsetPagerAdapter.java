/*
 * Supplies the subset screen's pages: a list page at position 0, and a map page at the last
 * position when there is more than one page. Every new page gets arguments that point at
 * PageRegistry.subsetPage and mark it as not the main view. The most recently created
 * PagerFragment is kept so sort changes can be forwarded to it.
 */
package app.subset.pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.sort.MediaItemSorter;
import com.obvevex.photos.main_pager.page_map.MapsFragment;

import app.data.sort.PageRegistry;
import app.gallery.pager.PagerFragment;

public class SubsetPagerAdapter extends FragmentPagerAdapter {

    
    public PagerFragment currentFragment = null;


    public SubsetPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    public int getLastPosition() {
        return getCount() - 1;
    }


    public int getIconRes(int position) {
        switch (position) {
            case 0:
                return R.attr.icon_list;
            case 1:
                return R.attr.icon_place;
            default:
                throw new UnsupportedOperationException("");
        }
    }


    /**
     * Does nothing until getItem has created a PagerFragment.
     */
    public void setSortMode(MediaItemSorter.SortMode sortMode) {
        if (currentFragment != null)
            currentFragment.setSortMode(sortMode);
    }


    /**
     * With the default count of 2, position 1 is the map; with a count of 1, no position is.
     */
    public Boolean isMapPage(int position) {
        return getCount() > 1 && position == getLastPosition();
    }


    @Override
    public int getCount() {
        return 2;
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        fragment = isMapPage(position) ? new MapsFragment() : new PagerFragment();
        // If the new page is not a PagerFragment, the cast failure is ignored and currentFragment
        // keeps the earlier page.
        try {
            currentFragment = (PagerFragment) fragment;
        } catch (ClassCastException ignored) {
        }
        Bundle bundle = new Bundle();
        bundle.putInt("dataHolderId", PageRegistry.subsetPage.getId());
        bundle.putBoolean("isMainView", false);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    
}

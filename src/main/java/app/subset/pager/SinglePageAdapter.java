/*
 * Limits the subset pager to one page, so isMapPage is always false and no map page is built.
 */
package app.subset.pager;

import androidx.fragment.app.FragmentManager;

public class SinglePageAdapter extends SubsetPagerAdapter {

    
    public SinglePageAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int getCount() {
        return 1;
    }
    
}

package app.subset.pager;

import androidx.viewpager.widget.ViewPager;

import com.obvevex.photos.subset.subset_full.SubsetAppActivity;

public class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final SubsetAppActivity activity;

    public PageChangeListener(SubsetAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // the list page shows the header, the map page collapses it to give the map the room
        SubsetAppActivity.getAppBarLayout(activity).setExpanded(!activity.pagerAdapter.isMapPage(i), true);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

}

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
        // show the header again when the page changes
        SubsetAppActivity.getAppBarLayout(activity).setExpanded(true, true);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

}

/*
 * Keeps the details activity's overview in step with the pager. On each page selection it syncs
 * the overview and, for small jumps, scrolls it by the position difference. It then stores the new
 * position and updates the title.
 */
package app.details;

import androidx.viewpager.widget.ViewPager;

import com.obvevex.photos.details.DetailsAppActivity;

public class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final DetailsAppActivity activity;

    public PageChangeListener(DetailsAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Read before setCurrentPosition overwrites it at the end of this method.
        final int oldPos = DetailsAppActivity.getCurrentPosition(activity);
        // Signed page delta, e.g. moving from 7 to 5 gives -2.
        final int direction = i - oldPos;

        DetailsAppActivity.syncOverviewAt(activity, direction);

        // only follow, if not too fast
        if (Math.abs(direction) <= DetailsAppActivity.getColumnsOf(activity) / 2) {
            // With 4 columns, jumps of up to 2 pages scroll the overview; larger jumps are only
            // synced.
            DetailsAppActivity.scrollOverviewFor(activity, direction, true);
        }

        // remember current position
        DetailsAppActivity.setCurrentPosition(activity, i);
        // update title
        DetailsAppActivity.updateTitleAt(activity, i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

}

/*
 * Forwards page events to the host activity: selecting a page updates the host, and each
 * scroll-state change enables pull-to-refresh only while the pager is idle and not on a map page.
 */
package app.main;

import androidx.viewpager.widget.ViewPager;

public class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final MainActivity host;

    public PageChangeListener(MainActivity host) {
        this.host = host;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        MainActivity.updatePageOf(host, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Read before toggling, so a refresh that was running when the layout is enabled or
        // disabled can be started again afterwards.
        boolean isRefreshing = MainActivity.getSwipeRefreshLayout(host).isRefreshing();
        boolean currentlyAllowSwipeDown = state == ViewPager.SCROLL_STATE_IDLE && !MainActivity.getPagerAdapter(host).isMapPage(MainActivity.getViewPager(host).getCurrentItem());
        // Acts only when the allowed state actually changes, so repeated idle or dragging events
        // leave the layout alone.
        if (MainActivity.getSwipeRefreshLayout(host).isEnabled() != currentlyAllowSwipeDown) {
            MainActivity.getSwipeRefreshLayout(host).setEnabled(currentlyAllowSwipeDown);
            if (isRefreshing) {
                host.startRefreshing();
            }
        }
    }
}

package app.main;

import androidx.viewpager.widget.ViewPager;

public class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final MainActivity host;

    public PageChangeListener(MainActivity host) {
        this.host = host;
    }

    @Override
    public void onPageScrolled(int position, float x, int y) {
    }

    @Override
    public void onPageSelected(int position) {
        MainActivity.updatePageOf(host, position);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        boolean isRefreshing = MainActivity.getSwipeRefreshLayout(host).isRefreshing();
        boolean currentlyAllowSwipeDown = position == 0 && !MainActivity.getPagerAdapter(host).isMapPage(MainActivity.getViewPager(host).getCurrentItem());
        if (MainActivity.getSwipeRefreshLayout(host).isEnabled() != currentlyAllowSwipeDown) {
            MainActivity.getSwipeRefreshLayout(host).setEnabled(currentlyAllowSwipeDown);
            if (isRefreshing) {
                host.startRefreshing();
            }
        }
    }
}

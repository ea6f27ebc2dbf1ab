/*
 * Supplies the fragments for a view pager, one page for each active tab in PageRegistry. The tab
 * registered as the location tab gets a map fragment and every other tab gets a pager fragment.
 * getItem builds that fragment and gives it the tab's definition id, its position and a main-view
 * flag as arguments. Page titles come from the tabs, unless the "pref_tab_layout" preference is
 * "icon".
 */
package app.gallery;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obvevex.photos.MyApplication;
import com.obvevex.photos.main_pager.page_map.MapsFragment;

import app.data.sort.PageRegistry;
import app.gallery.pager.PagerFragment;
import app.prefs.PreferenceUtils;

public class MapPagerAdapter extends FragmentPagerAdapter {

  public MapPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  public final Fragment createFragment(int position) {
    PageRegistry.Tab tab = PageRegistry.getTab(position);
    // The check is by reference, so only the very object held in PageRegistry.locationTab makes a
    // map page.
    if (tab != null && tab == PageRegistry.locationTab) {
      return new MapsFragment();
    }
    return new PagerFragment();
  }

  public Boolean isMapPage(int position){
    PageRegistry.Tab tab = PageRegistry.getTab(position);
    return tab != null && tab == PageRegistry.locationTab;
  }

  @Override
  public int getCount() {
    // Inactive entries in tabsByPosition are not counted, so five tabs with two inactive give
    // three pages.
    int count = 0;

    for (int i = 0; i < PageRegistry.tabsByPosition.size(); i++){
      PageRegistry.Tab tab = PageRegistry.tabsByPosition.get(i);
      if (tab.isActive()) {
        count++;
      }
    }
    return count;
  }

  @Override
  public Fragment getItem(int position) {

    Fragment result = createFragment(position);

    // The arguments are set before the fragment is returned, so they are already on it when the
    // pager first adds it.
    Bundle b = new Bundle();
    b.putInt("dataHolderId", PageRegistry.getTab(position).getDefinition().getId());
    b.putInt("pagePosition", position);
    b.putBoolean("isMainView", true);
    result.setArguments(b);

    return result;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    final Object tabLayout = PreferenceUtils.getPreference(MyApplication.getInstance(), "pref_tab_layout");
    // A null title leaves icon-only tabs without text, while a position with no tab gets an empty
    // string instead.
    if (tabLayout.equals("icon"))
      return null;

    PageRegistry.Tab tab = PageRegistry.getTab(position);
    if (tab == null)
      return "";
    else
      return tab.getTitle();
  }
}

package com.obvevex.photos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import app.data.sort.PageRegistry;
import app.gallery.pager.ListEntry;
import app.gallery.pager.PagerFragment;
import app.main.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.drive.DriveServer;

/**
 * Starts the app as its users run it here: the Drive stand-in serves a folder of photos, the main screen is
 * launched in Robolectric with Drive's root URL pointed at it, and what the main screen shows is printed.
 * Run: mvn -B test -Dtest=AppLauncher -Dphotos=/path/to/folder
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class AppLauncher {

    /** Starts the Drive stand-in on the folder and the main screen against it, then waits for the load. */
    public static FlavorSpecificMainAppActivity start(File folder) throws Exception {
        // Port 0 lets the server pick a free port. Its actual URL is then stored under the key
        // from which the app reads Drive's root.
        DriveServer server = DriveServer.start(folder, 0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("drive_root_url", server.getUrl()).commit();
        PageRegistry.initialized = false; // as in a new process: the load sets it
        ActivityController<FlavorSpecificMainAppActivity> controller =
                Robolectric.buildActivity(FlavorSpecificMainAppActivity.class).setup();
        FlavorSpecificMainAppActivity activity = controller.get();
        boolean loading = false;
        // Stop once a load has been seen and loadTask is null again, or after 600 rounds of 50 ms
        // (about 30 s). Waiting for null alone would return before the load had started.
        for (int i = 0; i < 600 && !(loading && activity.loadTask == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            loading |= activity.loadTask != null || PageRegistry.initialized; // the load may end within setup()
            Thread.sleep(50);
        }
        // A final idle delivers the messages posted as the load finished.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The main screen as text: each tab with the sections and items that its page shows. */
    public static String describe(MainActivity activity) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        for (int position = 0; position < activity.pagerAdapter.getCount(); position++) {
            out.append("[").append(activity.pagerAdapter.getPageTitle(position)).append("]\n");
            // A tab's page fragment may not exist until the tab is selected. Keep idling the main
            // looper until the page has an adapter with sections, for up to 100 rounds of 20 ms.
            activity.viewPager.setCurrentItem(position);
            PagerFragment page = null;
            for (int i = 0; i < 100 && (page == null || page.adapter.sections.isEmpty()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    // The fragment manager can hold the fragments of several pages, so the page is
                    // matched by pagePosition.
                    if (fragment instanceof PagerFragment && Integer.valueOf(position).equals(((PagerFragment) fragment).pagePosition)
                            && ((PagerFragment) fragment).adapter != null) {
                        page = (PagerFragment) fragment;
                    }
                }
            }
            // A page that never got an adapter contributes only its title line.
            if (page != null) {
                for (ListEntry entry : page.adapter.sections) {
                    // Headers are indented by two spaces and items by four.
                    out.append(entry.header ? "  " + entry.title : "    " + entry.item.getName()).append("\n");
                }
            }
        }
        return out.toString();
    }

    @Test
    public void run() throws Exception {
        String folder = System.getProperty("photos");
        // Without -Dphotos the test returns at once, so ordinary test runs pass.
        if (folder == null) {
            return;
        }
        System.out.println(describe(start(new File(folder))));
    }
}

/*
 * Opens the subset viewer for a page held in PageRegistry. Pages with few items get a compact
 * preview activity, and all other pages get the full activity. Every launch passes the page id as
 * dataHolderId, plus the switchToMap and hideMap flags. launch sets neither flag, launchFull
 * forces the full view and switches to the map, and launchHiddenMap forces the full view with the
 * map hidden.
 */
package app.subset;

import android.content.Context;
import android.content.Intent;

import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.subset.subset_full.SubsetAppActivity;
import com.obvevex.photos.subset.subset_preview.SubsetPreviewAppActivity;

import app.data.sort.PageRegistry;

import java.util.concurrent.CopyOnWriteArrayList;

public class SubsetLauncher {

    
    public static void launch(Context context, int subsetId) {
        launchWithOptions(context, subsetId, false, false, false);
    }


    // Small subsets (2 to 5 items) open in the preview unless the full app is forced.
    public static void launchWithOptions(Context context, int subsetId, boolean forceFullApp, boolean switchToMap, boolean hideMap) {
        CopyOnWriteArrayList<MediaItem> subset = PageRegistry.getPage(subsetId).getItems();
        Intent intent;
        // For example, 3 items open the preview, while 1 or 6 items open the full activity.
        if (!forceFullApp && subset.size() >= 2 && subset.size() <= 5) {
            intent = new Intent(context, SubsetPreviewAppActivity.class);
        } else {
            intent = new Intent(context, SubsetAppActivity.class);
        }
        intent.putExtra("dataHolderId", subsetId);
        intent.putExtra("switchToMap", switchToMap);
        intent.putExtra("hideMap", hideMap);
        context.startActivity(intent);
    }


    public static void launchFull(Context context, int subsetId) {
        launchWithOptions(context, subsetId, true, true, false);
    }


    public static void launchHiddenMap(Context context, int subsetId) {
        launchWithOptions(context, subsetId, true, false, true);
    }
    
}

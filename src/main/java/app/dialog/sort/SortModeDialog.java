/*
 * Shows a single-choice list of sort modes with nothing preselected, passes the selected mode to
 * the listener and then closes. Folder, date and country rows are always listed; rating and
 * keywords rows are added only when the local data provider flag is set. The switch maps rows by
 * position, so the order of items added here and the case numbers must stay aligned.
 */
package app.dialog.sort;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.sort.MediaItemSorter;

import java.util.ArrayList;

public class SortModeDialog {

    public SortModeDialog(Context context, SortModeListener listener) {
        ArrayList<String> items = new ArrayList<>();
        items.add(context.getString(R.string.pager_folder));
        items.add(context.getString(R.string.pager_date));
        items.add(context.getString(R.string.country));
        // Rows 3 and 4 exist only under this flag, so cases 3 and 4 below can only be reached
        // then.
        if(MyApplication.isLocalDataProvider) {
            items.add(context.getString(R.string.pager_rating));
            items.add(context.getString(R.string.keywords));
        }

        CharSequence[] choiceItems = items.toArray(new CharSequence[items.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // -1 leaves no row checked at first.
        builder.setSingleChoiceItems(choiceItems, -1, (dialog, which) -> {
            // The folder row, row 0, maps to TITLE; any index outside 0 to 4 reports nothing but
            // still closes the dialog.
            switch(which) {
                case 0:
                    listener.onSortModeSelected(MediaItemSorter.SortMode.TITLE);
                    break;
                case 1:
                    listener.onSortModeSelected(MediaItemSorter.SortMode.DATE);
                    break;
                case 2:
                    listener.onSortModeSelected(MediaItemSorter.SortMode.COUNTRY);
                    break;
                case 3:
                    listener.onSortModeSelected(MediaItemSorter.SortMode.RATING);
                    break;
                case 4:
                    listener.onSortModeSelected(MediaItemSorter.SortMode.KEYWORDS);
                    break;
            }
            dialog.dismiss();
        });
        builder.setTitle(R.string.pref_item_sort_mode);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}

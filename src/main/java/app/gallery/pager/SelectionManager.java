/*
 * Tracks which adapter positions are selected in a sectioned media grid and drives the single
 * support action mode that shows the selection count. Selection state lives in a position-keyed
 * sparse array. Each change notifies the adapter with a "selection" payload, so only that part of
 * a row is rebound. The action mode is held in a static field shared by all instances; the first
 * toggle starts it and finishActionMode clears it.
 */
package app.gallery.pager;

import android.content.Context;
import android.os.Vibrator;
import android.util.SparseBooleanArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;

import java.util.concurrent.CopyOnWriteArrayList;

public class SelectionManager {
    public final SparseBooleanArray selectedPositions;

    public AppCompatActivity activity;
    public SectionAdapter adapter;

    public SelectionActionCallback callback;
    /**
     * Being static, it can be finished from anywhere; null means no selection mode is showing.
     */
    public static ActionMode actionMode = null;

    public SelectionManager(AppCompatActivity activity, SectionAdapter adapter) {
        selectedPositions = new SparseBooleanArray();
        this.activity = activity;
        this.adapter = adapter;
        this.callback = new SelectionActionCallback(this.activity, this.adapter, this);
    }

    public static void finishActionMode() {
        if (actionMode != null) actionMode.finish();
        actionMode = null;
    }

    public Boolean isSelected(int position) {
        return selectedPositions.get(position, false);
    }
    public void clearSelection() {
        // The keys are cloned before clearing so that each previously selected row can still be
        // notified afterwards.
        SparseBooleanArray old = selectedPositions.clone();
        selectedPositions.clear();
        for (int i = 0; i < old.size(); i++) {
            adapter.notifyItemChanged(old.keyAt(i), "selection");
        }
    }

    /**
     * Toggle the selection state of an item, or of all items of a group when a header is given.
     *
     * @param i                 Item position
     * @param keepSelectedState Whether items that are already selected stay selected
     */
    public void toggleSelection(int i, Boolean keepSelectedState) {
        // Negative positions, such as a missing current section, are ignored.
        if (i < 0) return;
        // Entries flagged loaded cannot be selected; the same flag filters the group members
        // below.
        if (adapter.sections.get(i).loaded) return;
        if (!isActionModeActive()) startActionMode();

        // For a header, each selectable item of its group is flipped on its own. With
        // keepSelectedState true the action only adds: a group with one of three items selected
        // ends with all three selected.
        if (adapter.sections.get(i).header) {
            for (ListEntry entry : adapter.getSectionItems(i)) {
                if (!entry.loaded) {
                    int j = adapter.sections.indexOf(entry);
                    if (selectedPositions.get(j, false)) { // Item is selected
                        if (!keepSelectedState) selectedPositions.delete(j); // Delete just if the selection is not kept
                    } else {
                        selectedPositions.put(j, true); // Select the item
                    }
                    adapter.notifyItemChanged(j, "selection");
                }
            }
        } else {
            if (selectedPositions.get(i, false)) { // Item is selected
                if (!keepSelectedState) selectedPositions.delete(i); // Delete just if the selection is not kept
            } else {
                selectedPositions.put(i, true); // Select the item
            }
            adapter.notifyItemChanged(i, "selection");
        }

        // Deselected positions are deleted rather than set to false, so the array size equals the
        // selection count.
        updateTitle(activity.getString(R.string.selected_count, selectedPositions.size())); // Update the toolbar header
    }



    public final void updateTitle(String title) {
        // Expects an active action mode; toggleSelection starts one before reaching this call.
        actionMode.setTitle(title);
    }

    public CopyOnWriteArrayList<MediaItem> getSelectedItems() {
        CopyOnWriteArrayList<MediaItem> items = new CopyOnWriteArrayList<>();

        for (int i = 0; i < selectedPositions.size(); i++) {
            try {
                // Positions no longer present in sections are skipped with a logged stack trace,
                // so the list can be shorter than the selection count.
                items.add(adapter.sections.get(selectedPositions.keyAt(i)).item);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    public Boolean isActionModeActive() {
        return actionMode != null;
    }

    public final void startActionMode() {
        actionMode = activity.startSupportActionMode(callback);
        try {
            Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // A short haptic pulse; any failure here is only logged and does not affect the action
            // mode that was just started.
            if (v.hasVibrator()) v.vibrate(30);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

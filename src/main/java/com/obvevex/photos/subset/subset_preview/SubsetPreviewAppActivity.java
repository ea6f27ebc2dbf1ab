/*
 * Shows the items of a page, found by the "dataHolderId" intent extra, in a list drawn over a
 * tappable backdrop. Tapping the backdrop closes the screen. The popout button closes it and
 * relaunches the same page through SubsetLauncher, passing on the switchToMap and hideMap extras.
 * Tapping a row opens the details screen at that row. EventBus events either close the screen or
 * set refreshNeeded, which onResume applies once.
 */
package com.obvevex.photos.subset.subset_preview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.data.model.MediaItem;
import com.obvevex.photos.details.DetailsAppActivity;

import app.data.sort.PageRegistry;
import app.model.ItemList;
import app.model.event.DataChangedEventFlags;
import app.subset.SubsetLauncher;
import app.subset.adapter.PreviewItemAdapter;

import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SubsetPreviewAppActivity extends AppCompatActivity {

    /**
     * Page whose item list backs the adapter; onResume and the click handlers read it again.
     */
    public PageRegistry.PageDefinition dataHolder;
    public PreviewItemAdapter adapter;
    /**
     * Set by data-change events, which may arrive while the screen is in the background; onResume
     * clears it after the list is redrawn.
     */
    public Boolean refreshNeeded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subset_preview);
        // For full screen
        try {
            // Lets the window draw beneath the system bars; any failure is only logged, so the
            // screen still opens.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing extra gives page id 0.
        int dataHolderId = getIntent().getIntExtra("dataHolderId", 0);
        boolean switchToMap = getIntent().getBooleanExtra("switchToMap", false);

        dataHolder = PageRegistry.getPage(dataHolderId);

        final boolean hideMap = getIntent().getBooleanExtra("hideMap", false);

        final View dismissClickView = findViewById(R.id.subset_dismiss_click_view);
        final View popoutButton = findViewById(R.id.popout_button);
        ListView listView = findViewById(R.id.lvItems);

        // Paired with the unregister in onDestroy, which also runs when the initialized check
        // below finishes early.
        EventBus.getDefault().register(this);

        // The screen closes at once when the registry reports it is not initialized.
        if (!PageRegistry.initialized) {
            finish();
            return;
        }

        dismissClickView.setOnClickListener(view -> {
            finish();
        });

        popoutButton.setOnClickListener(view ->{
            // Close this preview
            finish();
            // Start the proper popout
            SubsetLauncher.launchWithOptions(SubsetPreviewAppActivity.this,dataHolder.getId(),true,switchToMap,hideMap);
        });

        CopyOnWriteArrayList<MediaItem> items = dataHolder.getItems();
        adapter = new PreviewItemAdapter(this, items);
        listView.setAdapter(adapter);
        // The clicked row's position becomes the details screen's starting index, and the page id
        // lets it look up the same item list.
        listView.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id) -> {
            Intent intent = new Intent(SubsetPreviewAppActivity.this, DetailsAppActivity.class);
            intent.putExtra("initPosition", position);
            intent.putExtra("dataHolderId", dataHolder.getId());
            startActivity(intent);
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Only records the change; the adapter is redrawn later, in onResume.
     */
    @Subscribe(priority = 2)
    public void onEvent(DataChangedEventFlags event) {
        refreshNeeded = true;
    }

    @Subscribe(priority = 2)
    public void onEvent(ItemList itemList) {
        // Closes the preview only when the first item in the list carries a position; a null
        // position leaves it open.
        if (itemList.items.get(0).getPosition() == null)
            return;
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An emptied page closes the preview instead of showing an empty list, and this check is
        // made before any pending refresh.
        if (dataHolder.getItems().size() == 0) {
            finish();
        } else if (refreshNeeded) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
            refreshNeeded = false;
        }
    }
}

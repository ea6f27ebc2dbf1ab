// Stand-in for the DS Photo Editor SDK's main editor activity (not served): shows the picture of the URI it is
// given, keeps its full-size bitmap, and hosts the editor's bottom tool bar with the tools to hide.
package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.editor.core.R;
import app.editor.toolbar.BottomBarFragment;

import java.io.IOException;
import java.io.InputStream;

public class IxmeNiaActivity extends Activity {
    public static Bitmap intentResult;

    public int toolType;
    public ImageView dsMainImageView;
    public Drawable savedDrawable;
    private Bitmap hdBitmap;
    private TextView title;
    private ProgressBar loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ds_photo_editor);
        dsMainImageView = findViewById(R.id.ds_photo_editor_main_image_view);
        title = findViewById(R.id.ds_photo_editor_top_bar_title);
        loadingIndicator = findViewById(R.id.ds_photo_editor_loading_indicator);

        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            hdBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            hdBitmap = null;
        }
        if (hdBitmap != null) {
            dsMainImageView.setImageBitmap(hdBitmap); // with no picture the view keeps no drawable
        }

        if (savedInstanceState == null) {
            BottomBarFragment bar = new BottomBarFragment();
            Bundle arguments = new Bundle();
            arguments.putIntArray("ds_photo_editor_tools_to_hide", getIntent().getIntArrayExtra("ds_photo_editor_tools_to_hide"));
            bar.setArguments(arguments);
            getFragmentManager().beginTransaction().add(R.id.ds_photo_editor_bottom_bar_fragment_container, bar).commit();
        }
    }

    public Bitmap getHdBitmap() {
        return hdBitmap;
    }

    public void updateTopbarTitle(String text) {
        title.setText(text);
    }

    public void saveCurrentDrawable(Drawable drawable) {
        savedDrawable = drawable;
    }

    public void showLoadingIndicator() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }
}

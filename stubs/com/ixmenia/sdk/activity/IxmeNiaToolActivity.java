// Stand-in for the DS Photo Editor SDK's tool activities (not served): shows the picture the tool was given.
package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

public abstract class IxmeNiaToolActivity extends Activity {

    protected abstract Bitmap original();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView view = new ImageView(this);
        view.setImageBitmap(original());
        setContentView(view);
    }
}

// Stand-in for the DS Photo Editor SDK's crop tool activity (not served): shows the picture it is given.
package com.ixmenia.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

public class IxmeNiaCropActivity extends Activity {
    public static Bitmap original;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView view = new ImageView(this);
        view.setImageBitmap(original);
        setContentView(view);
    }
}

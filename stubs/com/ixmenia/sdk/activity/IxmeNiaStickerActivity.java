// Stand-in for the DS Photo Editor SDK's sticker tool activity (not served): shows the picture it is given.
package com.ixmenia.sdk.activity;

import android.graphics.Bitmap;

public class IxmeNiaStickerActivity extends IxmeNiaToolActivity {
    public static Bitmap original;

    @Override
    protected Bitmap original() {
        return original;
    }
}

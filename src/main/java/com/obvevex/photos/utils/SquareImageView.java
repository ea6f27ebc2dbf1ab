/*
 * Image view whose height always equals its width. It measures as a normal ImageView, then
 * replaces the height with the measured width, so a cell 200 pixels wide comes out 200 by 200.
 */
package com.obvevex.photos.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lets ImageView work out the width first, since getMeasuredWidth is only valid after this
        // call.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set this explicitly based on the width.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}

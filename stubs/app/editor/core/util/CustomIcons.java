// Stand-in for the DS Photo Editor SDK's custom icons (not served): the drawable ids of the tool icons.
package app.editor.core.util;

import app.editor.core.R;

public class CustomIcons {
    public static int getFiltersIcon() { return R.drawable.ds_btn_filter; }
    public static int getFrameIcon() { return R.drawable.ds_btn_frame; }
    public static int getRoundCornerIcon() { return R.drawable.ds_btn_round; }
    public static int getExposureIcon() { return R.drawable.ds_btn_exposure; }
    public static int getContrastIcon() { return R.drawable.ds_btn_contrast; }
    public static int getVignetteIcon() { return R.drawable.ds_btn_vignette; }
    public static int getCropIcon() { return R.drawable.ds_btn_crop; }
    public static int getOrientationIcon() { return R.drawable.ds_btn_orientation; }
    public static int getSaturationIcon() { return R.drawable.ds_btn_saturation; }
    public static int getSharpnessIcon() { return R.drawable.ds_btn_sharpness; }
    public static int getWarmthIcon() { return R.drawable.ds_btn_warmth; }
    public static int getPixelateIcon() { return R.drawable.ds_btn_pixelate; }
    public static int getDrawIcon() { return R.drawable.ds_btn_draw; }
    public static int getStickerIcon() { return R.drawable.ds_btn_sticker; }
    public static int getTextIcon() { return R.drawable.ds_btn_text; }
    public static int getRotateLeftIcon() { return R.drawable.ds_orientation_rotate_left; }
    public static int getRotateRightIcon() { return R.drawable.ds_orientation_rotate_right; }
    public static int getFlipHorizontalIcon() { return R.drawable.ds_orientation_flip_horizontal; }
    public static int getFlipVerticalIcon() { return R.drawable.ds_orientation_flip_vertical; }
}

package app.gallery.core.util.startup;

import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.obvevex.photos.MyApplication;

/**
 * The image loader of BigImageViewer, set up at application start: loads the images with Glide.
 */
public class BigImageGlideLoader extends GlideImageLoader {
    /**
     * Built on the application instance, so it holds no activity.
     */
    public BigImageGlideLoader() {
        super(MyApplication.getInstance(), null);
    }
}

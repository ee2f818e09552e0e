package cc.dradebex.imageloader;

import android.widget.ImageView;

/**
 * Implemented by GlideImageLoader. Callers get an instance through ImageLoaderProvider.
 */
public interface ImageLoader {

    /**
     * 将某一url的图片加载到指定的view中
     *
     * @param target the ImageView to load image into
     * @param url    the url of image
     */
    void load(ImageView target, String url);
}

/*
 * Eagerly created singleton that hands out one GlideImageLoader. The loader field has no setter,
 * so getLoader returns the same instance on every call.
 */
package cc.dradebex.imageloader;

public class ImageLoaderProvider {

    private final static ImageLoaderProvider instance = new ImageLoaderProvider();

    private ImageLoaderProvider() {
    }

    public static ImageLoaderProvider getInstance() {
        return instance;
    }

    private ImageLoader loader = new GlideImageLoader();

    public ImageLoader getLoader() {
        return loader;
    }
}

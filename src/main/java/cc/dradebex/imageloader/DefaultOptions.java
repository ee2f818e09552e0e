/*
 * Builds one shared ImageOptions at class load, with animation on, and hands out that same
 * instance on every call.
 */
package cc.dradebex.imageloader;

public class DefaultOptions {

    private static final ImageOptions defaultOptions = new ImageOptions.Builder()
            .setAnimate(true)
            .build();

    public static ImageOptions getDefaultOptions() {
        return defaultOptions;
    }
}

/*
 * Holds image request settings that are built once through the nested Builder and afterwards only
 * read. The Builder carries the defaults, such as -1 for unset resource ids and a null size. The
 * private constructor copies every builder field into the matching instance field, so reusing a
 * builder later does not change options already built. Only placeholder, error, size, animate and
 * cross-fade have getters.
 */
package cc.dradebex.imageloader;

public class ImageOptions {

    /**
     * Width and height have no setters and no constructor parameters, so both stay 0 on a Size
     * created here.
     */
    public static final class Size {
        private int width;
        private int height;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    public static enum DiskCacheStrategy {
        All,

        NONE,

        SOURCE,

        RESULT,

        DEFAULT
    }

    public static final class Builder {
        /**
         * -1 means no resource; GlideImageLoader skips the placeholder and error when it sees it.
         */
        private int placeholderId = -1;
        private Size size;
        private int errorId = -1;
        private boolean centerCrop = false;
        private boolean animate = false;
        private boolean crossFade = false;
        private boolean circleCrop = false;
        private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DEFAULT;
        private Transformation transformation;
        private int timeoutSeconds = 15;
        private int priority = 0;
        private boolean preload = false;

        public Builder setAnimate(boolean animate) {
            this.animate = animate;
            return this;
        }

        /**
         * Each call makes a new ImageOptions from the builder's current values, so one builder can
         * produce several option sets.
         */
        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }

    /**
     * These initializers are overwritten by the constructor, so the builder's defaults decide the
     * result. For example, animate starts as true here but ends up false unless setAnimate(true)
     * was called.
     */
    private boolean centerCrop = false;
    private int placeholderId;
    private Size size;
    private int errorId;
    private boolean animate = true;
    private boolean crossFade = false;
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DEFAULT;
    private boolean circleCrop = false;
    private Transformation transformation;
    private int timeoutSeconds;
    private int priority = 0;
    private boolean preload = false;

    /**
     * Private, so the Builder is the only way to create options.
     */
    private ImageOptions(Builder builder) {
        centerCrop = builder.centerCrop;
        errorId = builder.errorId;
        placeholderId = builder.placeholderId;
        size = builder.size;
        animate = builder.animate;
        crossFade = builder.crossFade;
        diskCacheStrategy = builder.diskCacheStrategy;
        circleCrop = builder.circleCrop;
        transformation = builder.transformation;
        preload = builder.preload;
        timeoutSeconds = builder.timeoutSeconds;
        priority = builder.priority;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }

    public Size getSize() {
        return size;
    }

    public int getErrorId() {
        return errorId;
    }

    public boolean getAnimate() {
        return animate;
    }

    public boolean getCrossFade() {
        return crossFade;
    }
}

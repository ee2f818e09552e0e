/*
 * Loads an image URL into an ImageView through Glide. load starts a request from the view's
 * context, applyOptions maps the shared default ImageOptions onto it, and into() then attaches the
 * request to the view.
 */
package cc.dradebex.imageloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void load(ImageView target, String url) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(target.getContext()).load(url);
        // Every load uses the shared defaults; this method has no way to pass other options.
        requestBuilder = applyOptions(requestBuilder, DefaultOptions.getDefaultOptions());
        requestBuilder.into(target);
    }

    private RequestBuilder<Drawable> applyOptions(RequestBuilder<Drawable> requestBuilder, ImageOptions options) {
        if (options == null)
            return requestBuilder;

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.useAnimationPool(options.getCrossFade());

        // -1 is the builder's value for an unset resource id, so a placeholder or error drawable
        // is set only when an id was given.
        if (options.getPlaceholderId() != -1) {
            requestOptions.placeholder(options.getPlaceholderId());
        }
        if (options.getErrorId() != -1) {
            requestOptions.error(options.getErrorId());
        }
        // Animation turns on a cross-fade transition on the builder itself; with the default
        // options this branch runs.
        if (options.getAnimate()) {
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        }
        // Size is null unless one was given; when present, Glide decodes at that width and height
        // instead of the view's size.
        if (options.getSize() != null) {
            requestOptions.override(options.getSize().getWidth(), options.getSize().getHeight());
        }

        // The placeholder, error and size settings collected above take effect only through this
        // call.
        requestBuilder.apply(requestOptions);
        return requestBuilder;
    }
}

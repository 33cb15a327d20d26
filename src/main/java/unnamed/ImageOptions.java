/*
 * A Glide RequestOptions subclass whose overrides only narrow the return type, so a chain of these
 * setters keeps the ImageOptions type and can be assigned to an ImageOptions variable without a
 * cast.
 */
package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * The app's Glide request options: the setters it chains return ImageOptions, as the options
 * class Glide generates does.
 */
public class ImageOptions extends RequestOptions {

    /**
     * Each cast relies on the parent method returning this same ImageOptions object; the behaviour
     * itself is the parent's, unchanged.
     */
    @Override
    public ImageOptions placeholder(int resourceId) {
        return (ImageOptions) super.placeholder(resourceId);
    }

    @Override
    public ImageOptions error(int resourceId) {
        return (ImageOptions) super.error(resourceId);
    }

    @Override
    public ImageOptions fallback(int resourceId) {
        return (ImageOptions) super.fallback(resourceId);
    }

    @Override
    public ImageOptions centerCrop() {
        return (ImageOptions) super.centerCrop();
    }

    @Override
    public ImageOptions dontAnimate() {
        return (ImageOptions) super.dontAnimate();
    }

    @Override
    public ImageOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageOptions skipMemoryCache(boolean skip) {
        return (ImageOptions) super.skipMemoryCache(skip);
    }
}

/*
 * Gives every caller a new wrapper around Glide's RequestManager for the context, after making
 * sure the shared Glide instance has the AudioCoverModel loader registered.
 */
package com.android.libary.mediapicker.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.InputStream;

/**
 * The app's entry to Glide: ImageLoader.with(context).request().load(model).apply(options).into(view).
 * The first call registers the AudioCoverModel loader with Glide.
 */
public class ImageLoader {
    /**
     * The Glide instance that already has the loader; a different instance gets it registered
     * again.
     */
    private static Glide registeredGlide;
    private final RequestManager requestManager;

    private ImageLoader(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static ImageLoader with(Context context) {
        Glide glide = Glide.get(context);
        // Synchronized so that two first calls cannot register the loader twice; prepend makes it
        // tried before Glide's other loaders for this model.
        synchronized (ImageLoader.class) {
            if (registeredGlide != glide) {
                glide.getRegistry().prepend(AudioCoverModel.class, InputStream.class, new AudioCoverLoader.Factory());
                registeredGlide = glide;
            }
        }
        return new ImageLoader(Glide.with(context));
    }

    public RequestBuilder<Drawable> request() {
        return requestManager.asDrawable();
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return requestManager.asBitmap();
    }
}

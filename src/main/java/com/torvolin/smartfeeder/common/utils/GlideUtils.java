package com.torvolin.smartfeeder.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Image loading through Glide.
 */
public final class GlideUtils {
    private GlideUtils() {
    }

    /**
     * Loads url with the same art as placeholder and error image.
     */
    public static void loadIntoImageView(Context context, String url, ImageView imageView, int placeholderAndErrorRes) {
        loadIntoImageView(context, url, imageView, placeholderAndErrorRes, placeholderAndErrorRes);
    }

    /**
     * Loads url; a resource id of -1 (or 0) means no placeholder / no error art. An empty url shows
     * the error art.
     */
    public static void loadIntoImageView(Context context, String url, ImageView imageView, int placeholderRes, int errorRes) {
        RequestOptions options = new RequestOptions();
        if (placeholderRes > 0) {
            options = options.placeholder(placeholderRes);
        }
        if (errorRes > 0) {
            options = options.error(errorRes).fallback(errorRes);
        }
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * Loads a local picture file. Nothing is cached, since the same path (e.g. the crop file) is
     * rewritten with new pictures.
     */
    public static void loadLocalImgIntoImageView(Context context, String path, ImageView imageView) {
        if (path == null) {
            return;
        }
        Glide.with(context)
                .load(new File(path))
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(imageView);
    }
}

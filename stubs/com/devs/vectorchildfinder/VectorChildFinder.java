package com.devs.vectorchildfinder;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for VectorChildFinder (com.devs.vectorchildfinder): loads a vector drawable resource
 * as this package's own VectorDrawableCompat, puts it on the ImageView, and finds its paths by
 * android:name so they can be recoloured.
 */
public class VectorChildFinder {
    private final VectorDrawableCompat drawable;

    public VectorChildFinder(Context context, int vectorResId, ImageView imageView) {
        drawable = VectorDrawableCompat.create(context, vectorResId);
        imageView.setImageDrawable(drawable);
    }

    /** The first path with this android:name, or null. */
    public VectorDrawableCompat.VFullPath findPathByName(String name) {
        return drawable.findPath(name);
    }
}

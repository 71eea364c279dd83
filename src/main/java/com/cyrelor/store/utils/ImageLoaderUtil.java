/*
 * Loads an image link into a view with Glide, tied to the view's own context.
 */
package com.cyrelor.store.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoaderUtil {

    public static void show(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}

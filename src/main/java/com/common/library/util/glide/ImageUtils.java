/*
 * Wraps Glide calls that bind a load to an ImageView from a url, a drawable resource or a bitmap.
 */
package com.common.library.util.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;

/**
 * Loads pictures into ImageViews with Glide; a null source clears the view.
 */
public class ImageUtils {
    public static void loadImage(String url, ImageView imageView) {
        // Glide.with(imageView) ties the request to the lifecycle of the view's host, and into
        // cancels any earlier load on the same view.
        Glide.with(imageView).load(url).into(imageView);
    }

    public static void loadImage(@DrawableRes int resId, ImageView imageView) {
        Glide.with(imageView).load(resId).into(imageView);
    }

    /** The placeholder shows while loading and when the url is empty or fails. */
    public static void loadImage(String url, @DrawableRes int placeholder, ImageView imageView) {
        // error covers a failed load and fallback covers a null url, both with the same drawable.
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).fallback(placeholder).into(imageView);
    }

    public static void loadImage(Bitmap bitmap, ImageView imageView) {
        Glide.with(imageView).load(bitmap).into(imageView);
    }
}

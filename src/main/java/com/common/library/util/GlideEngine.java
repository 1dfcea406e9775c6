/*
 * Implements PictureSelector's ImageEngine with Glide as one shared instance. Plain, folder and
 * grid loads go straight into the ImageView, the last two as fixed-size, center-cropped
 * thumbnails. The preview load fetches a Bitmap into a custom target so it can measure the
 * picture, report the start and end of loading to the callback, and show the picture in either the
 * normal view or the subsampling long-image view.
 */
package com.common.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's image loading, done with Glide.
 */
public class GlideEngine implements ImageEngine {
    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static synchronized GlideEngine createGlideEngine() {
        // Created lazily once; synchronized so that concurrent first calls share one instance.
        if (instance == null) instance = new GlideEngine();
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /** Preview: a picture more than three times as tall as wide goes to the long-image view. */
    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // asBitmap gives the decoded dimensions needed below, and a Bitmap that the long-image
        // view accepts.
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                if (callback != null) callback.onShowLoading();
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (callback != null) callback.onHideLoading();
                // The test is strictly more than three times: 1000×3001 is long, 1000×3000 is not.
                // With no long-image view, every picture goes to imageView.
                boolean longImage = longImageView != null && resource.getHeight() > resource.getWidth() * 3;
                // Exactly one of the two views ends up visible.
                if (longImageView != null) longImageView.setVisibility(longImage ? View.VISIBLE : View.GONE);
                imageView.setVisibility(longImage ? View.GONE : View.VISIBLE);
                if (longImage) {
                    longImageView.setImage(ImageSource.bitmap(resource));
                } else {
                    imageView.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failure only hides the loading state; neither view is changed.
                if (callback != null) callback.onHideLoading();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // Decoded at 180×180 px and cropped to fill.
        Glide.with(context).load(url).override(180, 180).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Grid thumbnails are decoded at 200×200 px and cropped the same way.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }
}

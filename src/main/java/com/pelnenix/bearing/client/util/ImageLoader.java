/*
 * Turns an Options bag into one Glide request and loads the URL into the given view.
 */
package com.pelnenix.bearing.client.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    /**
     * Plain fields with Java defaults: false, zero and null each leave Glide's own default in
     * place, except skipMemoryCache, which is always passed through.
     */
    public static class Options {
        public boolean skipMemoryCache;
        public DiskCacheStrategy diskCacheStrategy;
        public boolean centerCrop;
        public int placeHolderId;
        public boolean crossFade;
    }

    public static void loadImage(ImageView view, String url, Options options) {
        RequestOptions requestOptions = new RequestOptions().skipMemoryCache(options.skipMemoryCache);
        if (options.diskCacheStrategy != null) {
            requestOptions = requestOptions.diskCacheStrategy(options.diskCacheStrategy);
        }
        if (options.centerCrop) {
            requestOptions = requestOptions.centerCrop();
        }
        // Zero is never a valid resource id, so it stands for no placeholder.
        if (options.placeHolderId != 0) {
            requestOptions = requestOptions.placeholder(options.placeHolderId);
        }
        // Cross-fade is the only option set on the transition rather than on RequestOptions, so it
        // decides which of the two request chains runs.
        if (options.crossFade) {
            Glide.with(view).load(url).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade()).into(view);
        } else {
            Glide.with(view).load(url).apply(requestOptions).into(view);
        }
    }
}

/*
 * Configures the shared Universal Image Loader instance so images are cached both in memory and on
 * disk, in an unlimited-size cache under cacheDir. It uses the application context, so no Activity
 * is retained.
 */
package com.zalrobex.common.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Universal Image Loader 的初始化
 */
public class ImageLoaderConfig {
    public static void initImageLoader(Context context, String cacheDir) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .discCache(new UnlimitedDiscCache(new File(cacheDir)))
                .defaultDisplayImageOptions(options)
                .build();
        // Only the first init takes effect; the library ignores later calls made with another
        // configuration.
        ImageLoader.getInstance().init(config);
    }
}

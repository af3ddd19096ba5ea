/*
 * Sets up the app-wide image loader once at process start, so that getImageLoader and every other
 * caller share the singleton that onCreate initialized.
 */
package com.zalvafen.heartlinkworld;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }
}

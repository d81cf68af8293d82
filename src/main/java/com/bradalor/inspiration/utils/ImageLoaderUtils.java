package com.bradalor.inspiration.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.view.imageview.ImageProgress;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Shows images through the app's ImageLoader. Remote urls go through the host setting
 * (AppClientManager.resolveUrl); a plain file path ("/storage/...") is loaded as a "file://" uri.
 * Unless a call says otherwise, images are kept in the memory and disk caches, EXIF orientation
 * is applied, and a recycled view is cleared before the new image loads.
 */
public class ImageLoaderUtils {

    private static FileNameGenerator fileNameGenerator;
    private static DisplayImageOptions defaultOptions;

    /**
     * Created lazily and shared, so the disk cache and callers that look a url's file up get the
     * same MD5 name for it.
     */
    public static FileNameGenerator getDefaultFileNameGenerator() {
        if (fileNameGenerator == null) {
            fileNameGenerator = new Md5FileNameGenerator();
        }
        return fileNameGenerator;
    }

    /**
     * True for anything that is not an http or https url: a file path, a file:// or content://
     * uri, and also null or "". Such urls get no image-service suffix.
     */
    public static boolean isLocalUrl(String url) {
        if (url == null) {
            return true;
        }
        return !(url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8));
    }

    public static void displayPic(String url, ImageView imageView) {
        displayPic(url, imageView, null, null);
    }

    /**
     * The drawable is shown while loading, for a null or empty url, and when loading fails.
     */
    public static void displayPic(String url, ImageView imageView, int placeholderResId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(getDefaultOptions())
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .build();
        ImageLoader.getInstance().displayImage(toUri(url), imageView, options);
    }

    public static void displayPic(String url, ImageView imageView, ImageLoadingListener listener) {
        displayPic(url, imageView, listener, null);
    }

    public static void displayPic(String url, ImageView imageView, ImageLoadingListener listener,
                                  ImageLoadingProgressListener progressListener) {
        ImageLoader.getInstance().displayImage(toUri(url), imageView, getDefaultOptions(), listener, progressListener);
    }

    /**
     * The view's progress bar shows while the image loads.
     */
    public static void displayPic(String url, ImageProgress view) {
        displayPic(url, view, true, true, null);
    }

    public static void displayPic(String url, ImageProgress view, boolean cacheInMemory, boolean cacheOnDisk,
                                  ImageLoadingListener listener) {
        displayPic(url, view, cacheInMemory, cacheOnDisk, true, Bitmap.Config.ARGB_8888, null, listener);
    }

    /**
     * The view's progress bar is shown when loading starts and hidden when it ends, whatever the
     * outcome, before the listener hears of it. A view whose progress bar is null shows none.
     */
    public static void displayPic(String url, final ImageProgress view, boolean cacheInMemory, boolean cacheOnDisk,
                                  boolean considerExifParams, Bitmap.Config config,
                                  ImageLoadingProgressListener progressListener, final ImageLoadingListener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(getDefaultOptions())
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(considerExifParams)
                .bitmapConfig(config)
                .build();
        ImageLoader.getInstance().displayImage(toUri(url), view, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View v) {
                setProgressVisible(view, true);
                if (listener != null) {
                    listener.onLoadingStarted(imageUri, v);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                setProgressVisible(view, false);
                if (listener != null) {
                    listener.onLoadingFailed(imageUri, v, failReason);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                setProgressVisible(view, false);
                if (listener != null) {
                    listener.onLoadingComplete(imageUri, v, loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View v) {
                setProgressVisible(view, false);
                if (listener != null) {
                    listener.onLoadingCancelled(imageUri, v);
                }
            }
        }, progressListener);
    }

    private static void setProgressVisible(ImageProgress view, boolean visible) {
        View progressBar = view.getProgressBar();
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static DisplayImageOptions getDefaultOptions() {
        if (defaultOptions == null) {
            defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .resetViewBeforeLoading(true)
                    .build();
        }
        return defaultOptions;
    }

    private static String toUri(String url) {
        if (url != null && url.startsWith("/")) {
            return "file://" + url;
        }
        return AppClientManager.resolveUrl(url);
    }
}

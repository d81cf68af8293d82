package com.bradalor.inspiration.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    private static final String MEDIA_DIR = "media";

    /**
     * The image loader's cache folder (external cache when it is mounted and writable, otherwise
     * the app's internal cache). The image disk cache lives here and the Volley cache in a
     * subfolder of it.
     */
    public static File getDefaultCacheDir(Context context) {
        return com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context);
    }

    /**
     * The "media" subfolder of the default cache folder, created when missing.
     */
    public static File getMediaCacheDir(Context context) {
        File dir = new File(getDefaultCacheDir(context), MEDIA_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The shared Downloads folder, where update downloads are written; null when external
     * storage is not mounted.
     */
    public static File getDownloadCacheDir(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }
}

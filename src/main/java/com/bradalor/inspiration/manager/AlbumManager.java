/*
 * Saves bitmaps as JPEG files in a named album folder under the shared Pictures directory, then
 * asks the media scanner to index each file so galleries list it. getAlbumDir finds and creates
 * the folder through the nested factory, and reports failures to the log and to an analytics
 * event. The createImageFile variants and imageFileExist build paths inside that folder, and
 * addPicToAlbum compresses the bitmap, recycles it and broadcasts the scan. One instance per
 * process keeps the Context from the first getInstance call, and later calls ignore their
 * argument.
 */
package com.bradalor.inspiration.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AlbumManager {
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    private static  AlbumManager sInstance;
    private Context mContext;

    public static AlbumManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AlbumManager(context);
        }

        return sInstance;
    }

    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

    private AlbumManager(Context context) {
        mContext = context;
        mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
    }

    public String getAlbumName() {
        return mContext.getString(R.string.album_name);
    }

    /**
     * Returns null when external storage is not mounted or the folder cannot be created. In both
     * cases a "create_album_failed" event records the reason.
     */
    public File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

            if (storageDir != null) {
                // mkdirs returns false when the folder already exists, so a failure counts only if
                // the folder is still missing afterwards.
                if ((! storageDir.mkdirs())&&(!storageDir.exists())) {
                    LogUtils.d("AlbumManager", "failed to create directory");
                    Map<String, String> info = new HashMap<String, String>();
                    info.put("msg", "failed to create directory");
                    MobclickAgent.onEvent(mContext, "create_album_failed", info);
                    return null;
                }
            }

        } else {
            LogUtils.v("AlbumManager", "External storage is not mounted READ/WRITE.");
            Map<String, String> info = new HashMap<String, String>();
            info.put("msg", "External storage is not mounted READ/WRITE.");
            MobclickAgent.onEvent(mContext, "create_album_failed", info);
        }

        return storageDir;
    }

    /**
     * The prefix is IMG_ plus a timestamp to the second and an underscore. createTempFile adds a
     * unique part and the .jpg suffix, so two calls in the same second still get different files.
     * With a null album folder, createTempFile falls back to the system temporary directory.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir();
        return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
    }

    /**
     * Only builds the path and does not create the file, unlike the no-argument variant, so an
     * existing file with that name is reused. With a null album folder, the name resolves relative
     * to the working directory.
     */
    public File createImageFile(String fileName) throws IOException {
        File albumF = getAlbumDir();
        return new File(albumF, fileName+JPEG_FILE_SUFFIX);

    }

    public boolean imageFileExist(String fileName) throws IOException {
        File albumF = getAlbumDir();
        File f = new File(albumF, fileName + JPEG_FILE_SUFFIX);
        return f.exists();
    }

    public void galleryAddPic(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }

    /**
     * Writes to a new timestamped file. An IOException while creating that file is swallowed and
     * reported as false.
     */
    public boolean addPicToAlbum(Bitmap bmp) {
        boolean success = false;
        try {
            success = addPicToAlbum(bmp, createImageFile());
        } catch (IOException ex) {
        }

        return success;

    }

    /**
     * Compresses the bitmap as JPEG at quality 85 into the file. On success the bitmap is
     * recycled, so callers must not draw it afterwards. When compress returns false the bitmap is
     * left as it was. Any exception gives false, and the finally block closes the stream in every
     * outcome.
     */
    public boolean addPicToAlbum(Bitmap bmp, File file) {

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut)) {
                return false;
            }
            fOut.flush();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            galleryAddPic(file);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (null != fOut) {
                try {
                    fOut.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Decides where the album folder lives. The manager's constructor installs
     * FroyoAlbumDirFactory.
     */
    public abstract class AlbumStorageDirFactory {
        public abstract File getAlbumStorageDir(String albumName);
    }

    public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

        @Override
        public File getAlbumStorageDir(String albumName) {
            // Places the album name as a subfolder of the shared public Pictures directory.
            return new File(
                           Environment.getExternalStoragePublicDirectory(
                               Environment.DIRECTORY_PICTURES
                           ), albumName);
        }
    }
}

/*
 * Saves bitmaps as JPEG files in a named album folder under the shared Pictures directory, then
 * asks the media scanner to index them. A lazily created singleton keeps the first Context it
 * receives. getAlbumDir resolves and creates the folder through a directory factory, the
 * createImageFile methods name files inside it, and addPicToAlbum writes the image, recycles the
 * bitmap and broadcasts the scan. When storage is unmounted or the folder cannot be created, the
 * failure is logged and sent as a "create_album_failed" analytics event.
 */
package com.bradalor.inspiration.activitys.manager;

import android.annotation.SuppressLint;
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

	private Context mContext;
	private static AlbumManager sInstance;
	public abstract class AlbumStorageDirFactory {
		public abstract File getAlbumStorageDir(String albumName);
	}
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	
	/**
	 * Only the first call's context is kept; later calls get the existing instance and their
	 * context argument is not used.
	 */
	public static AlbumManager getInstance(Context context){
		if(sInstance == null){
			sInstance = new AlbumManager(context);
		}
		return sInstance;
	}
	
	private AlbumManager(Context context) {
		mContext = context;
		mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
	}


	/* Photo album for this application */
	public String getAlbumName() {
		return mContext.getString(R.string.album_name);
	}

	/**
	 * Returns null both when external storage is not mounted and when the folder is missing and
	 * cannot be created. Callers such as createImageFile then pass null on as the parent
	 * directory.
	 */
	public File getAlbumDir() {
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

			if (storageDir != null) {
				// mkdirs returns false when the folder already exists, so the exists() check
				// separates that normal case from a real creation failure.
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
						LogUtils.d("AlbumManager", "failed to create directory");
						Map<String,String> info = new HashMap<String,String>();
						info.put("msg", "failed to create directory");
						MobclickAgent.onEvent(mContext, "create_album_failed", info );
						return null;
					}
				}
			}

		} else {
			LogUtils.v("AlbumManager", "External storage is not mounted READ/WRITE.");
			Map<String,String> info = new HashMap<String,String>();
			info.put("msg", "External storage is not mounted READ/WRITE.");
			MobclickAgent.onEvent(mContext, "create_album_failed", info );
		}

		return storageDir;
	}

	@SuppressLint("SimpleDateFormat")
	public File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The name has the form IMG_<yyyyMMdd_HHmmss>_. createTempFile then adds a unique part
		// before ".jpg", so two saves in the same second still get distinct files.
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
		return imageF;
	}
	
	public File createImageFile(String fileName) throws IOException {
		// Create an image file name
		File albumF = getAlbumDir();
		// Unlike the timestamp overload, this builds the fixed name fileName.jpg and does not
		// create the file, so writing to it replaces an earlier image with the same name.
		File imageF = new File(albumF, fileName+JPEG_FILE_SUFFIX);
		return imageF;
	}
	
	/**
	 * 某个照片是否在缓存中保存
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean imageFileExist(String fileName) throws IOException {
		File f = new File(getAlbumDir() , fileName+JPEG_FILE_SUFFIX);
		return f.exists();
	}

	/**
	 * 加入照片到 仓游记相册
	 * 
	 * @param file
	 */
	public void galleryAddPic(File file) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		mContext.sendBroadcast(mediaScanIntent);
	}

	/**
	 * An IOException while creating the target file is swallowed and shows up only as a false
	 * result.
	 */
	public boolean addPicToAlbum(Bitmap bmp){
		boolean result= false;
		try {
			result = addPicToAlbum(bmp, createImageFile());
		} catch (IOException e) {}
		return result;
	}
	/**
	 * 是否成功将照片加入相册
	 * 
	 * @param bmp
	 * @param file
	 * @return
	 */
	public boolean addPicToAlbum(Bitmap bmp, File file) {
		
		/* Create a file to save the image */
		FileOutputStream fOut = null;
		boolean result = false;
		try {
            fOut = new FileOutputStream(file);
			// Compresses at JPEG quality 85. If compression fails, the method returns false, and
			// the finally block still closes the stream.
			if (!bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut)) {
				return false;
			}
			fOut.flush();
			if (bmp != null && !bmp.isRecycled()) {
				// The bitmap is recycled once it has been written, so callers must not draw or
				// reuse it after a successful call.
				bmp.recycle();
			}
			galleryAddPic(file);
			result = true;
		} catch (Exception e) {
		} finally {
			try {
				if (fOut != null)
					fOut.close();
			} catch (Exception ex) {
			}
		}
		return result;
	}
	
	
	
	
	/**
	 * Places the album as a subfolder, named by the album name, of the public Pictures directory.
	 * Because this is an inner class, it can only be created from within an AlbumManager instance.
	 */
	public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {
		@Override
		public File getAlbumStorageDir(String albumName) {
			return new File(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), albumName);
		}
	}

	 
	
}

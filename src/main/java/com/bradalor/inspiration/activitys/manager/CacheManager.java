/*
 * Manages the app's cache locations: a media cache directory supplied by StorageUtils, an audio
 * folder under a bitmap directory, and a text cache folder. The constructor computes the text
 * cache path and stores it in mCachePath. The text helpers save, read and delete plain-string
 * files by name inside that folder. A lazily created singleton keeps the first Context, and a
 * shared MD5 file-name generator is created on first request.
 */
package com.bradalor.inspiration.activitys.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.bradalor.inspiration.utils.StorageUtils;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CacheManager {
	private Context mContext;
	private static CacheManager sInstance;
	
	private static final String INDIVIDUAL_DIR_NAME = "inspiration";
	private static final String AUDIO_FILE_PREFIX = "AUDIO_";
	private File mCacheDir;
	private String mCachePath;
	private static FileNameGenerator fileNameGenerator;
	
	public static CacheManager getInstance(Context context){
		if(sInstance == null){
			sInstance = new CacheManager(context);
		}
		return sInstance;
	}
	
	private CacheManager(Context context) {
		mContext = context;
		
		// Called here for its side effects: it sets mCachePath and creates the folder.
		// deleteTextualCache and getTextualCache rely on that field without computing it again.
		getTextualCacheDir();
	}
	
	public File getMediaCacheDir(){
	    return StorageUtils.getMediaCacheDir(mContext);
	}
	
	/**
	 * Creates the MD5 generator lazily and returns the same static instance to every caller.
	 */
	public static FileNameGenerator getDefaultFileNameGenerator() {
        if (fileNameGenerator == null) {
        	fileNameGenerator = new Md5FileNameGenerator();
        }
        return fileNameGenerator;
    }

	/**
	 * 某个照片是否在缓存中保存
	 * 
	 * @param fileName
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean isMediaFileExist(String fileName) {
		// fileName is used as given, with no suffix added, unlike the album helpers that append
		// ".jpg".
		File f = new File(getMediaCacheDir() , fileName);
		return f.exists();
	}
	
	public File getMediaFile(String fileName) {
		File f = new File(getMediaCacheDir() , fileName);
		return f;
	}
	
	public File getIndividualCacheDirectory() {
		String root = "/data"
				+ Environment.getDataDirectory().getAbsolutePath() + "/"
				+ mContext.getPackageName() + "/bitmap/";
		String path = root + INDIVIDUAL_DIR_NAME;
		File f = new File(path);
		if (!f.exists()) f.mkdirs();
		return f;
	}
	
	public String createAudiaoFileName() {
		// Create an audio file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// Produces <individual dir>/AUDIO_<yyyyMMdd_HHmmss>.m4a. Only the path string is built; no
		// file is created, and two calls in the same second return the same name.
		String audioFileName = getIndividualCacheDirectory() + File.separator +AUDIO_FILE_PREFIX + timeStamp + DEFAULT_AUDIO_SUFFIX;
		return audioFileName;
	}
	
	/**
	 * 默认照片后缀
	 */
	public final static String DEFUALT_BITMAP_SUFFIX = ".jpg";
	
	/**
	 * 默认音频后缀
	 */
	public final static String DEFAULT_AUDIO_SUFFIX = ".m4a";
	
	/**
	 * 默认视频后缀
	 */
	public final static String DEFAULT_VIDEO_SUFFIX = ".mp4";
	
	public File getTextualCacheDir() {
		String root = "/data"
				+ Environment.getDataDirectory().getAbsolutePath() + "/"
				+ mContext.getPackageName() + "/cache/";
		mCachePath = root + "birth_cached/";
		try {
			mCacheDir = new File(mCachePath);
			if (!mCacheDir.exists()) {
				mCacheDir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCacheDir;
	}
	
	/**
	 * Runs getTextualCacheDir first so the folder exists even if it was removed since
	 * construction. The content is encoded with the platform default charset, which matches the
	 * FileReader used when reading it back.
	 */
	public void saveTextualCache(String fileName, String content) throws IOException {
		getTextualCacheDir();
		String absPath = mCachePath + fileName;
		FileOutputStream fs = null;
		try {
			fs = new FileOutputStream(absPath);
			fs.write(content.getBytes());
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
	
	public void deleteTextualCache(String fileName){
		String absPath = mCachePath + fileName;
		File file = new File(absPath);
		file.delete();		
	}
	

	/**
	 * Never returns null: a missing file or a read error gives an empty string, because the buffer
	 * is always created and errors are only printed.
	 */
	public String getTextualCache(String fileName) {
		StringBuffer sb = new StringBuffer();
		String absPath = mCachePath + fileName;
		BufferedReader br = null;

		try {
			File file = new File(absPath);
			if (file.exists()) {
				br = new BufferedReader(new FileReader(file));
				char[] buf = new char[1024];
				int n;
				// Reads in chunks of up to 1024 chars until read returns -1, appending only the n
				// chars actually read each time.
				while ((n = br.read(buf)) != -1) {
					sb.append(buf, 0, n);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception ignored) {
				}
			}
		}
		return sb == null ? null : sb.toString();
	}
	
	
}

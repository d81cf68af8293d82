/*
 * Manages app-private cache locations. These are a text cache of named files in a birth_cached
 * folder, a bitmap folder used for audio recording names, and the media cache directory from
 * StorageUtils. The constructor runs getTextualCacheDir, which fills mCachePath and mCacheDir for
 * the save, read and delete methods. One instance per process is bound to the first Context passed
 * to getInstance.
 */
package com.bradalor.inspiration.manager;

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
    private
    static
    final String INDIVIDUAL_DIR_NAME = "inspiration";
    public final  static String DEFUALT_BITMAP_SUFFIX = ".jpg";
    public final  static String DEFAULT_AUDIO_SUFFIX = ".m4a";
    public final  static String DEFAULT_VIDEO_SUFFIX = ".mp4";
    private static final String AUDIO_FILE_PREFIX = "AUDIO_";


    private static CacheManager sInstance;
    private static FileNameGenerator fileNameGenerator;
    private String mCachePath;
    private File mCacheDir;
    private Context mContext;


    public static CacheManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CacheManager(context);
        }

        return sInstance;
    }

    private CacheManager(Context context) {
        mContext = context;
        getTextualCacheDir();
    }

    public File getMediaCacheDir() {
        return StorageUtils.getMediaCacheDir(mContext);
    }

    /**
     * All callers share one MD5-based name generator, created on first use.
     */
    public static FileNameGenerator getDefaultFileNameGenerator() {
        if (fileNameGenerator == null) {
            fileNameGenerator = new Md5FileNameGenerator();
        }
        return fileNameGenerator;
    }

    public boolean isMediaFileExist(String fileName) {

        File f = new File(getMediaCacheDir(), fileName);

        return f.exists();
    }

    public File getMediaFile(String fileName) {
        return new File(getMediaCacheDir(), fileName);
    }

    public File getIndividualCacheDirectory() {
        // Joins "/data", the data directory path, the package name and a bitmap subfolder. The
        // folder is created when missing, and a failed mkdirs is not reported.
        String root = "/data"+ Environment.getDataDirectory().getAbsolutePath()+ "/" +mContext.getPackageName()+"/"+"bitmap"+"/";
        String path = root + INDIVIDUAL_DIR_NAME;
        File f = new File(path);
        if(!f.exists()){
            f.mkdirs();
        }
        return f;
    }

    /**
     * The timestamp has second resolution, so two calls in the same second return the same path.
     * Only a name is built, and no file is created.
     */
    public String createAudiaoFileName() {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return getIndividualCacheDirectory() + File.separator +AUDIO_FILE_PREFIX + timeStamp  + DEFAULT_AUDIO_SUFFIX;
    }

    /**
     * Recomputes and stores mCachePath, which ends with a separator so file names can be appended
     * directly. Creates the folder if it is absent.
     */
    public File getTextualCacheDir(){
        String root = "/data"+Environment.getDataDirectory().getAbsolutePath()+ "/" +mContext.getPackageName()+"/"+"cache"+"/";
        mCachePath = root +"birth_cached"+"/";
        try{
            mCacheDir = new File(mCachePath);
            if(!mCacheDir.exists()){
                mCacheDir.mkdirs();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return mCacheDir;
    }

    /**
     * Calls getTextualCacheDir first so the folder exists even if it was removed after
     * construction. Writes the content with the platform default charset and replaces any earlier
     * file. Write errors reach the caller.
     */
    public void saveTextualCache(String fileName,String content) throws IOException{
        getTextualCacheDir();
        String absPath = mCachePath+fileName;
        FileOutputStream fs = null;
        try{
            fs = new FileOutputStream(absPath);
            fs.write(content.getBytes());
        }finally{
            if (null != fs) {
                try {
                    fs.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Uses the mCachePath set at construction. The result of delete is not checked, so a missing
     * file is simply ignored.
     */
    public void deleteTextualCache(String fileName){
        String absPath = mCachePath+fileName;
        File file = new File(absPath);
        file.delete();
    }

    /**
     * Reads the whole file in chunks of 1024 characters. Returns "" when the file is missing. On a
     * read error it prints the exception and returns the characters read before the error.
     */
    public String getTextualCache(String fileName){
        StringBuffer sb = new StringBuffer();
        String absPath = mCachePath+fileName;
        BufferedReader reader = null;
        try{
            File file = new File(absPath);
            if (file.exists()){
                reader = new BufferedReader(new FileReader(file));
                char[] buf = new char[1024];
                int n;
                while ((n = reader.read(buf)) != -1) {
                    sb.append(buf, 0, n);
                }
                return sb.toString();
            }
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
        return sb == null ? null : sb.toString();
    }

}

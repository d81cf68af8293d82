package com.bradalor.inspiration.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    private static final int SAVE_QUALITY = 100;

    /**
     * EXIF tags carried over by copyExif. Orientation is not among them: the copy's pixels are
     * already upright, so it is marked normal.
     */
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD
    };

    /**
     * Draws the view into a width x height bitmap over a white background (the result is saved
     * as JPEG, which has no alpha). Returns null when either size is not positive.
     */
    public static Bitmap convertViewToBitmap(View view, int width, int height) {
        if (view == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    public static void saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        saveBitmap(bitmap, new File(path), recycle);
    }

    /**
     * Writes the bitmap as JPEG, replacing the file and creating missing parent folders. With
     * recycle true the bitmap is recycled afterwards. A null bitmap writes nothing; a write
     * error leaves the file incomplete.
     */
    public static void saveBitmap(Bitmap bitmap, File file, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, SAVE_QUALITY, out);
            out.flush();
        } catch (IOException e) {
            LogUtils.d(e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (recycle) {
            bitmap.recycle();
        }
    }

    /**
     * JPEG bytes at the given quality (0 to 100). A null bitmap gives null.
     */
    public static byte[] compressToByteArrayByQuality(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * The centred square of the bitmap, as wide as its shorter side. With recycle true the source
     * is recycled when a new bitmap was made. A null bitmap gives null.
     */
    public static Bitmap cropSquare(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        Bitmap square = Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
        if (recycle && square != bitmap) {
            bitmap.recycle();
        }
        return square;
    }

    /**
     * Decodes the file scaled down to fit within width x height, keeping its aspect ratio.
     * Returns null when the file is null or cannot be decoded.
     */
    public static Bitmap getBitmapFromFile(File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * {width, height} of the image file, read without decoding its pixels; {0, 0} when the file
     * is not an image.
     */
    public static int[] getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Clockwise degrees (0, 90, 180 or 270) that the EXIF orientation asks for. The path may be
     * a file path or a content:// uri. No EXIF data gives 0.
     */
    public static int getCameraPhotoOrientation(Context context, String path) {
        ExifInterface exif = readExif(context, path);
        if (exif == null) {
            return 0;
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * {latitude, longitude} from the EXIF GPS tags; {0, 0} when the photo has none.
     */
    public static double[] getCameraPhotoLatLng(Context context, String path) {
        ExifInterface exif = readExif(context, path);
        float[] latLng = new float[2];
        if (exif != null && exif.getLatLong(latLng)) {
            return new double[]{latLng[0], latLng[1]};
        }
        return new double[]{0, 0};
    }

    /**
     * A copy turned clockwise by the degrees; the source is left as it is. A null bitmap or 0
     * degrees returns the source itself.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the source photo's date, camera and GPS tags into the JPEG at destPath and marks it
     * upright. Sources without EXIF data, and write errors, leave the destination as it is.
     */
    public static void copyExif(Context context, String srcPath, String destPath) {
        ExifInterface src = readExif(context, srcPath);
        if (src == null) {
            return;
        }
        try {
            ExifInterface dest = new ExifInterface(destPath);
            for (String tag : EXIF_TAGS) {
                String value = src.getAttribute(tag);
                if (value != null) {
                    dest.setAttribute(tag, value);
                }
            }
            dest.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            dest.saveAttributes();
        } catch (IOException e) {
            LogUtils.d(e.toString());
        }
    }

    /**
     * Decodes the image at path (a file path or a content:// uri) at exactly width x height,
     * first sampling it down by a power of two that keeps it at least that large. Returns null
     * when it cannot be decoded.
     */
    public static Bitmap toFixedSize(Context context, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(context, path, options);
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * The largest power of two that keeps a srcWidth x srcHeight image at least
     * reqWidth x reqHeight. For example, 4000x3000 to 1600x1200 gives 2.
     */
    private static int sampleSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
        int sample = 1;
        while (srcWidth / (sample * 2) >= reqWidth && srcHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap decode(Context context, String path, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = open(context, path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static ExifInterface readExif(Context context, String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            if (path.startsWith("content://")) {
                in = open(context, path);
                return new ExifInterface(in);
            }
            return new ExifInterface(path);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static InputStream open(Context context, String path) throws IOException {
        if (path.startsWith("content://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
            if (in == null) {
                throw new IOException("cannot open " + path);
            }
            return in;
        }
        return new FileInputStream(path);
    }
}

/*
 * Hosts the trip-creation fragment and turns picked photos into local copies for it. After a
 * successful pick, a loading view is shown and a background task walks the returned Photo list.
 * Each photo gets a path in the cache directory, its size, orientation and EXIF coordinates. It is
 * then copied, rotated or scaled down to fit 1600 pixels, and written to that path. The processed
 * list goes to the fragment's configData through handler_, which also hides the loading view.
 * While the fragment is attached, the back key asks for confirmation, and every touch first hides
 * the soft keyboard.
 */
package com.bradalor.inspiration.activities.user.trip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.user.trip.create.TripCreateFragment;
import com.bradalor.inspiration.manager.CacheManager;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.utils.BitmapUtils;
import com.bradalor.inspiration.utils.FileUtils;
import com.bradalor.inspiration.utils.background.BackgroundExecutor;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CreateTripActivity extends BaseToolBarActivity {

    CacheManager mCacheManager;
    public static final int REQUEST_CODE_PICK = 100;

    private TripCreateFragment mTripListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTripListFragment = new TripCreateFragment();
        mTripListFragment.setArguments(getIntent().getExtras());
        replaceFragment(mTripListFragment);
        // Used by saveData to find the cache directory that the copies are written to.
        mCacheManager = CacheManager.getInstance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_trip, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.upload) {// 选择
            if (mTripListFragment != null) {
                // The fragment's excuteLogic does the actual submission; without a fragment the
                // item does nothing.
                mTripListFragment.excuteLogic();
            }
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK) {
            // Hidden again only in saveFinished, after the background task has processed the list.
            showLoadingView();
            BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        saveData(data);
                    } catch (Throwable e) {
                        // Any Throwable from saveData, including an IOException from the copy or
                        // rotate path, goes to the default uncaught exception handler, and
                        // saveFinished is then not reached.
                        Thread.getDefaultUncaughtExceptionHandler()
                                .uncaughtException(Thread.currentThread(), e);
                    }
                }
            });
        }
    }

    /***
     * 保存选中的数据到本地
     *
     * @param data
     */
    private void saveData(Intent data) throws IOException {
        if (data != null && data.hasExtra("RESULT_DATA")) {// 返回了选中的 智能选中的数据
            @SuppressWarnings("unchecked")
            ArrayList<Photo> selectedArray = ((ArrayList<Photo>) data.getExtras().get("RESULT_DATA"));
            FileNameGenerator fileNameGenerator = CacheManager.getDefaultFileNameGenerator();
            ArrayList<Photo> savedArray = new ArrayList<Photo>();
            for (Photo item : selectedArray) {
                // The local file name comes from the generator applied to originalUrl, plus
                // ".jpg", inside the individual cache directory.
                String savedpath = mCacheManager.getIndividualCacheDirectory()
                        .getAbsolutePath()
                        + File.separator
                        + fileNameGenerator.generate(item.originalUrl)
                        + ".jpg";
                item.savedPath = savedpath;
                // Index 0 is the width and index 1 the height; the downscale branch replaces these
                // values with the final bitmap's size.
                int[] size = BitmapUtils.getBitmapSize(item.originalUrl);// 得到图片大小
                int width = size[0];
                int height = size[1];
                item.imageWidth = width;
                item.imageHeight = height;
                item.orientation = BitmapUtils.getCameraPhotoOrientation(CreateTripActivity.this,
                        item.originalUrl);// 得到旋转角度
                double[] latLng = BitmapUtils.getCameraPhotoLatLng(CreateTripActivity.this,
                        item.originalUrl);// 得到经纬度信息
                // Index 0 of latLng is stored as the latitude and index 1 as the longitude.
                item.exifLat = latLng[0];
                item.exifLng = latLng[1];
                // 如果大于1600*1600采样
                if (width <= 1600 && height <= 1600) {
                    // Reached only when both sides are at most 1600, e.g. 1600×1200, so the image
                    // keeps its full resolution and its recorded size.
                    if (item.orientation != 0) {// 旋转角度不为零需要手动旋转
                        Bitmap bitmap = BitmapFactory.decodeFile(item.originalUrl);
                        Bitmap newbitmap = BitmapUtils.rotate(bitmap, item.orientation);
                        BitmapUtils.saveBitmap(newbitmap, savedpath, true);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        // 调用系统的在选择之后的图片旋转之后exif信息丢失了
                        BitmapUtils.copyExif(CreateTripActivity.this, item.originalUrl, savedpath);
                    } else {
                        // With no rotation the file is copied unchanged, so its EXIF data is kept
                        // without calling copyExif.
                        FileUtils.copy(item.originalUrl, savedpath);
                    }
                    item.savedPath = savedpath;
                } else {// 需要压缩的图片
                    // Height over width, used to keep the proportions when the longer side is cut
                    // to 1600.
                    float scale = height * 1.0f / width;// 高度和宽度的比例
                    int resizeWidth, resizeHeight;
                    // Example: 3200×2400 gives scale 0.75, so the target is 1600×1200; a 2000×4000
                    // portrait gives 2.0, so the target is 800×1600. A square fails width > height
                    // and ends up 1600×1600.
                    if (width > height) {
                        resizeWidth = 1600;
                        resizeHeight = (int) (resizeWidth * scale);
                    } else {
                        resizeHeight = 1600;
                        resizeWidth = (int) (resizeHeight / scale);
                    }
                    Bitmap bmp = BitmapUtils.toFixedSize(CreateTripActivity.this, item.originalUrl,
                            resizeWidth, resizeHeight);// 采样
                    Bitmap newBitmap = bmp;
                    if (item.orientation != 0) {
                        newBitmap = BitmapUtils.rotate(bmp, item.orientation);
                        // The sampled bitmap is recycled once a rotated copy exists; without
                        // rotation bmp and newBitmap are the same object.
                        bmp.recycle();
                    }
                    // Taken from the bitmap that is actually written, after any rotation, not from
                    // the target size computed above.
                    item.imageWidth = newBitmap.getWidth();// 重新更改大小为缩放之后的大小
                    item.imageHeight = newBitmap.getHeight();
                    FileOutputStream fOut = null;
                    try {
                        File file = new File(savedpath);
                        fOut = new FileOutputStream(file);
                        // JPEG at quality 85; a false return is turned into an IOException so the
                        // catch below handles it.
                        if (!newBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut)) {
                            throw new IOException("compress failed");
                        }
                        fOut.flush();
                        if (newBitmap != null && !newBitmap.isRecycled()) {
                            newBitmap.recycle();
                        }
                        // 调用系统的在选择之后的图片旋转之后exif信息丢失了
                        BitmapUtils.copyExif(CreateTripActivity.this, item.originalUrl, savedpath);
                        item.savedPath = savedpath;
                    } catch (Exception e) {
                        // A photo whose resized copy could not be written is left out.
                        continue;
                    } finally {
                        try {
                            // Runs on every path, including the continue in the catch; errors from
                            // close are ignored.
                            if (fOut != null) {
                                fOut.close();
                            }
                        } catch (Exception e2) {
                        }
                    }

                }
                // Reached for every photo in the copy branch, and for resized photos only when
                // their write succeeded.
                savedArray.add(item);
            }
            // Called once every photo is processed. It passes the photos that were saved, whose
            // items now carry path, size, orientation and coordinates.
            saveFinished(savedArray);

        }
    }

    /***
     * 保存到本地之后
     */
    public void saveFinished(final ArrayList<Photo> listData) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                // Runs through handler_ rather than on the background task's thread.
                mTripListFragment.configData(listData);// 配置插入后的数据
                hiddenLoadingView();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens a confirmation dialog only while the fragment is attached; otherwise the
        // default back handling applies.
        if (mTripListFragment != null && mTripListFragment.isAdded()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .title("提示")
                    .content("放弃此次编辑？")
                    .negativeText("取消")
                    .positiveText("放弃")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Only the positive button has an action set, and it closes the
                            // activity.
                            CreateTripActivity.this.finish();
                        }
                    });
            MaterialDialog dialog = builder.build();
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTripListFragment != null) {
            // Every touch anywhere on the screen hides the keyboard before the event is dispatched
            // as usual.
            mTripListFragment.hideSoftInput();
        }
        return super.dispatchTouchEvent(ev);
    }
}

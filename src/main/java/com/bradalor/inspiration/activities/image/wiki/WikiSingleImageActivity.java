/*
 * Shows a swipeable full-screen gallery of wiki photos passed in the launching intent, with an
 * "n/total" counter and a popup menu for the current photo. onCreate reads the extras first, then
 * builds the pager adapter from them, and the page listener keeps currentPosition in step with the
 * visible page. The menu reads that position to pick the photo, then either copies the image into
 * the device album or opens the photo's trip. Saving reuses the image loader's disk cache and
 * falls back to writing the bitmap already on screen.
 */
package com.bradalor.inspiration.activities.image.wiki;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.AlbumManager;
import com.bradalor.inspiration.model.V2.wiki.WikiPhoto;
import com.bradalor.inspiration.utils.BitmapUtils;
import com.bradalor.inspiration.utils.FileUtils;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.PackageUtils;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.view.imageview.ProgressablePhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class WikiSingleImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys. Callers put the photo list, the starting index and the edit flag under
     * these keys, and injectExtras_ reads them back.
     */
    public static final String PHOTOS_EXTRA = "photos";
    public static final String CURRENT_POSITION_EXTRA = "current_position";
    public static final String EDIT_EXTRA = "edit";
    @InjectView(R.id.single_image_viewpager)
    ViewPager viewpager;
    @InjectView(R.id.photoScrollInfo)
    TextView titleView;

    @InjectView(R.id.moreButton)
    View moreButton;
    WikiSingleImageAdapter mAdapter;
    ArrayList<WikiPhoto> photos;
    /**
     * Index of the visible page, zero-based. It starts from the extra and is then updated by
     * onPageSelected. The popup menu reads it to choose the photo.
     */
    int currentPosition;
    boolean isEditable = false;
    int totalCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wiki_single_image);
        ButterKnife.inject(this);
        // Must run before the adapter is built, because the adapter copies photos at construction.
        injectExtras_();
        mAdapter = new WikiSingleImageAdapter(getSupportFragmentManager(), photos);
        mAdapter.isEditable = isEditable;
        viewpager.setAdapter(mAdapter);
        // Cached once, because the list never changes after creation. The counter text uses it on
        // every page change.
        totalCount = mAdapter.getCount();
        viewpager.setCurrentItem(currentPosition);
        viewpager.addOnPageChangeListener(this);
        titleView.setText(String.format("%d/%d", currentPosition + 1, totalCount));

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WikiSingleImageActivity.this.photos != null) {
                    final WikiPhoto photo = photos.get(currentPosition);
                    PopupMenu popupMenu = new PopupMenu(WikiSingleImageActivity.this, moreButton);
                    // The string resource ids double as menu item ids, so the switch below can
                    // match on R.string values.
                    popupMenu.getMenu().add(10, R.string.saveimage, 10, R.string.saveimage);
                    // The trip entry is added only for photos with a positive trip id. Without it,
                    // openTrip would be called with no trip to open.
                    if (photo.getTripId() > 0) {
                        popupMenu.getMenu().add(10, R.string.viewtrip, 10, R.string.viewtrip);
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.string.saveimage:
                                    downloadPhoto(photo);
                                    break;
                                case R.string.viewtrip:
                                    openTrip(photo);
                                    break;
                                default:
                                    break;
                            }
                            // Returning false marks the click as not consumed; the action has
                            // already run above.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            }
        });

        // A lone photo needs no counter, so "1/1" is hidden.
        if (totalCount == 1) {
            titleView.setVisibility(View.GONE);
        }

    }


    /**
     * For a page the pager already holds, FragmentStatePagerAdapter.instantiateItem returns the
     * existing fragment rather than a new one. That is how this reaches the fragment whose view is
     * on screen.
     */
    private Fragment getCurrentDisplayFragment() {
        int pos = viewpager.getCurrentItem();
        return (Fragment) mAdapter.instantiateItem(viewpager, pos);
    }

    /**
     * Copies the photo into the device album and shows a toast. It does nothing when the current
     * fragment has no view yet. On an IOException it returns silently, with no toast.
     */
    void downloadPhoto(WikiPhoto photo) {
        Fragment fragment = getCurrentDisplayFragment();
        if (fragment != null && fragment.getView() != null) {
            ProgressablePhotoView photoView = (ProgressablePhotoView) fragment.getView().findViewById(R.id.single_image);

            File sourceFile = DiskCacheUtils.findInCache(photo.getImageUrl(), ImageLoader.getInstance().getDiskCache());
            // If the loader's disk cache has no copy, the bitmap currently shown is written to the
            // cache directory, under the name the default file name generator produces for the
            // URL. This happens only when the drawable is a BitmapDrawable.
            if (sourceFile == null) {
                sourceFile = new File(StorageUtils.getCacheDirectory(this), ImageLoaderUtils.getDefaultFileNameGenerator().generate(photo.getImageUrl()));
                Drawable drawable = photoView.getImageView().getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    BitmapUtils.saveBitmap(bitmap, sourceFile, false);
                }
            }

            try {
                // Album files are matched by the cache file name, so the same URL is copied only
                // once. The success toast still shows when the file already existed.
                if (!AlbumManager.getInstance(getApplicationContext()).imageFileExist(sourceFile.getName())) {
                    File file = AlbumManager.getInstance(getApplicationContext()).createImageFile(sourceFile.getName());
                    // copy image 到 指定位置
                    FileUtils.copy(sourceFile.getAbsolutePath(), file.getAbsolutePath());
                    AlbumManager.getInstance(getApplicationContext()).galleryAddPic(file);
                }
            } catch (IOException e) {
                return;
            }

            ToastUtil.show(R.string.save_image_success);
        }
    }

    /**
     * If the companion package is installed, it first tries that app's open-trip action, passing
     * the trip id. If starting that intent throws, or the package is absent, it opens a web page
     * built from the trip id and the note id.
     */
    void openTrip(WikiPhoto photo) {
        if (PackageUtils.isPackageAvailable(this, "com.bradalor.android")) {
            try {
                Intent tripIntent = new Intent();
                tripIntent.setAction("com.bradalor.android.OPEN_TRIP");
                tripIntent.putExtra("trip_id", photo.getTripId());
                tripIntent.putExtra("from_server", true);
                tripIntent.putExtra("trip_name", "");
                startActivity(tripIntent);
            } catch (Exception e) {
                ActivityController.openWebView(this, String.format("http://travelnotes.example/trips/%d"
                        + "#nt/%d", photo.getTripId(), photo.getNoteId()));
            }
        } else {
            ActivityController.openWebView(this, String.format("http://travelnotes.example/trips/%d"
                    + "#nt/%d", photo.getTripId(), photo.getNoteId()));
        }
    }

    /**
     * Each extra is optional. A missing key leaves the field's default: photos null, position 0,
     * not editable.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(PHOTOS_EXTRA)) {
                this.photos = extras_.getParcelableArrayList(PHOTOS_EXTRA);
            }
            if (extras_.containsKey(CURRENT_POSITION_EXTRA)) {
                this.currentPosition = extras_.getInt(CURRENT_POSITION_EXTRA);
            }
            if (extras_.containsKey(EDIT_EXTRA)) {
                this.isEditable = extras_.getBoolean(EDIT_EXTRA);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the fade animations replace the default exit
        // transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    //region OnPageChangeListener

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentPosition matched to the visible page, so that the menu acts on the photo
        // being viewed.
        currentPosition = position;
        titleView.setText(String.format("%d/%d", currentPosition + 1, totalCount));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    //endregion

}

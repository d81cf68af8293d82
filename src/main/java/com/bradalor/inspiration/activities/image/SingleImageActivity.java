/*
 * Shows photos from intent extras in a pager, optionally in edit mode. It keeps an "n/total"
 * caption current and asks the image loader to load the two photos next to the selected page.
 */
package com.bradalor.inspiration.activities.image;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.SingleImageAdapter;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.bradalor.inspiration.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SingleImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

  public static final String PHOTOS_EXTRA = "photos";
  public static final String CURRENT_POSITION_EXTRA = "current_position";
  public static final String EDIT_EXTRA = "edit";
  ArrayList<Photo> photos;
  @InjectView(R.id.single_image_viewpager) ViewPager viewpager;
  @InjectView(R.id.photoScrollInfo) TextView titleView;
  SingleImageAdapter mAdapter;
  int currentPosition;
  boolean isEditable = false;

  int totalCount;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_single_image);
    ButterKnife.inject(this);
    injectExtras_();
    mAdapter = new SingleImageAdapter(getSupportFragmentManager(), photos);
    // The edit flag is passed to the adapter before the adapter is attached to the pager.
    mAdapter.isEditable = isEditable;
    viewpager.setAdapter(mAdapter);
    totalCount = mAdapter.getCount();
    viewpager.setCurrentItem(currentPosition);
    viewpager.addOnPageChangeListener(this);
    titleView.setText(String.format("%d/%d", (currentPosition + 1), totalCount));
    // With a single photo, the "1/1" caption is hidden.
    if (totalCount == 1) {
      titleView.setVisibility(View.GONE);
    }
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey(PHOTOS_EXTRA)) {
        photos = extras_.getParcelableArrayList(PHOTOS_EXTRA);
      }
      if (extras_.containsKey(CURRENT_POSITION_EXTRA)) {
        currentPosition = extras_.getInt(CURRENT_POSITION_EXTRA);
      }
      if (extras_.containsKey(EDIT_EXTRA)) {
        isEditable = extras_.getBoolean(EDIT_EXTRA);
      }
    }
  }

  @Override public void finish() {
    super.finish();
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  /**
   * Only reacts to page changes after onCreate, since the listener is added after the initial
   * setCurrentItem.
   */
  @Override public void onPageSelected(int position) {
    currentPosition = position;
    titleView.setText(String.format("%d/%d", (currentPosition + 1), totalCount));
    if (photos != null) {
      int behId = position + 1;
      int preId = position - 1;
      // Preload the neighbouring images
      if (behId < totalCount && preId >= 0) {
        String url = null;
        Photo prePhoto = photos.get(preId);
        // url was just set to null, so this branch always runs and loads the formatted url into
        // the image loader with no listener.
        if (StringUtil.isEmpty(url)) {
          url = ImageSlogan.formatImage(prePhoto.url);
          ImageLoader.getInstance().loadImage(url, null);
        }
        url = null;
        Photo behPhoto = photos.get(behId);
        if (StringUtil.isEmpty(url)) {
          url = ImageSlogan.formatImage(behPhoto.url);
          ImageLoader.getInstance().loadImage(url, null);
        }
      }
    }
  }

  @Override public void onPageScrollStateChanged(int state) {

  }
}

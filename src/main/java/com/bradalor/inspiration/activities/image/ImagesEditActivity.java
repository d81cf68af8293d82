/*
 * Shows a list of photos in a swipeable pager where the user can delete the current photo or add
 * captions. The activity reads the photo list, the start position and an edit flag from intent
 * extras. It builds a pager adapter over its own photos list and keeps an "n/total" caption in
 * step with the selected page. Each page is a fragment that shares the same Photo objects, so
 * caption edits change the list in place. When the screen closes through back, a tap on the image
 * or a delete, the current list is posted on EventBus as MessagePhotoList so the receiver can pick
 * up the changes.
 */
package com.bradalor.inspiration.activities.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.event.MessagePhotoList;
import com.bradalor.inspiration.utils.FileUtils;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.imageview.ProgressablePhotoView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagesEditActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    public static final String PHOTOS_EXTRA = "photos";
    public static final String CURRENT_POSITION_EXTRA = "current_position";
    public static final String EDIT_EXTRA = "edit";
    /**
     * Shared by reference with every page fragment; deletions remove from this list and caption
     * edits change the Photo objects inside it.
     */
    public ArrayList<Photo> photos;
    @InjectView(R.id.single_image_viewpager)
    ViewPager viewpager;
    @InjectView(R.id.photoScrollInfo)
    TextView titleView;
    @InjectView(R.id.deleteView)
    ImageButton deleteView;
    SingleImageAdapter mAdapter;
    /**
     * Index of the shown page. It is read from the extras, then kept equal to the pager selection,
     * and starts at zero if the extra is missing.
     */
    int currentPosition;
    public boolean isEditable = false;

    /**
     * Cached page count used in the title; it has to be refreshed whenever the list changes.
     */
    int totalCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_single_image);
        ButterKnife.inject(this);
        injectExtras_();
        // The delete button is only made visible and given a click listener when there is at least
        // one photo.
        if (photos != null && photos.size() > 0) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(this);
        }
        mAdapter = new SingleImageAdapter(getSupportFragmentManager(), photos);
        viewpager.setAdapter(mAdapter);
        totalCount = mAdapter.getCount();
        // Jumps straight to the requested photo. The page listener is added only afterwards, so
        // this first jump does not go through onPageSelected.
        viewpager.setCurrentItem(currentPosition);
        viewpager.addOnPageChangeListener(this);
        // For a start position of 2 with 5 photos, the title reads "3/5".
        titleView.setText(String.format("%d/%d", (currentPosition + 1), totalCount));
    }

    /**
     * Each extra is read only if it is present, so missing keys leave the field defaults: null
     * photos, position 0 and not editable.
     */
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

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so that the fade replaces the default close animation on every
        // path that finishes this activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        updateTitle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void updateTitle() {
        titleView.setText(String.format("%d/%d", (currentPosition + 1), totalCount));
    }

    /**
     * Handles only the delete button, which is the one view this activity registers as a click
     * listener.
     */
    @Override
    public void onClick(View v) {
        MobclickAgentUtil.onEvent("delete_photo");
        // Reads the pager directly so that the photo removed is the one on screen.
        currentPosition = viewpager.getCurrentItem();
        Photo photo = photos.get(currentPosition);
        try {
            if (!StringUtil.emptyOrNull(photo.savedPath)) {
                // Removes the photo's locally saved file, if it has one; photos with only a remote
                // url have no file to delete.
                FileUtils.deleteFile(photo.savedPath);
            }
        } catch (IOException ignored) {
        }

        photos.remove(currentPosition);
        totalCount = mAdapter.getCount();
        mAdapter.notifyDataSetChanged();
        // A new ArrayList is posted so receivers get their own list rather than this field; the
        // Photo objects inside are the same ones.
        EventBus.getDefault().post(new MessagePhotoList(new ArrayList(photos)));
        // The screen closes after each deletion, so only one photo can be deleted per visit.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Posts the list before leaving so that caption edits made here reach the receiver even
        // when nothing was deleted.
        EventBus.getDefault().post(new MessagePhotoList(new ArrayList(photos)));
        super.onBackPressed();
    }

    /**
     * Builds a fresh page fragment for each position from the outer photos list; the constructor
     * only passes the fragment manager on.
     */
    public class SingleImageAdapter extends FragmentPagerAdapter {
        public SingleImageAdapter(FragmentManager fm, Collection<Photo> urls) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment gets the Photo object itself, the shared list and the edit flag by
            // direct field assignment, before it is attached.
            Photo itemContent = photos.get(position);
            SingleImageFragment fragment = new SingleImageFragment();
            fragment.photo = itemContent;
            fragment.photos = photos;
            fragment.isEditable = isEditable;
            return fragment;
        }

        @Override
        public int getCount() {
            return photos == null ? 0 : photos.size();
        }

        /**
         * Returns null for a null list or for any position outside 0 to size-1, instead of
         * throwing.
         */
        public Photo getItemContent(int position) {
            return photos != null && position >= 0 && position < photos.size() ? photos
                    .get(position) : null;
        }
    }

    /**
     * Shows one photo with its caption. Taps on the image post the list and close the activity. In
     * edit mode, the caption can be added or changed through a dialog.
     */
    public static class SingleImageFragment extends BaseFragment {
        @InjectView(R.id.single_image)
        ProgressablePhotoView photoView;

        @InjectView(R.id.single_desc)
        TextView descView;

        @InjectView(R.id.edit_note_add_container)
        View editContainer;

        public ArrayList<Photo> photos;

        public Photo photo;

        public boolean isEditable = false;

        /**
         * The fields set by the adapter are lost when the fragment is recreated, so they are
         * rebuilt from saved state. The photo is found again by its saved position and stays null
         * if that position is out of range.
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null && photo == null) {
                photos = savedInstanceState.getParcelableArrayList("photos");
                int position = savedInstanceState.getInt("position", -1);
                if (photos != null && position >= 0 && position < photos.size()) {
                    photo = photos.get(position);
                }
                isEditable = savedInstanceState.getBoolean("editable");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putParcelableArrayList("photos", photos);
            // indexOf compares with equals, so a photo that is not in the list stores -1, which
            // onCreate treats as no photo.
            outState.putInt("position", photos == null ? -1 : photos.indexOf(photo));
            outState.putBoolean("editable", isEditable);
        }


        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_single_image, container, false);
            ButterKnife.inject(this, view);
            return view;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Allows zooming in up to ten times.
            photoView.getImageView().setMaximumScale(10f);
            editContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the dialog empty, because this container is only shown when there is
                    // no caption yet.
                    openTextInputDialog("");
                }
            });
            descView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An existing caption can only be edited in edit mode; otherwise tapping the
                    // text does nothing.
                    if (isEditable) {
                        openTextInputDialog(descView.getText().toString());
                    }
                }
            });
            updateTextView();
            // A tap on the view and a tap on the photo itself both post the list and close the
            // activity.
            photoView.getImageView().setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    EventBus.getDefault().post(new MessagePhotoList(new ArrayList(photos)));
                    getActivity().finish();
                }
            });
            photoView.getImageView().setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    EventBus.getDefault().post(new MessagePhotoList(new ArrayList(photos)));
                    getActivity().finish();
                }
            });

            // A locally saved file is preferred; the remote url is used only when savedPath is
            // empty.
            String url = photo.savedPath;
            if (StringUtil.isEmpty(url)) {
                url = photo.url;
            }
            ImageLoaderUtils.displayPic(url, photoView, false, true, true, Bitmap.Config.RGB_565, null,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            photoView.getProgressBar().setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            photoView.getProgressBar().setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The progress bar is hidden here only when no bitmap came back.
                            if (loadedImage == null) {
                                photoView.getProgressBar().setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }

        /**
         * Input is limited to 150 characters of plain text, and the field starts out holding the
         * given text.
         */
        private void openTextInputDialog(String input) {
            MaterialDialog _dialog = new MaterialDialog.Builder(getActivity()).title(R.string.input_dialog_title)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .inputMaxLength(150)
                    .input("请输入图片描述", input, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog materialDialog, CharSequence text) {
                            // Empty input is ignored, so an existing caption cannot be cleared
                            // through this dialog.
                            if (!StringUtil.isEmpty(text.toString())) {
                                photo.caption = text.toString();
                                updateTextView();
                                MobclickAgentUtil.onEvent("add_photo_caption");
                            }
                        }
                    }).build();
            _dialog.show();
        }

        /**
         * With a caption, the text is shown and the add container is hidden; with none, the text
         * is hidden and the container shows only in edit mode.
         */
        private void updateTextView() {
            boolean show = false;
            if (!TextUtils.isEmpty(photo.caption)) {
                descView.setText(photo.caption);
                show = true;
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.GONE);

            }
            editContainer.setVisibility(isEditable && !show ? View.VISIBLE : View.GONE);
        }
    }
}

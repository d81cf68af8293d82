/*
 * Shows one photo full screen with pinch zoom and an optional caption, and closes the host
 * activity on any tap. The Photo comes from the "photo" argument read in onCreate. The views are
 * bound in onCreateView, and onViewCreated then sets zoom, caption and image source. A photo must
 * therefore be present in the arguments before the view is created.
 */
package com.bradalor.inspiration.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.imageview.ProgressablePhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SingleImageFragment extends BaseFragment {
    /**
     * Its value matches the literal key read in injectFragmentArguments_.
     */
    public static final String PHOTO_ARG = "photo";
    /**
     * Set from the "edit" argument; stays false when that key is absent.
     */
    boolean isEditable = false;
    @InjectView(R.id.single_image)
    public ProgressablePhotoView photoView;
    @InjectView(R.id.single_desc)
    public TextView descView;
    Photo photo;

    public SingleImageFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        injectFragmentArguments_();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_single_image, container, false);

        ButterKnife.inject(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Together with the minimum set below, zoom is limited to between 1x and 10x.
        photoView.getImageView().setMaximumScale(10f);

        updateTextView();

        // The view-tap listener handles taps outside the drawn photo and the photo-tap listener
        // handles taps on it, so a tap anywhere closes the screen.
        photoView.getImageView().setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                getActivity().finish();
            }
        });
        photoView.getImageView().setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
            }
        });
        photoView.getImageView().setMinimumScale(1.0f);
        // The source is chosen in order: the saved local path first, then originalUrl, and last
        // the formatted url. For example, a photo with no savedPath but with an originalUrl loads
        // from originalUrl.
        String path = photo.savedPath;
        if (StringUtil.isEmptyOrNull(path)) {
            path = photo.originalUrl;
        }
        if (StringUtil.isEmptyOrNull(path)) {
            path = ImageSlogan.formatImage(photo.url);
        }
        // RGB_565 decodes at 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory
        // of a large photo.
        ImageLoaderUtils.displayPic(path, photoView, false, true, true, Bitmap.Config.RGB_565, null, null);
    }

    private void updateTextView() {
        // A null or empty caption hides the text view entirely, so it takes no space.
        if (!TextUtils.isEmpty(photo.caption)) {
            descView.setText(photo.caption);
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }
    }

    /**
     * Keys that are missing leave the defaults, so photo stays null if "photo" was not passed.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("photo")) {
                photo = (Photo) args.getParcelable("photo");
            }
            if (args.containsKey("edit")) {
                isEditable = args.getBoolean("edit");
            }
        }
    }


}

/*
 * Shows a single wiki photo as a zoomable image with an optional description, as one page of the
 * gallery pager. The photo and edit flag come from the fragment arguments set by the adapter and
 * are read in onCreate, before any view exists. Once the view is created, it sets the zoom range,
 * shows or hides the description, and makes any tap close the hosting activity. It then loads the
 * image into the progress-aware photo view.
 */
package com.bradalor.inspiration.activities.image.wiki;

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
import com.bradalor.inspiration.model.V2.wiki.WikiPhoto;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.view.imageview.ProgressablePhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class WikiSingleImageFragment extends BaseFragment {

    public static final String PHOTO_ARG = "photo";
    WikiPhoto photo;
    @InjectView(R.id.single_image)
    ProgressablePhotoView photoView;
    @InjectView(R.id.single_desc)
    TextView descView;

    boolean isEditable = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, which reads photo without a null check.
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
        // The zoom range runs from 1 (fit) up to 10x. The minimum is set later, after the tap
        // listeners are attached.
        photoView.getImageView().setMaximumScale(10.0f);
        updateTextView();

        // Taps outside the photo and taps on it are reported by separate listeners, so both are
        // set to close the gallery.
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
        photoView.getImageView().setMinimumScale(1);

        String imageUrl;

        imageUrl = photo.getImageUrl();

        // RGB_565 decoding uses 2 bytes per pixel instead of 4, which halves memory for large
        // photos at the cost of alpha.
        ImageLoaderUtils.displayPic(imageUrl, photoView, false, true, true, Bitmap.Config.RGB_565, null, null);
    }

    private void updateTextView() {
        // A null or empty description hides the text view entirely, so it takes no layout space.
        if (!TextUtils.isEmpty(photo.getDescription())) {
            descView.setText(photo.getDescription());
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }
    }

    /**
     * Missing arguments leave photo null and isEditable false.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(PHOTO_ARG)) {
                photo = args.getParcelable(PHOTO_ARG);
            }
            if (args.containsKey("edit")) {
                isEditable = args.getBoolean("edit");
            }
        }
    }

}

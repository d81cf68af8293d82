package com.bradalor.inspiration.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import uk.co.senab.photoview.PhotoView;

/**
 * Universal Image Loader target for the full-screen viewers: a zoomable PhotoView with a spinner
 * centred over it, which the loading code shows and hides through getProgressBar. getWidth,
 * getHeight and getId come from this frame.
 */
public class ProgressablePhotoView extends FrameLayout implements ImageProgress {

    protected PhotoView photoView;
    protected ProgressBar progressBar;

    public ProgressablePhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_(context);
    }

    public ProgressablePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressablePhotoView(Context context) {
        this(context, null);
    }

    private void init_(Context context) {
        photoView = new PhotoView(context);
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public PhotoView getImageView() {
        return photoView;
    }

    @Override
    public View getProgressBar() {
        return progressBar;
    }

    /**
     * FIT_INSIDE asks the loader for a bitmap that fits the view whole, as the viewer shows the
     * entire photo.
     */
    @Override
    public ViewScaleType getScaleType() {
        return ViewScaleType.FIT_INSIDE;
    }

    @Override
    public View getWrappedView() {
        return this;
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        photoView.setImageDrawable(drawable);
        return true;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        photoView.setImageBitmap(bitmap);
        return true;
    }
}

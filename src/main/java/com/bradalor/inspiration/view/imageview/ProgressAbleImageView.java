/*
 * Frame that inflates an image and a progress bar and serves as a Universal Image Loader target.
 * Loaded drawables and bitmaps go to the inner ImageView, while the loader is given the frame
 * itself as the wrapped view. The interface's getWidth, getHeight and getId are met by the
 * inherited View methods, so sizes and ids come from the frame. Showing or hiding the bar is left
 * to whoever calls getProgressBar.
 */
package com.bradalor.inspiration.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bradalor.inspiration.R;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

public class ProgressAbleImageView extends FrameLayout implements ImageProgress {

	protected boolean whShowProgressView;

	protected ImageView imageView;
	protected ProgressBar progressBar;
	
	public ProgressAbleImageView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init_(context);
	}

	public ProgressAbleImageView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
		
	}
	public ProgressAbleImageView(Context context) {
		this(context, null);
	}
	
	/**
	 * Attaches the layout as children of this frame; both lookups must match ids in that layout,
	 * or the fields stay null and the setters below throw.
	 */
	private void init_(Context context){
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.layout_progressable_imageview, this,true);
		imageView = (ImageView) findViewById(R.id.progressableImageView_image);
		progressBar = (ProgressBar) findViewById(R.id.progressablePhotoView_progress);
	}

	@Override
	public ImageView getImageView() {
		return imageView;
	}
	
	public View getProgressBar() {
		return progressBar;
	}

	/**
	 * After this getProgressBar returns null, so callers must check before use.
	 */
	public void nilProgressBar() {
		progressBar = null;
	}
	
	@Override
	public ViewScaleType getScaleType() {
		// Fixed CROP whatever scale type the inner ImageView has.
		return ViewScaleType.CROP;
	}

	@Override
	public View getWrappedView() {
		return this;
	}

	/**
	 * Always false, so the loader never treats this target as gone.
	 */
	@Override
	public boolean isCollected() {
		return false;
	}

	/**
	 * Returning true tells the loader the image was set.
	 */
	@Override
	public boolean setImageDrawable(Drawable drawable) {
		imageView.setImageDrawable(drawable);
		return true;
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		return true;
	}
	
}

/*
 * Image-loader target that also exposes its progress indicator and the ImageView it draws into.
 */
package com.bradalor.inspiration.view.imageview;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public interface ImageProgress extends ImageAware {
	
	View getProgressBar();
	
	ImageView getImageView();
	
}

/*
 * Displays a card's topic, summary and photo, with a blurred copy of the same photo as a
 * screen-shaped backdrop. The caller sets mCardModel before the view is created; when it is null,
 * the texts and images stay empty. The photo URL is loaded twice through Universal Image Loader:
 * once straight into the foreground view, and once as a Bitmap. That Bitmap is blurred on a
 * BackgroundExecutor task, and the result is posted back to the UI thread with a fade-in. The
 * comment, friend and download buttons are all routed to this fragment's onClick.
 */
package com.bradalor.inspiration.fragment.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activitys.manager.CacheManager;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.CardModel;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.background.BackgroundExecutor;
import com.bradalor.inspiration.view.imageview.RatioProgressableImageView;
import com.commit451.nativestackblur.NativeStackBlur;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CardShareViewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Public so the creator can set it before the view is built; it is read only in onViewCreated,
     * so assigning it later does not redraw anything.
     */
    public CardModel mCardModel;
    private CacheManager mCacheManager;
    private RatioProgressableImageView blurImageView;
    private RatioProgressableImageView imageView;

    private TextView titleView;

    private TextView detailView;


    @Override
    public int getRootViewLayoutId() {
        return R.layout.layout_card_share_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCacheManager = CacheManager.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (RatioProgressableImageView) view.findViewById(R.id.imageView);
        blurImageView = (RatioProgressableImageView) view.findViewById(R.id.blurImageView);
        titleView = (TextView) view.findViewById(R.id.titleView);
        detailView = (TextView) view.findViewById(R.id.detailView);

        view.findViewById(R.id.commentBtn).setOnClickListener(this);
        view.findViewById(R.id.friendBtn).setOnClickListener(this);
        view.findViewById(R.id.downloadBtn).setOnClickListener(this);

        // Width divided by height gives the backdrop the screen's shape. For example, 1080x1920
        // gives 0.5625. The float casts matter, because integer division would give 0 for any
        // portrait screen.
        blurImageView.setWHRatio((float) DeviceInfoUtil.getScreenWidth(getActivity()) / (float) DeviceInfoUtil.getScreenHeight(getActivity()));
        if (mCardModel != null) {
            titleView.setText(mCardModel.topic);
            detailView.setText(mCardModel.summary);
            // mCardModel.photo must be non-null here, since its url is read without a check.
            // displayPic fills the sharp foreground image; the loadImage call below fetches the
            // same URL again only to get a Bitmap it can blur.
            ImageLoaderUtils.displayPic(mCardModel.photo.url, imageView);
            ImageLoader.getInstance().loadImage(mCardModel.photo.url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {

                    // The blur runs inside this queued task rather than in the loader callback,
                    // keeping the heavy pixel work off the UI thread.
                    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                        @Override
                        public void execute() {
                            try {
                                blurImage(loadedImage);
                            } catch (Throwable e) {
                                // Any Throwable from blurring, such as running out of memory on a
                                // large bitmap, is passed to the process's default
                                // uncaught-exception handler. It is then reported like a crash on
                                // the current thread.
                                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                            }

                        }
                    });

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }


    /**
     * Runs on the background thread. NativeStackBlur returns a blurred bitmap using radius 30. The
     * activity is checked only after the blur, because the fragment may detach while it runs; with
     * no activity, the blurred bitmap is dropped.
     */
    private void blurImage(Bitmap loadedImage) {

        final Bitmap bm = NativeStackBlur.process(loadedImage, 30);
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Views may be touched only on the UI thread, so setting the bitmap and starting the
        // fade-in are posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                blurImageView.getImageView().setImageBitmap(bm);
                blurImageView.startAnimation(AnimationUtils.loadAnimation(
                        activity, android.R.anim.fade_in));
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

}

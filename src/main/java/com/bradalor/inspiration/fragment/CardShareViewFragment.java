/*
 * Shows a card's title, intro, linked tip text, district and photo over a blurred copy of the
 * photo, then renders the whole card to a JPEG for sharing or saving. onCreate reads the
 * CardDetailModel argument, and onViewCreated binds the views and calls fillData. fillData loads
 * the photo and posts a pass that runs once views are measured; that pass sizes the margins,
 * records viewHeight and starts loadBlurImage. Blurring of a downloaded photo runs on a background
 * task and posts its result back to the UI thread. Each button click re-renders scrollViewContent
 * into a cache file before sharing, saving or closing.
 */
package com.bradalor.inspiration.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.AlbumManager;
import com.bradalor.inspiration.manager.ShareManager;
import com.bradalor.inspiration.model.V1.CardDetailModel;
import com.bradalor.inspiration.utils.BitmapUtils;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.FileUtils;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.background.BackgroundExecutor;
import com.bradalor.inspiration.view.imageview.RatioImageView;
import com.bradalor.inspiration.view.imageview.RatioProgressAbleImageView;
import com.bradalor.inspiration.view.textview.RichTextView;
import com.cocosw.bottomsheet.BottomSheet;
import com.commit451.nativestackblur.NativeStackBlur;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CardShareViewFragment extends BaseFragment implements View.OnClickListener, RichTextView.TextLinkClickListener {
    private RatioProgressAbleImageView imageview;
    private RatioImageView blurImageview;
    private TextView titleView;
    private TextView introView;
    private RichTextView descView;
    private TextView locationView;
    private CardDetailModel mCardModel;
    private View bottomView;
    private FrameLayout scrollViewContent;
    /**
     * Height in pixels of the shareable render; it stays zero until the posted layout pass in
     * fillData runs.
     */
    private int viewHeight;
    /**
     * Screen width, set in onViewCreated and used as the render width.
     */
    private int viewWidth;
    private ScrollView scrollView;
    private FrameLayout mLayout;
    protected float radio;
    /**
     * Width-scaled photo URL; it stays null when the card has no photo, and loadBlurImage then
     * falls back to a bundled asset.
     */
    protected String imageUrl;
    /**
     * Minimum top margin for the card, and extra height added to its measured height, in pixels.
     */
    private int baseTopPadding;

    /**
     * The extras should hold a parcelable under "CardDetailModel"; when isContainsKey reports it
     * missing, mCardModel stays null and fillData leaves every view as inflated.
     */
    public static Fragment newInstance(Bundle extras) {
        Fragment fragment = new CardShareViewFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_card_share_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before any view exists, so the posted layout pass can rely on it.
        baseTopPadding = getResources().getDimensionPixelSize(R.dimen.default_big_padding);
        if (isContainsKey("CardDetailModel")) {
            mCardModel = getArguments().getParcelable("CardDetailModel");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The render width is the screen width rather than a measured content width.
        viewWidth = DeviceInfoUtil.getScreenWidth(getActivity());
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        bottomView = view.findViewById(R.id.bottomView);
        scrollViewContent = (FrameLayout) view.findViewById(R.id.scrollViewContent);
        mLayout = (FrameLayout) view.findViewById(R.id.containerLayout);
        blurImageview = (RatioImageView) view.findViewById(R.id.blurImageView);
        imageview = (RatioProgressAbleImageView) view.findViewById(R.id.imageView);
        ImageButton buttonClose = (ImageButton) view.findViewById(R.id.buttonClose);
        ImageButton commentBtn = (ImageButton) view.findViewById(R.id.commentBtn);
        ImageButton friendBtn = (ImageButton) view.findViewById(R.id.friendBtn);
        ImageButton downloadBtn = (ImageButton) view.findViewById(R.id.downloadBtn);
        ImageButton more_button = (ImageButton) view.findViewById(R.id.more_button);
        buttonClose.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        friendBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        more_button.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.titleView);
        introView = (TextView) view.findViewById(R.id.introView);
        descView = (RichTextView) view.findViewById(R.id.descView);
        locationView = (TextView) view.findViewById(R.id.locationView);
        // fillData writes to every view found above, so it must run last.
        fillData();
    }

    private void fillData() {
        if (mCardModel != null) {
            titleView.setText(mCardModel.topic);
            introView.setText(mCardModel.introduce);
            // The tip is shown only when non-empty, and only then are its links gathered and
            // clicks routed to onTextLinkClick.
            boolean hasWiki = !StringUtil.emptyOrNull(mCardModel.tip);
            descView.setVisibility(hasWiki ? View.VISIBLE : View.GONE);
            if (hasWiki) {
                descView.gatherLinksForText(mCardModel.tip);
                descView.setOnTextLinkClickListener(this);
            }
            // The location row is hidden when the card has no district.
            locationView.setVisibility(mCardModel.district != null ? View.VISIBLE : View.GONE);
            if (mCardModel.district != null) {
                locationView.setText(mCardModel.district.name);
            }
            if (mCardModel.photo != null) {
                // Requests the photo scaled to screen width; the ratio set next lets the image
                // view reserve its height before the bitmap arrives.
                imageUrl = ImageSlogan.image_with_width_size(mCardModel.photo.url, DeviceInfoUtil.getScreenWidth(getActivity()));
                imageview.setWHRatio(mCardModel.photo.getRatio());
            }

            // imageUrl is set only when a photo exists, so a card without a photo hides the main
            // image view.
            boolean isEmptyUrl = StringUtil.emptyOrNull(imageUrl);
            imageview.setVisibility(isEmptyUrl ? View.GONE : View.VISIBLE);
            if (!isEmptyUrl) {
                ImageLoaderUtils.displayPic(imageUrl, imageview);
            }

            // Both sizes are kept as floats, so the ratio computed in the runnable is not
            // truncated by integer division.
            final float screenWidth = DeviceInfoUtil.getScreenWidth(getActivity());
            final float contentHeight = DeviceInfoUtil.getScreenHeight(getActivity());
            // Posting defers the layout maths until mLayout and scrollView have been measured;
            // read inline, the measured heights would not yet reflect the laid-out content.
            mLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached by the time the post runs, and later steps need
                    // the activity.
                    if (getActivity() == null) {
                        return;
                    }
                    // Total height is the card plus the base padding, but never less than the
                    // screen height. Example: card 1500, padding 40, screen 1920 gives 1920; a
                    // 2000 card gives 2040.
                    float viewHeight = mLayout.getMeasuredHeight() + baseTopPadding;
                    if (contentHeight > viewHeight) {
                        viewHeight = contentHeight;
                    }
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLayout.getLayoutParams();
                    // Centres the card vertically in the scroll view, with at least baseTopPadding
                    // above it. Example: scroll 1920 and card 1500 give 210; a 1900 card gives 10,
                    // which is raised to 40.
                    int currentPadding = (scrollView.getMeasuredHeight() - mLayout.getMeasuredHeight()) / 2;
                    if (baseTopPadding > currentPadding) {
                        currentPadding = baseTopPadding;
                    }
                    lp.topMargin = currentPadding;
                    mLayout.setLayoutParams(lp);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
                    // bottomView takes up the remaining space, so the stacked content adds up to
                    // viewHeight. With the first example: 1920 - 210 - 1500 = 210.
                    layoutParams.topMargin = (int) (viewHeight - currentPadding - mLayout.getMeasuredHeight());
                    bottomView.setLayoutParams(layoutParams);
                    // The local variable shadows the field, so the field is set explicitly;
                    // onClick renders at this height.
                    CardShareViewFragment.this.viewHeight = (int) viewHeight;
                    // The blur view's width-to-height ratio is set to screen width over total
                    // height, so the blurred image spans the full render.
                    blurImageview.setWHRatio(screenWidth / viewHeight);
                    loadBlurImage();
                }
            });
        }
    }

    /**
     * Blurs the photo when there is a URL, otherwise the bundled place.jpg asset. The URL path
     * loads through ImageLoader and blurs on a background task. The asset path decodes and blurs
     * on the caller's thread, which is the UI thread when called from the posted runnable.
     */
    void loadBlurImage() {
        boolean isEmptyUrl = StringUtil.emptyOrNull(imageUrl);
        if (!isEmptyUrl) {
            ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                    // Blurring is moved off the loader callback; any Throwable is handed to the
                    // default uncaught-exception handler.
                    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                        @Override
                        public void execute() {
                            try {
                                blurImage(loadedImage);
                            } catch (Throwable e) {
                                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                            }
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            try {
                String imagePath = "place.jpg";
                AssetManager mngr = getActivity().getAssets();
                InputStream in = mngr.open(imagePath);
                Bitmap bmp;
                // The asset stream is closed even if decoding throws.
                try {
                    bmp = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                blurImage(bmp);
            } catch (IOException e1) {
            }
        }
    }

    /**
     * Blurs with NativeStackBlur at radius 30 and shows the result with a fade-in on the UI
     * thread, so it may be called from a background thread.
     */
    private void blurImage(Bitmap loadedImage) {
        try {
            final Bitmap bm = NativeStackBlur.process(loadedImage, 30);
            // getActivity() is used from whatever thread called this method.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blurImageview.setImageBitmap(bm);
                    blurImageview.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every button, close included, first deletes any earlier render and writes a fresh one; the
     * switch runs only when the render produced a bitmap.
     */
    @Override
    public void onClick(View v) {
        // The name is generated from imageUrl plus "_blur" by the image loader's name generator,
        // so one card always maps to the same cache path.
        File file = new File(StorageUtils.getCacheDirectory(this.getActivity()), ImageLoaderUtils.getDefaultFileNameGenerator().generate(imageUrl + "_blur") + ".jpeg");
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
        // Renders scrollViewContent at screen width by the height recorded in the posted layout
        // pass.
        Bitmap image = BitmapUtils.convertViewToBitmap(scrollViewContent, viewWidth, viewHeight);
        if (null != image) {
            BitmapUtils.saveBitmap(image, file, false);
            switch (v.getId()) {
                case R.id.buttonClose:
                    getActivity().finish();
                    break;
                case R.id.commentBtn:
                    // The boolean selects which of ShareManager's two share targets to use:
                    // commentBtn passes true and friendBtn passes false.
                    ShareManager.shareAppToWeChat(getActivity(), file, true);
                    MobclickAgentUtil.onEvent("share_to", "朋友圈");
                    break;
                case R.id.friendBtn:
                    ShareManager.shareAppToWeChat(getActivity(), file, false);
                    MobclickAgentUtil.onEvent("share_to", "好友");
                    break;
                case R.id.downloadBtn:
                    // Saving needs a measured size; until the layout pass sets viewHeight, this
                    // button does nothing further.
                    if (viewHeight == 0 || viewWidth == 0) {
                        return;
                    }
                    try {
                        // Copies the cached render into a new album file with the same name, then
                        // registers that file with the gallery.
                        File dest = AlbumManager.getInstance(getActivity().getApplicationContext()).createImageFile(file.getName());
                        FileUtils.copy(file.getAbsolutePath(), dest.getAbsolutePath());
                        AlbumManager.getInstance(getActivity().getApplicationContext()).galleryAddPic(dest);
                        MobclickAgentUtil.onEvent("share_to", "下载");
                        ToastUtil.show(R.string.save_image_success);
                        MobclickAgentUtil.onEvent("download_share_image");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.more_button:
                    // Shares through a file URI with a fixed caption; shareAction lists only apps
                    // that accept an image/jpeg send.
                    Uri uri = Uri.fromFile(file);
                    LogUtils.d(uri.toString());
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "分享旅行灵感，来自氢气球旅行App");
                    shareIntent.setType("image/jpeg");
                    shareAction(getActivity(), shareIntent).build().show();
                    MobclickAgentUtil.onEvent("share_to", "more");
                    break;
            }
        }
    }

    /**
     * Builds a grid bottom sheet with one item per activity that resolves the intent, using the
     * list index as the item id. A click launches a clone of the intent aimed at the chosen
     * activity in a new task. The caller must still build and show the sheet.
     */
    public BottomSheet.Builder shareAction(@NonNull final Activity activity, @NonNull final Intent intent) {
        BottomSheet.Builder builder = new BottomSheet.Builder(activity)
                .grid();
        PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        for (int i = 0; i < list.size(); i++) {
            CharSequence app = list.get(i).loadLabel(pm);
            LogUtils.d(app.toString());
            // Item id i equals the index in list, which lets the listener look up the choice
            // through which.
            builder.sheet(i, list.get(i).loadIcon(pm), app);
        }
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                ActivityInfo activityInfo = list.get(which).activityInfo;
                ComponentName name = new ComponentName(
                        activityInfo.applicationInfo.packageName,
                        activityInfo.name
                );
                MobclickAgentUtil.onEvent("share_activity_from", name.getPackageName());
                LogUtils.d(activityInfo.applicationInfo.packageName);
                // Cloning leaves the caller's intent without the flags and component set next.
                Intent newIntent = (Intent) intent.clone();
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.setComponent(name);
                activity.startActivity(newIntent);
            }
        });
        // Limits how many grid rows show before the sheet is expanded.
        builder.limit(R.integer.bs_initial_grid_row);
        return builder;
    }

    @Override
    public void onTextLinkClick(View textView, String clickedString, int type) {
        switch (type) {
            // Only web links open a web view; every other type is ignored.
            case RichTextView.TAG_HTTP:
                ActivityController.openWebView(getActivity(), clickedString);
                break;
            default:
                break;
        }
    }
}

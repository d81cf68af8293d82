/*
 * Shows a trip post as a card over a blurred copy of its photo, and turns the whole scroll content
 * into a JPEG to share or save. The card shows the post's first photo, topic, description, author,
 * district names and month. Post data comes from the fragment arguments in onCreate, and is
 * fetched again over the network when a positive id is given. Both paths go through fillData,
 * which binds the views and posts a layout pass; that pass sets the margins and the render height,
 * then starts loadBlurImage. onClick needs viewWidth and viewHeight from those earlier steps to
 * draw the content into a cached file before acting on the tapped button.
 */
package com.bradalor.inspiration.fragment.share;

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
import android.graphics.Color;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.AlbumManager;
import com.bradalor.inspiration.manager.ShareManager;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V1.destination.District;
import com.bradalor.inspiration.utils.BitmapUtils;
import com.bradalor.inspiration.utils.DateUtils;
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

public class TripShareFragment extends BaseFragment implements View.OnClickListener {

    private FrameLayout scrollViewContent;
    private ScrollView scrollView;
    private RatioImageView blurImageview;
    private RatioProgressAbleImageView imageview;
    private FrameLayout mLayout;
    private ImageButton buttonClose;
    private ImageButton commentBtn;
    private ImageButton friendBtn;
    private ImageButton downloadBtn;
    private ImageButton more_button;
    private TextView titleView;
    private TextView descView;
    private TextView locationView;
    private TextView userView;
    private TextView postDate;

    /**
     * Width-to-height ratio of the first photo, applied to imageview so it keeps the photo's
     * proportions.
     */
    protected float radio;



    /**
     * Screen-width-sized URL of the first photo. When null or empty, the blur uses a bundled asset
     * instead, and onClick also builds its cache file name from this value.
     */
    protected String imageUrl;
    /**
     * Full height used when drawing the share bitmap. It is set only by the posted layout pass and
     * stays zero until then, which is what downloadBtn checks.
     */
    private int viewHeight;
    /**
     * Screen width in pixels, set in onViewCreated and used as the width of the share bitmap.
     */
    private int viewWidth;
    private View loadingView;
    private View bottomView;

    protected UserActivityModel mUserActivity;
    /**
     * Read from the arguments; only a value above zero starts a network reload in onViewCreated.
     */
    private long user_activity_id;
    /**
     * Minimum top margin for the card, also added to the card's height when working out the render
     * height.
     */
    private int baseTopPadding;
    private int basrBottomViewTopPadding;
    private View post_mark_view;


    @Override
    public int getLayoutResId() {
        return R.layout.act_trip_share_view;
    }

    /**
     * Callers pass the post as parcelable "UserActivity" and/or its id as long "user_activity_id";
     * onCreate reads both keys.
     */
    public static Fragment newInstance(Bundle mArgs) {
        TripShareFragment fragment = new TripShareFragment();
        fragment.setArguments(mArgs);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parcelable is read only when the key is present; otherwise mUserActivity stays null
        // and fillData binds nothing until loadData gets a response.
        if(isContainsKey("UserActivity")) {
            mUserActivity = getArguments().getParcelable("UserActivity");
        }
        user_activity_id = getLongFromBundle("user_activity_id");
        baseTopPadding = getResources().getDimensionPixelSize(R.dimen.default_big_padding);
        basrBottomViewTopPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewWidth = DeviceInfoUtil.getScreenWidth(getActivity());
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        loadingView = view.findViewById(R.id.loadingView);
        bottomView = view.findViewById(R.id.bottomView);
        scrollViewContent = (FrameLayout) view.findViewById(R.id.scrollViewContent);
        mLayout = (FrameLayout) view.findViewById(R.id.containerLayout);
        blurImageview = (RatioImageView) view.findViewById(R.id.blurImageView);
        imageview = (RatioProgressAbleImageView) view.findViewById(R.id.imageView);

        buttonClose = (ImageButton) view.findViewById(R.id.buttonClose);
        commentBtn = (ImageButton) view.findViewById(R.id.commentBtn);
        friendBtn = (ImageButton) view.findViewById(R.id.friendBtn);
        downloadBtn = (ImageButton) view.findViewById(R.id.downloadBtn);
        more_button = (ImageButton) view.findViewById(R.id.more_button);
        post_mark_view = view.findViewById(R.id.post_mark_view);
        postDate = (TextView) view.findViewById(R.id.postDate);

        buttonClose.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        friendBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        more_button.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.titleView);
        userView = (TextView) view.findViewById(R.id.userView);
        descView = (TextView) view.findViewById(R.id.descView);
        locationView = (TextView) view.findViewById(R.id.locationView);

        // Binds any post passed in the arguments right away, so the card can show before the
        // network response; a later response calls fillData again.
        fillData();

        if (user_activity_id > 0)
            loadData();
    }

    /**
     * Queues a request for the post by id under the tag "getUserActivity". A non-null response
     * replaces mUserActivity and binds it again; errors are ignored, so whatever the arguments
     * supplied stays on screen.
     */
    public void loadData() {
        Response.Listener<UserActivityModel> categoryListener = new Response.Listener<UserActivityModel>() {
            @Override
            public void onResponse(UserActivityModel response) {
                if (response != null) {
                    mUserActivity = response;
                    fillData();
                }
            }
        };
        ObjectRequest.ObjectErrorListener errorListener = new ObjectRequest.ObjectErrorListener<UserActivityModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean isCache) {

            }
        };
        AppClientManager.addToRequestQueue(AppClientManager.getUserActivity(user_activity_id, categoryListener, errorListener), "getUserActivity");
    }

    private void fillData() {
        if (mUserActivity != null) {
            // Only the first photo is used. With no photos, imageUrl keeps its earlier value (null
            // on the first bind), so the image view is hidden below.
            if (mUserActivity.photos != null && mUserActivity.photos.size() > 0) {
                imageUrl = ImageSlogan.image_with_width_size(mUserActivity.photos.get(0).url, DeviceInfoUtil.getScreenWidth(getActivity()));
                radio = mUserActivity.photos.get(0).getRatio();
                imageview.setWHRatio(radio);
            }
            titleView.setText(mUserActivity.topic);
            descView.setText(mUserActivity.desc);
            userView.setText(String.format("@%s", mUserActivity.user.name));
            StringBuilder sb = new StringBuilder();
            if(mUserActivity.districts != null) {
                int count = mUserActivity.districts.size();
                // Joins names with commas and no trailing comma, because count is decremented
                // before the test. For districts A, B, C, count goes 3 to 2 (comma), 2 to 1
                // (comma), 1 to 0 (none), giving "A,B,C".
                for (District district : mUserActivity.districts) {
                    sb.append(district.name);
                    if(--count != 0)
                        sb.append(",");
                }
            }
            // The location line is hidden when there are no districts or all names join to an
            // empty string.
            boolean isEmpty = StringUtil.emptyOrNull(sb.toString());
            locationView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            locationView .setText(sb.toString());
            boolean isEmptyUrl = StringUtil.emptyOrNull(imageUrl);
            imageview.setVisibility(isEmptyUrl ? View.GONE : View.VISIBLE);
            if (!isEmptyUrl)
                ImageLoaderUtils.displayPic(imageUrl, imageview);

            // Only year and month are shown, joined by a dot, following the "yyyy.MM" pattern.
            postDate.setText(DateUtils.dateToString(mUserActivity.getMadeAtDate(), "yyyy.MM"));


            final float screenWidth = DeviceInfoUtil.getScreenWidth(getActivity());
            final float contentHeight = DeviceInfoUtil.getScreenHeight(getActivity());
            // Lay out the card once measured so the share image fills at least one screen
            mLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable runs later, so it does nothing if the fragment has meanwhile
                    // lost its activity.
                    if (getActivity() != null) {
                        // The card's measured height plus the base top padding, so the render
                        // keeps room for the top margin.
                        float viewHeight = mLayout.getMeasuredHeight() + baseTopPadding;

                        float screenHeight;
                        // The render height is the larger of the screen height and the padded
                        // card. For example, a 1920 screen with a 1500 card plus 48 padding (1548)
                        // gives 1920; a 2100 card gives 2148.
                        if (contentHeight > viewHeight) {
                            screenHeight = contentHeight;
                        } else {
                            screenHeight = viewHeight;
                        }

                        int mBottomViewHeight = bottomView.getMeasuredHeight();


                        post_mark_view.setRotation(330);
                        postDate.setTextColor(Color.parseColor("#C1C1C0"));
                        postDate.invalidate();

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLayout.getLayoutParams();
                        // Centres the card vertically in the scroll view, but never above
                        // baseTopPadding. With a 1800 scroll view and a 1200 card the margin is
                        // 300; with a 1760 card it would be 20, so it is raised to baseTopPadding.
                        int currentPadding = (scrollView.getMeasuredHeight() - mLayout.getMeasuredHeight()) / 2;
                        if (baseTopPadding > currentPadding) currentPadding = baseTopPadding;
                        lp.topMargin = currentPadding;
                        mLayout.setLayoutParams(lp);

                        LinearLayout.LayoutParams bottomLp = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
                        // Pushes bottomView down by whatever height is left after the top margin
                        // and the card. For example, 1920 - 300 - 1200 = 420, so the content fills
                        // the whole render height.
                        bottomLp.topMargin = (int) (screenHeight - currentPadding - mLayout.getMeasuredHeight());
                        bottomView.setLayoutParams(bottomLp);

                        // Qualified because the local viewHeight above shadows the field; this
                        // value becomes the height of the share bitmap in onClick.
                        TripShareFragment.this.viewHeight = (int) screenHeight;
                        // Gives the blurred backdrop the aspect of screen width to render height,
                        // so it covers the whole area drawn into the share image.
                        blurImageview.setWHRatio(screenWidth / screenHeight);

                        loadBlurImage();
                    }
                }
            });
        }
    }

    /**
     * Called only from the layout pass in fillData. A remote photo is loaded into memory by the
     * image loader; failed or cancelled loads do nothing, so the loading view stays visible.
     */
    void loadBlurImage() {
        boolean isEmpty = StringUtil.emptyOrNull(imageUrl);
        if (!isEmpty)
            ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    // Blurring is heavy, so it runs as a background task; any throwable is passed
                    // to the thread's default uncaught-exception handler rather than lost.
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
        else {
            // With no URL, the bundled "place.jpg" asset is decoded and blurred on the calling
            // thread. The stream is closed in finally even if decoding throws.
            try {
                String imagePath = "place.jpg";
                AssetManager assetManager = getActivity().getAssets();
                InputStream is = assetManager.open(imagePath);
                Bitmap bmp;
                try {
                    bmp = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
                blurImage(bmp);
            } catch (IOException ignored) {

            }
        }
    }

    /**
     * Applies a stack blur of radius 30, then posts the result to the UI thread, because views may
     * only be changed there. Exceptions from the blur are printed and the loading view stays
     * shown.
     */
    private void blurImage(Bitmap loadedImage) {

        try {
            final Bitmap blurredBitmap = NativeStackBlur.process(loadedImage, 30);
            // On the UI thread the blurred bitmap fades in and the loading indicator is hidden.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blurImageview.setImageBitmap(blurredBitmap);
                    blurImageview.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                    loadingView.setVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // The file name comes from imageUrl plus "_blur" through the image loader's name
        // generator, so each post maps to one cache file. Deleting it first makes each tap write a
        // fresh image.
        File file = new File(StorageUtils.getCacheDirectory(getActivity()), ImageLoaderUtils.getDefaultFileNameGenerator().generate(imageUrl + "_blur") + ".jpeg");
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ignore) {
        }
        // The content is drawn at screen width by the render height on every tap, close included,
        // before the switch picks the action.
        Bitmap bitmap = BitmapUtils.convertViewToBitmap(scrollViewContent, viewWidth, viewHeight);

        BitmapUtils.saveBitmap(bitmap, file, false);

        switch (v.getId()) {

            case R.id.friendBtn:
                // The same file goes to both share targets; only the boolean flag and the
                // analytics label differ between this case and the next.
                ShareManager.shareAppToWeChat(getActivity(), file, false);
                MobclickAgentUtil.onEvent("share_to", "好友");
                break;
            case R.id.commentBtn:
                ShareManager.shareAppToWeChat(getActivity(), file, true);
                MobclickAgentUtil.onEvent("share_to", "朋友圈");
                break;
            case R.id.downloadBtn:
                // Saving needs both dimensions, which hold only after the layout pass has run.
                if (viewHeight != 0 && viewWidth != 0) {

                    try {
                        // The cached JPEG is copied into an album file with the same name and then
                        // registered with the gallery. The success toast and labelled event happen
                        // only without an IOException; "download_share_image" is logged either
                        // way.
                        File dest = AlbumManager.getInstance(getActivity().getApplicationContext()).createImageFile(file.getName());
                        FileUtils.copy(file.getAbsolutePath(), dest.getAbsolutePath());
                        AlbumManager.getInstance(getActivity().getApplicationContext()).galleryAddPic(dest);
                        MobclickAgentUtil.onEvent("share_to", "下载");
                        ToastUtil.show(R.string.save_image_success);
                    } catch (IOException ignored) {
                    }
                    MobclickAgentUtil.onEvent("download_share_image");
                }
                break;
            case R.id.more_button:
                // The cached file's URI, a text extra and the image/jpeg type make up the intent
                // that shareAction turns into a chooser sheet.
                Uri uri = Uri.fromFile(file);
                LogUtils.d(uri.toString());
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "分享氢游记，来自氢气球旅行App");
                shareIntent.setType("image/jpeg");
                shareAction(getActivity(), shareIntent).build().show();
                MobclickAgentUtil.onEvent("share_to", "more");
                break;
            case R.id.buttonClose:
                getActivity().finish();
                break;
        }
    }

    /**
     * Builds a grid bottom sheet with one item for each activity that can handle the intent. Each
     * item's id is its index in the resolved list, so the listener's which value maps straight
     * back to that entry.
     */
    public static BottomSheet.Builder shareAction(@NonNull final Activity context, @NonNull final Intent intent) {
        BottomSheet.Builder b = new BottomSheet.Builder(context).grid();
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        for (int i = 0; i < list.size(); i++) {
            CharSequence label = list.get(i).loadLabel(pm);
            LogUtils.d(label.toString());
            b.sheet(i, list.get(i).loadIcon(pm), label);
        }
        b.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {


                ActivityInfo activity = list.get(which).activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                MobclickAgentUtil.onEvent("share_activity_from", name.getPackageName());
                LogUtils.d(activity.applicationInfo.packageName);

                // The intent is cloned so the caller's intent is left unchanged. The copy is aimed
                // at the chosen component and started with FLAG_ACTIVITY_NEW_TASK.
                Intent shareIntent = (Intent) intent.clone();
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setComponent(name);
                context.startActivity(shareIntent);
            }
        });
        // Caps the number of grid rows shown at first, using an integer resource.
        b.limit(R.integer.bs_initial_grid_row);
        return b;
    }

}

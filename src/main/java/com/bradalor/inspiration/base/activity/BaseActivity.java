/*
 * Shared base for the app's activities. On creation it keeps the launch extras and starts push and
 * analytics under the build's channel; on each resume it marks itself as the top activity and
 * reports a screen view. Its helpers cover toolbar setup, typed view lookup, swapping fragments
 * into one container, a single progress dialog, lazily built preferences, and typed reads from the
 * kept extras that return defaults for missing keys. Push intents delivered through onNewIntent
 * are routed by their "n_type" extra to the matching screen. On destroy it unregisters from
 * EventBus if registered.
 */
package com.bradalor.inspiration.base.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.user.notification.NotificationActivity;
import com.bradalor.inspiration.activities.user.notification.NotificationGroupActivity;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.fragment.CustomProgressDialog;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.utils.ChannelUtil;
import com.bradalor.inspiration.utils.GlobalUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.sharedpreferences.SharedPrefHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import ctrip.business.login.CTLoginManager;
import ctrip.foundation.util.EncodeUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

public class BaseActivity extends AppCompatActivity {

    /**
     * Taken once in onCreate from the launching intent and never reassigned, so extras from later
     * intents in onNewIntent are not seen by the bundle getters; may be null.
     */
    public Bundle extras_;

    public Handler handler_ = new Handler();

    /**
     * Holds only the most recent dialog; showLoadingView dismisses the old one before replacing
     * it.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Built on first use by getSharedPrefHelper and reused for this activity instance.
     */
    private SharedPrefHelper mPref;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any bundle getter, which all go through isContainsKey and treat a null
        // bundle as "key missing".
        extras_ = getIntent().getExtras();
        PushAgent.getInstance(BaseActivity.this).onAppStart();
        // Runs in every activity's onCreate, so analytics and the push channel are configured each
        // time a screen is created.
        initAppChannel();
    }

    /**
     * Does nothing when the layout has no R.id.mToolbar, so it must be called after
     * setContentView.
     */
    public void configToolBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.mToolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.default_back_icon);
        }
    }

    /**
     * Returns the first direct TextView child of the toolbar, or null when there is no toolbar.
     */
    public TextView getToolBarTextView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.mToolbar);
        if (mToolbar != null) {
            TextView toolbarTitle = null;
            for (int i = 0; i < mToolbar.getChildCount(); i++) {
                View child = mToolbar.getChildAt(i);
                if (child instanceof TextView) {
                    toolbarTitle = (TextView) child;
                    break;
                }
            }
            // If no child TextView is found, the private title field is read by reflection; a
            // failed lookup is swallowed, so the result can still be null.
            if (toolbarTitle == null) {
                // Fall back to the Toolbar's private title view
                try {
                    Field f = mToolbar.getClass().getDeclaredField("mTitleTextView");
                    f.setAccessible(true);
                    toolbarTitle = (TextView) f.get(mToolbar);
                } catch (NoSuchFieldException | IllegalAccessException e) {

                }
            }
            return toolbarTitle;
        } else {
            return null;
        }
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the result
     * is assigned, not here.
     */
    protected <V> V findView(@IdRes int id) {
        return (V) findViewById(id);
    }

    protected int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] textSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrTextSize = 0;
        TypedArray a = obtainStyledAttributes(typedValue.data, textSizeAttr);
        // Falls back to -1 when the attribute cannot be resolved to a dimension.
        int actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
        // The TypedArray must be recycled after reading; the size is already copied into a local.
        a.recycle();
        return actionBarSize;
    }

    protected int getScreenHeight() {
        // Reads the content view's laid-out height, so it gives 0 before the first layout pass.
        return findViewById(android.R.id.content).getHeight();
    }

    public void replaceFragment(Fragment fragment) {
        if (fragment == null) {
            LogUtils.d("fragment is null ");
        } else {
            // Needs R.id.frag_container in the current layout; the tag is the class's toString,
            // e.g. "class " followed by the full class name, and commit is applied asynchronously.
            getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, fragment, fragment.getClass().toString()).commit();
        }
    }

    /**
     * Central null check for every getter below; a missing key makes each getter return its
     * default.
     */
    public boolean isContainsKey(String key) {
        if (extras_ == null)
            return false;
        return extras_.containsKey(key);
    }

    public String getStringFromBundle(String key) {
        if (!isContainsKey(key))
            return null;
        return extras_.getString(key);
    }

    public long getLongFromBundle(String key) {
        if (!isContainsKey(key))
            return 0l;
        return extras_.getLong(key);
    }

    public int getIntFromBundle(String key) {
        if (!isContainsKey(key))
            return 0;
        return extras_.getInt(key);
    }

    public boolean getBooleanFromBundle(String key) {
        // Unlike the other getters, a missing key gives true rather than false.
        if (!isContainsKey(key))
            return true;
        return extras_.getBoolean(key);
    }

    public TextView getToolBarMenu() {
        // Inflated without a parent, so the caller must attach the view itself.
        return (TextView) LayoutInflater.from(this).inflate(R.layout.menu_textview, null);
    }

    public void initAppChannel() {
        // One channel name feeds both the analytics config and the push message channel, so both
        // report the same channel.
        String channelName = ChannelUtil.getChannel(BaseActivity.this);
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(BaseActivity.this, getString(R.string.umeng_appkey), channelName);
        MobclickAgent.startWithConfigure(config);
        PushAgent.getInstance(BaseActivity.this).setMessageChannel(channelName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Turns the toolbar's up arrow into a back press; the call still falls through to
            // super and returns its result.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resumed activity overwrites this shared reference, so it points at the last one
        // resumed.
        GlobalUtils.topActivity = this;
        MobclickAgent.onResume(this);
        // The local class name becomes the screen name for the analytics hit sent on the next
        // line.
        MyApplication.getInstance().getDefaultTracker().setScreenName(this.getLocalClassName());
        MyApplication.getInstance().getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        LogUtils.d("ScreenName :" + this.getLocalClassName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so analytics can measure time spent on this screen.
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super lets subclasses register for events without handling
        // unregistration themselves.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void showLoadingView() {
        hiddenLoadingView();
        progressDialog = new CustomProgressDialog(BaseActivity.this);
        progressDialog.show();
    }

    public void hiddenLoadingView() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creates the helper on first call from the default shared preferences and resources.
     */
    public SharedPrefHelper getSharedPrefHelper() {
        if (mPref == null) {
            final SharedPreferences defSharePref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            mPref = new SharedPrefHelper(getResources(), defSharePref);
        }

        return mPref;
    }

    public void initCtripLoginService() {
        // Encoding setup runs before login init, and restoreLoginStatus runs last after the app
        // ID, channel and environment are set.
        EncodeUtil.setInfo(true, this);
        CTLoginManager.getInstance().init(this, "YOUR_CTRIP_APP_ID");
        CTLoginManager.getInstance().setChannelID("YOUR_CTRIP_CHANNEL_ID");
        CTLoginManager.getInstance().setEnvironment(CTLoginManager.Environment.PRD);
        CTLoginManager.getInstance().restoreLoginStatus();
    }

    /**
     * No button callbacks are attached, so the user's choice is not reported back.
     */
    public void showSimpleDialog(String content, String negativeText, String positiveText) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(BaseActivity.this)
                .title("提示")
                .content(content)
                .negativeText(negativeText)
                .positiveText(positiveText);

        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadNotificationData(intent);
    }

    /**
     * Called here only from onNewIntent, not from onCreate; does nothing without an "n_type"
     * extra.
     */
    public void loadNotificationData(Intent intent) {
        if (intent != null && intent.hasExtra("n_type")) {
            String n_type = intent.getStringExtra("n_type");
            // Matching ignores case, so "like" and "LIKE" both open the notification group screen.
            if ("SystemNotification".equalsIgnoreCase(n_type) || "Follow".equalsIgnoreCase(n_type) || "Like".equalsIgnoreCase(n_type)) {
                Intent goIntent = new Intent(this, NotificationGroupActivity.class);
                startActivity(goIntent);
            } else if ("Comment".equalsIgnoreCase(n_type)) {
                Intent goIntent = new Intent(this, NotificationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "评论");
                // For example, n_type "comment" opens NotificationActivity with LOAD_TYPE 1, while
                // "Favorite" below uses 5.
                bundle.putInt("LOAD_TYPE", 1);
                goIntent.putExtras(bundle);
                startActivity(goIntent);
            } else if ("Favorite".equalsIgnoreCase(n_type)) {
                Intent goIntent = new Intent(this, NotificationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "收藏");
                bundle.putInt("LOAD_TYPE", 5);
                goIntent.putExtras(bundle);
                startActivity(goIntent);
            } else if ("URL".equalsIgnoreCase(n_type)) {
                String url = intent.getExtras().getString("n_id");
                ActivityController.openWebView(this, url);
            } else if ("ActivityCategory".equalsIgnoreCase(n_type)) {
                long id = intent.getExtras().getLong("n_id");
                String target_title = "";
                if (intent.getExtras().containsKey("target_title")) {
                    target_title = intent.getExtras().getString("target_title");
                }

                // Defaults to true; only a non-empty category_type equal to "activity", ignoring
                // case, sets it to false, and any other non-empty value keeps it true.
                boolean hiddenRight = true;
                if (intent.getExtras().containsKey("category_type")) {
                    String category_type = intent.getExtras().getString("category_type");
                    if (StringUtil.isNotEmpty(category_type)) {
                        if (category_type.equalsIgnoreCase("activity")) {
                            hiddenRight = false;
                        } else {
                            hiddenRight = true;
                        }
                    }
                }
                ActivityController.openTripListActivityByCategoryId(this, id, target_title, hiddenRight);
            } else if ("Album".equalsIgnoreCase(n_type)) {
                long id = intent.getExtras().getLong("n_id");
                ActivityController.openAlbumActivity(this, id);
            }

            // Logged for any intent with n_type, including values that matched no branch above.
            MobclickAgentUtil.onEvent("from_push");
        }
    }
}

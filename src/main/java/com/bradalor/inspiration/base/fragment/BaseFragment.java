/*
 * Common base for the app's fragments. It reads the argument bundle in onCreate for the typed
 * getters and inflates the layout a subclass names through getLayoutResId. Each visible-hint
 * change becomes onVisible, which calls lazyLoad, or onInvisible. It also owns one progress dialog
 * and a lazily built SharedPrefHelper, unregisters from EventBus in onDestroy, and answers
 * canScrollVertically with false.
 */
package com.bradalor.inspiration.base.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.fragment.CustomProgressDialog;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.sharedpreferences.SharedPrefHelper;

import de.greenrobot.event.EventBus;

import ru.noties.scrollable.CanScrollVerticallyDelegate;

public class BaseFragment extends Fragment implements CanScrollVerticallyDelegate {
    public Handler handler_ = new Handler();
    //当前fragment 的参数
    private Bundle extras_;
    private SharedPrefHelper mPref;
    private CustomProgressDialog progressDialog;
    /**
     *
     * 当前fragment 是否是第一次被显示
     */
    private boolean isFirstLoad = true;

    /**
     * Mirrors the last value passed to setUserVisibleHint; false until that is first called.
     */
    protected boolean isVisible;



    /**
     * Reads actionBarSize from the activity's theme. Returns 0 when detached, and -1 when the
     * attribute gives no dimension, from the default passed to getDimensionPixelSize.
     */
    protected int getActionBarSize() {
        int actionBarSize = 0;

        Activity mActivity = getActivity();
        if (mActivity != null) {
            TypedValue tv = new TypedValue();
            int[] textSizeAttr = new int[]{R.attr.actionBarSize};
            int indexOfAttrTextSize = 0;
            TypedArray a = mActivity.obtainStyledAttributes(tv.data, textSizeAttr);
            actionBarSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
            // The TypedArray must be recycled once read; index 0 is the one attribute requested.
            a.recycle();
        }
        return actionBarSize;
    }

    /**
     * Gives the measured height of the content view rather than the display, so it is 0 when
     * detached or before the first layout pass.
     */
    protected int getScreenHeight() {
        Activity mActivity = getActivity();
        if (mActivity == null) {
            return 0;
        }
        else {
            View contentView = mActivity.findViewById(android.R.id.content);
            return contentView.getHeight();
        }
    }


    @Override
    public void onCreate(Bundle saved_state) {
        super.onCreate(saved_state);
        // Arguments are read only here, so the bundle getters return their defaults if called
        // before onCreate.
        extras_ = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With the default id of 0 this falls through to Fragment's own onCreateView; a positive
        // id is inflated unattached, since the fragment manager adds the view.
        int rootViewId = getLayoutResId();
        return rootViewId > 0 ? inflater.inflate(rootViewId, container, false) : super.onCreateView(inflater, container, savedInstanceState);
    }

    public int getLayoutResId() {
        return 0;
    }

    public void showLoadingView() {
        // The previous dialog is dismissed before the field is overwritten; otherwise it would
        // stay on screen with no reference left to close it.
        hiddenLoadingView();
        progressDialog = new CustomProgressDialog(getActivity());
        progressDialog.show();
    }

    public void hiddenLoadingView() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstLoad) {
            isFirstLoad = false;
        }
    }

    public void setTitle(String title) {
        if (getActivity() != null) {
            if(getActivity() instanceof AppCompatActivity){
                AppCompatActivity appCompatActivity = (AppCompatActivity)getActivity();
                ActionBar actionbar = appCompatActivity.getSupportActionBar();
                if(actionbar != null)  actionbar.setTitle(title);
            }

        }
    }


    //抽出根Fragment 替换至相对应的容器
    public void replaceFragment(Fragment fragment,int containerViewId){
        if (fragment == null) {
            LogUtils.d("fragment is null ");
            return;
        }
        // Uses the child manager, so containerViewId must be inside this fragment's view; commit
        // is asynchronous.
        getChildFragmentManager().beginTransaction().replace(containerViewId, fragment).commit();
    }

    public boolean isContainsKey(String key) {
        // The getters below return the same value for a missing bundle, a missing key or a stored
        // zero or false. For example, getIntFromBundle("page") is 0 both when no "page" was passed
        // and when 0 was; this method tells the cases apart.
        return extras_ == null ? false : extras_.containsKey(key);
    }

    public String getStringFromBundle(String key) {
        return extras_ != null ? extras_.getString(key, null) : null;
    }

    public long getLongFromBundle(String key) {
        return extras_ != null ? extras_.getLong(key, 0L) : 0L;
    }

    public int getIntFromBundle(String key) {
        return extras_ != null ? extras_.getInt(key, 0) : 0;
    }

    public boolean getBooleanFromBundle(String key) {
        return extras_ != null ? extras_.getBoolean(key, false) : false;
    }

    @Override
    public void onDestroy() {
        // Subclasses that never registered pass the check; any that did are removed from the
        // default bus before destruction.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every true hint calls onVisible and so lazyLoad again, and nothing here checks that the
        // view exists yet.
        if (getUserVisibleHint()) {
            isVisible=true;
            onVisible();
        } else {
            isVisible=false;
            onInvisible();
        }
    }

    protected void onInvisible(){
        LogUtils.d("do  onInvisible");
    }
    /**
     * 显示时调用
     */
    protected void onVisible() {
        LogUtils.d("do  onVisible---");
        lazyLoad();
    }
    /**
     * 显示时加载数据，子类按需重写
     */

    public void lazyLoad() {
    }
    public SharedPrefHelper getSharedPrefHelper() {
        // Built on first use and then reused; that first call needs the fragment attached, since
        // it uses the activity and its resources.
        if (mPref == null) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            mPref = new SharedPrefHelper(getResources(), mPrefs);
        }
        return mPref;
    }
}

/*
 * Settings screen that wires each row to an action: turning push notifications on or off,
 * measuring and clearing the image disk cache, checking for an app update, and opening feedback,
 * the intro video, binding and logout. Push state is kept in three places that are updated
 * together: the pushEnable field, the stored "pushEnable" value, and PushAgent. Disk work runs on
 * background threads that report to cacheHandler, which updates tv_cache_size only while the
 * fragment is added. Update downloads go through SettingFragmentPermissionsDispatcher so that the
 * download starts only once storage write permission is held.
 */
package com.bradalor.inspiration.fragment.user;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.SuggestionsActivity;
import com.bradalor.inspiration.activities.user.BindCYJActivity;
import com.bradalor.inspiration.activities.v2.HomeVideoActivity;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.AppUpdateChecker;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.event.LoginStateChanged;
import com.bradalor.inspiration.model.event.TripListUpdate;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;

import ctrip.business.login.CTLoginManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private View pushLayout, clearCacheLayout, checkAppLayout, bindCYJLayout, introduceLayout;
    private CheckBox pushCheckBox;
    private Button bt_logout;
    private TextView tv_cache_size;
    /**
     * Copy of the stored "pushEnable" preference; it is read when the view is created and
     * rewritten together with the stored value each time push is switched.
     */
    private boolean pushEnable;

    public static Fragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_setting_layout;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults to true when nothing has been saved, so the box shows push as on until the user
        // turns it off.
        pushEnable = SharedSqlite.getInstance().getBooleanValue("pushEnable", true);
        bindCYJLayout = view.findViewById(R.id.bindCYJLayout);
        pushLayout = view.findViewById(R.id.pushLayout);
        clearCacheLayout = view.findViewById(R.id.clearCacheLayout);
        checkAppLayout = view.findViewById(R.id.checkAppLayout);
        introduceLayout = view.findViewById(R.id.introduceLayout);
        pushCheckBox = (CheckBox) view.findViewById(R.id.pushCheckBox);
        bt_logout = (Button) view.findViewById(R.id.bt_logout);
        tv_cache_size = (TextView) view.findViewById(R.id.tv_cache_size);

        bt_logout.setOnClickListener(this);
        pushLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        checkAppLayout.setOnClickListener(this);
        introduceLayout.setOnClickListener(this);
        bindCYJLayout.setOnClickListener(this);
        view.findViewById(R.id.feedbackLayout).setOnClickListener(this);
        // The box starts from the stored preference; each click afterwards resyncs it to what
        // PushAgent reports.
        pushCheckBox.setChecked(pushEnable);
        // The cache directory is measured off the main thread because it touches disk. The result
        // comes back through cacheHandler as what == 2.
        Thread sizeThread = new Thread(new CacheCalculateRunnable(), "CacheCalculateRunnable");
        sizeThread.start();
        pushCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so this line resets it
                // to PushAgent's real state at once; it changes only after the dialog is confirmed
                // or push is turned on.
                pushCheckBox.setChecked(PushAgent.getInstance(MyApplication.getInstance()).isEnabled());
                // Turning push off asks for confirmation first; turning it on takes effect at once
                // with no dialog.
                if (PushAgent.getInstance(MyApplication.getInstance()).isEnabled()) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                            .title("提示")
                            .content("关闭后，你将不再收到任何消息提醒，确认关闭？")
                            .negativeText("取消")
                            .positiveText("确认")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // The field, the stored value and PushAgent change together,
                                    // so the next onViewCreated reads the same state.
                                    pushEnable = false;
                                    SharedSqlite.getInstance().addValue("pushEnable", pushEnable);
                                    PushAgent.getInstance(MyApplication.getInstance()).disable();
                                    pushCheckBox.setChecked(PushAgent.getInstance(MyApplication.getInstance()).isEnabled());
                                }
                            });
                    MaterialDialog dialog = builder.build();
                    dialog.show();
                } else {
                    pushEnable = true;
                    SharedSqlite.getInstance().addValue("pushEnable", pushEnable);
                    PushAgent.getInstance(MyApplication.getInstance()).enable();
                    pushCheckBox.setChecked(PushAgent.getInstance(MyApplication.getInstance()).isEnabled());
                }
            }
        });
        // Binding and logout need an account, so both rows are hidden for guests, and their click
        // cases cannot be reached while hidden.
        if (!UserManager.getInstance().isLogined()) {
            bindCYJLayout.setVisibility(View.GONE);
            bt_logout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves every row registered in onViewCreated; the push checkbox has its own
        // listener.
        switch (v.getId()) {
            case R.id.feedbackLayout:
                startActivity(new Intent(getActivity(), SuggestionsActivity.class));
                break;
            case R.id.bindCYJLayout:
                startActivity(new Intent(getActivity(), BindCYJActivity.class));
                break;
            case R.id.pushLayout:
                // Same flow as the checkbox listener, so tapping the row and tapping the box
                // behave alike.
                if (PushAgent.getInstance(MyApplication.getInstance()).isEnabled()) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                            .title("提示")
                            .content("关闭后，你将不再收到任何消息提醒，确认关闭？")
                            .negativeText("取消")
                            .positiveText("确认")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    pushEnable = false;
                                    SharedSqlite.getInstance().addValue("pushEnable", pushEnable);
                                    PushAgent.getInstance(MyApplication.getInstance()).disable();
                                    pushCheckBox.setChecked(PushAgent.getInstance(MyApplication.getInstance()).isEnabled());
                                }
                            });
                    MaterialDialog dialog = builder.build();
                    dialog.show();
                } else {
                    pushEnable = true;
                    SharedSqlite.getInstance().addValue("pushEnable", pushEnable);
                    PushAgent.getInstance(MyApplication.getInstance()).enable();
                    pushCheckBox.setChecked(PushAgent.getInstance(MyApplication.getInstance()).isEnabled());
                }
                break;
            case R.id.clearCacheLayout:
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                        .title("提示")
                        .content("你确定清除所有图片缓存吗？")
                        .negativeText("取消")
                        .positiveText("确认")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Clearing touches disk, so it runs on a new thread and posts what
                                // 1; the handler then shows 0 without measuring again.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageLoader.getInstance().clearDiskCache();
                                        Message msg = new Message();
                                        msg.what = 1;
                                        cacheHandler.sendMessage(msg);
                                    }
                                }).start();
                            }
                        });
                MaterialDialog dialog = builder.build();
                dialog.show();
                break;
            case R.id.introduceLayout:
                Intent i = new Intent(getActivity(), HomeVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("needOpenMain", false);
                i.putExtras(bundle);
                getActivity().startActivity(i);

                break;
            case R.id.checkAppLayout:
                // When a new version is reported, the download is routed through the permission
                // dispatcher, so goToDownloadApk runs either now or only after the user grants
                // storage write permission.
                AppUpdateChecker.getInstance().checkAppUpdate(false, new AppUpdateChecker.OnAppUpdateCheckerCallBack() {
                    @Override
                    public void onGotNewVersion(String downloadUrl) {
                        SettingFragmentPermissionsDispatcher.getWriteStoragePermissionWithCheck(SettingFragment.this);
                    }
                });
                break;
            case R.id.bt_logout:
                MaterialDialog.Builder builderLogout = new MaterialDialog.Builder(getActivity())
                        .title("提示")
                        .content("确认退出当前账户？")
                        .negativeText("取消")
                        .positiveText("退出")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Order of logout: end the login session, clear the stored and
                                // in-memory encrypted token, reset the stored user id to 0, post
                                // TripListUpdate and LoginStateChanged so subscribers refresh,
                                // then finish the hosting activity.
                                CTLoginManager.getInstance().logOut();
                                SharedSqliteUtils.addEncryptedToken("");
                                MyApplication.getInstance().setEncryptedToken("");
                                SharedSqliteUtils.addCYUserId(0L);
                                EventBus.getDefault().post(new TripListUpdate());
                                EventBus.getDefault().post(new LoginStateChanged());
                                getActivity().finish();
                            }
                        });
                MaterialDialog dialogLogout = builderLogout.build();
                dialogLogout.show();
                break;
        }
    }

    /**
     * Runs on the worker thread started in onViewCreated; it measures the image loader's
     * disk-cache directory and posts the byte count to cacheHandler as a String in obj with what
     * 2.
     */
    class CacheCalculateRunnable implements Runnable {

        @Override
        public void run() {
            long size = getCacheSize(ImageLoader.getInstance().getDiskCache().getDirectory());
            Message msg = new Message();
            msg.what = 2;
            msg.obj = String.valueOf(size);
            cacheHandler.sendMessage(msg);
        }

        /**
         * Null or missing input gives 0, and a plain file gives its own length. For a directory,
         * nested directories are queued and walked, and each file's length() is added once.
         */
        public long folderSize(File file) {
            long result = 0;
            // 空值处理
            if (file == null || !file.exists()) {
                return result;
            }
            if (!file.isDirectory()) {
                result = file.length();
            } else {
                // A first-in, first-out list walks the tree breadth-first without recursion, so
                // deep trees cannot overflow the stack. Example: a root holding a 10-byte file and
                // a subfolder with a 5-byte file adds 10 on the first pass, queues the subfolder,
                // adds 5 on the second pass and returns 15.
                List<File> dirs = new LinkedList<>();
                // 初始对象
                dirs.add(file);
                // 如果列表不为空，继续遍历
                while (!dirs.isEmpty()) {
                    // 取出并删除第一项
                    File dir = dirs.remove(0);
                    // 不存在，继续处理剩下的
                    if (!dir.exists()) {
                        continue;
                    }
                    // 获取文件夹下所有文件（文件夹 ，文件）
                    File[] files = dir.listFiles();
                    // 为空继续处理
                    if (null == files || files.length == 0) {
                        continue;
                    }
                    // 累加文件大小
                    for (File f : files) {
                        if (f.isDirectory()) {
                            dirs.add(f);
                        } else {
                            result += f.length();
                        }
                    }
                }
            }
            return result;
        }

        /**
         * The directory may be null, which folderSize turns into 0.
         */
        private long getCacheSize(File directory) {
            return folderSize(directory);
        }
    }

    // what == 1: cache cleared; what == 2: cache size (bytes, as String) calculated
    private Handler cacheHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Worker threads can post after the fragment has left its activity; getString and the
            // views cannot be used then, so the message is only logged.
            if (!isAdded()) {
                LogUtils.d(" the fragment is currently not added to its activity");
            } else {
                switch (msg.what) {
                    case 1:
                        ToastUtil.show(R.string.clear_cache);
                        MobclickAgentUtil.onEvent("clear_cache");
                        tv_cache_size.setText(null);
                        // Uses the same format string as case 2 with 0, because the cache was just
                        // emptied.
                        tv_cache_size.setText(String.format(getString(R.string.sync_data_size), 0f));
                        break;
                    case 2:

                        String size = (String) msg.obj;
                        // The String always comes from String.valueOf on a long in
                        // CacheCalculateRunnable, so parsing it back cannot fail.
                        long cacheSize = Long.parseLong(size);
                        // Converts bytes to megabytes by dividing by 1024 * 1024; for example,
                        // 5242880 bytes gives 5.0 for the format's float slot.
                        size = String.format(getString(R.string.sync_data_size), (float) cacheSize * 1.0f / (1024 * 1024));
                        tv_cache_size.setText(size);

                        break;
                }
            }

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher calls getWriteStoragePermission only when the request code is its own and
        // the grant succeeded.
        SettingFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called only by the dispatcher, once write permission is held or has just been granted; it
     * starts the update download.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void getWriteStoragePermission() {
        AppUpdateChecker.getInstance().goToDownloadApk();
    }
}

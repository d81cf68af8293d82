/*
 * Hosts the profile-editing fragment, forwards the toolbar confirm action to it, and receives
 * photo-picker results. A matching result is read on a background task through BackgroundExecutor.
 * Only its first photo is kept, and its original path is broadcast as a MessageUserPhoto on the
 * default EventBus through handler_. The "hasBack" extra sets the title and also decides whether
 * the up button and the back key work.
 */
package com.bradalor.inspiration.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.user.EditUserFragment;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.event.MessageUserPhoto;
import com.bradalor.inspiration.utils.background.BackgroundExecutor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class EditUserActivity extends BaseToolBarActivity {

    private EditUserFragment mEditUserFragment;
    /**
     * Request code that onActivityResult checks; a result arriving under any other code is not
     * handled here.
     */
    public static final int REQUEST_CODE_PICK = 100;
    /**
     * Read from the "hasBack" extra; when false the up arrow is hidden and onBackPressed ignores
     * the back key.
     */
    private boolean hasBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hasBack = getBooleanFromBundle("hasBack");
        getSupportActionBar().setDisplayHomeAsUpEnabled(hasBack);//回退按钮
        setTitle(hasBack ? "修改个人资料" : "完善个人资料");

        // The fragment receives the same intent extras this activity was started with.
        mEditUserFragment = (EditUserFragment) EditUserFragment.newInstance(getIntent().getExtras());

        replaceFragment(mEditUserFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sure_select, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.upload) {// 选择
            // Saving is left to the fragment; the call to super still runs afterwards.
            mEditUserFragment.updateUserInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code does nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK) {
            BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                @Override
                public void execute() {
                    try {
                        saveData(data);
                    } catch (Throwable e) {
                        // Anything thrown while saving goes to the default uncaught exception
                        // handler instead of being swallowed.
                        Thread.getDefaultUncaughtExceptionHandler()
                                .uncaughtException(Thread.currentThread(), e);
                    }
                }
            });
        }
    }

    /***
     * 保存选中的数据到本地
     *
     * @param data
     */
    private void saveData(Intent data) {
        if (data != null && data.hasExtra("RESULT_DATA")) {// 返回了选中的 智能选中的数据
            @SuppressWarnings("unchecked")
            ArrayList<Photo> selectedArray = ((ArrayList<Photo>) data.getExtras().get("RESULT_DATA"));
            // A null or empty list posts nothing; when several photos were selected, all but the
            // first are dropped.
            if (selectedArray != null && selectedArray.size() > 0) {
                saveFinished(selectedArray.get(0));// 多选的情况 之取第一张图片
            }
        }
    }

    /***
     * 保存到本地之后
     */
    public void saveFinished(final Photo photo) {
        // Posted through handler_, so the event is published on handler_'s thread rather than on
        // the background task.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new MessageUserPhoto(photo.originalUrl));//广播消息更换图片
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (hasBack) {
            super.onBackPressed();
        }
    }
}

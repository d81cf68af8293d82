/*
 * Shows draft trips stored in the local Realm database and lets the user reopen or delete them.
 * The fragment queries ActivityObject rows whose objectType is "UserActivityModel", sorts them by
 * addTime descending and binds them to a list that has an empty view. A tap turns the row's stored
 * JSON back into a UserActivityModel, marks it as coming from the drafts box and opens the
 * create-trip screen with the row id. A long press asks for confirmation before removing the row.
 * The activity finishes when a BackToRootActivity event arrives on EventBus.
 */
package com.bradalor.inspiration.activities.user.trip;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.DraftsListAdapter;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.realm.ActivityObject;
import com.bradalor.inspiration.utils.RealmHelper;

import de.greenrobot.event.EventBus;

import io.realm.RealmResults;

/**
 * 文件描述：草稿箱游记列表
 *
 */

public class DraftsBoxActivity extends BaseToolBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的草稿箱");
        // Registered so that onEvent(BackToRootActivity) can close this screen.
        EventBus.getDefault().register(this); // 注册事件

        replaceFragment(new DraftsFragment());
    }

    public void onEvent(BackToRootActivity event) {
        finish();
    }

    public static class DraftsFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

        private ListView mListView;
        private DraftsListAdapter mAdapter;
        private View emptyView;

        public DraftsFragment() {
        }

        @Override
        public int getLayoutResId() {
            return R.layout.fragment_drafts_listview;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mListView = (ListView) view.findViewById(R.id.listView);
            emptyView = view.findViewById(R.id.empty);

            RealmResults<ActivityObject> mList = RealmHelper.getInstance().getRealm().where(ActivityObject.class).equalTo("objectType", "UserActivityModel").findAll();
            // The false argument sorts descending, so rows with the largest addTime come first.
            mList.sort("addTime", false);
            mAdapter = new DraftsListAdapter(getActivity(), mList, true);
            mListView.setAdapter(mAdapter);
            // The empty view is shown in place of the list whenever the adapter has zero items.
            mListView.setEmptyView(emptyView);

            mListView.setOnItemClickListener(this);
            mListView.setOnItemLongClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ActivityObject mActivityObject = mAdapter.getItem(position);
            // The row keeps the model as a JSON string, and Gson rebuilds the object from it on
            // each tap.
            UserActivityModel mUserActivityModel = GsonHelper.getGsonInstance().fromJson(mActivityObject.getObjectJson(), UserActivityModel.class);
            // fromView tells the opened screen that the model came from the drafts box.
            mUserActivityModel.fromView = "DraftsBox";
            // The Realm row id is passed together with the model, so the create screen gets both
            // the data and the row it came from.
            ActivityController.openCreateTripActivity(getActivity(), mUserActivityModel, mActivityObject.getId());
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Declared final so that the dialog callback can reach the clicked row after this
            // method returns.
            final ActivityObject mActivityObject = mAdapter.getItem(position);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                    .title("提示")
                    .content("你确认删除这篇游记吗？")
                    .negativeText("取消")
                    .positiveText("删除")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Only the positive button deletes the row; the negative button just
                            // closes the dialog.
                            RealmHelper.getInstance().removeObject(mActivityObject);
                        }
                    });
            MaterialDialog reVerifyDialog = builder.build();
            reVerifyDialog.show();
            // Returning true consumes the long press, so onItemClick does not also fire for the
            // same touch.
            return true;
        }
    }
}

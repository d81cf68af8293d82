/*
 * Lets the user reply to the comment in a NotificationModel passed as a parcelable intent extra.
 * onCreate stores the model and copies its comment_id into reply_to_id, then shows a
 * CreateCommentTextFragment that reads both back from the hosting activity. The upload menu item
 * calls the fragment's over method. over posts the prefixed text to comments.json, announces
 * success on the EventBus and closes the activity.
 */
package com.bradalor.inspiration.activitys.comment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.NotificationModel;
import com.bradalor.inspiration.model.event.MessageCommentSuccess;
import com.bradalor.inspiration.utils.ActivityUtils;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCommentActivity extends BaseToolBarActivity {
    CreateCommentTextFragment mCreateTripTextFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("回复评论");
        // reply_to_id is set only when the extra is present; otherwise it stays 0 and over leaves
        // reply_to_id out of the request.
        mNotificationModel = getIntent().getParcelableExtra("NotificationModel");
        if (mNotificationModel != null) {
            reply_to_id = mNotificationModel.comment_id;
        }
        mCreateTripTextFragment = new CreateCommentTextFragment();
        replaceFragment(mCreateTripTextFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_trip, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the upload item triggers sending; every item, upload included, still goes to the
        // superclass handler.
        if (item.getItemId() == R.id.upload && mCreateTripTextFragment != null) {
            mCreateTripTextFragment.over();
        }
        return super.onOptionsItemSelected(item);
    }

    private NotificationModel mNotificationModel;
    public long reply_to_id;


    /**
     * A nested class; it reads the hosting activity's mNotificationModel and reply_to_id.
     */
    public static class CreateCommentTextFragment extends BaseFragment {
        @InjectView(R.id.text_content)
        public EditText text;
        /**
         * isSending blocks repeated submissions while a request is in flight; it is set before the
         * request and cleared on success or on a non-403 error.
         */
        boolean isSending = false;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.layout_create_trip_text, container, false);
            ButterKnife.inject(this, rootView);
            return rootView;
        }

        /**
         * preS holds the reply prefix built in onViewCreated; it is shown as the hint and
         * prepended to the posted text, so a user named X gives 回复X: followed by the content.
         */
        private String preS;

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            preS = String.format("回复%s: ", ((SendCommentActivity) getActivity()).mNotificationModel.user.name);
            text.setHint(preS);

            ActivityUtils.showInputMethod(getActivity(), text);
        }

        /**
         * Checks run in order: in-flight flag, network, non-empty trimmed text; only after all
         * pass is isSending set, the keyboard hidden and the loading view shown.
         */
        public void over() {
            if (!isSending) {
                if (!NetWorkManager.isNetworkValid(getActivity())) {
                    ToastUtil.show(R.string.network_error);
                    return;
                }
                String content = text.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show("请输入评论内容");
                    return;
                }


                // The activity is captured in a final local so both callbacks can hide its loading
                // view.
                final SendCommentActivity activity = (SendCommentActivity) getActivity();
                isSending = true;
                ActivityUtils.hideSoftInput(activity, text);
                activity.showLoadingView();
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The body carries only the prefixed comment and, when positive, reply_to_id.
                    jsonObject.put("comment", String.format("%s%s", preS, content));
                    if (activity.reply_to_id > 0) {
                        jsonObject.put("reply_to_id", activity.reply_to_id);
                    }
                    AppClientManager.addToRequestQueue(AppClientManager.postRequest("comments.json", jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // Subscribers learn of the reply through a MessageCommentSuccess
                            // event; the fragment then shows a toast and finishes the activity.
                            EventBus.getDefault().post(new MessageCommentSuccess("success"));

                            isSending = false;
                            ToastUtil.show("回复成功");
                            activity.hidenLoadingView();
                            getActivity().finish();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            activity.hidenLoadingView();
                            // A 403 leaves isSending true, so later over calls do nothing for this
                            // fragment; any other failure allows a retry.
                            if (error.networkResponse == null || error.networkResponse.statusCode != 403) {
                                ToastUtil.show(R.string.network_error);
                                isSending = false;
                            } else {
                                ToastUtil.show("做坏事，被拉黑");
                            }

                        }
                    }), "comments.json");
                } catch (JSONException e) {

                }
            }
        }
    }

}

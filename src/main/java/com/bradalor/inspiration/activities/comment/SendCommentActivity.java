/*
 * Shows a reply-to-comment screen. The activity sets its title and passes its intent extras to a
 * fragment that shows one text box. The fragment reads an optional NotificationModel from its
 * arguments. From it, it takes the comment id to reply to and the replied user's name, which
 * becomes both a hint and a prefix. Tapping the upload menu item runs over(), which checks the
 * network and the input and posts the prefixed text to comments.json. On success it broadcasts
 * MessageCommentSuccess over EventBus and closes the activity. The isSending flag stops a second
 * tap from sending while a request is in flight.
 */
package com.bradalor.inspiration.activities.comment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("回复评论");
    // The whole extras bundle becomes the fragment arguments, so callers put the NotificationModel
    // under the key "NotificationModel".
    replaceFragment(CreateCommentTextFragment.newInstance(getIntent().getExtras()));
  }

  public static class CreateCommentTextFragment extends BaseFragment {

    private NotificationModel mNotificationModel;
    /**
     * Zero means there is no reply target; over() only sends reply_to_id when it is greater than
     * zero.
     */
    public long reply_to_id;
    /**
     * Stays empty unless the notification has a user; it is shown as the hint and is also put in
     * front of the sent comment.
     */
    private String prefix = "";
    @InjectView(R.id.text_content) public EditText text;
    /**
     * Set before a request is queued and cleared on success or on a non-403 error; while it is
     * true, over() returns at once.
     */
    boolean isSending = false;

    public static Fragment newInstance(Bundle data) {
      CreateCommentTextFragment fragment = new CreateCommentTextFragment();
      fragment.setArguments(data);
      return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (isContainsKey("NotificationModel")) {
        mNotificationModel = getArguments().getParcelable("NotificationModel");
      }
      if (mNotificationModel != null) {
        reply_to_id = mNotificationModel.comment_id;
      }
      // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
      setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.layout_create_trip_text, container, false);
      ButterKnife.inject(this, view);
      return view;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      if (mNotificationModel != null && mNotificationModel.user != null) {
        prefix = String.format("回复%s: ", mNotificationModel.user.name);
      }
      text.setHint(prefix);
      // Opens the keyboard on the text box as soon as the view exists.
      ActivityUtils.showInputMethod(getActivity(), text);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.menu_create_trip, menu);
      super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.upload) {
        over();
      }
      return super.onOptionsItemSelected(item);
    }

    public void over() {
      if (!isSending) {
        if (!NetWorkManager.isNetworkValid(getActivity())) {
          ToastUtil.show(R.string.network_error);
          return;
        }
        // Trimming means input made only of spaces counts as empty, so it gets the prompt toast
        // instead of being sent.
        String content = text.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
          ToastUtil.show("请输入评论内容");
          return;
        } else {
          isSending = true;
          ActivityUtils.hideSoftInput(getContext(), text);
          showLoadingView();
          try {
            JSONObject data = new JSONObject();
            // For a user named Ann and typed text "hi", the sent comment is "回复Ann: hi"; with no
            // user the prefix is empty and only "hi" is sent.
            data.put("comment", String.format("%s%s", prefix, content));
            if (reply_to_id > 0L) {
              data.put("reply_to_id", reply_to_id);
            }
            // The request is tagged with "comments.json" and also posts to that path; the
            // listeners run later, after over() has returned.
            AppClientManager.addToRequestQueue(
                AppClientManager.postRequest("comments.json", data, new Response.Listener<JSONObject>() {
                  @Override
                  public void onResponse(JSONObject jsonObject) {
                      EventBus.getDefault().post(new MessageCommentSuccess("success"));
                      isSending = false;
                    ToastUtil.show("回复成功");
                    hiddenLoadingView();
                    // The success event is posted before the screen closes, so receivers of
                    // MessageCommentSuccess hear of the new comment even though this activity
                    // ends.
                    getActivity().finish();
                  }
                }, new Response.ErrorListener() {
                  @Override public void onErrorResponse(VolleyError volleyError) {
                    hiddenLoadingView();
                    // A 403 shows its own message and leaves isSending true, so later taps on
                    // upload do nothing; any other error resets the flag so the user can try
                    // again.
                    if (volleyError.networkResponse != null
                        && volleyError.networkResponse.statusCode == 403) {
                      ToastUtil.show("做坏事，被拉黑");
                    } else {
                      ToastUtil.show(R.string.network_error);
                      isSending = false;
                    }
                  }
                }), "comments.json");
          } catch (JSONException e) {

          }
        }
      }
    }
  }
}

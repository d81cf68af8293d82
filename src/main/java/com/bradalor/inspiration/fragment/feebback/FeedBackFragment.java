/*
 * Sends the user's feedback text to the server. onClick rejects empty text and an unusable
 * network, then disables the send button, hides the keyboard and queues a POST through
 * AppClientManager. On success a thank-you toast is shown and the activity finishes. On failure an
 * error toast is shown and the button is enabled again so the user can resend.
 */
package com.bradalor.inspiration.fragment.feebback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.utils.ActivityUtils;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text box whose send button posts the text to "feedbacks.json" as "content", then closes the
 * screen.
 */
public class FeedBackFragment extends BaseFragment implements View.OnClickListener {

    private EditText feedbackView;
    private Button sendView;

    public static FeedBackFragment newInstance() {
        return new FeedBackFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        feedbackView = (EditText) view.findViewById(R.id.feedbackView);
        sendView = (Button) view.findViewById(R.id.sendView);
        sendView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Trimmed first, so text made only of spaces counts as empty.
        String content = feedbackView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("请输入反馈内容");
            return;
        }
        // Both checks run before the button is disabled, so a rejected tap leaves it usable.
        if (!NetWorkManager.isNetworkValid(getActivity())) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("content", content);
        } catch (JSONException e) {
            // A failure here is only printed, and the request is still sent with whatever data
            // holds.
            e.printStackTrace();
        }
        // Disabled while sending, so one text is not posted twice.
        sendView.setEnabled(false);
        ActivityUtils.hideSoftInput(getActivity(), feedbackView);
        AppClientManager.addToRequestQueue(AppClientManager.postRequest("feedbacks.json", data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                ToastUtil.show("感谢您的反馈");
                // The answer can arrive after the fragment is detached, when getActivity() is
                // null; then only the toast is shown.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.show("发送失败");
                // Enabled again only on failure; on success the screen closes instead.
                sendView.setEnabled(true);
            }
        }), "postFeedback");
    }
}

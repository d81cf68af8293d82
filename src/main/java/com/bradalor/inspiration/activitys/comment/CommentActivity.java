/*
 * Shows the comments for one commentable item and lets the user post a new comment or a reply.
 * Intent extras give the item type, its id and a user id. onCreate copies them into the arguments
 * of a CommentFragment, which lists the comments and reports touched items back through
 * onItemTouched. Touching an item stores a reply target, which submintComment then adds to the
 * posted JSON. A successful post inserts the returned comment at the top of the fragment's list
 * and clears the reply target.
 */
package com.bradalor.inspiration.activitys.comment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activitys.manager.ActivityController;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.fragment.comment.CommentFragment;
import com.bradalor.inspiration.model.V1.CommentModel;
import com.bradalor.inspiration.model.event.TripStatusUpdte;
import com.bradalor.inspiration.utils.ActivityUtils;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements CommentFragment.OnItemTouchCallBack {
    public static final String COMMENT_TYPE_EXTRA = "comment_type";
    public static final String COMMENT_ID_EXTRA = "comment_id";
    public static final String COMMENT_ID_FROM_USER = "fromuserId";
    @InjectView(R.id.mToolbar)
    Toolbar mToolBar;

    @InjectView(R.id.comment_submit)
    View commentSend;

    @InjectView(R.id.comment_submit_container)
    View commentSubmitContainer;

    @InjectView(R.id.comment_content)
    EditText commentContent;

    CommentFragment mCommentFragment;
    public String commentType;
    public long commentId;
    public long fromuserId;

    /**
     * Fields keep their defaults (null for commentType, 0 for the ids) when an extra is missing,
     * and those defaults are passed on to the fragment as they are.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(COMMENT_TYPE_EXTRA)) {
                commentType = extras_.getString(COMMENT_TYPE_EXTRA);
            }

            if (extras_.containsKey(COMMENT_ID_EXTRA)) {
                commentId = extras_.getLong(COMMENT_ID_EXTRA);
            }
            if (extras_.containsKey(COMMENT_ID_FROM_USER)) {
                fromuserId = extras_.getLong(COMMENT_ID_FROM_USER);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_comment_view);
        ButterKnife.inject(this);
        injectExtras_();


        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.default_back_icon);
        getSupportActionBar().setTitle("评论");

        // The fragment gets a fresh Bundle built from the parsed fields rather than the raw intent
        // extras, so all three keys are always present in its arguments.
        mCommentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(COMMENT_TYPE_EXTRA, commentType);
        bundle.putLong(COMMENT_ID_EXTRA, commentId);
        bundle.putLong(COMMENT_ID_FROM_USER, fromuserId);
        mCommentFragment.setArguments(bundle);
        replaceFragment(mCommentFragment);
        // Registers this activity as the fragment's OnItemTouchCallBack, which is how
        // onItemTouched receives the comment to reply to.
        mCommentFragment.setListener(this);
        ActivityUtils.hideSoftInput(this, commentContent);
        // The send view starts disabled, and the TextWatcher below enables it only while the field
        // holds at least one character.
        commentSend.setEnabled(false);
        commentContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key delivers both ACTION_DOWN and ACTION_UP (with IME_NULL);
                // acting only on UP, or on IME actions where event is null, submits once per
                // press.
                if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND
                            || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL) {
                        submintComment();
                    }
                }
                // Returning true consumes every editor action, including ones that do not submit.
                return true;
            }
        });

        commentContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ActivityUtils.showInputMethod(CommentActivity.this, commentContent);
                } else {
                    ActivityUtils.hideSoftInput(CommentActivity.this, commentContent);
                }
            }
        });
        commentContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                commentSend.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commentContent.requestFocus();
    }

    @OnClick(R.id.comment_submit_container)
    void onCommentSubmitContainer() {
        submintComment();
    }

    /**
     * Checks run in order: network, then checkAuthorization, then non-empty trimmed text; the
     * first failure stops before anything is sent.
     */
    private void submintComment() {
        if (!NetWorkManager.isNetworkValid(this)) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        if (!ActivityController.checkAuthorization(this)) return;
        String content = commentContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("请输入评论内容");
            // Clearing here drops whitespace-only input, e.g. three spaces, which trims to an
            // empty string.
            commentContent.setText(null);
            return;
        }

        ActivityUtils.hideSoftInput(this, commentContent);

        // The reply hint and the typed text are cleared before the request is sent, so the field
        // is empty while loading.
        commentContent.setHint(null);
        commentContent.setText(null);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("commentable_id", commentId);
            jsonObject.put("commentable_type", commentType);
            // A reply is posted when reply_to_id is positive; the text gets the reply_to_user
            // prefix, e.g. a touched user named X and content hi give 回复X：hi.
            if (reply_to_id > 0) {
                jsonObject.put("reply_to_id", reply_to_id);
                jsonObject.put("comment", String.format("%s%s", reply_to_user, content.trim()));
            } else {
                jsonObject.put("comment", content);
            }
            showLoadingView();
            AppClientManager.addToRequestQueue(AppClientManager.postRequest("comments.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Other subscribers are notified with TripStatusUpdte(5) before the response
                    // is parsed.
                    EventBus.getDefault().post(new TripStatusUpdte(5));
                    hidenLoadingView();
                    try {
                        // The new comment is read from data.comment and inserted at index 0; a
                        // JSONException here is printed and leaves reply_to_id unchanged.
                        CommentModel comment = GsonHelper.jsonToType(response.getJSONObject("data").getString("comment"), CommentModel.class);
                        mCommentFragment.addItem(0, comment);
                        reply_to_id = 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hidenLoadingView();
                    // A 403 gets its own message; any other status, or no response at all, shows
                    // the generic network error.
                    if (error.networkResponse == null || error.networkResponse.statusCode != 403) {
                        ToastUtil.show(R.string.network_error);
                    } else {
                        ToastUtil.show("做坏事，被拉黑");
                    }
                }
            }), "comments.json");
        } catch (JSONException e) {

        }
    }

    /**
     * reply_to_id 0 means a plain comment. Both fields are set by onItemTouched, and reply_to_id
     * returns to 0 only after a successful, parsed post.
     */
    public long reply_to_id;
    public String reply_to_user;

    @Override
    public void onItemTouched(CommentModel item) {
        // The prefix is built once here and reused both as the hint and, on submission, as the
        // start of the posted comment text.
        reply_to_user = String.format("回复%s：", item.user.name);
        commentContent.setHint(reply_to_user);
        reply_to_id = item.id;
        ActivityUtils.showInputMethod(this, commentContent);
    }
}

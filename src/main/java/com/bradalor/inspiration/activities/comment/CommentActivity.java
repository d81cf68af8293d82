/*
 * Shows the comments for one item through CommentFragment and lets the user post a new comment or
 * a reply. onCreate reads the comment type, id and author id from the intent, passes them to the
 * fragment, and sets up the text field so that the send button is enabled once it holds text.
 * Submitting through the keyboard action or the submit container runs submintComment, which posts
 * to comments.json and inserts the returned comment at the top of the fragment's list. Touching a
 * comment in the fragment calls onItemTouched, which stores the reply target that the next
 * submission uses until a post succeeds.
 */
package com.bradalor.inspiration.activities.comment;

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
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.fragment.comment.CommentFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.CommentModel;
import com.bradalor.inspiration.model.event.TripStatusUpdate;
import com.bradalor.inspiration.utils.ActivityUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements
        CommentFragment.OnItemTouchCallBack {

    /**
     * These names match the keys read in injectExtras_ and put into the fragment's arguments,
     * though that code writes the string literals directly.
     */
    public static final String COMMENT_TYPE_EXTRA = "comment_type";
    public static final String COMMENT_ID_EXTRA = "comment_id";
    public static final String COMMENT_ID_FROM_USER = "fromuserId";

    public String commentType;
    public long commentId;
    public long fromuserId;
    /**
     * Reply state set by onItemTouched: reply_to_user is the prefix added to the front of the
     * comment text, and reply_to_id is the comment being answered. A reply_to_id of 0 means a
     * plain comment.
     */
    public String reply_to_user;
    public long reply_to_id;

    CommentFragment mCommentFragment;
    @InjectView(R.id.mToolbar)
    Toolbar mToolBar;
    @InjectView(R.id.comment_submit)
    View commentSend;
    @InjectView(R.id.comment_submit_container)
    View commentSubmitContainer;
    @InjectView(R.id.comment_content)
    EditText commentContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_comment_view);
        ButterKnife.inject(this);
        // The extras must be read before the fragment's bundle is built below; otherwise the
        // fragment gets the field defaults, a null type and ids of 0.
        injectExtras_();
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.default_back_icon);
        getSupportActionBar().setTitle("评论");

        mCommentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("comment_type", commentType);
        bundle.putLong("comment_id", commentId);
        bundle.putLong("fromuserId", fromuserId);
        mCommentFragment.setArguments(bundle);
        this.replaceFragment(mCommentFragment);
        mCommentFragment.setListener(this);

        ActivityUtils.hideSoftInput(this, commentContent);
        // The send button starts disabled, and onTextChanged enables it only while the field holds
        // at least one character. Whitespace-only text still enables it, and submintComment then
        // rejects that text after trimming.
        commentSend.setEnabled(false);
        commentContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The handler submits on key-up or when no key event is given, for the done, send,
                // go and unspecified actions. It returns true for every editor action, so the
                // keyboard's default handling never runs.
                if ((event == null || event.getAction() == KeyEvent.ACTION_UP)
                        && (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                    submintComment();
                }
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

    /**
     * Each field is set only when its key is present, so missing extras leave commentType null and
     * both ids at 0.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("comment_type")) {
                this.commentType = extras_.getString("comment_type");
            }
            if (extras_.containsKey("comment_id")) {
                this.commentId = extras_.getLong("comment_id");
            }
            if (extras_.containsKey("fromuserId")) {
                this.fromuserId = extras_.getLong("fromuserId");
            }
        }
    }

    @OnClick(R.id.comment_submit_container)
    void onCommentSubmitContainer() {
        submintComment();
    }

    /**
     * The checks run in order. Without a network an error toast is shown; a failed authorization
     * check returns with no further action here; text that is blank after trimming shows a prompt
     * and clears the field. Only after all three pass is the field cleared and the request sent.
     */
    private void submintComment() {
        if (!NetWorkManager.isNetworkValid(this)) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        if (!ActivityController.checkAuthorization(this))
            return;
        String content = commentContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("请输入评论内容");
            commentContent.setText(null);
            return;
        }
        ActivityUtils.hideSoftInput(this, commentContent);
        commentContent.setHint(null);
        commentContent.setText(null);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("commentable_id", commentId);
            jsonObject.put("commentable_type", commentType);
            // A reply's text is the stored prefix joined to the trimmed content, so a prefix P and
            // the content "nice" give "Pnice".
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
                    // TripStatusUpdate is posted before the reply body is parsed, so listeners
                    // learn of the new comment even when parsing fails.
                    EventBus.getDefault().post(new TripStatusUpdate(commentId));
                    hiddenLoadingView();
                    try {
                        // The new comment is read as the JSON string at data.comment and inserted
                        // at position 0. reply_to_id is reset only after this succeeds, so after a
                        // failed parse or request the next submission is still a reply.
                        CommentModel commentModel = GsonHelper.jsonToType(response.getJSONObject("data").getString("comment"), CommentModel.class);
                        mCommentFragment.addItem(0, commentModel);
                        reply_to_id = 0;
                        MobclickAgentUtil.onEvent("send_comment");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hiddenLoadingView();
                    // HTTP 403 gets its own message. Any other failure, including an error with no
                    // network response, gets the generic network error.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                        ToastUtil.show("做坏事，被拉黑");
                    } else ToastUtil.show(R.string.network_error);
                }
            }), "comments.json");
        } catch (JSONException e) {
        }
    }

    @Override
    public void onItemTouched(CommentModel item) {
        // The hint is built from the touched comment's author name, and the same string is later
        // added to the front of the reply text in submintComment.
        reply_to_user = String.format("\u56de\u590d%s\uff1a", item.user.name);
        commentContent.setHint(reply_to_user);
        reply_to_id = item.id;
        ActivityUtils.showInputMethod(CommentActivity.this, commentContent);
    }
}

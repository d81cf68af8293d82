/*
 * Fills a form, sends the credentials to the server through the shared Volley request queue, and
 * keeps the account the server answers with. onCreate names the account already bound, if any.
 * onClick checks the input, disables the button and shows the loading view, and either callback
 * then hides the loading view. Success persists and installs the account and closes the screen.
 * Failure re-enables the button so the user can try again.
 */
package com.bradalor.inspiration.activities.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.model.V1.CYJUserModel;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;

/**
 * Binds a 蝉游记 account: its e-mail and password are checked by the server, and the account it
 * answers with (token and trips) is stored as "cyj_user_object" and becomes the application's
 * current user, so trips can be imported from it.
 */
public class BindCYJActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as fields because onClick reads the two inputs and toggles the button.
     */
    private EditText emailView;
    private EditText passwordView;
    private Button bindButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_cyj);
        configToolBar();
        setTitle("绑定蝉游记");
        TextView boundView = (TextView) findViewById(R.id.boundView);
        emailView = (EditText) findViewById(R.id.emailView);
        passwordView = (EditText) findViewById(R.id.passwordView);
        bindButton = (Button) findViewById(R.id.bindButton);
        bindButton.setOnClickListener(this);

        // An account bound before is named; binding another one replaces it.
        CYJUserModel currentUser = MyApplication.getInstance().getCurrentUser();
        // A null current user means no account is bound, so the label is hidden.
        if (currentUser != null) {
            boundView.setText(String.format("已绑定：%s", currentUser.name));
            boundView.setVisibility(View.VISIBLE);
        } else {
            boundView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the e-mail is trimmed; the password is sent exactly as typed, spaces included.
        String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // An e-mail of only spaces is empty after trimming, so it is rejected here too and no
        // request is sent.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            ToastUtil.show("请输入邮箱和密码");
            return;
        }
        // Stays disabled until a callback runs, so repeated taps cannot queue duplicate requests.
        // Success does not re-enable it because the screen closes.
        bindButton.setEnabled(false);
        showLoadingView();
        AppClientManager.addToRequestQueue(AppClientManager.bindCYJUser(email, password, new Response.Listener<CYJUserModel>() {
            @Override
            public void onResponse(CYJUserModel user) {
                hiddenLoadingView();
                // The account is serialized with the shared Gson instance before it becomes the
                // current user.
                SharedSqlite.getInstance().addValue("cyj_user_object", GsonHelper.getGsonInstance().toJson(user));
                MyApplication.getInstance().setCurrentUser(user);
                ToastUtil.show("绑定成功");
                finish();
            }
        }, new ObjectRequest.ObjectErrorListener<CYJUserModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean fromCache) {
                hiddenLoadingView();
                bindButton.setEnabled(true);
                ToastUtil.show("绑定失败");
            }
        }), "bindCYJUser");
    }
}

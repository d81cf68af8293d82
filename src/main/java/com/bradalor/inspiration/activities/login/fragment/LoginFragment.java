/*
 * Login form that sends the username and password through LoginService and waits for the result on
 * a CtripViewDataHandler, which forwards it to an anonymous CtripServerInterfaceNormal. On success
 * it reads the user info from CTLoginManager and posts it as JSON to the "users.json" endpoint via
 * AppClientManager. From the reply it stores the encrypted token and user id, then posts
 * TripListUpdate, UserHomeUpdate and LoginStateChanged events. A non-cancelable progress dialog is
 * shown when the login request is sent and is dismissed by the outcome paths. The uid and
 * loginToken fields carry state from doLogin to the callbacks.
 */
package com.bradalor.inspiration.activities.login.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.login.RegisterActivity;
import com.bradalor.inspiration.activities.login.ctrip.CtripServerInterfaceNormal;
import com.bradalor.inspiration.activities.login.ctrip.CtripViewDataHandler;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.event.LoginStateChanged;
import com.bradalor.inspiration.model.event.TripListUpdate;
import com.bradalor.inspiration.model.event.UserHomeUpdate;
import com.bradalor.inspiration.utils.ActivityUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;

import ctrip.business.base.logical.ResponseModel;
import ctrip.business.base.logical.SenderResultModel;
import ctrip.business.base.logical.ThreadPool;
import ctrip.business.login.CTLoginManager;
import ctrip.business.login.businessmodel.BasicItemSettingModel;
import ctrip.business.login.businessmodel.UserInfoViewModel;
import ctrip.business.login.sender.LoginService;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

    /**
     * Created in onViewCreated, so doLogin and the callbacks must run after the view exists.
     */
    ProgressDialog mDialog;

    private EditText mUserNameView;
    private EditText mPasswordView;
    private Button loginBtn;

    /**
     * Token of the latest login request, set in doLogin and checked in bussinessFail.
     */
    private String loginToken = "";
    /**
     * Username typed at the last doLogin, later sent to the server as ctrip_username.
     */
    private String uid;
    /**
     * Only success and failure are overridden; start and cancel keep the empty inherited bodies.
     */
    private CtripServerInterfaceNormal ctripServerInterfaceNormal=new CtripServerInterfaceNormal(){
        @Override
        public void bussinessSuccess(String bussinessToken,
                                     ResponseModel responseModel, boolean isGoback) {
            // Clears both input fields before the profile sync, while the dialog stays open until
            // the server call answers.
            mUserNameView.setText(null);
            mPasswordView.setText(null);
            postDataToSelfServer();


        }

        @Override
        public void bussinessFail(String bussinessToken,
                                  ResponseModel responseModel, boolean isGoback) {
            mDialog.dismiss();
            // Error code 90001 shows the network-error message and skips both the
            // wrong-credentials toast and the analytics event.
            if (responseModel.getErrorCode() == 90001) {
                ToastUtil.show(getResources().getString(R.string.network_error));
            } else {
                // Only failures whose token contains the current login token report wrong
                // credentials. The analytics "error" event is recorded for every failure other
                // than 90001.
                if (bussinessToken.contains(loginToken)) {
                    LogUtils.d("用户名或者密码错误");
                    ToastUtil.show("用户名或者密码错误");
                }
                MobclickAgentUtil.onEvent("Login", "error");
            }

        }
    };



    @Override
    public int getLayoutResId() {
        return R.layout.layout_fragment_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View registeredView = view.findViewById(R.id.registeredView);
        mUserNameView = (EditText) view.findViewById(R.id.login_username);
        mPasswordView = (EditText) view.findViewById(R.id.login_password);
        loginBtn = (Button) view.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        // The dialog cannot be dismissed by the user; only the code paths below close it.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCancelable(false);
        mDialog.setMessage(getString(R.string.login_doing));
        registeredView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The register screen receives an empty extras bundle.
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                Bundle bundle=new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                MobclickAgentUtil.onEvent("click_Register_button");
            }
        });
    }


    /**
     * Checks run in order: network, then username, then password. The first failing check shows a
     * toast and returns before the dialog opens or any request is sent.
     */
    public void doLogin() {
        if (!NetWorkManager.isNetworkValid(getActivity())) {
            ToastUtil.show(getResources().getString(R.string.network_error));
            return;
        }
        uid = mUserNameView.getText().toString();
        if (StringUtil.emptyOrNull(uid)) {
            ToastUtil.show("请输入登录名");
            return;
        }
        String pwd = mPasswordView.getText().toString();
        if (StringUtil.emptyOrNull(pwd)) {
            ToastUtil.show("请输入密码");
            return;
        }
        ActivityUtils.hideSoftInput(getActivity(), mUserNameView);
        ActivityUtils.hideSoftInput(getActivity(), mPasswordView);
        mDialog.setMessage("正在登录...");
        mDialog.show();
        // The returned token identifies this request and is stored in loginToken, so bussinessFail
        // can recognise failures that belong to it.
        SenderResultModel result = LoginService.getInstance().sendLogin(uid, pwd);
        loginToken = result.getToken();
        // A fresh handler is built for each attempt, with a single listener, and isGoback true is
        // passed on to the callbacks.
        CtripViewDataHandler ctripViewDataHandler = new CtripViewDataHandler(loginToken);
        ctripViewDataHandler.addServerInterface(ctripServerInterfaceNormal);
        ctripViewDataHandler.setmIsGoback(true);
        // Hands the token, the handler and an empty Message to ThreadPool; the handler's
        // handleMessage expects the token in msg.obj.
        ThreadPool.getInstance().getResponseModel(result.getToken(),ctripViewDataHandler,Message.obtain());
    }

    private void postDataToSelfServer() {
        // If CTLoginManager has no user info, nothing is sent and this method does not dismiss the
        // dialog.
        UserInfoViewModel userInfoViewModel = CTLoginManager.getInstance().getUserInfoModel();
        if (userInfoViewModel != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("name", userInfoViewModel.userName);
                object.put("gender", userInfoViewModel.gender);
                object.put("umeng_token", SharedSqliteUtils.getUmengToken());
                object.put("email", userInfoViewModel.email);
                object.put("ctrip_uid", userInfoViewModel.userID);
                object.put("ctrip_username", uid);
                // photo_url comes from the first icon entry only; with a null or empty list the
                // key is omitted.
                if (userInfoViewModel.userIconList != null && userInfoViewModel.userIconList.size() > 0) {
                    BasicItemSettingModel userIconToken = userInfoViewModel.userIconList.get(0);
                    String userIconHead = userIconToken.itemValue;
                    object.put("photo_url", userIconHead);
                }
                object.put("ctrip_authentication", userInfoViewModel.authentication);
                AppClientManager.addToRequestQueue(AppClientManager.postRequest("users.json", object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // A missing "data" key throws JSONException, which is printed. The
                            // dialog is then dismissed and an error message is shown.
                            String dataStr = response.getString("data");
                            UserModel userModel = GsonHelper.getGsonInstance().fromJson(dataStr, UserModel.class);
                            if (userModel != null) {
                                // A blank name or gender 2 marks the profile as incomplete: gender
                                // is set to 2, the needCompleteInfo flag is stored and the edit
                                // screen is opened. Login still goes on to save the tokens and
                                // post the events.
                                if (StringUtil.emptyOrNull(userModel.name) || userModel.gender == 2) {
                                    userModel.gender = 2;
                                    SharedSqlite.getInstance().addValue("needCompleteInfo",true);
                                    ActivityController.openEditUserInfoActivity(getActivity(), userModel, false);
                                }
                                // Saved before the events are posted. The LoginStateChanged event
                                // also finishes LoginActivity and RegisterActivity through their
                                // onEvent handlers.
                                SharedSqliteUtils.addEncryptedToken(userModel.encrypted_token);
                                SharedSqliteUtils.addCYUserId(userModel.id);
                                EventBus.getDefault().post(new TripListUpdate());
                                EventBus.getDefault().post(new UserHomeUpdate());
                                EventBus.getDefault().post(new LoginStateChanged());

                                ToastUtil.show("登录成功");
                                MobclickAgentUtil.onEvent("ctrip_login");
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                                MobclickAgentUtil.onEvent("Login", "success");
                            } else if (mDialog != null) {
                                mDialog.dismiss();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            ToastUtil.show(R.string.network_error);
                        }
                    }
                }


                        , new Response.ErrorListener() {

                    // On error the progress dialog is dismissed and a network error is shown.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        ToastUtil.show(R.string.network_error);
                    }
                }), "users.json");
            } catch (JSONException e) {
                // A JSONException while building the body is only printed; no request is sent and
                // no message is shown.
                e.printStackTrace();
            }
        }
    }




    /**
     * The extras become the fragment's arguments, which nothing in this class reads.
     */
    public static Fragment newInstance(Bundle extras) {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(extras);
        return fragment;
    }
}

/*
 * Runs the login screen. It checks the entered name and password, sends the login request and
 * waits for the result through a CtripViewDataHandler, which calls the fragment's anonymous
 * callback. On success, the user details held by CTLoginManager are posted to the app's own server
 * at users.json. The reply's user id and encrypted token are then stored and update and login
 * events are posted on the EventBus, which makes the hosting activity finish. A progress dialog
 * covers the request and is dismissed on the failure and server-reply paths.
 */
package com.bradalor.inspiration.activitys.login.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activitys.login.RegisterActivity;
import com.bradalor.inspiration.activitys.login.ctrip.CtripServerInterfaceNormal;
import com.bradalor.inspiration.activitys.login.ctrip.CtripViewDataHandler;
import com.bradalor.inspiration.activitys.manager.ActivityController;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.event.LoginStateChanged;
import com.bradalor.inspiration.model.event.TripListUpdate;
import com.bradalor.inspiration.model.event.UserHomeUpdate;
import com.bradalor.inspiration.utils.ActivityUtils;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;

import ctrip.business.base.logical.ResponseModel;
import ctrip.business.base.logical.SenderResultModel;
import ctrip.business.base.logical.ThreadPool;
import ctrip.business.login.CTLoginManager;
import ctrip.business.login.businessmodel.BasicItemSettingModel;
import ctrip.business.login.businessmodel.UserInfoViewModel;
import ctrip.business.login.sender.LoginService;
import ctrip.foundation.util.NetworkStateUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

    private EditText mUserNameView, mPasswordView;
    private Button loginBtn;
    /**
     * Token of the most recent login request, which bussinessFail checks the reported token
     * against.
     */
    private String loginToken = "";
    /**
     * Created in onViewCreated, the same place the login button gets its listener, and shown while
     * a login is pending.
     */
    ProgressDialog mDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getRootViewLayoutId() {
        return R.layout.layout_fragment_login;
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
        mDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the back key cannot hide the dialog while a request is pending, and
        // code has to dismiss it.
        mDialog.setCancelable(false);
        mDialog.setMessage(getString(R.string.login_doing));

        registeredView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RegisterActivity.class));
            }
        });
    }

    /**
     * Checks run in order: network, then name, then password. The first check that fails shows a
     * toast and nothing is sent. Text that StringUtil.emptyOrNull rejects counts as missing.
     */
    public void doLogin() {

        if (!NetworkStateUtil.checkNetworkState()) {
            ToastUtil.show(getResources().getString(R.string.network_error));
        } else {
            // Store values at the time of the login attempt.
            String uid = mUserNameView.getText().toString();
            if (StringUtil.emptyOrNull(uid)) {
                ToastUtil.show("请输入登录名");
            } else {
                String pwd = mPasswordView.getText().toString();
                if (StringUtil.emptyOrNull(pwd)) {
                    ToastUtil.show("请输入密码");
                } else {
                    mDialog.setMessage("正在登录...");
                    mDialog.show();
                    ActivityUtils.hideSoftInput(getActivity(), mUserNameView);
                    ActivityUtils.hideSoftInput(getActivity(), mPasswordView);
                    // When checkIfCPUNotX86 returns false, the request is skipped, the dialog is
                    // closed and the network error toast is shown.
                    if (!DeviceInfoUtil.checkIfCPUNotX86()) {
                        mDialog.dismiss();
                        ToastUtil.show(R.string.network_error);
                    } else {

                        // The returned token identifies this request. It is kept for matching
                        // failures and is used to fetch the result.
                        SenderResultModel mSenderResultModel = LoginService.getInstance().sendLogin(uid, pwd);
                        loginToken = mSenderResultModel.getToken();
                        CtripViewDataHandler mCtripViewDataHandler = new CtripViewDataHandler(loginToken);
                        // The listener and the go-back flag are set before the handler goes to
                        // ThreadPool, because handleMessage dispatches to whatever list it holds
                        // at delivery time and then clears it.
                        mCtripViewDataHandler.addServerInterface(ctripServerInterfaceNormal);
                        mCtripViewDataHandler.setmIsGoback(true);
                        ThreadPool.getInstance().getResponseModel(mSenderResultModel.getToken(), mCtripViewDataHandler, Message.obtain());
                    }
                }
            }

        }
    }

    /**
     * Only success and failure are overridden, so start and cancel keep the empty bodies from
     * CtripServerInterfaceNormal.
     */
    private CtripServerInterfaceNormal ctripServerInterfaceNormal = new CtripServerInterfaceNormal() {

        @Override
        public void bussinessSuccess(String token, ResponseModel mResponseModel, boolean isGoback) {
            mUserNameView.setText(null);
            mPasswordView.setText(null);
            // The dialog stays up here, and the server reply paths in postDataToSelfServer dismiss
            // it.
            postDataToSelfServer();
        }

        @Override
        public void bussinessFail(String errorMessage, ResponseModel mResponseModel, boolean isGoback) {
            LogUtils.d(mResponseModel.getErrorInfo() + "___" + mResponseModel.getErrorCode());
            mDialog.dismiss();
            // Error code 90001 is shown as a network error. Otherwise the wrong-credentials toast
            // appears only when errorMessage contains loginToken, as it does when the handler
            // passes that same token. Any other failure just closes the dialog.
            if (mResponseModel != null && mResponseModel.getErrorCode() == 90001) {
                ToastUtil.show(getResources().getString(R.string.network_error));
                return;
            } else if (errorMessage.contains(loginToken)) {
                LogUtils.d("用户名或者密码错误");
                ToastUtil.show("用户名或者密码错误");
            }
        }
    };


    /**
     * Does nothing when CTLoginManager holds no user info. Otherwise it builds the body from that
     * info and the stored umeng_token value, then posts it to users.json.
     */
    private void postDataToSelfServer() {
        UserInfoViewModel mUserInfoViewModel = CTLoginManager.getInstance().getUserInfoModel();
        if (mUserInfoViewModel != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", mUserInfoViewModel.userName);
                jsonObject.put("gender", mUserInfoViewModel.gender);
                jsonObject.put("umeng_token", SharedSqliteUtils.getUmengToken());
                jsonObject.put("email", mUserInfoViewModel.email);
                jsonObject.put("ctrip_uid", mUserInfoViewModel.userID);

                // Only the first icon's value becomes photo_url, and the key is left out when the
                // list is null or empty.
                if (mUserInfoViewModel.userIconList != null && mUserInfoViewModel.userIconList.size() > 0) {
                    BasicItemSettingModel item = mUserInfoViewModel.userIconList.get(0);
                    String userImageUrl = item.itemValue;
                    jsonObject.put("photo_url", userImageUrl);
                }

                jsonObject.put("ctrip_authentication", mUserInfoViewModel.authentication);

                AppClientManager.addToRequestQueue(AppClientManager.postRequest("users.json", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The reply's data field is read as a string and parsed by Gson into a
                            // UserModel. A missing field throws JSONException, which closes the
                            // dialog and shows a failure toast.
                            String dataStr = response.getString("data");
                            UserModel userModel = GsonHelper.getGsonInstance().fromJson(dataStr, UserModel.class);

                            if (userModel != null) {
                                // An empty name or a gender of 2 opens the profile editor, and the
                                // login steps below still run.
                                if (StringUtil.emptyOrNull(userModel.name) || userModel.gender == 2) {
                                    ActivityController.openEditUserInfoActivity(getActivity(), userModel, false);
                                }
                                // The token and id are saved before the events go out, so
                                // subscribers that read them on delivery see the new values.
                                SharedSqliteUtils.addEncryptedToken(userModel.encrypted_token);
                                SharedSqliteUtils.addCYUserId(userModel.id);
                                EventBus.getDefault().post(new TripListUpdate());
                                EventBus.getDefault().post(new UserHomeUpdate());
                                // LoginStateChanged makes a subscribed LoginActivity or
                                // RegisterActivity finish.
                                EventBus.getDefault().post(new LoginStateChanged());
                                ToastUtil.show("登录成功");
                                MobclickAgentUtil.onEvent("ctrip_login");
                                if (mDialog != null){
                                    mDialog.dismiss();
                                }
                            } else if (mDialog != null) {
                                mDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            ToastUtil.show("登录失败");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only closes the dialog, and no message is shown.
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                }), "users.json");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}

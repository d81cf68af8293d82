/*
 * Runs a two-page sign-up by mobile number: page one takes the number and an SMS code, page two a
 * password. Each network step builds a request through LoginService, registers one of the four
 * callback objects with a CtripViewDataHandler keyed by that request's token, and passes the
 * handler to ThreadPool; the callback's success or fail then moves the flow on. The steps share
 * mobileNum, verifycount, the VerifyCodeCacheBean fields that callbacks read result codes, uID and
 * token from, and one non-cancelable ProgressDialog. After a Ctrip login or registration succeeds,
 * the user's profile is posted to the app's own server, its returned tokens are stored, and update
 * events are broadcast.
 */
package com.bradalor.inspiration.activities.login.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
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
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;

import ctrip.business.base.enumclass.LoginEntranceEnum;
import ctrip.business.base.enumclass.LoginTypeEnum;
import ctrip.business.base.enumclass.LoginWayEnum;
import ctrip.business.base.logical.ResponseModel;
import ctrip.business.base.logical.SenderResultModel;
import ctrip.business.base.logical.ThreadPool;
import ctrip.business.login.CTLoginManager;
import ctrip.business.login.businessmodel.BasicItemSettingModel;
import ctrip.business.login.businessmodel.UserInfoViewModel;
import ctrip.business.login.cachebean.LoginCacheBean;
import ctrip.business.login.cachebean.VerifyCodeCacheBean;
import ctrip.business.login.sender.LoginService;
import ctrip.business.login.util.LoginUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment {
    protected LinearLayout mRegist1Layout;
    protected LinearLayout mRegist2Layout;
    /**
     * Holds 1 or 2 as set by initViewWithRegistPage, which calls invalidateOptionsMenu right after
     * so the menu is rebuilt against the new value.
     */
    public int currentStep;//注册过程的步骤
    private EditText phoneView;
    private EditText passwordView;
    private EditText verificationCodeView;
    private TextView sendView;
    private Button nextStepBtn;
    private Button finishedRegBtn;
    private TimeCount time;
    /**
     * Assigned only in sendPhoneNumberRequest, so sendVerifyCodeRequest refuses to run until the
     * user has tapped send at least once; initViewWithRegistPage(1) writes it back into phoneView.
     */
    private String mobileNum = "";
    /**
     * Set true on each countdown tick and false when the countdown finishes.
     */
    private boolean isCounting = false;
    /**
     * Each step stores VerifyCodeCacheBean.getInstance() in its own field so its callback reads
     * result, uID or token from the bean that request filled.
     */
    private VerifyCodeCacheBean vccachebean;
    private VerifyCodeCacheBean vccachebean_sv;
    private VerifyCodeCacheBean vccachebean_rt;
    /**
     * One dialog is shared by the verify, login and register steps; it is not cancelable, so only
     * a callback or the app-server reply closes it.
     */
    ProgressDialog mDialog;
    /**
     * Counts wrong-code attempts, both local format rejects and server 302 replies; it returns to
     * 0 whenever a new code is sent successfully, and once it reaches 5 no further code is
     * accepted.
     */
    private int verifycount = 0;


    @Override
    public int getLayoutResId() {
        return R.layout.layout_fragment_registered;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mRegist1Layout = (LinearLayout) rootView.findViewById(R.id.login1_input_layout);
        mRegist2Layout = (LinearLayout) rootView.findViewById(R.id.login2_input_layout);
        phoneView = (EditText) rootView.findViewById(R.id.phoneView);
        passwordView = (EditText) rootView.findViewById(R.id.passwordView);
        verificationCodeView = (EditText) rootView.findViewById(R.id.verificationCodeView);
        sendView = (TextView) rootView.findViewById(R.id.sendView);
        // 60000 ms in total with a 1000 ms tick, so the send control stays disabled for 60 seconds
        // and shows the seconds left; it is started only when a code has been sent successfully.
        time = new TimeCount(60000, 1000);//构造CountDownTimer对象
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhoneNumberRequest();
            }
        });
        // Built once here; every callback assumes mDialog is non-null.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCancelable(false);
        nextStepBtn = (Button) rootView.findViewById(R.id.nextStepBtn);
        finishedRegBtn = (Button) rootView.findViewById(R.id.finishedRegBtn);
        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCodeRequest();
            }
        });
        finishedRegBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRegister();
            }
        });
        // The flow always opens on the number-and-code page.
        initViewWithRegistPage(1);

    }

    /**
     * Switches between the two pages; any value other than 1 or 2 still stores currentStep and
     * refreshes the menu but leaves visibility unchanged.
     */
    public void initViewWithRegistPage(int currentStep) {
        this.currentStep = currentStep;
        getActivity().invalidateOptionsMenu();
        switch (currentStep) {
            case 1:
                mRegist1Layout.setVisibility(View.VISIBLE);
                mRegist2Layout.setVisibility(View.GONE);
                // When coming back to page one after a number was sent, the number is refilled and
                // any stale code is cleared.
                if (!StringUtil.emptyOrNull(mobileNum)) {
                    phoneView.setText(mobileNum);
                    verificationCodeView.setText("");
                }
                break;
            case 2:
                mRegist1Layout.setVisibility(View.GONE);
                mRegist2Layout.setVisibility(View.VISIBLE);
                // The password is cleared each time page two is shown, so nothing typed earlier
                // carries over.
                passwordView.setText("");
                passwordView.requestFocus();
                break;
        }
    }

    //step1 通过手机号码发获取验证码
    private void sendPhoneNumberRequest() {
        // Stored before validation, so whatever was typed here becomes the number that step two
        // checks against.
        mobileNum = phoneView.getText().toString();
        if (StringUtil.emptyOrNull(mobileNum)) {
            ToastUtil.show("请输入手机号码");
        } else if (LoginUtil.isMobileNumber_login(mobileNum) == 0) {
            ToastUtil.show("手机号码不正确");
        } else if (!mobileNum.startsWith("1")) {
            ToastUtil.show("该手机号码不是大陆手机，请确认你输入的手机号码正确");
        } else {
            if (getActivity() != null) {
                vccachebean = VerifyCodeCacheBean.getInstance();
                // Cleaning the bean before sending means the fail callback reads the result of
                // this request rather than an earlier one.
                vccachebean.clean();
                SenderResultModel resultModel = LoginService.getInstance().sendGetVerifyCode(mobileNum, 102, vccachebean);
                // Unlike the later steps, bussinessStar is not called here, so no progress dialog
                // appears while the code is being sent.
                CtripViewDataHandler ctripViewDataHandler = new CtripViewDataHandler(resultModel.getToken());
                ctripViewDataHandler.addServerInterface(sendPhoneNumberCallBack);
                ctripViewDataHandler.setmIsGoback(true);
                ThreadPool.getInstance().getResponseModel(resultModel.getToken(), ctripViewDataHandler, Message.obtain());
                // Focus moves to the code field at once, without waiting for the send to finish.
                verificationCodeView.requestFocus();
            }
        }
    }

    public static Fragment newInstance(Bundle extras) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    //    step2 发送验证码
    public void sendVerifyCodeRequest() {
        // Checks the stored mobileNum rather than the field's current text, so the number must
        // have gone through the send step first.
        if (StringUtil.emptyOrNull(mobileNum)) {
            ToastUtil.show("请输入手机号码");
        } else {
            String verifycode = verificationCodeView.getText().toString();
            if (StringUtil.emptyOrNull(verifycode)) {
                ToastUtil.show("请输入验证码");
            } else {
                // Worked case: with verifycount at 0 to 4 the code is format-checked; each local
                // reject adds one, and after the fifth reject (count 5) the next tap shows the
                // expired-code message without any request.
                if (verifycount < 5) {
                    if (LoginUtil.isVerifyCode(verifycode, 6) == 0) {
                        ToastUtil.show("验证码不正确");
                        verifycount++;
                        return;
                    }
                } else {
                    ToastUtil.show("您输入的验证码已过期，请重新获取");
                    return;
                }

                // The server check runs only after the local checks pass, so a malformed code
                // never reaches the network.
                if (getActivity() != null) {
                    vccachebean_sv = VerifyCodeCacheBean.getInstance();
                    vccachebean_sv.clean();
                    SenderResultModel resultModel = LoginService.getInstance().sendCheckVerifyCode(mobileNum, verifycode, 102,
                            vccachebean_sv);
                    CtripViewDataHandler ctripViewDataHandler = new CtripViewDataHandler(resultModel.getToken());
                    ctripViewDataHandler.addServerInterface(sendVerifyCodeCallBack);
                    // Called by hand so the progress dialog is showing while the check runs; the
                    // success and fail callbacks dismiss it.
                    sendVerifyCodeCallBack.bussinessStar(resultModel);
                    ctripViewDataHandler.setmIsGoback(true);
                    ThreadPool.getInstance().getResponseModel(resultModel.getToken(), ctripViewDataHandler, Message.obtain());
                }
            }
        }
    }

    //step3 通过token号登录
    private void sendLoginByTokenRequest() {
        // Reached only from the already-registered dialog; the bean is not cleaned, because the
        // login reads the token that the successful verify step left in it.
        if (getActivity() != null) {
            vccachebean_rt = VerifyCodeCacheBean.getInstance();
            SenderResultModel resultModel = LoginService.getInstance().sendLoginByMobileAuthToken(vccachebean_rt.token, LoginTypeEnum.Other,
                    LoginEntranceEnum.Other, LoginWayEnum.Other);
            CtripViewDataHandler ctripViewDataHandler = new CtripViewDataHandler(resultModel.getToken());
            ctripViewDataHandler.addServerInterface(sendLoginByTokenCallBack);
            sendLoginByTokenCallBack.bussinessStar(resultModel);
            ctripViewDataHandler.setmIsGoback(true);
            ThreadPool.getInstance().getResponseModel(resultModel.getToken(), ctripViewDataHandler, Message.obtain());

        }
    }

    //step4 完成注册
    public void finishRegister() {

        String pwd = passwordView.getText().toString();
        if (StringUtil.emptyOrNull(pwd)) {
            ToastUtil.show("请输入密码");
        } else if (pwd.length() >= 6 && pwd.getBytes().length <= 40 && LoginUtil.isPassword(pwd) != 0) {
            if (getActivity() != null) {
                // As in the login step, the bean is not cleaned, since registration needs the
                // token left by the verify step.
                vccachebean_rt = VerifyCodeCacheBean.getInstance();
                SenderResultModel resultModel = LoginService.getInstance().sendRegisterByMobileAuthToken(vccachebean_rt.token, pwd);
                CtripViewDataHandler ctripViewDataHandler = new CtripViewDataHandler(resultModel.getToken());
                ctripViewDataHandler.addServerInterface(sendRegistCallBack);
                sendRegistCallBack.bussinessStar(resultModel);
                ctripViewDataHandler.setmIsGoback(true);
                ThreadPool.getInstance().getResponseModel(resultModel.getToken(), ctripViewDataHandler, Message.obtain());
            }
        } else {
            ToastUtil.show("密码需为6-20位字母、数字和符号");
        }
    }

    //定义倒计时类
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // After 60 seconds the user can request a new code again.
            isCounting = false;
            sendView.setEnabled(true);
            sendView.setText("重发验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            isCounting = true;
            // Example: millisUntilFinished 45300 divided by 1000 in integer arithmetic gives 45,
            // so the control reads "45s后可重发" and stays disabled.
            sendView.setText("  " + millisUntilFinished / 1000 + "s后可重发  ");
            sendView.setEnabled(false);
        }
    }

    /**
     * Handles the send-code reply; on success, verifycount resets so the new code gets a fresh
     * five attempts, and the countdown starts. Because the countdown starts only on success, a
     * failed send can be retried at once.
     */
    private CtripServerInterfaceNormal sendPhoneNumberCallBack = new CtripServerInterfaceNormal() {
        @Override
        public void bussinessStar(SenderResultModel resultModel) {
            super.bussinessStar(resultModel);
        }

        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isGoback) {
            verifycount = 0;
            time.start();// 开始计时
        }

        @Override
        public void bussinessFail(String token, ResponseModel responseModel, boolean isGoback) {
            // Guards against a reply that arrives after the fragment is detached, since
            // getResources on a detached fragment throws.
            if (getActivity() != null) {
                if (isAdded()) {
                    LogUtils.d(responseModel.getErrorInfo());
                    // The result code is read from the bean this request filled; 303 and 301 get
                    // the messages shown, and any other code gets the generic send-failure
                    // message.
                    if (303 == vccachebean.result) {
                        if (getResources() != null) {
                            ToastUtil.show("每隔60s才能获取一次动态密码");
                        }
                    } else if (301 == vccachebean.result) {
                        ToastUtil.show("该手机验证次数已达上限，请稍候再试");
                    } else {
                        ToastUtil.show("验证短信发送失败");
                    }
                    MobclickAgentUtil.onEvent("Register", "error");
                }
            }
        }


        @Override
        public void bussinessCancel(String token, ResponseModel responseModel) {
            super.bussinessCancel(token, responseModel);
        }
    };
    /**
     * Handles the server code check: success either opens page two or offers a direct login,
     * depending on uID.
     */
    private CtripServerInterfaceNormal sendVerifyCodeCallBack = new CtripServerInterfaceNormal() {
        @Override
        public void bussinessStar(SenderResultModel resultModel) {
            super.bussinessStar(resultModel);
            mDialog.setMessage(getString(R.string.verify_code));
            mDialog.show();
        }

        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isGoback) {
            mDialog.dismiss();
            // On the success path, only a result of 0 leads anywhere; any other value just closes
            // the dialog without a message.
            if (vccachebean_sv.result == 0) {
                //如果验证成功，判断uID是不是空，如果uID为空，说明没有注册，不为空说明已经注册过
                if (StringUtil.emptyOrNull(vccachebean_sv.uID)) {
                    initViewWithRegistPage(2);
                } else {
                    // The dialog cannot be cancelled and has only the login button, so its one
                    // exit is sendLoginByTokenRequest.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(null).setMessage("此手机号已注册携程账户").setPositiveButton("直接登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendLoginByTokenRequest();
                        }
                    }).setCancelable(false);
                    builder.show();
                }
            }
        }

        @Override
        public void bussinessFail(String token, ResponseModel responseModel, boolean isGoback) {
            mDialog.dismiss();
            if (304 == vccachebean_sv.result) {
                ToastUtil.show("您输入的验证码已过期，请重新获取");
            } else if (302 == vccachebean_sv.result) {
                ToastUtil.show("验证码不正确");
                // Server rejects count toward the same limit of five as local format rejects; for
                // example, three local rejects plus two 302 replies reach 5.
                verifycount++;
            } else if (301 == vccachebean_sv.result) {
                ToastUtil.show("该手机已超过尝试限制，请稍候再试");
            } else {
                ToastUtil.show("验证短信发送失败");
            }
        }

        @Override
        public void bussinessCancel(String token, ResponseModel responseModel) {
            super.bussinessCancel(token, responseModel);
        }
    };
    /**
     * Handles login with the verify token; success leaves the dialog open, and
     * postDataToSelfServer closes it once the app server replies.
     */
    private CtripServerInterfaceNormal sendLoginByTokenCallBack = new CtripServerInterfaceNormal() {

        @Override
        public void bussinessStar(SenderResultModel resultModel) {
            super.bussinessStar(resultModel);
            mDialog.setMessage(getResources().getString(com.bradalor.inspiration.R.string.login_doing));
            mDialog.show();
        }

        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isGoback) {
            postDataToSelfServer("登录成功");
            MobclickAgentUtil.onEvent("ctrip_login");
        }

        @Override
        public void bussinessFail(String token, ResponseModel responseModel, boolean isGoback) {
            // This fail handler calls the base fail before closing the dialog, unlike the register
            // one, which shows its own message.
            super.bussinessFail(token, responseModel, isGoback);
            mDialog.dismiss();
            MobclickAgentUtil.onEvent("Register", "error");
        }

        @Override
        public void bussinessCancel(String token, ResponseModel responseModel) {
            super.bussinessCancel(token, responseModel);
            mDialog.dismiss();
        }
    };
    /**
     * Handles account creation; on success the same app-server sync as login runs, with a
     * different toast text.
     */
    private CtripServerInterfaceNormal sendRegistCallBack = new CtripServerInterfaceNormal() {
        @Override
        public void bussinessStar(SenderResultModel resultModel) {
            super.bussinessStar(resultModel);
            mDialog.setMessage(getString(R.string.verify_password));
            mDialog.show();
        }

        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isGoback) {
            postDataToSelfServer("注册成功");
            MobclickAgentUtil.onEvent("ctrip_register");

        }

        @Override
        public void bussinessFail(String token, ResponseModel responseModel, boolean isGoback) {
            mDialog.dismiss();
            // Shows the server's registration message from LoginCacheBean when it has one,
            // otherwise a generic failure toast.
            LoginCacheBean cacheBean = LoginCacheBean.getInstance();
            if (!StringUtil.emptyOrNull(cacheBean.regMsgString)) {
                ToastUtil.show(cacheBean.regMsgString);
            } else {
                ToastUtil.show("注册失败");
            }
            MobclickAgentUtil.onEvent("Register", "error");
        }

        @Override
        public void bussinessCancel(String token, ResponseModel responseModel) {
            super.bussinessCancel(token, responseModel);
        }
    };

    /**
     * Syncs the Ctrip user to the app's own server and finishes the flow for both login and
     * registration; message is the toast shown on success. It does nothing when CTLoginManager has
     * no user info.
     */
    private void postDataToSelfServer(final String message) {

        UserInfoViewModel userInfoViewModel = CTLoginManager.getInstance().getUserInfoModel();
        if (userInfoViewModel != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", userInfoViewModel.userName);
                jsonObject.put("gender", userInfoViewModel.gender);
                jsonObject.put("umeng_token", SharedSqliteUtils.getUmengToken());
                jsonObject.put("email", userInfoViewModel.email);
                jsonObject.put("ctrip_uid", userInfoViewModel.userID);
                // Only the first icon becomes photo_url; with no icons the key is left out of the
                // body.
                if (userInfoViewModel.userIconList != null && userInfoViewModel.userIconList.size() > 0) {
                    BasicItemSettingModel item = userInfoViewModel.userIconList.get(0);
                    String userImageUrl = item.itemValue;
                    jsonObject.put("photo_url", userImageUrl);
                }
                jsonObject.put("ctrip_authentication", userInfoViewModel.authentication);
                // "users.json" is used both as the request path and as the tag passed to
                // addToRequestQueue.
                AppClientManager.addToRequestQueue(AppClientManager.postRequest("users.json", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The reply's "data" string is parsed with Gson into UserModel; if
                            // "data" is missing, a JSONException is thrown and the catch below
                            // reports failure.
                            String dataStr = response.getString("data");
                            UserModel userModel = GsonHelper.getGsonInstance().fromJson(dataStr, UserModel.class);
                            if (userModel != null) {
                                // A missing name or gender 2 forces gender to 2, records
                                // needCompleteInfo, and opens the profile editor; the token
                                // storage and events below still run afterwards.
                                if (StringUtil.emptyOrNull(userModel.name) || userModel.gender == 2) {
                                    userModel.gender = 2;
                                    SharedSqlite.getInstance().addValue("needCompleteInfo", true);
                                    ActivityController.openEditUserInfoActivity(getActivity(), userModel, false);
                                }
                                // The server's encrypted token and user id are stored before the
                                // three events are posted, so listeners refreshing trip list, user
                                // home and login state see the new login.
                                SharedSqliteUtils.addEncryptedToken(userModel.encrypted_token);
                                SharedSqliteUtils.addCYUserId(userModel.id);
                                EventBus.getDefault().post(new TripListUpdate());
                                EventBus.getDefault().post(new UserHomeUpdate());
                                EventBus.getDefault().post(new LoginStateChanged());
                                ToastUtil.show(message);
                                MobclickAgentUtil.onEvent("Register", "success");
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                            } else {
                                mDialog.dismiss();
                                ToastUtil.show("登录失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mDialog.dismiss();
                            ToastUtil.show("登录失败");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.dismiss();
                        ToastUtil.show("登录失败");
                    }
                }), "users.json");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Runs a two-step phone registration against the Ctrip login service. Step one sends an SMS code
 * to the phone and checks it. Step two takes a password and registers, or, if the number already
 * has an account, offers to log in with the verified token. Each request follows the same path: a
 * LoginService send call returns a SenderResultModel token, a CtripViewDataHandler bound to that
 * token gets one callback, and ThreadPool dispatches it. The callbacks read result codes from
 * VerifyCodeCacheBean fields. After login or registration succeeds, postDataToSelfServer posts the
 * profile to users.json, saves the returned token and id, and posts update events.
 */
package com.bradalor.inspiration.activitys.login.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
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
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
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

/**
 * Keeps registration state across the asynchronous callbacks. mobileNum is fixed when a code is
 * sent, verifycount counts rejected codes, and currentStep records which of the two input layouts
 * is showing.
 */
public class RegisterFragment extends BaseFragment {

    /**
     * Phone and code inputs for step one. mRegist2Layout holds the password input for step two,
     * and initViewWithRegistPage shows exactly one of them.
     */
    protected LinearLayout mRegist1Layout;
    protected LinearLayout mRegist2Layout;

    private EditText phoneView;
    private TextView sendView;

    private EditText verificationCodeView;
    private EditText passwordView;
    private Button nextStepBtn;
    private Button finishedRegBtn;

    /**
     * Sixty-second resend countdown. It is started only when a code send succeeds, and it disables
     * sendView until it finishes.
     */
    private TimeCount time;

    /**
     * Set before invalidateOptionsMenu is called, so the activity's menu is rebuilt after the step
     * has already changed.
     */
    public int currentStep;

    private VerifyCodeCacheBean vccachebean; // 获取验证码结果保存
    private VerifyCodeCacheBean vccachebean_sv; // 验证码保存
    private VerifyCodeCacheBean vccachebean_rt; // token读取

    /**
     * One progress dialog shared by the verify, login and register requests. It is not cancelable,
     * so each of those request paths has to dismiss it itself.
     */
    ProgressDialog mDialog;

    /**
     * Starts empty, so sendVerifyCodeRequest refuses to run until a code has been requested. It
     * holds the number captured at send time; editing phoneView afterwards does not change which
     * number is verified.
     */
    private String mobileNum = "";
    private boolean isCounting = false;

    /**
     * Count of rejected codes for the current send. With 0 after a send, four wrong codes give 4;
     * a fifth wrong code gives 5, and every later press then shows the expired message without
     * sending anything until a new code is requested.
     */
    private int verifycount = 0;

    @Override
    public int getRootViewLayoutId() {
        return R.layout.layout_fragment_registered;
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

        // 60000 ms in total with 1000 ms ticks. onTick divides by 1000 using integer division, so
        // 59999 ms remaining shows as 59s.
        time = new TimeCount(60000, 1000);

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhoneNumberRequest();
            }
        });

        mDialog = new ProgressDialog(getActivity());
        // Back presses cannot close the dialog while a request is running.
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
        // Every new view starts on the phone and code step.
        initViewWithRegistPage(1);
    }

    /**
     * Switches the visible step. Step 1 reloads the captured number, and step 2 clears the
     * password and focuses it. Any other value only updates currentStep.
     */
    public void initViewWithRegistPage(int step) {
        currentStep = step;
        getActivity().invalidateOptionsMenu();
        switch (step) {
            case 1:
                mRegist1Layout.setVisibility(View.VISIBLE);
                mRegist2Layout.setVisibility(View.GONE);
                // Runs only when a number was captured earlier, as when returning to step one. It
                // refills the phone field and clears the old code.
                if (!StringUtil.emptyOrNull(mobileNum)) {
                    phoneView.setText(mobileNum);
                    verificationCodeView.setText("");
                }
                break;

            case 2:
                mRegist1Layout.setVisibility(View.GONE);
                mRegist2Layout.setVisibility(View.VISIBLE);
                passwordView.setText("");
                passwordView.requestFocus();
                break;
        }
    }

    /**
     * Inner countdown that can touch sendView and isCounting in the fragment. Its ticks keep the
     * button disabled with the seconds left, and onFinish enables it again with the resend label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            isCounting = false;
            sendView.setEnabled(true);
            sendView.setText("重发验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isCounting = true;
            sendView.setText("  " + millisUntilFinished / 1000 + "s后可重发  ");
            sendView.setEnabled(false);
        }
    }

    /* 发送手机验证码 */
    private void sendPhoneNumberRequest() {

        // Read when the button is pressed. This becomes the number used by all later requests.
        mobileNum = phoneView.getText().toString();

        if (StringUtil.emptyOrNull(mobileNum)) {
            ToastUtil.show("请输入手机号码");
        } else if (LoginUtil.isMobileNumber_login(mobileNum) == 0) {
            ToastUtil.show("手机号码不正确");
        } else if (!mobileNum.startsWith("1")) {
            ToastUtil.show("该手机号码不是大陆手机，请确认你输入的手机号码正确");
        } else if (!DeviceInfoUtil.checkIfCPUNotX86()) {
            ToastUtil.show(R.string.network_error);

        } else {

            // Skipped when the fragment is not attached to an activity, so no request is sent.
            if (getActivity() != null) {
                vccachebean = VerifyCodeCacheBean.getInstance();
                // Cleared first so result codes from an earlier request cannot be read by this
                // request's callback.
                vccachebean.clean();
                SenderResultModel resultModel = LoginService.getInstance().sendGetVerifyCode(mobileNum, 102, vccachebean);
                CtripViewDataHandler ctripViewDataHandler = new CtripViewDataHandler(resultModel.getToken());
                ctripViewDataHandler.addServerInterface(sendPhoneNumberCallBack);
                ctripViewDataHandler.setmIsGoback(true);
                // bussinessStar is not called by hand here, unlike the other requests, so no
                // progress dialog appears while the SMS is sent.
                ThreadPool.getInstance().getResponseModel(resultModel.getToken(), ctripViewDataHandler, Message.obtain());
            }
        }
    }

    private CtripServerInterfaceNormal sendPhoneNumberCallBack = new CtripServerInterfaceNormal() {

        @Override
        public void bussinessStar(SenderResultModel resultModel) {
            super.bussinessStar(resultModel);
        }

        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isGoback) {
            // A fresh code resets the wrong-attempt count and starts the countdown that blocks
            // resending.
            verifycount = 0;
            time.start();
        }

        @Override
        public void bussinessFail(String token, ResponseModel responseModel, boolean isGoback) {
            LogUtils.d(responseModel.getErrorInfo());
            // The failure reason comes from vccachebean.result, not from responseModel. 303 and
            // 301 get their own messages, and any other code gets the generic send-failure toast.
            if (303 == vccachebean.result) {
                if (getResources() != null)
                    ToastUtil.show("每隔60s才能获取一次动态密码");
            } else if (301 == vccachebean.result) {
                ToastUtil.show("该手机验证次数已达上限，请稍候再试");
            } else {
                ToastUtil.show("验证短信发送失败");
            }
        }

        @Override
        public void bussinessCancel(String token, ResponseModel responseModel) {
            super.bussinessCancel(token, responseModel);
        }
    };

    /* 验证手机验证码 */
    public void sendVerifyCodeRequest() {
        if (StringUtil.emptyOrNull(mobileNum)) {
            ToastUtil.show("请输入手机号码");
        } else {

            String verifycode = verificationCodeView.getText().toString();
            if (StringUtil.emptyOrNull(verifycode)) {
                ToastUtil.show("请输入验证码");
            } else if (verifycount >= 5) {
                ToastUtil.show("您输入的验证码已过期，请重新获取");
            } else {

                // A code that fails the six-character check counts as a wrong attempt without any
                // network call.
                if (LoginUtil.isVerifyCode(verifycode, 6) == 0) {
                    ToastUtil.show("验证码不正确");
                    verifycount = verifycount + 1;
                    return;
                }

                if (getActivity() != null) {
                    vccachebean_sv = VerifyCodeCacheBean.getInstance();
                    vccachebean_sv.clean();
                    SenderResultModel resultModel = LoginService.getInstance().sendCheckVerifyCode(mobileNum, verifycode, 102, vccachebean_sv);
                    CtripViewDataHandler ctripViewDataHandler = new CtripViewDataHandler(resultModel.getToken());
                    ctripViewDataHandler.addServerInterface(sendVerifyCodeCallBack);
                    // Called directly so the verify dialog shows before the request is dispatched.
                    sendVerifyCodeCallBack.bussinessStar(resultModel);
                    ctripViewDataHandler.setmIsGoback(true);
                    ThreadPool.getInstance().getResponseModel(resultModel.getToken(), ctripViewDataHandler, Message.obtain());
                }
            }
        }
    }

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
            // Only result 0 continues. An empty uID means the number is new, so step 2 opens. A
            // non-empty uID means the number is registered, so the login prompt is shown. Any
            // other result just closes the dialog.
            if (vccachebean_sv.result == 0) {
                if (StringUtil.emptyOrNull(vccachebean_sv.uID)) {
                    initViewWithRegistPage(2);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(null).setMessage("此号码已被注册").setPositiveButton("直接登录", new DialogInterface.OnClickListener() {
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
            // 302 is the server's wrong-code result and adds to verifycount, just as the local
            // format check does. 301 and 304 have their own messages.
            if (301 == vccachebean_sv.result) {
                ToastUtil.show("该手机已超过尝试限制，请稍候再试");
            } else if (302 == vccachebean_sv.result) {
                ToastUtil.show("验证码不正确");
                verifycount = verifycount + 1;
            } else if (304 == vccachebean_sv.result) {
                ToastUtil.show("您输入的验证码已过期，请重新获取");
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
     * Logs in with the mobile auth token held in VerifyCodeCacheBean. It is reached only from the
     * already-registered prompt, after a successful code check.
     */
    private void sendLoginByTokenRequest() {

        /* token登录 */
        if (getActivity() != null) {
            vccachebean_rt = VerifyCodeCacheBean.getInstance();
            // Uses the token field of the VerifyCodeCacheBean instance, which comes after the
            // verify step. The login type, entrance and way are all Other.
            SenderResultModel resultModel = LoginService.getInstance().sendLoginByMobileAuthToken(vccachebean_rt.token, LoginTypeEnum.Other, LoginEntranceEnum.Other, LoginWayEnum.Other);
            CtripViewDataHandler ctripViewDataHandler = new CtripViewDataHandler(resultModel.getToken());
            ctripViewDataHandler.addServerInterface(sendLoginByTokenCallBack);
            sendLoginByTokenCallBack.bussinessStar(resultModel);
            ctripViewDataHandler.setmIsGoback(true);
            ThreadPool.getInstance().getResponseModel(resultModel.getToken(), ctripViewDataHandler, Message.obtain());
        }
    }

    private CtripServerInterfaceNormal sendLoginByTokenCallBack = new CtripServerInterfaceNormal() {

        @Override
        public void bussinessStar(SenderResultModel resultModel) {
            super.bussinessStar(resultModel);
            mDialog.setMessage(getResources().getString(R.string.login_doing));
            mDialog.show();
        }

        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isGoback) {
            // The progress dialog is not dismissed here. It stays up until the users.json request
            // in postDataToSelfServer completes.
            postDataToSelfServer("登录成功"); // 登陆成功

            MobclickAgentUtil.onEvent("ctrip_login");
        }

        @Override
        public void bussinessFail(String token, ResponseModel responseModel, boolean isGoback) {
            super.bussinessFail(token, responseModel, isGoback);
            mDialog.dismiss();
        }

        @Override
        public void bussinessCancel(String token, ResponseModel responseModel) {
            super.bussinessCancel(token, responseModel);
            mDialog.dismiss();
        }
    };

    /* 后续注册 */
    public void finishRegister() {
        String pwd = passwordView.getText().toString();
        if (StringUtil.emptyOrNull(pwd)) {
            ToastUtil.show("请输入密码");
        } else if (pwd.length() < 6 || pwd.getBytes().length > 40 || LoginUtil.isPassword(pwd) == 0) {
            ToastUtil.show("密码需为6-20位字母、数字和符号");
        } else {
            if (getActivity() != null) {
                vccachebean_rt = VerifyCodeCacheBean.getInstance();
                // Sends the token saved from the code check together with the password. It does
                // not send mobileNum.
                SenderResultModel resultModel = LoginService.getInstance().sendRegisterByMobileAuthToken(vccachebean_rt.token, pwd);
                CtripViewDataHandler ctripViewDataHandler = new CtripViewDataHandler(resultModel.getToken());
                ctripViewDataHandler.addServerInterface(sendRegistCallBack);
                sendRegistCallBack.bussinessStar(resultModel);
                ctripViewDataHandler.setmIsGoback(true);
                ThreadPool.getInstance().getResponseModel(resultModel.getToken(), ctripViewDataHandler, Message.obtain());
            }
        }
    }

    private CtripServerInterfaceNormal sendRegistCallBack = new CtripServerInterfaceNormal() {
        @Override
        public void bussinessStar(SenderResultModel resultModel) {
            super.bussinessStar(resultModel);
            mDialog.setMessage(getString(R.string.verify_password));
            mDialog.show();
        }

        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isGoback) {
            // As with login, the dialog stays up. postDataToSelfServer dismisses it once the
            // users.json response or error arrives.
            postDataToSelfServer("注册成功"); // 注册成功

            MobclickAgentUtil.onEvent("ctrip_register");
        }

        @Override
        public void bussinessFail(String token, ResponseModel responseModel, boolean isGoback) {
            mDialog.dismiss();
            /* 判断注册密码返回的信息，输入的密码与属性不匹配等错误原因 */
            LoginCacheBean cacheBean = LoginCacheBean.getInstance();
            if (!StringUtil.emptyOrNull(cacheBean.regMsgString)) {
                ToastUtil.show(cacheBean.regMsgString);
            } else {
                ToastUtil.show("注册失败");
            }
        }

        @Override
        public void bussinessCancel(String token, ResponseModel responseModel) {
            super.bussinessCancel(token, responseModel);
        }
    };

    /**
     * Sends the logged-in Ctrip profile to the app's own users.json endpoint, then saves the
     * returned identity. message is the toast shown when that succeeds. Nothing happens when
     * CTLoginManager has no user info.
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

                // Only the first icon is sent as photo_url. When the list is null or empty the key
                // is left out.
                if (userInfoViewModel.userIconList != null && userInfoViewModel.userIconList.size() > 0) {
                    BasicItemSettingModel item = userInfoViewModel.userIconList.get(0);
                    String userImageUrl = item.itemValue;
                    jsonObject.put("photo_url", userImageUrl);
                }
                jsonObject.put("ctrip_authentication", userInfoViewModel.authentication);

                // The request is queued with the tag users.json. Both listeners close the dialog,
                // and a failure shows the network-error toast.
                AppClientManager.addToRequestQueue(AppClientManager.postRequest("users.json",jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws JSONException when "data" is absent. That is caught
                            // below, where the dialog is dismissed and an error is shown.
                            String dataStr = response.getString("data");
                            // data is parsed as a JSON string into UserModel with the shared Gson
                            // instance.
                            UserModel userModel = GsonHelper.getGsonInstance().fromJson(dataStr, UserModel.class);
                            if (userModel != null) {
                                // An empty name or a gender of 2 opens the profile editor. The
                                // token and id below are still saved and the events still posted.
                                if(StringUtil.emptyOrNull(userModel.name)|| userModel.gender ==2){
                                    ActivityController.openEditUserInfoActivity(getActivity(), userModel, false);
                                }
                                // Both values are saved before the three events are posted.
                                SharedSqliteUtils.addEncryptedToken(userModel.encrypted_token);
                                SharedSqliteUtils.addCYUserId(userModel.id);
                                EventBus.getDefault().post(new TripListUpdate());
                                EventBus.getDefault().post(new UserHomeUpdate());
                                EventBus.getDefault().post(new LoginStateChanged());
                                ToastUtil.show(message);
                                if (mDialog != null) {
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
                            ToastUtil.show(R.string.network_error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        ToastUtil.show(R.string.network_error);
                    }
                }), "users.json");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

// Stand-in for the Ctrip login SDK's LoginService (not served): a plain sign-in with no network. Each send
// does its work at once, stores the ResponseModel under a new business token (BusinessController) and
// returns that token; the caller then has ThreadPool deliver it to its Handler.
// - sendLogin: any non-empty account name and password signs in as that account; otherwise it fails.
// - Register by phone: sendGetVerifyCode hands out a random 6-digit code for the number (there is no SMS:
//   getSentVerifyCode reads it), sendCheckVerifyCode accepts only that code and issues a one-time auth
//   token, with which sendLoginByMobileAuthToken signs in and sendRegisterByMobileAuthToken registers the
//   number and signs in.
package ctrip.business.login.sender;

import ctrip.business.base.enumclass.LoginEntranceEnum;
import ctrip.business.base.enumclass.LoginTypeEnum;
import ctrip.business.base.enumclass.LoginWayEnum;
import ctrip.business.base.logical.BusinessController;
import ctrip.business.base.logical.ResponseModel;
import ctrip.business.base.logical.SenderResultModel;
import ctrip.business.login.CTLoginManager;
import ctrip.business.login.cachebean.LoginCacheBean;
import ctrip.business.login.cachebean.VerifyCodeCacheBean;
import ctrip.business.login.util.LoginUtil;
import ctrip.foundation.util.StringUtil;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class LoginService {

    public static final int ERROR_LOGIN_FAILED = 2001;
    public static final int ERROR_VERIFY_CODE_FAILED = 2002;
    public static final int ERROR_AUTH_TOKEN_INVALID = 2003;

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_CODE_WRONG = 302;
    public static final int RESULT_CODE_EXPIRED = 304;

    private static LoginService instance;

    private final AtomicLong sequence = new AtomicLong();
    private final SecureRandom random = new SecureRandom();
    /** Mobile number -> code handed out for it and not yet used. */
    private final Map<String, String> verifyCodes = Collections.synchronizedMap(new HashMap<String, String>());
    /** One-time auth token -> the mobile number it was issued for. */
    private final Map<String, String> authTokens = Collections.synchronizedMap(new HashMap<String, String>());
    /** Mobile numbers registered in this run. */
    private final Set<String> registeredMobiles = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized LoginService getInstance() {
        if (instance == null) {
            instance = new LoginService();
        }
        return instance;
    }

    public SenderResultModel sendLogin(String userName, String password) {
        if (StringUtil.emptyOrNull(userName) || StringUtil.emptyOrNull(password)) {
            return respond("sendLogin", ResponseModel.fail(ERROR_LOGIN_FAILED, "user name or password missing"));
        }
        CTLoginManager.getInstance().loginAsMember(userName);
        return respond("sendLogin", ResponseModel.success());
    }

    public SenderResultModel sendGetVerifyCode(String mobile, int businessType, VerifyCodeCacheBean cacheBean) {
        if (LoginUtil.isMobileNumber_login(mobile) == 0) {
            cacheBean.result = RESULT_FAILED;
            return respond("sendGetVerifyCode", ResponseModel.fail(ERROR_VERIFY_CODE_FAILED, "invalid mobile number"));
        }
        verifyCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        cacheBean.result = RESULT_OK;
        return respond("sendGetVerifyCode", ResponseModel.success());
    }

    /** The code handed out for this number and not yet used, or null (what the SMS would carry). */
    public String getSentVerifyCode(String mobile) {
        return verifyCodes.get(mobile);
    }

    public SenderResultModel sendCheckVerifyCode(String mobile, String code, int businessType, VerifyCodeCacheBean cacheBean) {
        String expected = verifyCodes.get(mobile);
        if (expected == null) {
            cacheBean.result = RESULT_CODE_EXPIRED;
            return respond("sendCheckVerifyCode", ResponseModel.fail(ERROR_VERIFY_CODE_FAILED, "no verify code for this number"));
        }
        if (!expected.equals(code)) {
            cacheBean.result = RESULT_CODE_WRONG;
            return respond("sendCheckVerifyCode", ResponseModel.fail(ERROR_VERIFY_CODE_FAILED, "wrong verify code"));
        }
        verifyCodes.remove(mobile);
        String authToken = UUID.randomUUID().toString();
        authTokens.put(authToken, mobile);
        cacheBean.result = RESULT_OK;
        cacheBean.token = authToken;
        // The account of a registered number is the number itself (see loginAsMember).
        cacheBean.uID = registeredMobiles.contains(mobile) ? mobile : "";
        return respond("sendCheckVerifyCode", ResponseModel.success());
    }

    public SenderResultModel sendLoginByMobileAuthToken(String authToken, LoginTypeEnum loginType,
                                                         LoginEntranceEnum loginEntrance, LoginWayEnum loginWay) {
        String mobile = authToken == null ? null : authTokens.remove(authToken);
        if (mobile == null) {
            return respond("sendLoginByMobileAuthToken", ResponseModel.fail(ERROR_AUTH_TOKEN_INVALID, "invalid auth token"));
        }
        CTLoginManager.getInstance().loginAsMember(mobile);
        return respond("sendLoginByMobileAuthToken", ResponseModel.success());
    }

    public SenderResultModel sendRegisterByMobileAuthToken(String authToken, String password) {
        LoginCacheBean.getInstance().regMsgString = null;
        if (StringUtil.emptyOrNull(password) || authToken == null) {
            return respond("sendRegisterByMobileAuthToken", ResponseModel.fail(ERROR_AUTH_TOKEN_INVALID, "invalid auth token or password"));
        }
        String mobile = authTokens.remove(authToken);
        if (mobile == null) {
            return respond("sendRegisterByMobileAuthToken", ResponseModel.fail(ERROR_AUTH_TOKEN_INVALID, "invalid auth token"));
        }
        registeredMobiles.add(mobile);
        CTLoginManager.getInstance().loginAsMember(mobile);
        return respond("sendRegisterByMobileAuthToken", ResponseModel.success());
    }

    private SenderResultModel respond(String serviceName, ResponseModel responseModel) {
        String token = serviceName + "_" + sequence.incrementAndGet();
        BusinessController.putResponseModel(token, responseModel);
        return new SenderResultModel(token);
    }
}

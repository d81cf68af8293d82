// Stand-in for the Ctrip login SDK's CTLoginManager (not served): holds who is signed in. The state lives in
// memory and, once init has given a context, in the CTLoginSharePrefs file, so restoreLoginStatus brings it
// back. Sign-in itself goes through LoginService; nothing is sent anywhere.
package ctrip.business.login;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.business.comm.CommConfig;
import ctrip.business.login.businessmodel.UserInfoViewModel;
import ctrip.business.login.cache.CTLoginSharePrefs;
import ctrip.business.login.config.CTLoginConfig;
import ctrip.business.login.util.LoginUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class CTLoginManager {

    public enum Environment {
        PRD
    }

    private static CTLoginManager instance;

    private Environment environment;
    private CTLoginConfig.LoginStatusEnum loginStatus = CTLoginConfig.LoginStatusEnum.LogOUT;
    private UserInfoViewModel userInfoModel;

    public static synchronized CTLoginManager getInstance() {
        if (instance == null) {
            instance = new CTLoginManager();
        }
        return instance;
    }

    public synchronized void init(Context context, String appID) {
        CTLoginConfig.setApplication(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public synchronized void setChannelID(String channelID) {
    }

    public synchronized void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    /** The environment type of the one set; null before setEnvironment. */
    public synchronized CommConfig.EnvTypeEnum getCurrentEnvType() {
        return environment == Environment.PRD ? CommConfig.EnvTypeEnum.ENV_TYPE_PRODUCT : null;
    }

    /** The stored client ID (CTLoginConfig's default ID when none is stored); "" before init. */
    public String getClientID() {
        return CTLoginConfig.getApplication() == null ? "" : CTLoginConfig.getClientID();
    }

    public String getDefaultClientID() {
        return CTLoginConfig.__defaultClientID;
    }

    public synchronized CTLoginConfig.LoginStatusEnum getLoginStatus() {
        return loginStatus;
    }

    public synchronized boolean isLogined() {
        return loginStatus == CTLoginConfig.LoginStatusEnum.MemberLogin;
    }

    /** The signed-in user's profile, or null when no member is signed in. */
    public synchronized UserInfoViewModel getUserInfoModel() {
        return userInfoModel;
    }

    public synchronized String getUserID() {
        return userInfoModel == null ? "" : userInfoModel.userID;
    }

    /**
     * Signs the user with this account name in as a member (called by LoginService once a request
     * succeeds). The profile is built from the name: it is the user ID and user name, the e-mail when
     * it holds an '@', the mobile number when it is one; a fresh authentication ticket is issued.
     */
    public synchronized UserInfoViewModel loginAsMember(String accountName) {
        UserInfoViewModel model = new UserInfoViewModel();
        model.userID = accountName;
        model.userName = accountName;
        if (accountName.indexOf('@') > 0) {
            model.email = accountName;
        }
        if (LoginUtil.isMobileNumber_login(accountName) != 0) {
            model.mobilephone = accountName;
            model.bindedMobilePhone = accountName;
        }
        model.authentication = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        userInfoModel = model;
        loginStatus = CTLoginConfig.LoginStatusEnum.MemberLogin;
        saveLoginStatus();
        return model;
    }

    public synchronized void logOut() {
        userInfoModel = null;
        loginStatus = CTLoginConfig.LoginStatusEnum.LogOUT;
        saveLoginStatus();
    }

    /** Brings back the member login saved in the prefs file (needs init first). */
    public synchronized void restoreLoginStatus() {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return;
        }
        String status = prefs.getString(CTLoginConfig.LOGIN_STATUS_FLAG, null);
        String cache = prefs.getString(CTLoginConfig.OPTION_USERMODEL_CACHE, null);
        if (CTLoginConfig.LoginStatusEnum.MemberLogin.name().equals(status) && cache != null) {
            try {
                userInfoModel = fromJson(new JSONObject(cache));
                loginStatus = CTLoginConfig.LoginStatusEnum.MemberLogin;
            } catch (JSONException e) {
                userInfoModel = null;
                loginStatus = CTLoginConfig.LoginStatusEnum.LogOUT;
            }
        } else {
            userInfoModel = null;
            loginStatus = CTLoginConfig.LoginStatusEnum.LogOUT;
        }
    }

    private void saveLoginStatus() {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CTLoginConfig.LOGIN_STATUS_FLAG, loginStatus.name());
        if (userInfoModel != null) {
            try {
                editor.putString(CTLoginConfig.OPTION_USERMODEL_CACHE, toJson(userInfoModel).toString());
                editor.putString(CTLoginConfig.OPTION_USER_ID, userInfoModel.userID);
            } catch (JSONException e) {
                editor.remove(CTLoginConfig.OPTION_USERMODEL_CACHE);
            }
        } else {
            editor.remove(CTLoginConfig.OPTION_USERMODEL_CACHE);
            editor.remove(CTLoginConfig.OPTION_USER_ID);
        }
        editor.apply();
    }

    private static SharedPreferences getPrefs() {
        Context context = CTLoginConfig.getApplication();
        return context == null ? null : context.getSharedPreferences(CTLoginSharePrefs.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static JSONObject toJson(UserInfoViewModel model) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userID", model.userID);
        json.put("userName", model.userName);
        json.put("gender", model.gender);
        json.put("email", model.email);
        json.put("mobilephone", model.mobilephone);
        json.put("bindedMobilePhone", model.bindedMobilePhone);
        json.put("authentication", model.authentication);
        return json;
    }

    private static UserInfoViewModel fromJson(JSONObject json) throws JSONException {
        UserInfoViewModel model = new UserInfoViewModel();
        model.userID = json.getString("userID");
        model.userName = json.getString("userName");
        model.gender = json.getInt("gender");
        model.email = json.getString("email");
        model.mobilephone = json.getString("mobilephone");
        model.bindedMobilePhone = json.getString("bindedMobilePhone");
        model.authentication = json.getString("authentication");
        return model;
    }
}

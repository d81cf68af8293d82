/*
 * Holds the login module's static configuration together with the application Context that the
 * login code uses, and derives client and device identifiers from that Context. setApplication
 * must run before any method that reaches getApplication or mContext, because every system-service
 * and store lookup goes through it. Client IDs live in two stores: saveClientID writes to both the
 * in-memory CTLoginSessionCache and CTLoginSharePrefs, while getClientID reads the session cache
 * first and falls back to the preferences and then to a constant. The UUID helpers join the Wi-Fi
 * MAC, the device ID and Build fields into request identifiers.
 */
package ctrip.business.login.config;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import ctrip.business.login.cache.CTLoginSessionCache;
import ctrip.business.login.cache.CTLoginSharePrefs;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;

public class CTLoginConfig {
	/******************登录需要调用接口参数Commmon***********************/
	private static Context mContext;
	
	public static final String SERVER_IP_DNS = "api.example";

	public static int longConnectPort = 443;
	public static final boolean IS_CHECK_NETWORK = false;

	/******************登录相关数据***********************/
	public static final String OPTION_CLIENT_ID = "CLIENT_ID";
	public static final String OPTION_USER_ID = "USER_ID";
	public static final String OPTION_USER_PWD = "USER_PWD";
	public static final String OPTION_USERMODEL_CACHE = "OPTION_USERMODEL_CACHE";
	// 上次保存的登录状态 标志 （登录中、登录、非登录、登出）
	public static final String LOGIN_STATUS_FLAG = "LOGIN_STATUS_FLAG";
	public static final String OPTION_IS_AUTO_LOGIN = "IS_AUTO_LOGIN";
	public static final String OPTTON_CLIENT_ID_CREATE = "CLIENT_ID_CREATE";

	public static int shortHotPort = 995;

	/*************************************端口设置*************************************/

	
	// 正式服务器配置
	public static int MAIN_PRODUCT_PORT = 443;
	public static final String MAIN_PRODUCT_IP = "203.0.113.65";
	
	public static final String MAIN_IP_SPECIAL_PRODUCT = "203.0.113.66";
	public static final int MAIN_PORT_SPECIAL_PRODUCT  = 443;
	
	// 测试服务器配置
 	public static String MAIN_IP_DEV = "10.2.24.24";
	public static int MAIN_PORT_DEV = 443;
	public static String SOURCEID = "8892";
	public static final String __defaultClientID = "00000000000000000000";
	/******************接送报文公用参数信息***********************/
	public static final String SYSTEMCODE = "32";
	public static final String LANGUAGE = "01";
	public static final String APPVERSION = "606.000";
	
	public static enum LoginStatusEnum{
		/**
		* 正在登录
		**/
		Logging,
		/**
		* 会员登录
		**/
		MemberLogin,
		/**
		 * 匿名登录
		 */
		NonMemberLogin,
		/**
		 * 登出
		 */
		LogOUT
	}
	
	/**
	 * Looks only at the tenth character (index 9): any value other than "0" marks a new-version
	 * ID. For example, "123456789A" is new and "1234567890" is not. A non-empty ID shorter than 10
	 * characters makes substring throw StringIndexOutOfBoundsException.
	 */
	public static boolean isNewVersionClientID(String clientID){
		boolean isNewClientId = false;
		if (!StringUtil.emptyOrNull(clientID)) {
			String substring = clientID.substring(9, 10);
			if (!substring.equals("0")) {
				isNewClientId = true;
			}
		}
		return isNewClientId;
	}

	/**
	 * 从本机获取clientID：优先使用设备ID，为空时使用MAC地址
	 * @return clientID
	 */
	public static String creatClientIDFromClient() {
		// The result can still be empty when both the device ID and the MAC are unavailable.
		// Nothing here checks it against the 20-character minimum that saveClientID enforces.
		String cliendID = "";
		cliendID = getDeviceId();
		if (StringUtil.emptyOrNull(cliendID)) {
			cliendID = getWifiInfo();
		}
		return cliendID;
	}
	
	/**
	 * Same logic as DeviceInfoUtil.getDeviceId: the telephony device ID below API 23,
	 * Settings.Secure.ANDROID_ID from API 23 on.
	 */
	public static String getDeviceId() {
		String deviceId = "";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			TelephonyManager telephony = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			if(telephony != null) {
				deviceId = telephony.getDeviceId();
				deviceId = getUnNullString(deviceId);
			}
		} else {
			deviceId = Settings.Secure.getString(getApplication().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}
	
	/**
	 * Ignores IDs that are empty or shorter than 20 characters. It writes only when the ID differs
	 * from the one already in preferences, so saving the same ID again costs no writes.
	 * oldClientID is dereferenced directly, so CTLoginSharePrefs.getClientID must not return null.
	 */
	public static void saveClientID(String clientID){
		if (!StringUtil.emptyOrNull(clientID) && clientID.length() >= 20) {
			String oldClientID = CTLoginSharePrefs.getInstance(getApplication()).getClientID();
			if (!oldClientID.equals(clientID)) {
				// The session cache is updated together with the preferences, so the next
				// getClientID finds the new value without a preferences read.
				CTLoginSessionCache.getInstance(getApplication()).put(OPTION_CLIENT_ID, clientID);
				CTLoginSharePrefs.getInstance(getApplication()).setClientID(clientID);
			}
		}
	}
	
	/**
	 * Lookup order is session cache, then shared preferences, then __defaultClientID. A
	 * preferences hit is copied back into the cache; the default is not cached, so a later
	 * saveClientID can replace it.
	 */
	public static String getClientID(){
		String cid = (String) CTLoginSessionCache.getInstance(getApplication()).get(OPTION_CLIENT_ID);
		if(StringUtil.emptyOrNull(cid)){
			cid = CTLoginSharePrefs.getInstance(getApplication()).getClientID();
			if(!StringUtil.emptyOrNull(cid)){
					CTLoginSessionCache.getInstance(getApplication()).put(OPTION_CLIENT_ID, cid);
			}
			else{
				cid = __defaultClientID;
			}
		}
		
		return cid;
	}
	
	public static Context getApplication() {
		return mContext;
	}
	
	/**
	 * Every other method here depends on this Context, so it must be set during application
	 * start-up before any of them is called.
	 */
	public static void setApplication(Context context) {
		mContext = context;
	}
	
	private static String getUnNullString(String inStr) {
		return StringUtil.emptyOrNull(inStr) ? "" : inStr;
	}
	
	//获取网卡唯一地址
	public static String getWifiInfo() {
		// Unlike DeviceInfoUtil, this reads mContext directly. Colons are stripped, so a six-byte
		// MAC becomes 12 hex characters.
		String macAddress = "";
		WifiManager wifi = (WifiManager) mContext.getSystemService(
				Context.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				macAddress = info.getMacAddress().replace(":", "");
			}
		}
		return macAddress;
	}
	
	/**
	 * Concatenates the MAC and the device ID and keeps at most the first 64 characters. For
	 * example, a 12-character MAC plus a 16-character ANDROID_ID gives 28 characters, which is
	 * left uncut.
	 */
	public static String getMobileUUID() {
		String mobileUUID = "";
		mobileUUID += getWifiInfo();
		mobileUUID += getDeviceId();
		if(mobileUUID.length() > 64) {
			mobileUUID = mobileUUID.substring(0, 64);
		}
		return mobileUUID;
	}
	
	/**
	 * Builds six pipe-separated fields: mobile UUID, MAC, model, brand, OS release and
	 * NetworkStateUtil's network type. The MAC appears twice because getMobileUUID already starts
	 * with it.
	 */
	public static String getRequestUUID() {
		return getMobileUUID() + "|" + getWifiInfo() + "|" + Build.MODEL 
				+ "|" + Build.BRAND + "|" + Build.VERSION.RELEASE + "|" + NetworkStateUtil.getNetType();
		}
}

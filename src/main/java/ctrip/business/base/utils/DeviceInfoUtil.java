/*
 * Gathers device and session identifiers for the login layer from Android system services, reached
 * through the application Context held by CTLoginConfig, which must be set before any method here
 * runs. getDeviceInfo assembles one JSONObject from the cached user and client IDs, the Wi-Fi MAC,
 * the GSM cell location, a fixed OS label and, when present, a device identifier. The other public
 * methods each return a single identifier. Several values pass through getUnNullString so that a
 * null from a lookup becomes an empty string.
 */
package ctrip.business.base.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import ctrip.business.base.enumclass.CacheKeyEnum;
import ctrip.business.base.logical.BusinessController;
import ctrip.business.login.config.CTLoginConfig;
import ctrip.foundation.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUtil {

	/**
	 * Maps null or empty input, as judged by StringUtil.emptyOrNull, to an empty string, so
	 * callers can put the result into JSON without a null check.
	 */
	private static String getUnNullString(String inStr) {
		return StringUtil.emptyOrNull(inStr) ? "" : inStr;
	}
	
	/**
	 * Returns the connected Wi-Fi MAC with the colons removed, e.g. aa:bb:cc:dd:ee:ff becomes
	 * aabbccddeeff. It is empty when the Wi-Fi service, the connection info or its MAC is missing.
	 */
	private static String getWifiInfo() {
		String macAddress = "";
		WifiManager wifi = (WifiManager) CTLoginConfig.getApplication().getSystemService(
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
	 * Public copy of the getWifiInfo lookup; macAddress starts as an empty string and is never
	 * null, so the final getUnNullString returns it unchanged.
	 */
	public static String getMacAddress() {
		String macAddress = "";
		WifiManager wifi = (WifiManager) CTLoginConfig.getApplication().getSystemService(
				Context.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				macAddress = info.getMacAddress().replace(":", "");
			}
		}
		return getUnNullString(macAddress);
	}
	
	/**
	 * Every key except IMEI is written; port, IP and wifiMac are written as empty strings. If a
	 * put throws JSONException, the trace is printed and the partly filled object is still
	 * returned.
	 */
	public static JSONObject getDeviceInfo() {
		JSONObject retDict = new JSONObject();
		try {
			retDict.put("account", getUnNullString(BusinessController.getAttribute(CacheKeyEnum.user_id)));
			retDict.put("clientID", getUnNullString(BusinessController.getAttribute(CacheKeyEnum.client_id)));
			retDict.put("port", "");
			retDict.put("IP", "");
			retDict.put("mac", getUnNullString(getWifiInfo()));
			String cellIdStr = "";
			String areaCodeStr = "";
			TelephonyManager telephony = (TelephonyManager) CTLoginConfig.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			// Cell location is read only below API 22 and only on GSM phones; in every other case
			// areaCode and baseStation stay empty strings.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
				if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
					GsmCellLocation location = (GsmCellLocation) telephony.getCellLocation();
					if (location != null) {
						int cellId = location.getCid();
						int areaCode = location.getLac();
						// Cell ID and location area code are stored as decimal strings, e.g. a Cid
						// of 4521 becomes "4521".
						cellIdStr = cellId + "";
						areaCodeStr = areaCode + "";
					}
				}
			}
			retDict.put("areaCode", areaCodeStr);
			retDict.put("baseStation", cellIdStr);
			retDict.put("wifiMac", "");
			retDict.put("OS", "安卓");
			
			// IMEI is added only when getDeviceId returns a non-empty value, so readers of this
			// object must treat that key as optional.
			String imei = getDeviceId();
			if(StringUtil.emptyOrNull(imei) == false) {
				retDict.put("IMEI", imei);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retDict;
	}
	
	public static String getTelePhoneIMEI() {
		return getDeviceId();
	}
	
	/**
	 * Returns the subscriber ID, or an empty string when the telephony service or the ID is
	 * missing.
	 */
	public static String getTelePhoneIMSI() {
		TelephonyManager telephony = (TelephonyManager) CTLoginConfig.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		if(telephony != null) {
			String subscriberId = telephony.getSubscriberId();
			return getUnNullString(subscriberId);
		}
		return "";
	}
	
	/**
	 * Below API 23 this reads the telephony device ID. From API 23 on it returns
	 * Settings.Secure.ANDROID_ID as the content resolver gives it, without getUnNullString.
	 */
	public static String getDeviceId() {
		String deviceId = "";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			TelephonyManager telephony = (TelephonyManager) CTLoginConfig.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			if(telephony != null) {
				deviceId = telephony.getDeviceId();
				deviceId = getUnNullString(deviceId);
			}
		} else {
			deviceId = Settings.Secure.getString(CTLoginConfig.getApplication().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		return deviceId;
	}
}

/*
 * Provides the entry points for login action logging: a lazily created singleton, an
 * initialization hook, and logCode overloads that take a page view ID, an action code and optional
 * extra parameters. initApp reads the client ID through CTLoginManager and finds the current
 * process name by matching this process's PID among the running app processes.
 */
package ctrip.business.login.util;

import android.app.ActivityManager;
import android.content.Context;

import ctrip.business.comm.CommConfig;
import ctrip.business.login.CTLoginManager;
import ctrip.foundation.util.StringUtil;

import java.util.List;
import java.util.Map;

public class CtripLoginActionLogUtil {
	
    public static final String AppID = "481001";
    
	private static CtripLoginActionLogUtil actionLogUtil = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static CtripLoginActionLogUtil getInstance() {
		if (actionLogUtil == null) {
			actionLogUtil = new CtripLoginActionLogUtil();
		}
		return actionLogUtil;
	}
	/*********************************日志系统初始化事件************************************************************/  
	
	/**
	 *
	 * @param ctx 程序执行上下文
     */
	public static void initApp(Context ctx){
		String clientCode = CTLoginManager.getInstance().getClientID();
		if (StringUtil.emptyOrNull(clientCode)) {
		    CTLoginManager.getInstance().getDefaultClientID();
		}
		
		int pid = android.os.Process.myPid();
		// 获得processName
		String processName = "";
		// Scans the running processes for the entry whose pid equals ours. processName stays empty
		// if getRunningAppProcesses returns null or no entry matches, and then the main-process
		// comparison below is false.
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> aps = am.getRunningAppProcesses();
		if(aps!=null){
		for (ActivityManager.RunningAppProcessInfo rap : aps) {
		if (rap.pid == pid) {
		processName = rap.processName;
		}
		}
		}
		if (processName.equals(ctx.getPackageName())) {//主进程启动
		}
		
		if(CTLoginManager.getInstance().getCurrentEnvType() == CommConfig.EnvTypeEnum.ENV_TYPE_PRODUCT){
		}
	}
	
	/**
	 * 日志编码动作收集 用法
	 * @param pageViewID pageview的 编码值，部分逻辑处理前后需要统计的可传 null值
	 * @param actionCode 动作编码收集值
     */
	public static void logCode(String pageViewID , String actionCode){
		// Delegates with null params, so no extra fields are added.
		logCode(pageViewID, actionCode, null);
		
	}
	
	/**
	 * 日志编码动作收集 用法
	 * @param pageViewID pageview的 编码值，部分逻辑处理前后需要统计的可传 null值
	 * @param actionCode 动作编码收集值
	 * @param params 附加参数信息
     */
	public static void logCode(String pageViewID , String actionCode , Map<String, Object> params){
		// Flattens params into key:value| pairs in the map's iteration order; e.g. entries
		// from=home then n=2 give "from:home|n:2|".
		StringBuilder descriptionBuilder = new StringBuilder();
		if(params != null){
			for(Map.Entry<String,Object> entry :params.entrySet()){
				descriptionBuilder.append(entry.getKey()).append(":").append(entry.getValue()).append("|");
			}		
		}
	}
	
}

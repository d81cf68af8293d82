/*
 * Binds InternalAssistService to the application context through one shared agent and tracks
 * whether that binding is live. startService clears the flag and requests the bind, and the
 * ServiceConnection below sets the flag true on connect and false on disconnect.
 */
package com.bradalor.inspiration.activities.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.utils.LogUtils;

public class TripUploadAgent {

	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static TripUploadAgent instance = null;
	private boolean isconnected = false;
	private Context mContext = MyApplication.getInstance();
	private InternalAssistService internalCoreService;

	public static TripUploadAgent getInstance() {
		if (instance == null) {
			instance = new TripUploadAgent();
		}
		return instance;
	}

	public void startService() {
		// Cleared before binding, so the flag turns true only once onServiceConnected runs. The
		// context is the application, so nothing is bound only before it is created.
		isconnected = false;
		if (mContext != null) {
			LogUtils.i("InternalAssistService", "startService");
			Intent intentBindService = new Intent(mContext, InternalAssistService.class);
			mContext.bindService(intentBindService, serviceConn,
					Context.BIND_AUTO_CREATE);
		}
	}


	/**
	 * One connection object serves every startService call, so each bind reports into the same
	 * isconnected flag.
	 */
	private ServiceConnection serviceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isconnected = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			boolean singleTaskService = false;
			isconnected = !singleTaskService;
		}
	};
}

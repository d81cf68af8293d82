/*
 * Keeps one app-wide binding to InternalAssistService. startService binds through the application
 * context with BIND_AUTO_CREATE, and the shared ServiceConnection flips the isconnected flag as
 * the system reports the connection coming and going. Callers reach it only through getInstance,
 * which builds the single instance on first use.
 */
package com.bradalor.inspiration.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.utils.LogUtils;

public class TripUploadAgent {
    private static TripUploadAgent instance;
    private boolean isconnected =false;
    private InternalAssistService internalCoreService;
    private Context mContext = MyApplication.getInstance();

    /**
     * Callbacks arrive on the main thread. onServiceConnected only records that the connection
     * exists and does not keep the IBinder it receives.
     */
    private ServiceConnection serviceConn = new ServiceConnection() {



        @Override
        public void onServiceDisconnected(ComponentName name) {
            isconnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isconnected = true;
        }
    };

    public static TripUploadAgent getInstance() {
        if (instance == null) {
            instance = new TripUploadAgent();
        }
        return instance;
    }

    public void startService(){
        // Reset before binding so the flag stays false until onServiceConnected fires. mContext
        // is the application, so it is null only before the application is created.
        isconnected = false;
        if(mContext!=null){
            LogUtils.i("InternalAssistService", "startService");
            Intent service = new Intent(mContext, InternalAssistService.class);
            mContext.bindService(service, serviceConn, Context.BIND_AUTO_CREATE);
        }
    }
}

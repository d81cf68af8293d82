/*
 * On creation this service calls startForeground with an empty notification and creates an
 * InternalCore, whose start and stop methods have empty bodies. Each bind returns a new binder.
 * Through that binder, clients get the core stored in the service, and a core is created only if
 * the field is null.
 */
package com.bradalor.inspiration.activitys.manager;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class InternalAssistService extends Service {

    private InternalCore internalCore;

    @Override
    public void onCreate() {
        super.onCreate();
        avoidKilled();
        startCore();
    }

    private void avoidKilled(){
        Notification notification = new Notification();
        startForeground(0, notification);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MyInternalBinder();
    }

    public class MyInternalBinder extends Binder{
        /**
         * Because onCreate has already set internalCore before any bind, this normally returns the
         * core made in startCore.
         */
        public InternalCore getInternalCore(){
            if(internalCore == null){
                internalCore = new InternalCore();
            }
            return internalCore;
        }
    }

    public class InternalCore{
        public InternalCore(){}
        public void startCore(){}
        public void stopCore(){}
        /**
         * terminate only delegates to stopCore; the service's own stopCore reaches the core
         * through this method.
         */
        public void terminate(){
            stopCore();
        }
    }

    /**
     * Synchronized with stopCore so that replacing and terminating the shared core do not
     * interleave. Each call replaces any existing core.
     */
    private synchronized void startCore(){
        internalCore = new InternalCore();
        internalCore.startCore();
    }

    private synchronized void stopCore(){
        if(internalCore != null)
            internalCore.terminate();
    }
}

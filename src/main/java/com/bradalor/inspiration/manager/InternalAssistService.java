/*
 * A service that moves itself to the foreground when created and gives bound clients an
 * InternalCore object through its binder. onCreate builds the core and calls its startCore. Each
 * bind returns a new binder whose getInternalCore hands back the existing core, creating one only
 * if none exists.
 */
package com.bradalor.inspiration.manager;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class InternalAssistService extends Service {

    public class InternalCore{

        public void terminate(){
            stopCore();
        }

        public void startCore() {

        }

        public void stopCore() {

        }
    }

    public class MyInternalBinder extends Binder{
        public InternalCore getInternalCore(){
            if (internalCore == null){
                internalCore = new InternalCore();
            }
            return internalCore;
        }
    }

    private InternalCore internalCore;

    @Override
    public void onCreate() {
        super.onCreate();
        avoidKilled();
        startCore();
    }

    /**
     * Runs as a foreground service with an empty Notification so the system is less likely to stop
     * it.
     */
    private void avoidKilled(){
        Notification notification = new Notification();
        startForeground(0, notification);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MyInternalBinder();
    }

    /**
     * Replaces any existing core. It is synchronized with stopCore so starting and stopping do not
     * interleave across threads.
     */
    private synchronized void startCore() {
        internalCore = new InternalCore();
        internalCore.startCore();
    }

    private synchronized void stopCore() {
        if (internalCore != null) {
            internalCore.terminate();
        }
    }
}

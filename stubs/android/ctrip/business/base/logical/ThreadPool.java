// Stand-in for the Ctrip SDK ThreadPool (not served): delivers a request's result to the caller's Handler.
// The stand-in sender has already done the work, so nothing runs in the background: the message (obj =
// business token) is queued on the handler's looper and the handler reads the response from
// BusinessController.
package ctrip.business.base.logical;

import android.os.Handler;
import android.os.Message;

public class ThreadPool {

    private static ThreadPool instance;

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    public void getResponseModel(String token, Handler handler, Message message) {
        message.obj = token;
        handler.sendMessage(message);
    }
}

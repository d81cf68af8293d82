/*
 * An Android Handler that, when a message arrives, looks up the ResponseModel for the business
 * token carried in msg.obj and dispatches it to its list of CtripServerInterfaceNormal listeners.
 * Listeners must be added before the message is handled. The list is cleared after each dispatch,
 * so one registration serves one response. The stored isGoback flag is passed to the success and
 * failure callbacks. The token given to the constructor is kept in a public field, but
 * handleMessage does not read it.
 */
package com.bradalor.inspiration.activities.login.ctrip;

import android.os.Handler;
import android.os.Message;

import ctrip.business.base.logical.BusinessController;
import ctrip.business.base.logical.ResponseModel;

import java.util.ArrayList;

public class CtripViewDataHandler extends Handler {
    public String token;
    /**
     * Listeners are notified in insertion order, and null entries are skipped during dispatch. The
     * list stays null until addServerInterface or one of the setters creates it.
     */
    public ArrayList<CtripServerInterfaceNormal> weakReferenceList;
    private boolean mIsGoback;

    public CtripViewDataHandler(String token) {
        this.token = token;
    }

    public void addServerInterface(CtripServerInterfaceNormal baseServerInterface) {
        if (weakReferenceList == null)
            weakReferenceList = new ArrayList<>();
        weakReferenceList.add(baseServerInterface);
    }

    /**
     * Replaces the listener list with a new list holding the argument's elements, so later changes
     * to the caller's list do not reach this handler.
     */
    public void setServerInterfaceList(ArrayList<CtripServerInterfaceNormal> weakReferences) {
        weakReferenceList = new ArrayList<>();
        for (CtripServerInterfaceNormal baseServerInterface : weakReferences)
            weakReferenceList.add(baseServerInterface);
    }

    /**
     * Has the same effect as setServerInterfaceList, copying the elements with addAll.
     */
    public void setWeakReference(ArrayList<CtripServerInterfaceNormal> weakReferences) {
        weakReferenceList = new ArrayList<>();
        weakReferenceList.addAll(weakReferences);
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be the String business token; any other non-null type throws
        // ClassCastException.
        String mBusinessToken = (String) msg.obj;
        ResponseModel responseModel = BusinessController.getResponseModel(mBusinessToken);
        if (responseModel != null) {
            // task type 2: notify each child task as canceled
            if (responseModel.getTaskType() == 2) {

                int[] canceledIndexes = responseModel.getChildTaskIndexArr();
                for (int index : canceledIndexes) {
                    // Each child index yields a token of the form parent_index. For example,
                    // parent "abc" with indexes {0, 2} sends cancel for "abc_0" and "abc_2".
                    String childToken = mBusinessToken + "_" + index;
                    for (CtripServerInterfaceNormal weakReference : weakReferenceList) {
                        if (weakReference != null)
                            weakReference.bussinessCancel(childToken, responseModel);
                    }
                }
            }

            // After any child cancels, the parent response still goes to exactly one of cancel,
            // success or failure. isCanceled is checked first, then isSuccess.
            if (!responseModel.isCanceled()) {
                if (responseModel.isSuccess()) {
                    for (CtripServerInterfaceNormal weakReference : weakReferenceList) {
                        if (weakReference != null)
                            weakReference.bussinessSuccess(mBusinessToken, responseModel, mIsGoback);
                    }
                } else {
                    for (CtripServerInterfaceNormal weakReference : weakReferenceList) {
                        if (weakReference != null)
                            weakReference.bussinessFail(mBusinessToken, responseModel, mIsGoback);
                    }
                }
            } else {
                for (CtripServerInterfaceNormal weakReference : weakReferenceList) {
                    if (weakReference != null)
                        weakReference.bussinessCancel(mBusinessToken, responseModel);
                }
            }

        }
        // This runs even when no ResponseModel was found. A second message to this handler reaches
        // no listeners unless new ones are added first.
        weakReferenceList.clear();
    }

    /**
     * Must be set before the message is handled, since dispatch reads the current value.
     */
    public void setmIsGoback(boolean mIsGoback) {
        this.mIsGoback = mIsGoback;
    }

}

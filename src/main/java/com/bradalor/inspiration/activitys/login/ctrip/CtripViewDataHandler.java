/*
 * Turns a finished business request into listener callbacks on the handler's thread. handleMessage
 * reads the business token from the message and looks up its ResponseModel. For task type 2 it
 * first reports the cancelled child tasks, and then it calls each registered listener's success,
 * failure or cancel method. Listeners must be added before the result arrives. The list is emptied
 * after every message, so each registration serves one result.
 */
package com.bradalor.inspiration.activitys.login.ctrip;

import android.os.Handler;
import android.os.Message;

import ctrip.business.base.logical.BusinessController;
import ctrip.business.base.logical.ResponseModel;

import java.util.ArrayList;

/**
 * 接口返回的处理器。
 *
 */
public class CtripViewDataHandler extends Handler {
    /**
     * Passed unchanged to bussinessSuccess and bussinessFail, and stays false until setmIsGoback
     * is called.
     */
    private boolean mIsGoback;
    public String token;
    public ArrayList<CtripServerInterfaceNormal> weakReferenceList;

    public CtripViewDataHandler(String token){
        this.token=token;
    }

    /**
     * The first listener added creates the list. Duplicates are kept and are called once per
     * entry.
     */
    public void addServerInterface(CtripServerInterfaceNormal baseServerInterface){
        if(weakReferenceList==null){
            weakReferenceList=new ArrayList<CtripServerInterfaceNormal>();
        }
        weakReferenceList.add(baseServerInterface);
    }

    /**
     * This method and setWeakReference both replace the listeners with a new list holding the
     * given elements, so later changes to the argument do not reach this handler.
     */
    public void setServerInterfaceList(ArrayList<CtripServerInterfaceNormal> weakReferences){
        weakReferenceList=new ArrayList<CtripServerInterfaceNormal>();
        for(CtripServerInterfaceNormal baseServerInterface:weakReferences){
            weakReferenceList.add(baseServerInterface);
        }
    }

    public void setWeakReference(ArrayList<CtripServerInterfaceNormal> weakReferences) {
        weakReferenceList = new ArrayList<CtripServerInterfaceNormal>();
        weakReferenceList.addAll(weakReferences);
    }

    @Override
    public void handleMessage(Message msg) {
        String mBusinessToken = (String) msg.obj;
        ResponseModel mResponseModel = BusinessController
                .getResponseModel(mBusinessToken);
        if (mResponseModel != null) {

            // Task type 2: notify cancellation of each child task
            if (mResponseModel.getTaskType() == 2) {
                int[] cancelTasks = mResponseModel.getChildTaskIndexArr();
                for (int index : cancelTasks) {
                    // A child token is the parent token, an underscore and the child index. Token
                    // "abc" with indexes {1, 3} yields "abc_1" and then "abc_3", and each goes to
                    // every listener.
                    String childToken = mBusinessToken + "_" + index;
                    for (CtripServerInterfaceNormal weakReference : weakReferenceList) {
                        if (weakReference != null) {
                            weakReference.bussinessCancel(childToken,
                                    mResponseModel);
                        }
                    }
                }
            }
            // Type 2 responses also reach this check, so listeners get the whole request's outcome
            // as well.
            if (!mResponseModel.isCanceled()) {
                if (mResponseModel.isSuccess()) {
                    for (CtripServerInterfaceNormal weakReference : weakReferenceList) {
                        if (weakReference != null) {
                            weakReference.bussinessSuccess(mBusinessToken,
                                    mResponseModel, mIsGoback);
                        }

                    }
                } else {
                    for (CtripServerInterfaceNormal weakReference : weakReferenceList) {
                        if (weakReference != null) {
                            weakReference.bussinessFail(mBusinessToken,
                                    mResponseModel, mIsGoback);
                        }
                    }
                }
            } else {
                for (CtripServerInterfaceNormal weakReference : weakReferenceList) {
                    if (weakReference != null) {
                        weakReference.bussinessCancel(mBusinessToken,
                                mResponseModel);
                    }
                }
            }
        }
        // Drops the listeners after one delivery, so a later message reaches none until listeners
        // are added again.
        weakReferenceList.clear();
    }

    public void setmIsGoback(boolean mIsGoback) {
        this.mIsGoback = mIsGoback;
    }

}

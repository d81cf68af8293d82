/*
 * Gives every BaseServerInterface callback an empty body. A subclass, such as the anonymous one in
 * LoginFragment, overrides only the events it handles, and the rest do nothing.
 */
package com.bradalor.inspiration.activitys.login.ctrip;

import ctrip.business.base.logical.ResponseModel;
import ctrip.business.base.logical.SenderResultModel;

public class CtripServerInterfaceNormal implements BaseServerInterface {

    @Override
    public void bussinessStar(SenderResultModel mSenderResultModel) {

    }

    @Override
    public void bussinessSuccess(String token, ResponseModel mResponseModel, boolean isGoback) {

    }

    @Override
    public void bussinessFail(String errorMessage, ResponseModel mResponseModel, boolean isGoback) {

    }

    @Override
    public void bussinessCancel(String errorMessage, ResponseModel mResponseModel) {

    }

}

/*
 * Implements every BaseServerInterface callback as an empty method, so a subclass can override
 * only the callbacks it needs, as LoginFragment does for success and failure.
 */
package com.bradalor.inspiration.activities.login.ctrip;

import ctrip.business.base.logical.ResponseModel;
import ctrip.business.base.logical.SenderResultModel;

public class CtripServerInterfaceNormal implements BaseServerInterface {
    @Override
    public void bussinessStar(SenderResultModel obj) {

    }

    @Override
    public void bussinessSuccess(String bussinessToken, ResponseModel responseModel, boolean isGoback) {

    }

    @Override
    public void bussinessFail(String bussinessToken, ResponseModel responseModel, boolean isGoback) {

    }

    @Override
    public void bussinessCancel(String bussinessToken, ResponseModel responseModel) {

    }
}

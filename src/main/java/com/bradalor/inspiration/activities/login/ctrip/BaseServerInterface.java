/*
 * Callback contract for one network request's lifecycle: start, success, failure and cancellation.
 * Success, failure and cancel receive the request's business token and ResponseModel, and success
 * and failure also receive an isGoback flag.
 */
package com.bradalor.inspiration.activities.login.ctrip;

import ctrip.business.base.logical.ResponseModel;
import ctrip.business.base.logical.SenderResultModel;

public interface BaseServerInterface {

    /**
     * 请求网络开始
     */
    void bussinessStar(
            SenderResultModel obj);

    /**
     * 请求网络成功
     */
    void bussinessSuccess(String bussinessToken, ResponseModel responseModel, boolean isGoback);

    /**
     * 请求网络失败
     */
    void bussinessFail(String bussinessToken, ResponseModel responseModel, boolean isGoback);

    /**
     * 请求被取消
     */
    void bussinessCancel(String bussinessToken, ResponseModel responseModel);

}

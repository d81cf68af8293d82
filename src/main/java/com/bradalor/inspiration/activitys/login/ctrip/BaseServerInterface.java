/*
 * Defines the callbacks for one business request: start, success, failure and cancellation.
 * Success and failure also carry a go-back flag.
 */
package com.bradalor.inspiration.activitys.login.ctrip;

import ctrip.business.base.logical.ResponseModel;
import ctrip.business.base.logical.SenderResultModel;

public interface BaseServerInterface {
	public abstract void bussinessStar(SenderResultModel mSenderResultModel);

	public abstract void bussinessSuccess(String token, ResponseModel mResponseModel,
                                          boolean isGoback);

	/**
	 * CtripViewDataHandler passes the business token here as errorMessage.
	 */
	public abstract void bussinessFail(String errorMessage, ResponseModel mResponseModel,
                                       boolean isGoback);

	public abstract void bussinessCancel(String errorMessage, ResponseModel mResponseModel);
}

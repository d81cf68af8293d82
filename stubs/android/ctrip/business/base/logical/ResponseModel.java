// Stand-in for the Ctrip SDK ResponseModel (not served): the outcome of one stand-in sign-in request,
// read by the app's CtripViewDataHandler and its listeners.
package ctrip.business.base.logical;

public class ResponseModel {

    private final boolean success;
    private final int errorCode;
    private final String errorInfo;

    private ResponseModel(boolean success, int errorCode, String errorInfo) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public static ResponseModel success() {
        return new ResponseModel(true, 0, "");
    }

    public static ResponseModel fail(int errorCode, String errorInfo) {
        return new ResponseModel(false, errorCode, errorInfo);
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** Stand-in requests are never canceled. */
    public boolean isCanceled() {
        return false;
    }

    /** 0: a single request; the stand-in has no grouped tasks (type 2). */
    public int getTaskType() {
        return 0;
    }

    public int[] getChildTaskIndexArr() {
        return new int[0];
    }
}

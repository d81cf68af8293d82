// Stand-in for the Ctrip SDK SenderResultModel (not served): carries the business token of one sent request.
package ctrip.business.base.logical;

public class SenderResultModel {

    private final String token;

    public SenderResultModel(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

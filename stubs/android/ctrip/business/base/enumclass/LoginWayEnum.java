// Stand-in for the Ctrip SDK LoginWayEnum (not served): the value the code passes to sendLoginByMobileAuthToken.
package ctrip.business.base.enumclass;

public enum LoginWayEnum {
    Other
}

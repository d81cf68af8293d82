// Stand-in for the Ctrip SDK LoginEntranceEnum (not served): the value the code passes to sendLoginByMobileAuthToken.
package ctrip.business.base.enumclass;

public enum LoginEntranceEnum {
    Other
}

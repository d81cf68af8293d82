// Stand-in for the Ctrip SDK LoginTypeEnum (not served): the value the code passes to sendLoginByMobileAuthToken.
package ctrip.business.base.enumclass;

public enum LoginTypeEnum {
    Other
}

// Stand-in for the Ctrip SDK LoginUtil (not served): the input checks the register screen calls
// (1 = valid, 0 = invalid).
package ctrip.business.login.util;

public class LoginUtil {

    private static final int MOBILE_LENGTH = 11;

    /** 1 for an 11-digit number; whether it is a mainland number ("1...") the caller checks itself. */
    public static int isMobileNumber_login(String mobile) {
        return isDigits(mobile, MOBILE_LENGTH) ? 1 : 0;
    }

    /** 1 when the code is exactly length digits. */
    public static int isVerifyCode(String code, int length) {
        return isDigits(code, length) ? 1 : 0;
    }

    /** 1 when the password holds only letters, digits and symbols (printable ASCII, no spaces). */
    public static int isPassword(String password) {
        if (password == null || password.length() == 0) {
            return 0;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c < '!' || c > '~') {
                return 0;
            }
        }
        return 1;
    }

    private static boolean isDigits(String value, int length) {
        if (value == null || value.length() != length) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) < '0' || value.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}

// Stand-in for the Ctrip SDK UserInfoViewModel (not served): the signed-in user's profile as the code reads it.
package ctrip.business.login.businessmodel;

import java.util.ArrayList;

public class UserInfoViewModel {

    /** Gender not given: the stand-in sign-in takes only a name (0 female, 1 male, as the app reads it). */
    public static final int GENDER_UNKNOWN = 2;

    public String userID = "";
    public String userName = "";
    public int gender = GENDER_UNKNOWN;
    public String email = "";
    public String mobilephone = "";
    public String bindedMobilePhone = "";
    public String address = "";
    public String postCode = "";
    public String birthday = "";
    public String vipGrade = "";
    public String vipGradeRemark = "";
    public String authentication = "";
    public ArrayList<BasicItemSettingModel> userIconList = new ArrayList<>();
}

// Stand-in for the Ctrip SDK BasicItemSettingModel (not served): one entry of a user's icon list.
package ctrip.business.login.businessmodel;

public class BasicItemSettingModel {

    public String itemValue = "";
}

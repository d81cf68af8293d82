// Stand-in for the Ctrip SDK CommConfig (not served): the environment type the code compares against.
package ctrip.business.comm;

public class CommConfig {

    public enum EnvTypeEnum {
        ENV_TYPE_PRODUCT
    }
}

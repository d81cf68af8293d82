// Stand-in for the Ctrip SDK CacheKeyEnum (not served): the keys read through BusinessController.getAttribute.
package ctrip.business.base.enumclass;

public enum CacheKeyEnum {
    user_id,
    client_id
}

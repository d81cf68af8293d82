/*
 * Pairs a wish id with an add flag, both set by the constructor.
 */
package com.bradalor.inspiration.model.event;

public class WishListUpdate {
	public long wishId;
	public boolean isAdd;

	public WishListUpdate(long id, boolean isAdd) {
		this.wishId = id;
        this.isAdd = isAdd;
	}
}

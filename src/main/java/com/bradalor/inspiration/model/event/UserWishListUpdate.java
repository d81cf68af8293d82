/*
 * Carries an optional cardId; the no-argument constructor leaves it at 0.
 */
package com.bradalor.inspiration.model.event;

public class UserWishListUpdate {

	public long cardId;
	
	public UserWishListUpdate(long cardId){
		this.cardId = cardId;
	}
	
	public UserWishListUpdate(){}
}

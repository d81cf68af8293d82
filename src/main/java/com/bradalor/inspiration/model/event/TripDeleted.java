/*
 * Has no fields, so an instance carries nothing but its type.
 */
package com.bradalor.inspiration.model.event;

public class TripDeleted {

    public TripDeleted(){

    }
}

/*
 * Empty class with no fields, so only its type carries meaning.
 */
package com.bradalor.inspiration.model.event;

public class TripListUpdate {

}

/*
 * Class with no fields whose only constructor requires an int argument.
 */
package com.bradalor.inspiration.model.event;

public class BusEvent {
	public BusEvent(int message) {

	}
}

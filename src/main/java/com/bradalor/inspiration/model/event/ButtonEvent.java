/*
 * Carries one int index, which is set by the constructor and stays publicly mutable.
 */
package com.bradalor.inspiration.model.event;

public class ButtonEvent {
	public int index;

	public ButtonEvent(int index) {
		this.index = index;
	}
}

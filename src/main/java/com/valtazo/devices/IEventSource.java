/*
 * Lets event listeners register and unregister for events.
 */
package com.valtazo.devices;

public interface IEventSource {
	public void addListener(IEventListener listener);
	public void removeListener(IEventListener listener);
}

/*
 * Receives one event together with its sender and result object.
 */
package com.valtazo.devices;

public interface IEventListener {
	public void happened(Object sender, Object result);
}

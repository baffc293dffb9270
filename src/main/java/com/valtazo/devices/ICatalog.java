/*
 * Looks up a component that a device needs by its name.
 */
package com.valtazo.devices;

public interface ICatalog {
	public Object require(String componentName);
}

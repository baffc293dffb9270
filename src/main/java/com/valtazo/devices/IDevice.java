package com.valtazo.devices;

/*
 * A generic device.
 * Real devices (such as scales, exercise machines, ...) should implement the default actions.
 */
public interface IDevice {
	/**
	 * Used as the key in DeviceManager and inside property names.
	 */
	public String getName();

	public IExecutable getClearAction(); // drops the device configuration and all collected data, both on the device and on the cloud

	public IExecutable getFetchConfigurationAction(); // gets the device configuration that is available on the cloud and installs it

	public IExecutable getStoreConfigurationAction(); // stores the device configuration on the cloud

	public IExecutable getUnprepareAction(); // unprepares a device, blocking interaction with it

	/**
	 * Prepare() should install the device configuration and event notification
	 * so that requests to RETRIEVE data do succeed. Furthermore, it generates a lot of consequences for new event supplies.
	 */
	public IExecutable getPrepareAction(); // prepares a device, enabling interaction with it

	/*
	 * This method returns an IExecutable task corresponding to DeviceManager's RETRIEVE basic operation.
	 */
	public IExecutable getRetrieveAction(String argument);

	/**
	 * BaseDevice returns "devices.<name>.<unqualifiedName>".
	 */
	public abstract String getPropertyName(String unqualifiedName);
}

/*
 * Gives a device its name and a default action for each operation. Each getter returns a new
 * DefaultExecutable named after its operation, and subclasses can override any getter with real
 * work.
 */
package com.valtazo.devices;

/*
 * Base class for all devices.
 */
public class BaseDevice implements IDevice {
	private String mName;

	public BaseDevice(String name) {
		mName = name;
	}

	/**
	 * Prefixes a property with the device name, e.g. device scale and property unit give
	 * devices.scale.unit.
	 */
	public final String getPropertyName(String unqualifiedName) {
		return "devices." + mName + "." + unqualifiedName;
	}

	@Override // called by DeviceManager
	public final String getName() {
		return mName;
	}

	@Override
	public IExecutable getClearAction() {
		return new DefaultExecutable("CLEAR");
	}

	@Override
	public IExecutable getFetchConfigurationAction() {
		return new DefaultExecutable("FETCHCONF");
	}

	@Override
	public IExecutable getStoreConfigurationAction() {
		return new DefaultExecutable("STORECONF");
	}

	@Override
	public IExecutable getUnprepareAction() {
		return new DefaultExecutable("UNPREPARE");
	}

	@Override
	public IExecutable getPrepareAction() {
		return new DefaultExecutable("PREPARE");
	}

	@Override
	public IExecutable getRetrieveAction(String argument) {
		return new DefaultExecutable("RETRIEVE");
	}

}

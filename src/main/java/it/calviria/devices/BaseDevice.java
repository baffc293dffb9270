/*
 * A named device whose action getters each return a new DefaultExecutable named after the action
 * (CLEAR, PREPARE, RETRIEVE and so on). Such an executable can always execute and does nothing.
 * Subclasses override the getters for real behaviour.
 */
package it.calviria.devices;

public class BaseDevice implements IDevice {

	private String mName;
	
	public BaseDevice(String name) {
		mName = name;
	}
	
	/**
	 * Builds a qualified key: device "pump" with "rate" gives "devices.pump.rate".
	 */
	public final String getPropertyName(String unqualifiedName) {
		return "devices." + mName + "." + unqualifiedName;
	}
	
	public final String getName() {
		return mName;
	}
	
	public IExecutable getClearAction() {
		return new DefaultExecutable("CLEAR");
	}

	public IExecutable getFetchConfigurationAction() {
		return new DefaultExecutable("FETCHCONF");
	}

	public IExecutable getStoreConfigurationAction() {
		return new DefaultExecutable("STORECONF");
	}

	public IExecutable getUnprepareAction() {
		return new DefaultExecutable("UNPREPARE");
	}

	public IExecutable getPrepareAction() {
		return new DefaultExecutable("PREPARE");
	}

	@Override
	public IExecutable getRetrieveAction() {
		return new DefaultExecutable("RETRIEVE");
	}

}

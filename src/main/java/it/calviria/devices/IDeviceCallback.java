package it.calviria.devices;

/**
 * Generate (asynchronous, possibly) notification of events happening
 * during the lifetime of a device. Notification are about: 
 * - transition of a device to a given state
 * - notification of data arrival 
 * - errors
 */
public interface IDeviceCallback {
	
	/**
	 * Signal a state transition. 
	 */
	void notification(IDevice sender, String devName, String evtName, IConsequences consequences);
	
	/**
	 * Signal the arrival of data.
	 */
	void data(IDevice sender, String devName, String evtName, Object result, IConsequences consequences);

	/**
	 * Signal a failure.
	 */
	void error(IDevice sender, String devName, String evtName, Throwable throwable, IConsequences consequences);
}

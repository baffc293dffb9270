/*
 * Declares the same three event methods as IDeviceCallback: state notification, data arrival with
 * a result, and failure with a throwable. Each receives the sender device, the device name, the
 * event name and a consequences context.
 */
package it.calviria.devices;

/**
 * Contract for classes providing event notifications for devices.
 */
public interface IDeviceListener {

	void notification(IDevice sender, String devName, String evtName, IConsequences consequences);
	
	void data(IDevice sender, String devName, String evtName, Object result, IConsequences consequences);
	
	void error(IDevice sender, String devName, String evtName, Throwable throwable, IConsequences consequences);
	
}

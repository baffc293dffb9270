/*
 * An IDeviceCallback whose three callbacks ignore their input; subclasses override only the events
 * they need. It implements IDeviceCallback, not IDeviceListener.
 */
package it.calviria.devices;

public class DefaultDeviceListener implements IDeviceCallback {

	@Override
	public void data(IDevice sender, String devName, String evtName,
			Object result, IConsequences consequences) {
		// do nothing
	}

	@Override
	public void error(IDevice sender, String devName, String evtName,
			Throwable throwable, IConsequences consequences) {
		// do nothing
	}

	@Override
	public void notification(IDevice sender, String devName, String evtName,
			IConsequences consequences) {
		// do nothing
	}
}

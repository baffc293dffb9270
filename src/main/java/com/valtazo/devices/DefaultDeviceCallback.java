/*
 * Implements every device callback as a no-op, so a subclass overrides only the events it cares
 * about.
 */
package com.valtazo.devices;

public class DefaultDeviceCallback implements IDeviceCallback {

	@Override
	public void notification(IDevice sender, String devName, String evtName,
			IConsequences consequences) {
	}

	@Override
	public void data(IDevice sender, String devName, String evtName,
			Object result, IConsequences consequences) {
	}

	@Override
	public void error(IDevice sender, String devName, String evtName,
			Throwable throwable, IConsequences consequences) {
	}

}

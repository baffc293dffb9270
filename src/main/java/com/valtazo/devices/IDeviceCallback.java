/*
 * DeviceManager reports an outcome as notification or data on completion, or as error on failure,
 * each with a sink for follow-ups.
 */
package com.valtazo.devices;

public interface IDeviceCallback {
	public void notification(IDevice sender, String devName,
			String evtName, IConsequences consequences);
	public void data(IDevice sender, String devName,
			String evtName, Object result, IConsequences consequences);
	public void error(IDevice sender, String devName,
			String evtName, Throwable throwable,
			IConsequences consequences);	
}

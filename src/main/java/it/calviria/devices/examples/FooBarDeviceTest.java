/*
 * Command-line check that builds the example device and runs its retrieve action once.
 */
package it.calviria.devices.examples;

import it.calviria.devices.IDevice;
import it.calviria.devices.IExecutable;

public class FooBarDeviceTest {

	public static void main(String[] args) {
		IDevice device = new FooBarDevice("MyDevice");
		IExecutable executable = device.getRetrieveAction();
		// The doExecute shown never reads its cons argument.
		executable.execute(null);
	}
}

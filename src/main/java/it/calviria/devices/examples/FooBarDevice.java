/*
 * Example device whose retrieve action prints a fixed reading and reports that same value, 42,
 * through fireCompleted when executed.
 */
package it.calviria.devices.examples;

import it.calviria.devices.BaseDevice;
import it.calviria.devices.DefaultExecutable;
import it.calviria.devices.IConsequences;
import it.calviria.devices.IExecutable;

public class FooBarDevice extends BaseDevice {

	public FooBarDevice(String name) {
		super(name);
	}

	/**
	 * Builds a new anonymous executable on each call.
	 */
	public IExecutable getRetrieveAction() {
		return new DefaultExecutable("Weight") {
			protected void doExecute(IConsequences cons) {
				System.out.println("Measure: 42");
				fireCompleted(42);
			}
		};
	}

}

/*
 * Sink through which a running action queues follow-up executables.
 */
package com.valtazo.devices;

public interface IConsequences {
	public void add(IExecutable consequence);
}

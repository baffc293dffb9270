/*
 * Told when an executable finishes, with its result, or fails, with the cause.
 */
package com.valtazo.devices;

public interface IExecutableListener {
	public void completed(IExecutable sender, Object result);
	public void failed(IExecutable sender, Throwable throwable);	
}

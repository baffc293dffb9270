/*
 * Ignores both outcomes, so subclasses override just the one they handle.
 */
package com.valtazo.devices;

public class DefaultExecutableListener implements IExecutableListener {

	@Override
	public void completed(IExecutable sender, Object result) {
		
	}

	@Override
	public void failed(IExecutable sender, Throwable throwable) {

	}

}

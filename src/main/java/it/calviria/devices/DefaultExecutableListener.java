/*
 * An IExecutableListener that ignores both outcomes; subclass it and override only completed or
 * failed.
 */
package it.calviria.devices;

public class DefaultExecutableListener implements IExecutableListener {

	public void completed(IExecutable sender, Object result) {
		// do nothing
	}

	public void failed(IExecutable sender, Throwable error) {
		// do nothing
	}

}

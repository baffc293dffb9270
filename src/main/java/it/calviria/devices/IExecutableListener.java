/*
 * Receives an executable's outcome: completed with a result that may be null, or failed with its
 * error.
 */
package it.calviria.devices;

public interface IExecutableListener {

	void completed(IExecutable sender, Object result);
	
	void failed(IExecutable sender, Throwable error);
}

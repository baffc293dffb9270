package com.valtazo.devices;

/**
 * Interface implemented by everything that can be planned for execution. This
 * interface ideally models a method call. Calling a methods requires the called
 * object's resources to be available, such as when an object's class is
 * available in memory. An Executable is uniquely identified
 * by a String. There are 2
 * possible outcomes for every executable:
 * completed(), that is successful, and failed().
 *
 */
public interface IExecutable {
	
	/**
	 * getName() should return a unique identifier for the object implementing it.
	 */
	public String getName();

	/**
	 * canExecute() should check whether all needed data is available and ready for the operation to complete.
	 */
	public boolean canExecute();

	/**
	 * getPreliminaryAction() returns an IExecutable that is supposed to finish
	 * before this one.
	 */
	public IExecutable getPreliminaryAction(); // may be null

	/**
	 * In AbstractExecutable, additions and removals only take effect at the next completion or
	 * failure.
	 */
	public void addListener(IExecutableListener listener);

	public void removeListener(IExecutableListener listener);

	/**
	 * AbstractExecutable throws RuntimeException when canExecute is false.
	 */
	public void execute(IConsequences cq);
	
	/**
	 * Reports failure to listeners without executing.
	 */
	public void forceFail(String message);	
}

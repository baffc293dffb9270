package it.calviria.devices;

/**
 * This interface represents any action (asynchronous or synchronous) that
 * a device can perform.  
 * 
 * An action is characterized by a set of pre-conditions and post-conditions.
 * Devices supports actions through the execute method (checking whether the 
 * action may be executed using canExecute).
 *    
 *    
 */
public interface IExecutable {

	String getName();
	
	/**
	 * Retrieve a preliminary action which has to be completed 
	 * before this executable might be executed.
	 * Failures of the preliminary action are signaled
	 * to the components listening for this executable.
	 * 
	 * @return
	 */
	IExecutable getPreliminaryAction();
	
	/**
	 * Must be true before execute. AbstractExecutable throws otherwise, and DeviceManager checks
	 * it before running a queued action.
	 */
	boolean canExecute();
	
	/**
	 * Perform the task for this executable, scheduling consequences
	 * through cons.
	 * 
	 * @pre. canExecute()
	 */
	void execute(IConsequences cons);
	
	/**
	 * In AbstractExecutable, adds and removes take effect only around notifications.
	 */
	void addListener(IExecutableListener listener);

	void removeListener(IExecutableListener listener);
}

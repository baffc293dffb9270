package it.calviria.devices;

/**
 * A context for consequences triggered by the execution
 * of an action. In particular, I treat consequences as
 * executable action to be processed by the core engine.
 *
 */
public interface IConsequences {
	
	/**
	 * Add an executable representing a consequence of the
	 * current action execution.
	 * 
	 * @param consequence consequence to be scheduled.
	 */
	void add(IExecutable consequence);
}

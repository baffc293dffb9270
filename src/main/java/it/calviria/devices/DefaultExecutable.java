/*
 * A no-op action: it has no preliminary action, canExecute is always true, and doExecute does
 * nothing.
 */
package it.calviria.devices;

public class DefaultExecutable extends AbstractExecutable {

	
	public DefaultExecutable(String name) {
		super(name);
	}

	@Override
	public IExecutable createPreliminaryAction() {
		return null;
	}

	@Override
	public boolean canExecute() {
		return true;
	}

	@Override
	protected void doExecute(IConsequences cons) {
		// do nothing
	}

}

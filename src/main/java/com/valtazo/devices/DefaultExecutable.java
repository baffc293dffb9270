/*
 * An executable that can always run, has no preliminary action, and whose execution does nothing
 * and fires no outcome.
 */
package com.valtazo.devices;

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
	}

}

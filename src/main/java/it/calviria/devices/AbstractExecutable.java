package it.calviria.devices;

import java.util.HashSet;
import java.util.Set;

/**
 * This class provides a skeletal implementation for the 
 * {@link IExecutable} interface, allowing adding and notification
 * for execution listeners.
 * 
 * <p>It requires concrete subclass to implement doExecute, canExecute
 * and createPreliminaryAction.</p>
 */
public abstract class AbstractExecutable implements IExecutable {

	private Set<IExecutableListener> mListeners = new HashSet<IExecutableListener>();
	/**
	 * Listener changes are staged here and applied only by syncListeners. A listener can therefore
	 * remove itself inside a callback while a fire loop iterates mListeners.
	 */
	private Set<IExecutableListener> mListenersToAdd = new HashSet<IExecutableListener>();
	private Set<IExecutableListener> mListenersToRemove = new HashSet<IExecutableListener>();
	private String mName;
	
	public AbstractExecutable(String name) {
		mName = name;
	}
	
	public String getName() {
		return mName;
	}

	@Override
	public final IExecutable getPreliminaryAction(){

		// The wrapper forwards a failure of the preliminary action to this executable's listeners.
		final IExecutable prel = createPreliminaryAction();
		
		if (prel != null) {
			prel.addListener(new DefaultExecutableListener() {

					public void failed(IExecutable sender, Throwable throwable) {
							
						// I signal to the listeners of this executable that an error
						// occurred during the preliminary action
						fireFailed(throwable);
						// I do not need the preliminary action listener anymore
						prel.removeListener(this);
						
					}			
				});
		}
		
		return prel;
	}

	
	/**
	 * Perform the task for this executable, scheduling consequences through cons.
	 * 
	 * @pre. canExecute()
	 */
	public final void execute(IConsequences cons) {
		
		// This enforces the canExecute precondition, so callers must check it or go through a
		// preliminary action.
		if(!canExecute()){
			throw new RuntimeException("This executable cannot execute.");
		}
		
		doExecute(cons);
		
	}
	
	
	protected abstract IExecutable createPreliminaryAction();
	
	protected abstract void doExecute(IConsequences cons);
	
	public abstract boolean canExecute();
	

	
	protected final void fireCompleted(Object result) {
		// The sync before the loop picks up listeners added since the last fire. The sync after
		// drops those that removed themselves during the callbacks.
		syncListeners();
		for (IExecutableListener listener : mListeners) {
			listener.completed(this, result);
		}
		syncListeners();
	}
	
	protected final void fireFailed(Throwable throwable) {
		syncListeners();
		for (IExecutableListener listener : mListeners) {
			listener.failed(this, throwable);
		}
		syncListeners();
	}
	
	public final void addListener(IExecutableListener listener){
		mListenersToAdd.add(listener);
		mListenersToRemove.remove(listener);
	}
	
	public final void removeListener(IExecutableListener listener){
		mListenersToRemove.add(listener);
	}
	
	
	/**
	 * Synchronizes local collection of listeners keeping copies of 
	 * listeners to be added and removed. 
	 */
	private void syncListeners(){
		for (IExecutableListener listener : mListenersToAdd) {
			mListeners.add(listener);
		}
		for (IExecutableListener listener : mListenersToRemove) {
			mListeners.remove(listener);
		}
		mListenersToAdd.clear();
		mListenersToRemove.clear();
	}
}

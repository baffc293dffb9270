package com.valtazo.devices;

import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * An abstract class associated with an IExecutable executing a single
 * non-blocking operation: it is assumed that upon generation of IConsequences,
 * this executable fails of successfully completes, notifying all interested
 * listeners. In addition it may need another action to be executed in order to
 * complete successfully (e.g. PREPARE -> RETRIEVE).
 * 
 * 
 */
public abstract class AbstractExecutable implements IExecutable {
	private String mName;
	/**
	 * Listeners are never changed directly: additions and removals wait in the two pending sets
	 * and are applied by syncListeners outside the loop. This lets a listener remove itself inside
	 * completed or failed while the HashSet is being iterated.
	 */
	private Set<IExecutableListener> mListeners;
	private Set<IExecutableListener> mListenersToAdd;
	private Set<IExecutableListener> mListenersToRemove;

	public AbstractExecutable(String name) {
		mListeners = new HashSet<IExecutableListener>();
		mListenersToAdd = new HashSet<IExecutableListener>();
		mListenersToRemove = new HashSet<IExecutableListener>();
		mName = name;
	}

	@Override
	public String getName() {
		return mName;
	}

	/**
	 * Defines a preliminary action (if there is one) to be executed before this one. Returns null if there are none.
	 */
	protected abstract IExecutable createPreliminaryAction();

	@Override
	public final IExecutable getPreliminaryAction() {
		// createPreliminaryAction runs again on every call, and each result gets its own
		// forwarding listener.
		final IExecutable prel = createPreliminaryAction();
		if (prel == null) {
			Log.d("getPreliminaryAction", getName());
			return null;
		}
		// Only the preliminary action's failure is forwarded as this executable's failure. On
		// completion, the caller decides whether to run this one.
		prel.addListener(new DefaultExecutableListener() {
			@Override
			public void failed(IExecutable sender, Throwable throwable) {
				prel.removeListener(this);
				fireFailed(throwable);
			}
		});
		return prel;
	}

	/**
	 * The implemented class should check whether all data needed to execute the
	 * operation are present, and whether the device is ready for it. *
	 */
	public abstract boolean canExecute();

	@Override
	public final void execute(IConsequences cons) {
		// Callers such as DeviceManager.tick check canExecute first, because a false result here
		// throws.
		if (canExecute()) {
			doExecute(cons);
		} else {
			throw new RuntimeException("This executable cannot execute.");
		}
	}

	/**
	 * doExecute() is called by execute() alone when canExecute() returns true.
	 * Follow-up operations can be queued by the DeviceManager through the given
	 * IConsequences object.
	 */
	protected abstract void doExecute(IConsequences cons);

	/**
	 * fireCompleted() should be called by the implemented class when the
	 * operation successfully completes.
	 */
	protected final void fireCompleted(Object result) {
		// Listeners added since the last firing only become active at this sync.
		syncListeners();
		for (IExecutableListener listener : mListeners) {
			listener.completed(this, result);
		}
		// Applies removals made by listeners during the loop, such as the self-removing ones in
		// DeviceManager.
		syncListeners();
	}

	/**
	 * fireFailed() should be called by implemented classes when an operation
	 * has failed.
	 */
	protected final void fireFailed(Throwable throwable) {
		syncListeners();
		for (IExecutableListener listener : mListeners) {
			listener.failed(this, throwable);
		}
		syncListeners();
	}

	@Override
	public final void addListener(IExecutableListener listener) {
		// Takes effect at the next fire, so a listener added inside a callback does not hear that
		// same event.
		mListenersToAdd.add(listener);
		mListenersToRemove.remove(listener);
	}

	@Override
	public final void removeListener(IExecutableListener listener) {
		mListenersToRemove.add(listener);
	}

	// pending additions and removals are applied outside of listener iteration
	private void syncListeners() {
		Iterator<IExecutableListener> it = mListenersToAdd.iterator();
		while (it.hasNext()) {
			mListeners.add(it.next());
		}
		mListenersToAdd.clear();
		Iterator<IExecutableListener> it2 = mListenersToRemove.iterator();
		while (it2.hasNext()) {
			mListeners.remove(it2.next());
		}
		mListenersToRemove.clear();
	}

	/**
	 * Notifies listeners of failure without calling doExecute.
	 */
	public void forceFail(String message) {
		fireFailed(new RuntimeException(message));
	}

}

/*
 * Holds devices by name, a component dictionary that devices read through a catalog, and a FIFO
 * queue of executables. prepare and retrieve only queue an action, and its outcome is routed to an
 * IDeviceCallback. Each tick runs at most one queued item and puts a preliminary action first when
 * one is needed. Follow-ups reported through IConsequences join the same queue. The device list
 * round-trips through text and is loaded from a stored setting on first construction.
 */
package com.valtazo.devices;

import android.content.Context;
import android.util.Log;

import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;

import java.lang.reflect.Constructor;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * This class manages all the devices installed into the system right now.
 * Components handed to devices are kept in mComponents. DeviceManager is a
 * singleton entity. There is a queue of operations to be executed, so that a
 * class can tell the DeviceManager instance to perform operations before the
 * needed resources are actually available. DeviceManager queues the operation
 * and executes it when all is ready.
 * 
 * 
 */
public final class DeviceManager {
	/**
	 * The Context passed on the first call is kept; later contexts are only null-checked.
	 */
	private static DeviceManager mInstance = null;

	private Dictionary<String, Object> mComponents;
	private Map<String, IDevice> mDevices;
	private Queue<IExecutable> mQueue;
	private Context mContext;

	public static DeviceManager getInstance(Context ctx) {
		if (ctx == null) {
			throw new RuntimeException("ctx is null!");
		}
		if (mInstance == null) {
			mInstance = new DeviceManager(ctx);
		}
		return mInstance;
	}

	private DeviceManager(Context ctx) {
		mComponents = new Hashtable<String, Object>();
		mDevices = new HashMap<String, IDevice>();
		mQueue = new LinkedList<IExecutable>();
		mContext = ctx;
		SettingsDBEntry sr = new Settings(mContext)
				.getSettingFromKey("DEVICEMANAGER_DEVICES");
		if (sr != null)
			fromText(sr.value1);
	}

	public int count() {
		return mDevices.size();
	}

	public Iterable<String> getDeviceNames() {
		return mDevices.keySet();
	}

	public void clearAll() {
		Enumeration<String> keys = mComponents.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			mComponents.remove(key);
		}
		mDevices.clear();
		mQueue.clear();
	}

	public IDevice getDeviceWithName(String name) {
		return mDevices.get(name);
	}

	/**
	 * Any failure to load or build the class is logged by exception type and returns null, leaving
	 * the map unchanged; a duplicate name replaces the old device.
	 */
	public IDevice newDevice(String name, String className) {
		mComponents.put("context", mContext);
		try {
			// devices are built through their first public constructor (name, catalog)
			Constructor<?> ctor = Class.forName(className).getConstructors()[0];

			// The catalog wraps the live component dictionary, including the context put above, so
			// components added later reach the device too.
			IDevice dev = (IDevice) ctor.newInstance(name,
					new DictionaryCatalog(mComponents));
			mDevices.put(name, dev);

		} catch (Exception e) {
			Log.d("E.GETMESSAGE", e.getClass().getName());
			return null;
		}
		return mDevices.get(name);
	}

	public void deleteDevice(String name) {
		mDevices.remove(name);
	}

	/**
	 * Replaces all devices from name:class pairs split by semicolons. Blank entries, entries
	 * without exactly one colon and classes that fail to build are skipped, e.g. "scale:a.B; ;bad"
	 * yields only scale.
	 */
	public void fromText(String devs) {
		mDevices.clear();
		String[] allDevices = devs.trim().split(";");
		for (String devDescr : allDevices) {
			if (devDescr.trim().equals(""))
				continue;
			String devNameAndClassName[] = devDescr.trim().split(":");
			if (devNameAndClassName.length == 2) {
				String name = devNameAndClassName[0].trim();
				String className = devNameAndClassName[1].trim();

				newDevice(name, className);
			}
		}
	}

	/**
	 * Writes the format fromText reads, trailing semicolon included; the order follows the
	 * HashMap.
	 */
	public String toText() {
		StringBuilder sb = new StringBuilder();
		Iterator<IDevice> e = mDevices.values().iterator();
		while (e.hasNext()) {
			IDevice dev = e.next();
			sb.append(dev.getName());
			sb.append(":");
			sb.append(dev.getClass().getName());
			sb.append(";");
		}

		String ret = sb.toString();
		return ret;
	}

	public void addComponent(String name, Object component) {
		if (component == null) {
			throw new RuntimeException("component is null!");
		}
		mComponents.put(name, component);
	}

	/**
	 * An executable that cannot run is not requeued. Its preliminary goes to the queue, and the
	 * executable itself is run or force-failed from that preliminary's completion callback.
	 */
	public void tick() {

		// get the first executable in the queue
		final IExecutable exec = mQueue.poll();
		if (exec != null) {
			if (exec.canExecute()) {
				exec.execute(getConsequences());
			} else {
				// resources are not available, needed operations must be queued
				final IExecutable prel = exec.getPreliminaryAction();
				if (prel != null) {
					prel.addListener(new DefaultExecutableListener() {

						@Override
						public void completed(IExecutable sender, Object result) {
							sender.removeListener(this);
							if (exec.canExecute()) {
								exec.execute(getConsequences());
							} else {
								exec.forceFail("Upon completion of its preliminary action, an IExecutable object is still unable to execute.");
							}
						}

						@Override
						public void failed(IExecutable sender,
								Throwable throwable) {
							// Failure only detaches this listener; the waiting executable is not
							// run from here.
							sender.removeListener(this);
						}
					});
					mQueue.add(prel);
				} else {
					exec.forceFail("An IExecutable object is unable to execute but does not have any preliminary action associated.");
				}
			}
		}
	}

	public void prepare(String devName, IDeviceCallback callback) {
		IDevice dev = mDevices.get(devName);
		IExecutable prep = dev.getPrepareAction();
		final IExecutableListener eListener = createExecutableListener(devName,
				callback);
		prep.addListener(eListener);
		mQueue.add(prep);
	}

	public void retrieve(String devName, String argument,
			IDeviceCallback callback) {
		IDevice dev = mDevices.get(devName);
		if (dev == null) {
			throw new RuntimeException("dev is null!");
		}
		IExecutable retr = dev.getRetrieveAction(argument);
		final IExecutableListener eListener = createExecutableListener(devName,
				callback);
		retr.addListener(eListener);
		mQueue.add(retr);
	}

	/**
	 * Builds a retrieve action with an empty argument only to ask canExecute; nothing is queued.
	 */
	public boolean canRetrieve(String devName) {
		IDevice dev = mDevices.get(devName);
		IExecutable retr = dev.getRetrieveAction("");
		return retr.canExecute();
	}

	/**
	 * Event names join the executable name with COMPLETED or FAILED, e.g. PREPARE_COMPLETED. A
	 * null result becomes a notification and any other result a data event. Each handler detaches
	 * first so the same callback is not told twice.
	 */
	private IExecutableListener createExecutableListener(final String devName,
			final IDeviceCallback callback) {
		final IDevice dev = mDevices.get(devName);
		IExecutableListener eListener = new DefaultExecutableListener() {
			@Override
			public void completed(IExecutable sender, Object result) {
				sender.removeListener(this);
				if (result == null) {
					callback.notification(dev, devName, sender.getName() + "_"
							+ "COMPLETED", getConsequences());
				} else {
					callback.data(dev, devName, sender.getName() + "_"
							+ "COMPLETED", result, getConsequences());
				}
			}

			@Override
			public void failed(IExecutable sender, Throwable throwable) {
				sender.removeListener(this);
				callback.error(dev, devName, sender.getName() + "_" + "FAILED",
						throwable, getConsequences());
			}
		};
		return eListener;
	}

	/**
	 * Each call gives a new sink, and all sinks append to mQueue, so follow-ups run after the
	 * items already queued.
	 */
	private IConsequences getConsequences() {
		return new IConsequences() {

			@Override
			public void add(IExecutable consequence) {
				mQueue.add(consequence);
			}
		};
	}
}

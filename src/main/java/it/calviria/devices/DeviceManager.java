package it.calviria.devices;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * This class is a singleton facade to all device-related
 * core functionalities like:
 * - list devices
 * - create and destroy devices
 * - queue and run the actions requested on devices.
 */
public final class DeviceManager {
	
	/**
	 * Created eagerly. No method is synchronized, so the queue and maps must be used from one
	 * thread.
	 */
	private static DeviceManager mInstance = new DeviceManager();
	
	/**
	 * Every device gets this same dictionary through DictionaryCatalog, so components added later
	 * are visible to devices created earlier.
	 */
	private Dictionary<String,Object> mComponents = new Hashtable<>();
	
	private Map<String,IDevice> mDevices = new HashMap<String,IDevice>();
	private Queue<IExecutable> mQueue = new LinkedList<IExecutable>();
	
	public static DeviceManager getInstance(){
		
		return mInstance;
	}
	
	private DeviceManager(){
	}
	
	public int count(){
		return mDevices.size();
	}
	
	public Iterable<String> getDeviceNames(){
		return mDevices.keySet();
	}
	
	public IDevice newDevice(String name, String className){
		try {
			// Uses the first public constructor, which must accept (String, DictionaryCatalog).
			// Reflection failures print and return null without registering. Reusing a name
			// replaces the earlier device.
			Constructor<?> ctor = Class.forName(className).getConstructors()[0];
			IDevice dev = (IDevice)ctor.newInstance(name, new DictionaryCatalog(mComponents));
			mDevices.put(name, dev);
			return dev;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} 
		
		return null;
	}
	
	public void deleteDevice(String name){
		mDevices.remove(name);
	}
	
	/**
	 * Produce a string describing the set of devices
	 * currently managed by this manager.
	 * 
	 * Assume class names do not include the device name
	 * separator ":" and the entry separator ";". 
	 */
	public String toText(){
		StringBuilder sb = new StringBuilder();
		for(IDevice device : mDevices.values()) {
			sb.append(device.getName());
			sb.append(":");
			sb.append(device.getClass().getCanonicalName());
			sb.append(";");
		}
		
		return sb.toString();
	}
	
	public void addComponent(String name, Object component) {
		mComponents.put(name, component);
	}
	


	/**
	 * This method is to be called periodically
	 * by an external scheduler
	 */
	public void tick(){

		// Runs at most one queued action per tick.
		IExecutable exec = mQueue.poll();
		
		if (exec != null) {

			if (exec.canExecute()) {
				
				exec.execute(getConsequences());
	
			} else {
				// The action itself leaves the queue. It runs only when the preliminary action
				// completes and canExecute is then true; otherwise it is dropped.
				IExecutable prel = exec.getPreliminaryAction();
				if (prel != null) {
					
					prel.addListener(new DefaultExecutableListener() {
							
						@Override
						public void completed(IExecutable sender, Object result) {
							
							// post conditions of the preliminary actions
							// are pre conditions for the subsequent action
							if (exec.canExecute()){
								exec.execute(getConsequences());
							}
							
							// I do not need this listener anymore
							sender.removeListener(this);
						}
						
						@Override
						public void failed(IExecutable sender, Throwable throwable) {
							
							// I do not need this listener anymore
							sender.removeListener(this);
						}
					});
					
					// I enqueue the preliminary action and not the action 
					// since the enqueued action itself could need a preliminary 
					// action
					mQueue.add(prel);
					
				}
			}
		}
	}
	
	public void prepare(String devName, IDeviceCallback callback) {
		
		// An unknown device name makes dev null and throws NullPointerException.
		IDevice dev = mDevices.get(devName);
		
		IExecutable prep = dev.getPrepareAction();
		
		IExecutableListener eListener = createExecutableListener(devName, callback);
		
		// The listener is attached before queuing, so it is in place by the time the action fires.
		prep.addListener(eListener);
		mQueue.add(prep);
	}

	public void retrieve(String devName, IDeviceCallback callback) {
		
		IDevice dev = mDevices.get(devName);
		
		IExecutable retr = dev.getRetrieveAction();
		
		IExecutableListener eListener = createExecutableListener(devName, callback);
		
		retr.addListener(eListener);
		mQueue.add(retr);	
	}

	public boolean canRetrieve(String devName) {
		IDevice dev = mDevices.get(devName);
		// Checks a newly obtained action, not one already queued.
		IExecutable retr = dev.getRetrieveAction();
		return retr.canExecute();
	}
	
	private IExecutableListener createExecutableListener(final String devName, final IDeviceCallback callback) {
		
		final IDevice dev = mDevices.get(devName);
		
		return new DefaultExecutableListener() {

			@Override
			public void completed(IExecutable sender, Object result) {
				// A null result is reported as a notification and anything else as data. Event
				// names look like "RETRIEVE_COMPLETED" or "PREPARE_FAILED".
				if(result == null){
					callback.notification(dev, devName, sender.getName()+"_"+"COMPLETED", getConsequences());
				}
				else{
					callback.data(dev, devName, sender.getName()+"_"+"COMPLETED", result, getConsequences());
				}
				
				sender.removeListener(this);
			}
			
			public void failed(IExecutable sender, Throwable throwable) {
				callback.error(dev, devName, sender.getName()+"_"+"FAILED", throwable, getConsequences());
				sender.removeListener(this);
			}
		};
	}
	
	/**
	 * Consequences are appended to the end of the queue and run on later ticks.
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

package it.calviria.devices;

/**
 * Models an interface for all operations reated to 
 * an external device.
 * 
 *
 */
public interface IDevice {
	
	/**
	 * BaseDevice forms this key as "devices.<name>.<unqualifiedName>". The action getters below
	 * return executables that DeviceManager queues and runs one per tick. BaseDevice returns a new
	 * instance on each call, so listeners added to one instance do not carry over to the next.
	 */
	String getPropertyName(String unqualifiedName);
	
	/**
	 * Retrieves the name of the device
	 * as set up at instantiation time. Device
	 * names are assumed to be unique.
	 * 
	 * @return
	 */
	String getName();

	/**
	 * Enter value acquisition modality; place hooks where available
	 * and start sampling periodically where hooks are not available.
	 * 
	 * @return
	 */
	IExecutable getPrepareAction();
	
	/**
	 * Retrieves the most recent available value for a device.
	 * 
	 * @return
	 */
	IExecutable getRetrieveAction();
	
	/**
	 * Exit value acquisition modality; remove hooks where available
	 * and stop sampling loops where hooks are not available.
	 * 
	 * @return
	 */
	IExecutable getUnprepareAction();

	/**
	 * Clear any locally-stored data for this devie.
	 * 
	 * @return
	 */
	IExecutable getClearAction();
		
	/**
	 * Perform a fetch of device configuration from a storage 
	 * mechanism. This is different from the retrieve operation
	 * which is tailored to devices mantaining historical data.
	 * 
	 * @return
	 */
	IExecutable getFetchConfigurationAction();	
	
	/**
	 * Perform a store of device configuration to a storage 
	 * mechanism. This is different from the retrieve operation
	 * which is tailored to devices mantaining historical data.
	 * 
	 * @return
	 */
	IExecutable getStoreConfigurationAction();
	
}

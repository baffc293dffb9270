/*
 * Records accelerometer and gyroscope readings as text in one-minute windows, and saves each
 * window from a background thread as two RAW_DATA records in the local IMU_DB store. onCreate must
 * run first, because it builds the sensor manager and the significant-motion listener that the
 * other methods use. onStartCommand clears the buffers and calls startTracking, which reads
 * settings and registers both sensors. onSensorChanged appends samples and, once a window has
 * lasted a minute, judges movement from the gyroscope magnitude range, saves the window and
 * resets. After enough still windows with auto-suspend on, the sensors are released and a one-shot
 * significant-motion trigger restarts tracking here and in EnvironmentSensorListener.
 */
package com.evrizo.devices;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.IBinder;
import android.util.Log;

import com.example.clientapp.SettingsActivity;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.evrizo.persistence.RawDataEventStruct;
import com.evrizo.persistence.RawDataEventsDB;
import com.evrizo.receivers.ScreenOnOffReceiver;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/*
 * 
 * IMU SERVICE: Inertial Measurement unit. Manages IMUs:
 * - Accelerometer
 * - Gyroscope
 * 
 * It enables tracking based on significant movement of the phone.
 */
public class IMUService extends Service implements SensorEventListener {

	
	/*
	 * Class to contain an IMU Sample x,y,z & timestamp
	 */
	public class IMUSample
	{
		/**
		 * Per-reading holder filled in onSensorChanged; mag is computed only for gyroscope
		 * readings, and descr is never set by this code.
		 */
		double x;
		double y;
		double z;
		double mag;
		String descr;
		long timestamp;
	}
    
	/*
	 * Trigger event listener
	 */
	public class SignificantMotionListener extends TriggerEventListener {

		private SensorManager mSensorManager = null;
		private boolean _bRegistered = false;
		IMUService _parent;

		/**
		 * Calls the enclosing service's getSystemService, so it can only be built once the service
		 * has a context, as in onCreate; without a significant-motion sensor mSigMotion stays null
		 * and register and cancel change nothing but the flag.
		 */
		SignificantMotionListener(IMUService parent) {
			_parent = parent;
			_bRegistered = false;
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			mSigMotion = mSensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
		}
		
		public boolean is_bRegistered() {
			return _bRegistered;
		}

		private Sensor mSigMotion;

		public void register() {
				if (mSigMotion != null) {
					// If the request is refused, the flag stays false, and onSensorChanged then
					// keeps the regular listeners running.
					if (mSensorManager.requestTriggerSensor(this, mSigMotion)) {
						// Sensor was successfully enabled
						_bRegistered = true;
					}
				}
		}

		public void cancel() {
			if (mSigMotion != null)
				mSensorManager.cancelTriggerSensor(this, mSigMotion);
			_bRegistered = false;
		}

		@Override
		public void onTrigger(TriggerEvent event) {
			Log.d(TAG, "Got significant motion");
			// The trigger is one-shot, so cancelling and clearing the flag keeps isTracking from
			// reporting an armed trigger after it has fired.
			if (mSigMotion != null)
				mSensorManager.cancelTriggerSensor(this, mSigMotion);
			_bRegistered = false;
			// Resume tracking on the service and the environment sensors
			_parent.startTracking();
			// The environment listener may not exist yet, in which case only this service resumes.
			EnvironmentSensorListener envlist = EnvironmentSensorListener.getInstance();
			if (envlist!=null)
				envlist.startTracking();
		}

	}
	
	public static final String TAG="IMU_SERVICE";
	public static String _data = "";
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
	 */
	private static IMUService instance = null;
	 public int numSteps = 0;
	 private SensorManager mSensorManager = null;
	 private SignificantMotionListener mSigMotionListener = null; 
	 /**
	  * Wall-clock start, in ms, of the current one-minute window; reset on registration and
	  * whenever a window closes.
	  */
	 private long mtimestart = 0;
	 protected ScreenOnOffReceiver mScreenOnReceiver = null;
	 
	  
	  // METODI STATICI==================================================
 
	  public static IMUService getInstance() {
			return instance;
		}
	  
	  // COMPORTAMENTO CONTATORE========================================
	  boolean bRegistered = false;
	  /**
	   * Gyroscope magnitude range for the current window, seeded with out-of-range sentinels so
	   * that the first reading replaces both.
	   */
	  private static double 	_MAX = -1000.0;
	  private static double 	_min = 1000.0;
	  /**
	   * Consecutive windows whose gyroscope range stayed below 0.1; cleared by any moving window
	   * and by startTracking.
	   */
	  public static int		minutesNotMoving = 0;
	  /**
	   * Accumulates "x,y,z,t;" records for the open window; the _process copies are the strings
	   * handed to the writer thread.
	   */
	  protected String 		_acc_data = ""; 
	  protected String 		_gyro_data = ""; 
	  protected String 		_gyro_data_process = ""; 
	  protected String 		_acc_data_process = ""; 
	  public long	 		last_seen = 0;
	  private boolean 		recordIMU = true;
	  protected boolean		autoSuspend = false;
	  
	  
	  
	  private void registerSignificantMotion()
	  {
	   mSigMotionListener.register();		  
	  }

	  public boolean isTracking()
	  {
		  // True while either the continuous listeners or the armed trigger is active, so a
		  // suspended service still counts as tracking.
		  return bRegistered || mSigMotionListener.is_bRegistered();
	  }

	  
	  
	  private void registerListener()
	  {
		  numSteps=0;
		  // The early return keeps the same listener from being registered twice, but numSteps is
		  // reset either way.
		  if (bRegistered) return;
		  
		  // Update from settings
		  Log.i(TAG,"CHECKING TRACKING SETTINGS");
		  Settings st = new Settings(getApplicationContext());
		  SettingsDBEntry stACC = st.getSettingFromKey(SettingsActivity.RECORD_IMU);
		  recordIMU = true;
		  // A missing setting enables recording; a present one enables it only for the exact text
		  // "TRUE", so "true" disables it.
		  if (stACC!=null) recordIMU = "TRUE".equals(stACC.value1);
		  else
		  recordIMU= true;
		  // Returning here leaves bRegistered false, so no sensors are listened to and isTracking
		  // depends only on the trigger.
		  if (!recordIMU) return;
		  Log.i(TAG,"IMU ENABLED");
		  
		  bRegistered = true;		  
		  mtimestart = System.currentTimeMillis();

		  // Listen Acc and gyro
		  if (recordIMU){
			  // Listen Acc
			  Log.i(TAG,"STARTING ACC LISTENER");
			  // Both sensors share this listener, so onSensorChanged tells them apart by sensor
			  // type.
			  mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			  Log.i(TAG,"STARTING GYRO LISTENER");
			  mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
		  }		
	  }

	  private void unregisterListener()
	  {
		  if (bRegistered)
			{
				// Stop listening to all sensors
				mSensorManager.unregisterListener(this);				
			}
		  bRegistered = false;
	  }
	  // Only logs accuracy changes
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.i(TAG,"onAccuracyChanged().");		
	}
	
    // This function is to get the data from sensors
	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		IMUSample ns = new IMUSample();
		ns.x = event.values[0];
		ns.y = event.values[1];
		ns.z = event.values[2]; 
		// Whole seconds since the window opened: mtimestart 10,500 ms and now 12,400 ms give 1.
		ns.timestamp = (now - mtimestart)/1000;
		if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER)
		{
			// Locale.US keeps '.' as the decimal mark so it cannot clash with the ',' separator; a
			// reading of (0.1, -0.5, 9.81) at second 3 appends "0.1000,-0.5000,9.8100,3;".
			_acc_data+=new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.US)).format(ns.x) +",";
			_acc_data+=new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.US)).format(ns.y) +",";
			_acc_data+=new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.US)).format(ns.z) +",";
			_acc_data+=String.valueOf(ns.timestamp) + ";"; 
		}
		else if (event.sensor.getType()==Sensor.TYPE_GYROSCOPE){
			// Magnitude of the rotation vector: (0.03, 0.04, 0) gives 0.05; only this value feeds
			// the movement check.
			ns.mag= Math.sqrt(ns.x*ns.x+ns.y*ns.y+ns.z*ns.z);
			if (ns.mag> _MAX)
				_MAX=ns.mag;
			if (ns.mag< _min)
				_min=ns.mag;
			_gyro_data+=new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.US)).format(ns.x) +",";
			_gyro_data+=new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.US)).format(ns.y) +",";
			_gyro_data+=new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.US)).format(ns.z) +",";
			_gyro_data+=String.valueOf(ns.timestamp) + ";"; 
		}
		
		last_seen=now;
		
		
		// Check for a minute
		if (now - mtimestart > 59999)
		{
			if (!isDeviceMoving())
			{
				Log.d(TAG,"Suspending Raw DATA: device not moving");
				// The tracker resumes only when the one-shot significant-motion trigger fires.
				// With no such sensor, tracking is not stopped.
				registerSignificantMotion();
				if (mSigMotionListener.is_bRegistered())
					stopTracking();
			}
			// Still windows keep counting even when tracking is not suspended, so from the tenth
			// one on, buffers are cleared without being saved until movement resets the count.
			if (minutesNotMoving<10)
				processQueue(now);
			// reinitialise time, gyro range and data buffers
			_MAX = -1000.0;
			_min = 1000.0;
			mtimestart = now;
			_acc_data = "";
			_gyro_data = "";
		}
		
	}

	protected void processQueue(long now) {
		_acc_data_process = _acc_data;
		_gyro_data_process = _gyro_data;
		// Captured before mtimestart is reset; the end is stored as start plus exactly 60 s, not
		// as the actual close time.
		final long start = mtimestart;
		
		// Create a new thread to write this down
		new Thread(new Runnable() {      
	        @Override
	        public void run() {
				Log.d(TAG, "New thread: Saving Events local cache ");
	    		long end = start + 60*1000;
	    		
	    		RawDataEventsDB evsdb = new RawDataEventsDB(getApplicationContext(), "IMU_DB");
	    		RawDataEventStruct esACC = new RawDataEventStruct();
	    		esACC.type="RAW_DATA";
	    		esACC.label="ACC";
	    		esACC.value="";
	    		esACC.descriptor="x,y,z,t;";
	    		esACC.startDate=DateUtils.toISO8601(start);
	    		esACC.endDate=DateUtils.toISO8601(end);
	    		// Keys combine label and start date, so the two records of one window differ, and
	    		// each window gets its own pair.
	    		esACC.key=esACC.label+esACC.startDate;
	    		RawDataEventStruct esGYRO = new RawDataEventStruct();
	    		esGYRO.type="RAW_DATA";
	    		esGYRO.label="GYRO";
	    		esGYRO.value="";
	    		esGYRO.descriptor="x,y,z,t;";
	    		esGYRO.startDate=DateUtils.toISO8601(start);
	    		esGYRO.endDate=DateUtils.toISO8601(end);
	    		esGYRO.key=esGYRO.label+esGYRO.startDate;
	    		// The samples travel in other; value stays empty and descriptor names the record
	    		// layout.
	    		esACC.other=_acc_data_process;
	    		esGYRO.other=_gyro_data_process;
	    		evsdb.newEvent(esACC);
	    		evsdb.newEvent(esGYRO);
	        }
	    }).start();
	}

	/**
	 * Example: max 0.30 and min 0.25 give 0.05, a still window; the method returns false only once
	 * autoSuspend is on and five still windows have been counted.
	 */
	protected boolean isDeviceMoving() {
		double diff = _MAX-_min;
		Log.d(TAG,"Device GYRO Max-min: " + String.valueOf(diff));
		if (diff<0.1)
		{
			minutesNotMoving++;
			Log.d(TAG,String.valueOf(minutesNotMoving) + " minutes since last movement.");
			return minutesNotMoving<5 || !autoSuspend;
		}
		minutesNotMoving=0;
		return true;
	}

	@Override
	public void onCreate() {
	    super.onCreate();

	    instance = this;
	    mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	    
	    // Must exist before any tracking call, since isTracking and onSensorChanged dereference
	    // it.
	    mSigMotionListener = new SignificantMotionListener(this); 
	    IntentFilter screenStateFilter = new IntentFilter();
	    screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
	    screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
	    mScreenOnReceiver = new ScreenOnOffReceiver();
	    // Screen on and off broadcasts reach only receivers registered at run time, so the
	    // receiver lives for the service's lifetime and is removed in onDestroy.
	    registerReceiver(mScreenOnReceiver, screenStateFilter);

	} // end onCreate

	
  
    
    
	@Override
	public IBinder onBind(Intent intent) {
	    // Binding is not supported; the service is only started.
	    return null;
	}

	@Override
	public void onDestroy() {
	    instance = null;
	    
	    unregisterReceiver(mScreenOnReceiver);
	    mScreenOnReceiver = null;
	    unregisterListener();

	    Log.d(TAG,"Stopping IMU service");
	    // Cancelling the trigger keeps it from calling startTracking on a destroyed service.
	    mSigMotionListener.cancel();
	    stopForeground(true);
	} // end onDestroy
	
	
	public void startTracking()
	{
		Log.i(TAG,"START TRACKING");
		// Every start, including one from the trigger, resets the range, the still count and
		// autoSuspend, then rereads the setting.
		_MAX = -1000.0;
		_min = 1000.0;
		minutesNotMoving=0;
		autoSuspend = false;
		// Pref for suspending
		Settings st = new Settings(getApplicationContext());
		SettingsDBEntry stAutoSusp = st.getSettingFromKey(SettingsActivity.AUTO_SUSPEND);
		if (stAutoSusp!=null) 
			if ("TRUE".equals(stAutoSusp.value1))
				autoSuspend = true;
		// Already registered listeners are left as they are, but the resets above still take
		// effect.
		registerListener();
	}
	
	public void stopTracking()
	{
		Log.i(TAG,"STOP TRACKING");
	    unregisterListener();

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags,final int startId) {
	    super.onStartCommand(intent, flags, startId);

	    _acc_data = "";
	    _gyro_data = "";
	    _acc_data_process = "";
	    // START_STICKY has the system recreate the service after it is killed; the intent is not
	    // read, so a redelivered null intent is harmless here.
	    _gyro_data_process = "";    
		startTracking();
	    return(START_STICKY);
		
	} // end onStartCommand
	
	
	
	
}

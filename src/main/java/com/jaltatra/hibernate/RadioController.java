/*
 * Switches wifi, bluetooth, mobile data and master sync off and later back on, with the "prefs"
 * file as shared state. Keys with an S prefix (Swifi, Sbt, Sdata, Ssync) mark which radios are
 * opted in. The plain keys (wifi, bt, data, sync) record whether saveAndDisableRadios found that
 * radio on. restoreRadios relies on a prior save, because it turns a radio on only when both keys
 * are true. Mobile data is read and set by reflection on ConnectivityManager members made callable
 * with setAccessible.
 */
package com.jaltatra.hibernate;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RadioController {

	/**
	 * Reaches the private mService field of the ConnectivityManager and calls its
	 * setMobileDataEnabled(boolean). Any lookup or call failure is printed and ignored, so the
	 * caller is not told.
	 */
	public static void setMobileData(Context context, boolean pmobileDataEnabled) {
		
		Log.e("EVENT", "data:"+pmobileDataEnabled+ "\n");  
        ConnectivityManager conman = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        Class conmanClass;
        try {
            conmanClass = Class.forName(conman.getClass().getName());
            Field connectivityManagerField = conmanClass.getDeclaredField("mService");
            connectivityManagerField.setAccessible(true);
            Object connectivityManager = connectivityManagerField.get(conman);
            Class connectivityManagerClass =  Class.forName(connectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            
            setMobileDataEnabledMethod.invoke(connectivityManager, pmobileDataEnabled);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
	}

	public static void setBluetooth(boolean enable) {
		
		Log.e("EVENT", "bt:"+enable+ "\n"); 
	    BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
	    // A device without a bluetooth adapter yields null, and the call then does nothing.
	    if (bluetooth != null) { 
	        if (enable) {
	            bluetooth.enable();
	        } else {
	            bluetooth.disable();
	        }
	    }
	}

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Only STATE_ON counts, so an adapter that is still turning on reads as off.
        return bluetooth != null && bluetooth.getState() == BluetoothAdapter.STATE_ON;
    }
    
    /**
     * First looks for getMobileDataEnabled declared on the concrete class. Any exception,
     * including a missing method, falls back to isMobileDataEnabledFallback.
     */
    public static boolean isMobileDataEnabled(Context context) {
        ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean dataEnabled=false;
        try {
                Class<?> conmanClass = Class.forName(conman.getClass().getName());
                Method method = conmanClass.getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true); // Make the method callable
                dataEnabled = (Boolean) method.invoke(conman);
        } catch (Exception e) {
            dataEnabled = isMobileDataEnabledFallback(context);
        }
        return dataEnabled;
    }
    
    
    

	/**
	 * Each opted-in radio is saved and switched off on its own, in the order wifi, bluetooth,
	 * data, sync.
	 */
	public static void saveAndDisableRadios(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// An opted-in radio that is already off gets false saved. This way a stale true from an
		// earlier save cannot switch it on at restore.
		if (prefs.getBoolean("Swifi", false)) {
			if(isWifiEnabled(context)){
			editor.putBoolean("wifi",true) ;
			setWifi(context,false);
			}else
				editor.putBoolean("wifi",false) ;
		}
		if (prefs.getBoolean("Sbt", false)) {
			if(isBluetoothEnabled()){
				editor.putBoolean("bt",true) ;
			setBluetooth(false);
			}else
				editor.putBoolean("bt",false) ;
		}
		if (prefs.getBoolean("Sdata", false)) {
			if(isMobileDataEnabled(context)){
				editor.putBoolean("data",true) ;
			setMobileData(context,false);
			}else
				editor.putBoolean("data",false) ;
		}
		if (prefs.getBoolean("Ssync", false))
			if(isSyncEnabled(context)){
				editor.putBoolean("sync",true) ;
			setSyncEnabled(false);
			}else{editor.putBoolean("sync",false) ;}
		// A single commit covers all four. If no radio is opted in, nothing is written.
		editor.commit();
	}

	public static void setWifi(Context context, boolean enable) {
		Log.e("EVENT", "wifi:"+enable+ "\n"); 
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		
		if (enable)
			wifiManager.setWifiEnabled(true);
		else
			wifiManager.setWifiEnabled(false);
	}

	/**
	 * Changes the device-wide master sync setting, not sync for a single account.
	 */
	public static void setSyncEnabled(boolean enabled) {
		Log.e("EVENT", "sync:"+enabled+ "\n"); 

		ContentResolver.setMasterSyncAutomatically(enabled);
	}

	/**
	 * Only turns radios on, never off. A radio is restored when it was on at save time and is
	 * still opted in, so opting out after a save keeps it off. Example: Swifi true and wifi true
	 * turns wifi on, while wifi false leaves it alone.
	 */
	public static void restoreRadios(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		if (prefs.getBoolean("wifi", false)
				&& prefs.getBoolean("Swifi", false))
			setWifi(context,true);
		if (prefs.getBoolean("bt", false) && prefs.getBoolean("Sbt", false))
			setBluetooth(true);
		if (prefs.getBoolean("data", false)
				&& prefs.getBoolean("Sdata", false))
			setMobileData(context,true);
		if (prefs.getBoolean("sync", false)
				&& prefs.getBoolean("Ssync", false))
			setSyncEnabled(true);

	}

	

	/**
	 * The context is not used, because the master sync flag is global.
	 */
	public static boolean isSyncEnabled(Context context) {
		return ContentResolver.getMasterSyncAutomatically();
	}

	public static boolean isWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	
		
	
    /**
     * getMethod also finds public methods inherited from superclasses, unlike getDeclaredMethod
     * above. If this lookup fails too, false is returned.
     */
    private static boolean isMobileDataEnabledFallback(Context context) {
        ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class conmanClass = conman.getClass();
        boolean enabled=false;
        try {
        Method method = conmanClass.getMethod("getMobileDataEnabled");
        enabled = (Boolean)method.invoke(conman);} catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
		return enabled;
    }
	

}

package com.caltedex.update;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;

public class SystemUtils {
	public static int getSDK() {
		return Build.VERSION.SDK_INT;
	}
	
	public static String getCellPhoneBrand() {
		return Build.MANUFACTURER;
	}
	
	public static String getCellPhoneModel() {
		return Build.MODEL; 
	}
	
	public static String getReleaseNum() {
		return Build.VERSION.RELEASE; 
	}
	
	public static boolean hasIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if (imei != null && !imei.equals("000000000000000")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean hasSensor(Context context) {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);  
		List<Sensor> allSensors = sm.getSensorList(Sensor.TYPE_ALL);
		if (allSensors.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	public static boolean isEmulator(Context context) {
		if (!(hasIMEI(context)) || !(hasSensor(context)) || getCellPhoneModel().equals("sdk")) {
			return true;
		} else {
			return false;
		}
	}
}

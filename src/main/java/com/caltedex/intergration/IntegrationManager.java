/*
 * Lazily picks the single IntegrationType the app shares. It first tries to create
 * com.caltedex.real.RealIntergrationType by reflection, and falls back to DefaultIntegrationType
 * when that fails. It also exposes one MainCallBack that forwards messages to Unity.
 */
package com.caltedex.intergration;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class IntegrationManager{
	private static final String TAG = IntegrationType.class.getSimpleName();
	private static IntegrationType integrationType;
	public static IntegrationType getIntegrationType(){
		if(integrationType==null){
			try{
				// Any Exception here lands in the catch and selects the default, including an
				// absent class or a failed cast on the next line.
				Object payManger = Class.forName("com.caltedex.real.RealIntergrationType").newInstance();
				integrationType = (IntegrationType)payManger;
			}catch(Exception e){
				Log.d(TAG, " use DefaultIntegrationType ");
				integrationType = new DefaultIntegrationType();
			}
		}
		return integrationType;
	}
	
	public static MainCallBack callBack = new MainCallBack() {
		
		@Override
		public void unityMessage(String objName, String method, String params) {
			UnityPlayer.UnitySendMessage(objName, method, params);
		}
	};
}

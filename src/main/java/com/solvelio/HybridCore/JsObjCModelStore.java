/*
 * Remembers which HybridJsBridge subclass to use by saving its class name in the private
 * preferences, and later recreates an instance of it by reflection.
 */
package com.solvelio.HybridCore;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvelio.R;

public class JsObjCModelStore {
	
	public static HybridJsBridge loadJsObjCModel(Context context){
		String typeName = context.getSharedPreferences
				(context.getResources().getString(R.string.hyb_preferences), Context.MODE_PRIVATE).
				getString(context.getResources().getString(R.string.hyb_HYBJsObjCModel_Class_Name), "");
		try {
			// With nothing saved, the name is empty and Class.forName fails, so the method returns
			// null, as it does for any caught reflection error.
			Class<?> classType = Class.forName(typeName);
			// The class needs an accessible no-argument constructor; a saved name that is not a
			// HybridJsBridge throws an uncaught ClassCastException.
			HybridJsBridge jsBridge = (HybridJsBridge) classType.newInstance();
			// The context is set after construction, so the constructor cannot use it.
			jsBridge.mContxt = context;
			return jsBridge;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void saveJsObjCModel(Context context, Class<? extends HybridJsBridge> classType){
		SharedPreferences.Editor editor = context.getSharedPreferences
				(context.getResources().getString(R.string.hyb_preferences), Context.MODE_PRIVATE).edit();
		editor.putString(context.getResources().getString(R.string.hyb_HYBJsObjCModel_Class_Name), classType.getName());
		editor.commit();
	}
	
}

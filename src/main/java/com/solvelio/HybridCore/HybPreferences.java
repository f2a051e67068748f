/*
 * Reads and writes the web root string and the app icon id in the private preferences file named
 * by R.string.hyb_preferences, under keys that are also string resources.
 */
package com.solvelio.HybridCore;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvelio.R;

public class HybPreferences {
	
	/**
	 * Returns an empty string when no web root was saved.
	 */
	public static String getWebRoot(Context context){
		return context.getSharedPreferences(context.getResources()
				.getString(R.string.hyb_preferences), Context.MODE_PRIVATE).getString(context
				.getResources().getString(R.string.hyb_web_root), "");
	}
	
	/**
	 * Returns 0 when no icon id was saved.
	 */
	public static int getAppIconId(Context context){
		return context.getSharedPreferences(context.getResources()
				.getString(R.string.hyb_preferences), Context.MODE_PRIVATE).getInt(context
				.getResources().getString(R.string.hyb_app_icon_id), 0);
	}
	
	public static void setWebRoot(Context context, String webRoot){
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getResources()
				.getString(R.string.hyb_preferences), Context.MODE_PRIVATE).edit();
		editor.putString(context.getResources().getString(R.string.hyb_web_root), webRoot);
		// commit writes synchronously before returning; its success flag is ignored.
		editor.commit();
	}
	
	public static void setAppIconId(Context context, int appIconId){
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getResources()
				.getString(R.string.hyb_preferences), Context.MODE_PRIVATE).edit();
		editor.putInt(context.getResources().getString(R.string.hyb_app_icon_id), appIconId);
		editor.commit();
	}
}

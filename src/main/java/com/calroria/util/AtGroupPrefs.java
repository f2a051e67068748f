/*
 * Keeps one string set under a single key in a private preferences file. It goes through one
 * lazily created instance whose reader and shared editor are built from the UiManager context.
 */
package com.calroria.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.calroria.ui.UiManager;

import java.util.Set;

public class AtGroupPrefs {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private static AtGroupPrefs instance;


	@SuppressLint("CommitPrefEdits")
	private AtGroupPrefs(){
		preferences = UiManager.getInstance().getContext().getSharedPreferences("EM_SP_AT_MESSAGE", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance. UiManager must already
	 * hold a context.
	 */
	public synchronized static AtGroupPrefs getInstance(){
	    if(instance == null){
	        instance = new AtGroupPrefs();
        }
        return instance;
	}

	public void setGroups(Set<String> groups){
		editor.remove("AT_GROUPS");
		editor.putStringSet("AT_GROUPS", groups);
		editor.apply();
	}

	public Set<String> getGroups(){
	    // Returns null until setGroups has stored a set.
	    return preferences.getStringSet("AT_GROUPS", null);
    }
}

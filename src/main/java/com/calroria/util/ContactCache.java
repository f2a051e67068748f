/*
 * Caches the signed-in user's contact usernames as a JSON array in preferences, under that user's
 * name. Every read parses the stored array again, and every change writes the whole list back.
 * isFriend and add build on getContactNames.
 */
package com.calroria.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calroria.client.ImClientProvider;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's contact usernames as last fetched, kept per user in preferences.
 */
public class ContactCache {
    private static ContactCache instance;

    /**
     * Created on first use; the class holds no state besides this instance.
     */
    public synchronized static ContactCache getInstance() {
        if (instance == null) {
            instance = new ContactCache();
        }
        return instance;
    }

    /**
     * Replaces the stored list for the current user; JSONArray keeps the order of the list.
     */
    public synchronized void save(Context context, List<String> usernames) {
        preferences(context).edit().putString(currentUser(), new JSONArray(usernames).toString()).apply();
    }

    public synchronized List<String> getContactNames(Context context) {
        List<String> names = new ArrayList<String>();
        try {
            // When nobody is signed in, currentUser supplies the fallback key, so reads and writes
            // still have a key.
            JSONArray array = new JSONArray(preferences(context).getString(currentUser(), "[]"));
            for (int i = 0; i < array.length(); i++) {
                names.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return names;
    }

    /**
     * Reads and parses preferences on every call, with no caching in memory.
     */
    public boolean isFriend(Context context, String username) {
        return getContactNames(context).contains(username);
    }

    public synchronized void add(Context context, String username) {
        List<String> names = getContactNames(context);
        // Duplicates are skipped, so the stored list keeps each name once.
        if (!names.contains(username)) {
            names.add(username);
            // save is synchronized too, and the lock is reentrant, so the call does not block.
            save(context, names);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("ContactCache", Context.MODE_PRIVATE);
    }

    private static String currentUser() {
        String user = ImClientProvider.getClient().getCurrentUser();
        return user == null ? "" : user;
    }
}

package com.quadatix.huati.callback;

import org.json.JSONObject;

/**
 * Receives the filter object when the popup filter is confirmed or reset.
 */
public interface PopupFilterListener {

     public void onConfirm(JSONObject jsonFilter);
     public void onReset(JSONObject jsonFilter);

}

/*
 * Callback contract passing a JSON filter to reset navigation data or open a popup filter.
 */
package com.quadatix.huati.callback;

import org.json.JSONObject;

public interface PopupFilterListener {

     public void onResetNavData(JSONObject jsonFilter);
     public void onOpenPopupFilter(JSONObject jsonFilter);

}

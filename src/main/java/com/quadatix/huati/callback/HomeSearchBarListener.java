/*
 * Callback contract handing a JSON object result to the home search bar.
 */
package com.quadatix.huati.callback;

import org.json.JSONObject;

public interface HomeSearchBarListener{

    public void onSetHomeSearchBar(JSONObject result);

}

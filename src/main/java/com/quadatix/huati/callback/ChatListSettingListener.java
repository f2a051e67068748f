/*
 * Callback contract delivering a JSON array for setting the chat tab list.
 */
package com.quadatix.huati.callback;

import org.json.JSONArray;

public interface ChatListSettingListener{

    public void onSetChatTabList(JSONArray array);

}

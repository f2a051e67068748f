/*
 * Bridges a WebView page to the Hyphenate chat client. Calls from the page arrive as JSON strings
 * and become client operations, and results go back by running nativeCore callbacks in the page.
 * Every callback is posted through loadJavascript onto the Activity's UI thread, so the
 * constructor's Context must be an Activity. Login and logout clear the notification-click value
 * that saveLastNotifyClick writes and getLastNotifyClick reads. getConversationList merges the
 * client's conversations with profile data from UserInfoLoader and blocks until that data arrives.
 */
package com.calroria.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;
import com.calroria.R;
import com.calroria.client.ImClientProvider;
import com.calroria.model.ExtraData;
import com.calroria.ui.IMChatActivity;
import com.calroria.ui.UiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHelper {
    private WebView webView;
    private Context context;


    /**
     * ctx is cast to Activity wherever work is posted to the UI thread, so any other kind of
     * Context fails there with ClassCastException.
     */
    public ChatHelper(Context ctx, WebView view) {
        context = ctx;
        webView = view;
    }

    /**
     * Save current notification user
     */
    public static void saveLastNotifyClick(Context context, String notifyClickData) {
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "LastNotifyClickData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LastNotifyClickData_Key", notifyClickData);
        editor.commit();
    }

    /**
     * WebView has to be driven from the UI thread. The register worker thread and client callbacks
     * may run elsewhere, so every script is posted through runOnUiThread.
     */
    private void loadJavascript(final String script) {
        //script like: "javascript:nativeCore.emLoginCallback('" + message + "')"
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    /**
     * 登录v3
     */
    public void login(String json) {
        // Runs before anything else, so even a login that fails validation leaves
        // getLastNotifyClick returning an empty string.
        clearLastNotifyClick();
        try {
            // A malformed json string only prints a stack trace, and no emLoginCallback is sent,
            // so the page gets no answer.
            JSONObject jsonObject = new JSONObject(json);

            String username = jsonObject.optString("username");
            String password = jsonObject.optString("password");

            // The checks run in the order network, username, password. The first one that fails
            // sends its message to emLoginCallback and stops. Missing keys become empty strings
            // through optString, so they fail the emptiness checks.
            if (!MessageDigestUtils.isNetworkAvailable(context)) {
                loadJavascript("javascript:nativeCore.emLoginCallback(\"无网络连接\")");
                return;
            }

            if (TextUtils.isEmpty(username)) {
                loadJavascript("javascript:nativeCore.emLoginCallback(\"用户名不能为空\")");
                return;
            }

            if (TextUtils.isEmpty(password)) {
                loadJavascript("javascript:nativeCore.emLoginCallback(\"密码不能为空\")");
                return;
            }

            EMClient.getInstance().login(username, password, new EMCallBack() {
                @Override
                public void onSuccess() {

                    // Groups and conversations are loaded before the argument-less callback tells
                    // the page that login succeeded.
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();

                    loadJavascript("javascript:nativeCore.emLoginCallback()");
                }

                @Override
                public void onError(int code, String message) {
                    // JSONObject.quote turns the text into an escaped, double-quoted string
                    // literal, so quotes inside the server message keep the script intact.
                    loadJavascript("javascript:nativeCore.emLoginCallback(" + JSONObject.quote("登录失败：" + message) + ")");
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether the client is logged in. Only when it is are groups and conversations
     * reloaded, the same two loads that login performs on success.
     */
    public boolean syncIfLoggedIn(){
        boolean loggedIn = ImClientProvider.getClient().isLoggedIn();
        if(loggedIn){
            EMClient.getInstance().groupManager().loadAllGroups();
            EMClient.getInstance().chatManager().loadAllConversations();
        }
        return loggedIn;
    }

    /**
     * Clears the notification-click value, logs out, then calls emLogoutCallback with no
     * arguments.
     */
    public void logout(){
        clearLastNotifyClick();
        ImClientProvider.getClient().logout();
        loadJavascript("javascript:nativeCore.emLogoutCallback()");
    }

    @Deprecated
    public void onLegacyLogout(String userId){

    }
    public void ensureUiThread(){
        //ensure ui thread
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    @Deprecated
    public void onLegacyChatGTNewMessageCallback(String groupId){

    }

    /**
     * Builds a JSON array string of conversations, newest last message first. Conversations with
     * no messages are left out, and each kept one is paired with its last message's time for
     * sorting.
     */
    public String getConversationList() {
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();

        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }

        // If sorting fails, the stack trace is printed and the list keeps the order in which it
        // was collected.
        try {
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final JSONArray array = new JSONArray();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            EMConversation conversation = sortItem.second;
            EMMessage lastMessage = conversation.getLastMessage();

            // A group conversation becomes GroupChat, or ChatRoom when its type is ChatRoom.
            String conversationType = "Chat";

            if (conversation.isGroup()) {
                conversationType = "GroupChat";
                if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                    conversationType = "ChatRoom";
                }
            }

            String username = conversation.conversationId();
            int unreadCount = conversation.getUnreadMsgCount();
            String timeDes = DateUtils.getTimestampString(new Date(lastMessage.getMsgTime()));
            String direct = lastMessage.direct() == EMMessage.Direct.RECEIVE ? "RECEIVE" : "SEND";
            // type and relate are custom message attributes; an absent one becomes an empty
            // string.
            String type = lastMessage.getStringAttribute("type", "");
            String relate = lastMessage.getStringAttribute("relate", "");
            String msg = "";
            // Only text messages show their actual text. The listed media types get a bracketed
            // label, and any other type leaves msg empty.
            switch (lastMessage.getType()) {
                case TXT:
                    msg = ((EMTextMessageBody) lastMessage.getBody()).getMessage();
                    break;
                case IMAGE:
                    msg = "[图片]";
                    break;
                case VIDEO:
                    msg = "[视频]";
                    break;
                case FILE:
                    msg = "[文件]";
                    break;
                case LOCATION:
                    msg = "[地址]";
                    break;
                case VOICE:
                    msg = "[语音]";
                    break;
            }

            try {
                // nickName starts as the conversation id and portrait as empty. Both are
                // overwritten below when UserInfoLoader returns profile data for that row.
                JSONObject unit = new JSONObject();
                unit.put("conversationType", conversationType);
                unit.put("username", username);
                unit.put("hxId", username);
                unit.put("direct", direct);
                unit.put("nickName", username);
                unit.put("portrait", "");
                unit.put("unreadCount", unreadCount);
                unit.put("timeDes", timeDes);
                unit.put("msg", msg);
                unit.put("type", type);
                unit.put("relate", relate);
                array.put(unit);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // An empty array is returned at once, without asking UserInfoLoader.
        if(array.length() > 0){
            // The semaphore starts with zero permits, so acquire below waits until the callback
            // for the last index releases one. Example: with 3 rows, only the onLoaded call for
            // position 2 releases it, and this method blocks its calling thread until then.
            final Semaphore semaphore = new Semaphore(0, true);
            UserInfoLoader.getInstance().loadUserInfo(null, array.length(), new UserInfoLoader.UserNameProvider() {
                @Override
                public String getUserName(int index) {
                    try {
                        return array.getJSONObject(index).getString("hxId");
                    }  catch (JSONException e){
                        e.printStackTrace();
                    }
                    return "";
                }
            }, new UserInfoLoader.UserInfoCallback(){
                @Override
                public void onLoaded(int position, ExtraData extra) {

                    // A null extra keeps the defaults; otherwise extra.value becomes nickName and
                    // extra.key becomes portrait.
                    if(extra != null){
                        try {
                            array.getJSONObject(position).put("nickName", extra.value);
                            array.getJSONObject(position).put("portrait", extra.key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if(position == array.length() - 1){
                        semaphore.release();
                    }
                }
            });


            try {
                // If interrupted, the stack trace is printed and the array is returned with
                // whatever profile data has arrived.
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return array.toString();
    }

    /**
     * Sorts by descending timestamp. Example: times 300, 100, 200 end up as 300, 200, 100. Equal
     * times compare as 0, so Collections.sort keeps their relative order.
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    /**
     * Unlike login, a missing username or password key makes getString throw. That is caught
     * below, and the page gets no callback.
     */
    public void register(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            final String username = jsonObject.getString("username");
            final String password = jsonObject.getString("password");

            // createAccount is a blocking call that reports failure by throwing, so it runs on its
            // own thread. Success and each failure message come back through emRegisterCallback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMClient.getInstance().createAccount(username, password);
                        loadJavascript("javascript:nativeCore.emRegisterCallback()");

                    } catch (HyphenateException e) {
                        int errorCode = e.getErrorCode();
                        // Network, existing-user, authentication and illegal-name errors each map to
                        // their own string resource. Any other code gets R.string.Registration_failed.
                        if (errorCode == EMError.NETWORK_ERROR) {
                            loadJavascript("javascript:nativeCore.emRegisterCallback('" + context.getResources().getString(R.string.network_anomalies) + "')");
                        } else if (errorCode == EMError.USER_ALREADY_EXIST) {
                            loadJavascript("javascript:nativeCore.emRegisterCallback('" + context.getResources().getString(R.string.User_already_exists) + "')");
                        } else if (errorCode == EMError.USER_AUTHENTICATION_FAILED) {
                            loadJavascript("javascript:nativeCore.emRegisterCallback('" + context.getResources().getString(R.string.registration_failed_without_permission) + "')");
                        } else if (errorCode == EMError.USER_ILLEGAL_ARGUMENT) {
                            loadJavascript("javascript:nativeCore.emRegisterCallback('" + context.getResources().getString(R.string.illegal_user_name) + "')");
                        } else {
                            loadJavascript("javascript:nativeCore.emRegisterCallback('" + context.getResources().getString(R.string.Registration_failed) + "')");
                        }

                    }
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Total unread messages minus those in chat room conversations. Example: 12 unread overall, 5
     * of them in chat rooms, returns 7.
     */
    public int getUnreadCount() {

        int allUreadCount = EMClient.getInstance().chatManager().getUnreadMsgsCount();

        int chatroomUreadCount = 0;
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                chatroomUreadCount = chatroomUreadCount + conversation.getUnreadMsgCount();
            }
        }
        allUreadCount = allUreadCount - chatroomUreadCount;

        return allUreadCount;
    }


    /**
     * A missing userId or txt throws in getString and ends the method without sending or calling
     * back. groupId defaults to empty and the push title defaults to the message text.
     */
    public void sendTextMessage(String json) {
        String to = "";
        String content = "";
        String groupId = "";
        String pushTitle = "";
        try {
            JSONObject jsonObject = new JSONObject(json);

            to = jsonObject.getString("userId");
            content = jsonObject.getString("txt");
            groupId = jsonObject.optString("groupId", "");
            pushTitle = jsonObject.optString("em_push_title", content);

            // The recipient is always userId; groupId travels only as an attribute and sets the
            // chat type below.
            EMMessage message = EMMessage.createTxtSendMessage(content, to);
            message.setAttribute("groupId", groupId);

            // em_push_title is wrapped in an em_apns_ext object.
            // NotificationHelper.notifyNewMessage reads the same pair on the receiving side for
            // its notification title.
            JSONObject jsonPush = new JSONObject();
            jsonPush.put("em_push_title", pushTitle);
            message.setAttribute("em_apns_ext", jsonPush);

            // A message with a groupId goes to that group.
            message.setChatType(TextUtils.isEmpty(groupId) ? EMMessage.ChatType.Chat : EMMessage.ChatType.GroupChat);

            // The status callback is attached before sendMessage, so the result reaches
            // emSendChatTxtMessageCallback: no argument on success, the quoted error text on
            // failure.
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    loadJavascript("javascript:nativeCore.emSendChatTxtMessageCallback()");
                }

                @Override
                public void onError(int code, String error) {
                    loadJavascript("javascript:nativeCore.emSendChatTxtMessageCallback(" + JSONObject.quote(error) + ")");
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });

            //send message
            EMClient.getInstance().chatManager().sendMessage(message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string both when nothing was saved and after clearLastNotifyClick.
     */
    public String getLastNotifyClick() {
        SharedPreferences preferences = context.getSharedPreferences("LastNotifyClickData", Context.MODE_PRIVATE);
        return preferences.getString("LastNotifyClickData_Key", "");
    }

    // 标记该会话的未读消息为已读状态
    public void markConversationRead(String userId) {
        // A conversation that is not found is ignored.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);

        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }

    }

    /**
     * Stores an empty string rather than removing the key. Readers see the same result either way,
     * because getLastNotifyClick defaults to empty.
     */
    public void clearLastNotifyClick() {
        SharedPreferences preferences = context.getSharedPreferences("LastNotifyClickData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LastNotifyClickData_Key", "");
        editor.commit();
    }

    /**
     * chatType defaults to 1 when absent and is passed to IMChatActivity along with userId.
     */
    public void openChat(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            final String userId = jsonObject.optString("userId");
            final int type = jsonObject.optInt("type", 1);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, IMChatActivity.class);
                    intent.putExtra("chatType", type);
                    intent.putExtra("userId", userId);

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.em_push_right_in, R.anim.em_push_left_out);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearChatCache(){
        UserInfoLoader.getInstance().clearCurrentUser();
    }

    /**
     * Same launch as openChat, but always with chatType 1 and with phone added as an extra.
     */
    public void openChatWithPhone(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String userId = jsonObject.optString("userId");
            final String phone = jsonObject.optString("phone");

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, IMChatActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("chatType", 1);
                    intent.putExtra("phone", phone);

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.em_push_right_in, R.anim.em_push_left_out);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setNickname(String nickname) {
        UserInfoLoader.getInstance().setCurrentUserProfile(nickname, null);
    }

    public void setPortrait(String portrait) {
        UserInfoLoader.getInstance().setCurrentUserProfile(null, portrait);
    }

    /**
     * Clears the chat notifications.
     */
    public void notifyReset() {
        UiManager.getInstance().reset();
    }

    public void openContacts(){
        UiManager.getInstance().getContactsUi().open();
    }

    public void deleteConversation(String userId) {
        EMClient.getInstance().chatManager().deleteConversation(userId, true);
    }
}

/*
 * Hosts the chat screen: it places or recovers the chat fragment, acts as that fragment's
 * listener, and fills in push-notification attributes on outgoing messages. The current user's
 * profile loads asynchronously into userInfo, which applyPushPayload reads; a failed load shows a
 * network error toast and closes the screen. A local broadcast receiver, live from onCreate to
 * onDestroy, finishes the screen when a contact or group change with a matching id arrives. User
 * image clicks are forwarded as a global broadcast.
 */
package com.calroria.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.calroria.AppResources;
import com.calroria.client.ImClientProvider;
import com.calroria.model.ExtraData;
import com.calroria.model.IMMessage;
import com.calroria.ui.widget.chatrow.ChatRowProvider;
import com.calroria.ui.widget.chatrow.DefaultChatRowProvider;
import com.calroria.util.UserInfoLoader;
import com.util.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IMChatActivity extends IMFragmentBaseActivity implements EaseChatFragment.ChatFragmentListener {

    private EaseChatFragment chatFragment;
    private ExtraData userInfo;
    /**
     * The chat partner or group id from the launching intent; the change receiver compares against
     * it and applyPushPayload may send it as groupId.
     */
    String userId;
    private LocalBroadcastManager localBroadcastManager;

    private BroadcastReceiver changeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_im_chat);

        userId = getIntent().getExtras().getString("userId");

        if (savedInstanceState != null) { // 重建时取回已恢复的碎片
            // After recreation the fragment manager has already restored the fragment, so adding a
            // new one would stack a second copy in the container; only the listener is set again
            // on the restored instance.
            chatFragment = (EaseChatFragment) getSupportFragmentManager().findFragmentById(AppResources.id.container);
            chatFragment.setListener(this);
        } else {
            chatFragment = new EaseChatFragment();
            chatFragment.setListener(this);
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(AppResources.id.container, chatFragment).commit();
        }

        // The user info may arrive asynchronously; until it does, userInfo is null and
        // applyPushPayload sends no nickname or portrait.
        UserInfoLoader.getInstance().loadUserInfo(this, ImClientProvider.getClient().getCurrentUser(), new UserInfoLoader.UserInfoCallback() {
            @Override
            public void onLoaded(int errorCode, ExtraData user) {
                // A null user counts as a failed network load and ends the chat.
                if (user != null) {
                    userInfo = user;
                } else {
                    Toast.makeText(IMChatActivity.this, "网络访问失败，请检查网络", Toast.LENGTH_LONG).show();
                    IMChatActivity.this.finish();
                }
            }
        });

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_contact_changed");
        filter.addAction("action_group_changed");
        // close the chat when a change of the contact or group it shows arrives
        changeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_contact_changed")) {
                    // Only contact action code 4 closes the screen, and only when the id extra
                    // equals userId; a missing id becomes an empty string, so equals is never
                    // called on null.
                    final int action = intent.getIntExtra("action", 0);
                    switch (action) {
                        case 4:
                            if (intent.getExtras().getString("id", "").equals(userId)) {
                                finish();
                            }
                            break;
                        default:
                            break;
                    }
                } else if (intent.getAction().equals("action_group_changed")) {
                    final int action = intent.getIntExtra("action", 0);
                    switch (action) {
                        // Group action codes 13, 14 and 16 share the same id check; every other
                        // code is ignored.
                        case 13:
                        case 14:
                        case 16:
                            if (intent.getExtras().getString("id", "").equals(userId)) {
                                finish();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        localBroadcastManager.registerReceiver(changeReceiver, filter);
    }

    @Override
    public ChatRowProvider createChatRowProvider() {
        return new DefaultChatRowProvider(this);
    }

    @Override
    public void onChatAvatarClick(String userId) {
    }

    @Override
    public boolean onItemLongClick(int position, View view) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(IMMessage message) {
        return false;
    }

    @Override
    public void onMessageResend(IMMessage message) {

    }

    @Override
    public void applyPushPayload(IMMessage pushMessage) {
        String pushContent = "";
        // Types not listed here leave pushContent empty, so no em_apns_ext attribute is set for
        // them.
        switch (pushMessage.getType()) {
            case TXT:
                pushContent = pushMessage.getMessageBody().getTextBody().getMessage();
                break;
            case VOICE:
                pushContent = "发来一段语音";
                break;
            case IMAGE:
                pushContent = "发来一张图片";
                break;
            case LOCATION:
                pushContent = "发来地理位置";
                break;
            case VIDEO:
                pushContent = "发来一段视频";
                break;
            case FILE:
                pushContent = "发来一份文件";
                break;
        }

        if (userInfo != null) {
            // userInfo.value serves as the nickname and userInfo.key as the portrait; the push
            // title below also uses value as the sender name.
            pushMessage.setStringAttribute("nickname", userInfo.value);
            pushMessage.setStringAttribute("portrait", userInfo.key);
        }
        // A chatType above 1 sends userId as groupId; a chatType of 1, or a missing one, which
        // defaults to 1, sends an empty string.
        if (getIntent().getExtras().getInt("chatType", 1) > 1) {
            pushMessage.setStringAttribute("groupId", userId);
        } else {
            pushMessage.setStringAttribute("groupId", "");
        }

        JSONObject extPayload = new JSONObject();
        if (pushContent != null && !pushContent.equals("")) {
            try {
                // Bracketed tokens of two or three characters become "[表情]": "hi[ab]" turns into
                // "hi[表情]", while "[abcd]" stays as is.
                pushContent = pushContent.replaceAll("\\[.{2,3}\\]", "[表情]");
                // The title has the form "nickname:content", using the sender name from
                // userInfo.value, or the user id until that has loaded.
                extPayload.put("em_push_title", (userInfo != null ? userInfo.value
                        : ImClientProvider.getClient().getCurrentUser()) + ":" + pushContent);
                pushMessage.setJsonAttribute("em_apns_ext", extPayload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void broadcastUserImageClick(String imagePath) {
        // Sent with sendBroadcast rather than the local manager, so it reaches receivers outside
        // this process; the extras carry the package name, the fixed key chat_user_img_click and
        // the image path.
        Intent intent = new Intent();
        intent.setAction("com.solvelio.HybridCore.HybWebView.BROAD_CAST_ACTION");
        intent.putExtra("packageName", PackageUtils.getAppPackageName(IMChatActivity.this));
        intent.putExtra("key", "chat_user_img_click");
        intent.putExtra("value", imagePath);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the screen.
        localBroadcastManager.unregisterReceiver(changeReceiver);
    }

}

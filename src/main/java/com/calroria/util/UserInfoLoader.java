package com.calroria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hyphenate.exceptions.HyphenateException;
import com.calroria.client.ImClientProvider;
import com.calroria.model.ExtraData;
import com.calroria.model.IMConversation;
import com.calroria.model.IMMessage;
import com.calroria.ui.UiManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks up users and groups by id: key is the avatar URL, value the display name and label the
 * id. A group shows its name; a user shows the profile they set for themselves here, else the
 * nickname and portrait that their latest message carries, else the id. Callbacks run on the calling thread, one per index, the last index last.
 */
public class UserInfoLoader {
    private static UserInfoLoader instance;

    public interface UserInfoCallback {
        void onLoaded(int index, ExtraData data);
    }

    public interface UserNameProvider {
        String getUserName(int index);
    }

    /**
     * Created on first use, under the class lock, so all callers share one loader.
     */
    public synchronized static UserInfoLoader getInstance() {
        if (instance == null) {
            instance = new UserInfoLoader();
        }
        return instance;
    }

    public void loadUserInfo(Context context, String id, UserInfoCallback callback) {
        // A single id is answered as index 0.
        callback.onLoaded(0, resolve(id, latestProfiles()));
    }

    public void loadUserInfo(Context context, final List<String> ids, UserInfoCallback callback) {
        // The callback's index is the position in ids.
        loadUserInfo(context, ids.size(), new UserNameProvider() {
            @Override
            public String getUserName(int index) {
                return ids.get(index);
            }
        }, callback);
    }

    public void loadUserInfo(Context context, int count, UserNameProvider provider, UserInfoCallback callback) {
        // One pass over all chats serves every index, rather than one pass per id.
        Map<String, IMMessage> latest = latestProfiles();
        for (int i = 0; i < count; i++) {
            callback.onLoaded(i, resolve(provider.getUserName(i), latest));
        }
    }

    /**
     * Sets the signed-in user's own nickname or portrait; null keeps the one set before.
     */
    public void setCurrentUserProfile(String nickname, String portrait) {
        // Stored as nickname, newline, portrait; resolve splits at the first newline, so a
        // nickname must hold none.
        String user = ImClientProvider.getClient().getCurrentUser();
        // With no stored profile yet, a null argument keeps the value from the latest message,
        // else the id for the nickname and empty for the portrait.
        ExtraData current = resolve(user, latestProfiles());
        profiles().edit().putString(user, (nickname != null ? nickname : current.value) + "\n"
                + (portrait != null ? portrait : current.key)).apply();
    }

    /**
     * Forgets the profile that the signed-in user set for themselves.
     */
    public void clearCurrentUser() {
        profiles().edit().remove(ImClientProvider.getClient().getCurrentUser()).apply();
    }

    /**
     * The signed-in user's own profile as "nickname\nportrait", by username.
     */
    private static SharedPreferences profiles() {
        return UiManager.getInstance().getContext().getSharedPreferences("UserInfoLoader", Context.MODE_PRIVATE);
    }

    /**
     * The latest message of each sender that carries a nickname, from one pass over the chats.
     */
    private static Map<String, IMMessage> latestProfiles() {
        Map<String, IMMessage> latest = new HashMap<String, IMMessage>();
        // All messages of all chats are read on the calling thread.
        for (IMConversation conversation : ImClientProvider.getClient().getAllConversations().values()) {
            for (IMMessage message : conversation.getAllMessages()) {
                IMMessage known = latest.get(message.getFrom());
                // A message with an empty nickname never replaces a sender's entry; on equal times
                // the one read later wins.
                if (!message.getStringAttribute("nickname", "").isEmpty()
                        && (known == null || message.getMsgTime() >= known.getMsgTime())) {
                    latest.put(message.getFrom(), message);
                }
            }
        }
        return latest;
    }

    /**
     * Null for an empty id.
     */
    private ExtraData resolve(String id, Map<String, IMMessage> latest) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // With nothing else known, label and value are the id and key is empty.
        ExtraData data = new ExtraData();
        data.label = id;
        data.value = id;
        data.key = "";
        try {
            // Any HyphenateException, whatever its cause, sends the id on to the user lookup.
            data.value = ImClientProvider.getClient().getGroupFromServer(id).getGroupName();
            return data;
        } catch (HyphenateException e) {
            // not a group: a user
        }
        String profile = profiles().getString(id, null);
        // A profile the user set here wins over what their messages carry.
        if (profile != null) {
            data.value = profile.substring(0, profile.indexOf('\n'));
            data.key = profile.substring(profile.indexOf('\n') + 1);
            return data;
        }
        IMMessage message = latest.get(id);
        if (message != null) {
            // Only this path sets timestamp; the others leave its default.
            data.timestamp = message.getMsgTime();
            data.value = message.getStringAttribute("nickname", "");
            data.key = message.getStringAttribute("portrait", "");
        }
        return data;
    }
}

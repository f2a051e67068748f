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

import java.util.List;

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

    public synchronized static UserInfoLoader getInstance() {
        if (instance == null) {
            instance = new UserInfoLoader();
        }
        return instance;
    }

    public void loadUserInfo(Context context, String id, UserInfoCallback callback) {
        callback.onLoaded(0, resolve(id));
    }

    public void loadUserInfo(Context context, final List<String> ids, UserInfoCallback callback) {
        loadUserInfo(context, ids.size(), new UserNameProvider() {
            @Override
            public String getUserName(int index) {
                return ids.get(index);
            }
        }, callback);
    }

    public void loadUserInfo(Context context, int count, UserNameProvider provider, UserInfoCallback callback) {
        for (int i = 0; i < count; i++) {
            callback.onLoaded(i, resolve(provider.getUserName(i)));
        }
    }

    /**
     * Sets the signed-in user's own nickname or portrait; null keeps the one set before.
     */
    public void setCurrentUserProfile(String nickname, String portrait) {
        String user = ImClientProvider.getClient().getCurrentUser();
        ExtraData current = resolve(user);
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
     * Null for an empty id.
     */
    private ExtraData resolve(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        ExtraData data = new ExtraData();
        data.label = id;
        data.value = id;
        data.key = "";
        try {
            data.value = ImClientProvider.getClient().getGroupFromServer(id).getGroupName();
            return data;
        } catch (HyphenateException e) {
            // not a group: a user
        }
        String profile = profiles().getString(id, null);
        if (profile != null) {
            data.value = profile.substring(0, profile.indexOf('\n'));
            data.key = profile.substring(profile.indexOf('\n') + 1);
            return data;
        }
        for (IMConversation conversation : ImClientProvider.getClient().getAllConversations2().values()) {
            for (IMMessage message : conversation.getAllMessages()) {
                String nickname = message.getStringAttribute("nickname", "");
                if (id.equals(message.getFrom()) && !nickname.isEmpty() && message.getMsgTime() >= data.timestamp) {
                    data.timestamp = message.getMsgTime();
                    data.value = nickname;
                    data.key = message.getStringAttribute("portrait", "");
                }
            }
        }
        return data;
    }
}

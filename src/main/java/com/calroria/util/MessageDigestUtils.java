package com.calroria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.calroria.model.IMConversation;
import com.calroria.model.IMMessage;

import java.util.HashSet;
import java.util.Set;

/**
 * Message helpers: the one-line digest a list shows, duplicate detection for alerts, and the
 * network and storage checks made before chatting.
 */
public class MessageDigestUtils {
    /**
     * Every id isDuplicate has seen, for the life of the process; nothing here removes one.
     */
    private static final Set<String> alertedIds = new HashSet<String>();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isSdcardExist() {
        // Only the plain mounted state counts; storage mounted read-only does not.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when this message id was seen before; the first call for an id records it.
     */
    public static synchronized boolean isDuplicate(IMMessage message) {
        // Set.add returns false for an id already present, so only the first call per id gives
        // false.
        return !alertedIds.add(message.getMsgId());
    }

    public static String getDigest(IMMessage message, Context context) {
        // Text shows its body; every other kind shows a bracketed label, and any unlisted type
        // shows the empty string.
        switch (message.getType()) {
            case TXT:
                return message.getMessageBody().getTextBody().getMessage();
            case IMAGE:
                return "[图片]";
            case VIDEO:
                return "[视频]";
            case FILE:
                return "[文件]";
            case LOCATION:
                return "[地址]";
            case VOICE:
                return "[语音]";
            default:
                return "";
        }
    }

    /**
     * 2 is a group chat; every other chat type is a one-to-one chat.
     */
    public static IMConversation.IMConversationType toConversationType(int chatType) {
        return chatType == 2 ? IMConversation.IMConversationType.GroupChat : IMConversation.IMConversationType.Chat;
    }
}

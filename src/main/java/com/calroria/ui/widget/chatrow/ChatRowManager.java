package com.calroria.ui.widget.chatrow;

/**
 * The voice message now playing, if any, so that recording can stop it first.
 */
public class ChatRowManager {
    /**
     * True only while handler is playing. handler keeps the last row after it stops, so check this
     * first.
     */
    public static boolean enabled;

    public static EaseChatRowVoice handler;
}

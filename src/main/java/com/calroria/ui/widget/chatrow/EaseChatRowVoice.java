/*
 * Voice row that shows a label with the clip's length and plays the clip's local file when tapped.
 * ChatRowManager's static handler and enabled fields track the row that is playing. A tap first
 * stops that row, returns if it was this one, and otherwise starts a MediaPlayer and registers
 * this row. Completion or failure releases the player.
 */
package com.calroria.ui.widget.chatrow;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.BaseAdapter;

import com.calroria.client.ImClientProvider;
import com.calroria.model.IMMessage;
import com.calroria.model.VoiceBody;

/**
 * A voice message with its length; a tap plays it, or stops it while it plays. Only one voice
 * plays at a time.
 */
public class EaseChatRowVoice extends EaseChatRowText {
    /**
     * Non-null only while this row's clip is prepared or playing.
     */
    private MediaPlayer player;

    public EaseChatRowVoice(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected CharSequence getText() {
        VoiceBody body = message.getMessageBody().getVoiceBody();
        // Received clips not yet listened to get a different prefix; the length is followed by ″,
        // so 5 reads "[语音] 5″".
        return (message.getDirect() == IMMessage.IMDirect.RECEIVE && !message.isListened() ? "[未听] " : "[语音] ")
                + body.getLength() + "″";
    }

    @Override
    protected void onBubbleClick() {
        // Computed before the stop below, because stopPlaying clears enabled; a tap on the row
        // that is playing therefore only stops it.
        boolean wasPlaying = ChatRowManager.enabled && ChatRowManager.handler == this;
        if (ChatRowManager.enabled) {
            // Stops whichever row is playing, which may be this one.
            ChatRowManager.handler.stopPlaying();
        }
        if (wasPlaying) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(message.getMessageBody().getVoiceBody().getLocalUrl());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases the player at the end of the clip, so the next tap starts playback
                    // again.
                    stopPlaying();
                }
            });
            player.prepare();
            player.start();
            // This row is registered as the one playing only after start succeeds.
            ChatRowManager.handler = this;
            ChatRowManager.enabled = true;
            if (message.getDirect() == IMMessage.IMDirect.RECEIVE && !message.isListened()) {
                // Marks the clip as heard and redraws, so the label loses its unheard prefix.
                ImClientProvider.getClient().markVoiceListened(message);
                onRefreshView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a player left half set up and clears the shared flag.
            stopPlaying();
        }
    }

    public void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Only the flag is cleared; handler keeps pointing at the last row played.
        ChatRowManager.enabled = false;
    }
}

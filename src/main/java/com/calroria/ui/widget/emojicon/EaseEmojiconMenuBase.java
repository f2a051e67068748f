package com.calroria.ui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calroria.util.EaseEmojicon;

/**
 * An emoji panel that tells its listener which emoji was picked, onEmojiconClicked(emojicon), or
 * that the delete key was pressed, onDeleteClicked().
 */
public class EaseEmojiconMenuBase extends LinearLayout {
    /**
     * Null until set. The menu ignores taps while it is null.
     */
    protected EaseEmojiconMenuListener listener;

    public interface EaseEmojiconMenuListener {
        void onEmojiconClicked(EaseEmojicon emojicon);

        void onDeleteClicked();
    }

    public EaseEmojiconMenuBase(Context context) {
        super(context);
    }

    public EaseEmojiconMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener. Passing null stops the callbacks.
     */
    public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
        this.listener = listener;
    }
}

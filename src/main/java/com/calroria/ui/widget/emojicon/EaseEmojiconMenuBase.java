package com.calroria.ui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calroria.util.EaseEmojicon;

/**
 * An emoji panel that tells its listener which emoji was picked, a(emojicon), or that the delete
 * key was pressed, a().
 */
public class EaseEmojiconMenuBase extends LinearLayout {
    protected a_2 listener;

    public interface a_2 {
        void a(EaseEmojicon emojicon);

        void a();
    }

    public EaseEmojiconMenuBase(Context context) {
        super(context);
    }

    public EaseEmojiconMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiconMenuListener(a_2 listener) {
        this.listener = listener;
    }
}

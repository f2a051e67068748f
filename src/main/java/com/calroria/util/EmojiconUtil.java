package com.calroria.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

/**
 * Shows the emoji codes in a text as their pictures.
 */
public class EmojiconUtil {
    /**
     * Every occurrence of every code gets an image span over exactly its characters; text that
     * matches no code stays plain.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = new SpannableString(text);
        String plain = text.toString();
        for (EaseEmojicon emojicon : EmojiconData.getEmojicons()) {
            String code = emojicon.getEmojiText();
            // Each search resumes past the end of the previous match, so repeats of one code never
            // get overlapping spans.
            for (int start = plain.indexOf(code); start >= 0; start = plain.indexOf(code, start + code.length())) {
                spannable.setSpan(new ImageSpan(context, emojicon.getIconRes()), start, start + code.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * One code as its picture, for appending to an input field.
     */
    public static Spannable getEmojiconSpan(Context context, String code) {
        // Text that is not a known code comes back without a span.
        return getSmiledText(context, code);
    }
}

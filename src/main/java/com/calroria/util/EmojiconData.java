/*
 * Builds the bundled emoji set by pairing each code with the icon at the same index.
 */
package com.calroria.util;

import com.calroria.AppResources;

/**
 * The bundled emoji and their codes.
 */
public class EmojiconData {
    /**
     * CODES and ICONS must have the same length and order, or the loop below pairs the wrong icons
     * or throws.
     */
    private static final String[] CODES = {"[):]", "[:D]", "[;)]", "[:-o]", "[:p]", "[(H)]", "[:@]", "[:s]"};
    private static final int[] ICONS = {AppResources.drawable.ee_1, AppResources.drawable.ee_2, AppResources.drawable.ee_3,
            AppResources.drawable.ee_4, AppResources.drawable.ee_5, AppResources.drawable.ee_6, AppResources.drawable.ee_7,
            AppResources.drawable.ee_8};

    public static EaseEmojicon[] getEmojicons() {
        EaseEmojicon[] emojicons = new EaseEmojicon[CODES.length];
        for (int i = 0; i < CODES.length; i++) {
            // The code serves as both the emoji text and the identifier, so it never matches the
            // menu's delete key.
            emojicons[i] = new EaseEmojicon(ICONS[i], CODES[i], CODES[i]);
        }
        return emojicons;
    }
}

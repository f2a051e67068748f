package com.calroria.util;

import java.util.List;

/**
 * A page of the emoji menu and the icon of its tab.
 */
public class EmojiconGroup {
    private final int icon;
    private final List<EaseEmojicon> emojicons;

    /**
     * Keeps the given list itself, not a copy, so later changes to it change this page.
     */
    public EmojiconGroup(int icon, List<EaseEmojicon> emojicons) {
        this.icon = icon;
        this.emojicons = emojicons;
    }

    public int getIcon() {
        return icon;
    }

    public List<EaseEmojicon> getEmojicons() {
        return emojicons;
    }
}

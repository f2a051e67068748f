package com.calroria.util;

/**
 * One emoji of the menu: its picture and the code it stands for in message text. getEmojiText()
 * is that code and getType() the kind of emoji; a menu key that is no emoji has just an
 * identifier.
 */
public class EaseEmojicon {
    public enum Type {
        NORMAL,
        BIG_EXPRESSION
    }

    private final int iconRes;
    private final String emojiText;
    private final String identifier;
    private String name;
    /**
     * Neither name nor iconPath is ever set in this class, so their getters return null.
     */
    private String iconPath;

    public EaseEmojicon(int iconRes, String emojiText, String identifier) {
        this.iconRes = iconRes;
        // Null for menu keys that are no emoji, such as delete.
        this.emojiText = emojiText;
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getEmojiText() {
        return emojiText;
    }

    /**
     * Always NORMAL. This class never returns BIG_EXPRESSION.
     */
    public Type getType() {
        return Type.NORMAL;
    }
}

/*
 * Stand-in for the Hyphenate chat SDK's pinyin helper (the SDK is not to be had here), over
 * Android's ICU transliterator.
 */
package com.hyphenate.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

// Spells Chinese characters in Latin letters (pinyin without tones), one token per character.
public class HanziToPinyin {

    public static class Token {
        public String source;
        public String target;
    }

    private static final HanziToPinyin INSTANCE = new HanziToPinyin();

    private Transliterator transliterator;

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    public synchronized ArrayList<Token> get(String input) {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        ArrayList<Token> tokens = new ArrayList<Token>();
        for (int i = 0; i < input.length(); i++) {
            Token token = new Token();
            token.source = input.substring(i, i + 1);
            token.target = transliterator.transliterate(token.source).trim();
            tokens.add(token);
        }
        return tokens;
    }
}

// Stand-in for Minecraft's Font: every character is 6 pixels wide.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, Math.min(text.codePointCount(0, text.length()), maxWidth / CHAR_WIDTH));
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}

// Stand-in for Minecraft's Style: the colour of a piece of text, and the named format it came from.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, ChatFormatting format) {
    public static final Style EMPTY = new Style(null, null);

    public Style withColor(int rgb) {
        return new Style(rgb, null);
    }

    public Style applyFormat(ChatFormatting format) {
        // A format without colour, such as BOLD, clears the colour here; Minecraft keeps it.
        return new Style(format.getColor(), format);
    }
}

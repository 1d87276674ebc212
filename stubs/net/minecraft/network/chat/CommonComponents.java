// Stand-in for Minecraft's CommonComponents: texts shared by many screens. The stand-in game has no
// language files of its own, so its texts are plain English.
package net.minecraft.network.chat;

public final class CommonComponents {
    /**
     * Minecraft's is translatable, keyed gui.cancel.
     */
    public static final Component GUI_CANCEL = Component.literal("Cancel");

    private CommonComponents() {
    }
}

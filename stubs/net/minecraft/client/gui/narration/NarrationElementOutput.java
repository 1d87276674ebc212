// Stand-in for Minecraft's NarrationElementOutput: where a widget tells the narrator what it is.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(Component title);
}

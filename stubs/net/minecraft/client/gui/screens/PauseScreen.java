// Stand-in for Minecraft's pause screen, with or without its menu.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    /**
     * No buttons are added, even when the menu is shown, unlike Minecraft's game menu.
     */
    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal(showPauseMenu ? "Game Menu" : "Game Paused"));
        this.showPauseMenu = showPauseMenu;
    }

    public boolean showsPauseMenu() {
        return showPauseMenu;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        centeredText(graphics, title, 40);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}

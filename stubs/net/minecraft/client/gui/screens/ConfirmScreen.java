// Stand-in for Minecraft's ConfirmScreen: a question with a yes and a no button.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final Component message;
    private final Component yesButton;
    private final Component noButton;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yesButton, Component noButton) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    @Override
    protected void init() {
        addRenderableWidget(new Button(width / 2 - 155, height / 6 + 96, 150, 20, yesButton, () -> callback.accept(true)));
        addRenderableWidget(new Button(width / 2 + 5, height / 6 + 96, 150, 20, noButton, () -> callback.accept(false)));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        centeredText(graphics, title, 70);
        // The message is drawn as a single line here, not wrapped to the screen width as in
        // Minecraft.
        centeredText(graphics, message, 90);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}

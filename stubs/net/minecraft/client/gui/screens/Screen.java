// Stand-in for Minecraft's Screen: a titled screen holding widgets, sized to the window.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Lays the screen out anew at this size. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    /** The widgets of this screen, in the order they were added; adding here adds to the screen. */
    public List<AbstractWidget> children() {
        return children;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(children)) widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** White text centred across the screen. */
    protected void centeredText(GuiGraphicsExtractor graphics, Component text, int y) {
        graphics.text(font, text.getString(), (width - font.width(text)) / 2, y, 0xFFFFFFFF);
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape()) {
            onClose();
            return true;
        }
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }
}

// Stand-in for Minecraft's GuiGraphicsExtractor. There is no renderer: it records what is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    public record Fill(int x0, int y0, int x1, int y1, int color) { }

    public record Text(String text, int x, int y, int color) { }

    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    public final List<List<String>> tooltips = new ArrayList<>();

    public void fill(int x0, int y0, int x1, int y1, int color) {
        fills.add(new Fill(x0, y0, x1, y1, color));
    }

    public void text(Font font, String text, int x, int y, int color) {
        texts.add(new Text(text, x, y, color));
    }

    /**
     * Font and position are ignored and only the line texts are recorded, while Minecraft draws
     * the tooltip at that point on the next frame.
     */
    public void setTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltips.add(lines.stream().map(Component::getString).toList());
    }
}

// Stand-in for Minecraft's ObjectSelectionList: rows of equal height laid out under each other, scrolled.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    private final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private int scrollAmount;

    protected ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.literal(""));
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return children;
    }

    protected void replaceEntries(Collection<E> entries) {
        children.clear();
        children.addAll(entries);
    }

    public void setScrollAmount(double amount) {
        int max = Math.max(0, children.size() * itemHeight - getHeight());
        scrollAmount = (int) Math.max(0, Math.min(amount, max));
    }

    public int getRowWidth() {
        return 220;
    }

    protected boolean entriesCanBeSelected() {
        return true;
    }

    protected void extractListBackground(GuiGraphicsExtractor graphics) {
    }

    protected void extractListSeparators(GuiGraphicsExtractor graphics) {
    }

    /** Draws the rows that fit wholly inside the list. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractListBackground(graphics);
        int left = getX() + (getWidth() - getRowWidth()) / 2;
        for (int i = 0; i < children.size(); i++) {
            int top = getY() + i * itemHeight - scrollAmount;
            // Rows cut by the list's top or bottom edge are skipped entirely, whereas Minecraft
            // draws them clipped to the list.
            if (top < getY() || top + itemHeight > getBottom()) continue;
            Entry<E> entry = children.get(i);
            entry.x = left;
            entry.y = top;
            entry.width = getRowWidth();
            entry.height = itemHeight;
            boolean hovered = mouseX >= left && mouseX < left + entry.width && mouseY >= top && mouseY < top + itemHeight;
            entry.extractContent(graphics, mouseX, mouseY, hovered, partialTick);
        }
        extractListSeparators(graphics);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narration) {
        // Every entry is narrated here, while Minecraft narrates only the hovered and selected
        // entries, with their place in the list.
        children.forEach(entry -> narration.add(entry.getNarration()));
    }

    public abstract static class Entry<E extends Entry<E>> {
        private int x;
        private int y;
        private int width;
        private int height;

        public int getContentX() {
            return x;
        }

        public int getContentY() {
            return y;
        }

        public int getContentRight() {
            return x + width;
        }

        public int getContentBottom() {
            return y + height;
        }

        public abstract Component getNarration();

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);
    }
}

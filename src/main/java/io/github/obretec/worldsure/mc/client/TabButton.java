/*
 * A text-only tab sized to its label, which runs a callback when pressed. It stores no selection
 * state of its own. Each draw asks the supplied BooleanSupplier, so the tab follows whatever the
 * owner reports without being updated. Selected tabs get an accent tint and outline, hovered or
 * focused ones a faint white fill, and the rest muted text.
 */
package io.github.obretec.worldsure.mc.client;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/** Text-only tab: label with a quiet tint, accented when selected. */
final class TabButton extends AbstractButton {
	private final BooleanSupplier selected;
	private final Runnable onSelect;

	TabButton(int x, int y, Component message, BooleanSupplier selected, Runnable onSelect) {
		// The width is the label width plus 14, leaving 7 pixels on each side: a 40-pixel label
		// gives a 54-pixel tab.
		super(x, y, Minecraft.getInstance().font.width(message) + 14, 14, message);
		this.selected = selected;
		this.onSelect = onSelect;
	}

	@Override
	public void onPress(InputWithModifiers input) {
		onSelect.run();
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		draw(new Gfx(graphics));
	}

	private void draw(Gfx graphics) {
		// Selection is checked first, so a selected tab keeps its accent look even while hovered.
		boolean active = selected.getAsBoolean();
		int color;
		if (active) {
			Theme.rounded(graphics, getX(), getY(), right(), bottom(), Theme.alpha(Theme.ACCENT, 0x38));
			Theme.roundedOutline(graphics, getX(), getY(), right(), bottom(), Theme.alpha(Theme.ACCENT, 0xB0));
			color = Theme.ACCENT;
		} else if (isHoveredOrFocused()) {
			Theme.rounded(graphics, getX(), getY(), right(), bottom(), 0x18FFFFFF);
			color = Theme.TEXT;
		} else {
			color = Theme.MUTED;
		}
		Font font = Minecraft.getInstance().font;
		int textWidth = font.width(getMessage());
		// In the fixed 14-pixel height, an offset of 3 centers 8-pixel text: (14 - 8) / 2 = 3.
		graphics.text(font, getMessage(), getX() + (getWidth() - textWidth) / 2, getY() + 3, color);
	}

	private int right() {
		return getX() + getWidth();
	}

	private int bottom() {
		return getY() + getHeight();
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput narration) {
		defaultButtonNarrationText(narration);
	}
}

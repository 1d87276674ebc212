/*
 * A clickable button that paints a corner-cut fill in one of four color styles and runs a supplied
 * callback when pressed. Drawing goes from extractContents into draw, which builds the shapes from
 * Theme's fill and alpha helpers. An inactive button shows its fill at alpha 0x60 and its text at
 * 0x80, and only an active one reacts to hover or focus. The label is trimmed to the width minus 8
 * pixels and centered in the box.
 */
package io.github.obretec.worldsure.mc.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/**
 * A small solid flat button: opaque fill with cut corners, no border, and a hover brighten with an
 * outline. Disabled buttons draw their fill and text translucent.
 */
final class FlatButton extends AbstractButton {
	/**
	 * Each style pairs an opaque ARGB fill with its text color.
	 */
	enum Style {
		PRIMARY(0xFF1F6FB2, 0xFFFFFFFF),
		DANGER(0xFFB3363A, 0xFFFFFFFF),
		WARNING(0xFF3A2E12, 0xFFF2D04B),
		SECONDARY(0xFF262C38, 0xFFE8ECF2);

		final int fill;
		final int text;

		Style(int fill, int text) {
			this.fill = fill;
			this.text = text;
		}
	}

	private final Style style;
	private final Runnable onPress;

	FlatButton(int x, int y, int width, int height, Component message, Style style, Runnable onPress) {
		super(x, y, width, height, message);
		this.style = style;
		this.onPress = onPress;
	}

	@Override
	public void onPress(InputWithModifiers input) {
		onPress.run();
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		draw(new Gfx(graphics));
	}

	private void draw(Gfx graphics) {
		int left = getX();
		int top = getY();
		int right = right();
		int bottom = bottom();

		// The alpha byte is replaced, not scaled: an inactive PRIMARY fill 0xFF1F6FB2 becomes
		// 0x601F6FB2.
		int fill = active ? style.fill : Theme.alpha(style.fill, 0x60);
		Theme.rounded(graphics, left, top, right, bottom, fill);
		// A one-pixel top sheen, worn only by the solid actions.
		if (style == Style.PRIMARY || style == Style.DANGER) {
			// The sheen runs from left + 1 to right - 2, so it stays off the cut corner pixels
			// that Theme.rounded leaves empty.
			graphics.horizontalLine(left + 1, right - 2, top, 0x40FFFFFF);
		}

		// The hover overlay and outline are drawn over the fill, so they brighten whichever style
		// color lies beneath.
		if (active && isHoveredOrFocused()) {
			Theme.rounded(graphics, left, top, right, bottom, 0x30FFFFFF);
			Theme.roundedOutline(graphics, left, top, right, bottom, 0xA0FFFFFF);
		}

		Font font = Minecraft.getInstance().font;
		int color = active ? style.text : Theme.alpha(style.text, 0x80);
		String text = font.plainSubstrByWidth(getMessage().getString(), getWidth() - 8);
		// Vertical placement treats the text as 8 pixels tall: a 20-pixel-high button puts the
		// text at top + 6.
		graphics.text(font, text, (left + right - font.width(text)) / 2, top + (getHeight() - 8) / 2, color);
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

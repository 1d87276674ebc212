package io.github.obretec.worldsure.mc.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** The drawing calls the mod's screens and widgets make, on the game's GuiGraphicsExtractor. */
final class Gfx {
	private final GuiGraphicsExtractor graphics;

	Gfx(GuiGraphicsExtractor graphics) {
		this.graphics = graphics;
	}

	void fill(int left, int top, int right, int bottom, int argb) {
		graphics.fill(left, top, right, bottom, argb);
	}

	/** A one-pixel line from x1 to x2, both included. */
	void horizontalLine(int x1, int x2, int y, int argb) {
		// fill's right and bottom edges are exclusive, so one is added to x2 and y: x1 = 2, x2 = 4
		// fills columns 2, 3 and 4.
		fill(x1, y, x2 + 1, y + 1, argb);
	}

	/** A one-pixel line from y1 to y2, both included. */
	void verticalLine(int x, int y1, int y2, int argb) {
		// As in horizontalLine, one is added to the far edge so that y2 is drawn too.
		fill(x, y1, x + 1, y2 + 1, argb);
	}

	void text(Font font, String text, int x, int y, int argb) {
		graphics.text(font, text, x, y, argb);
	}

	void text(Font font, Component text, int x, int y, int argb) {
		// Only the plain string is drawn, so the component's own style is dropped and argb alone
		// sets the colour.
		text(font, text.getString(), x, y, argb);
	}

	void tooltip(Font font, List<Component> lines, int x, int y) {
		// This only sets the tooltip; the game draws it on the next frame, so it must be set again
		// every frame to stay visible.
		graphics.setTooltipForNextFrame(font, lines, x, y);
	}
}

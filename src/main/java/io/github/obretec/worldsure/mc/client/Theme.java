/*
 * Holds one palette of ARGB colors and the static helpers that the buttons and lists draw with. A
 * status maps through exhaustive switches to a color and a glyph, and through a lowercased key to
 * a translated label. alpha swaps the alpha byte of a color. rounded and roundedOutline draw boxes
 * with their corner pixels left out.
 */
package io.github.obretec.worldsure.mc.client;

import io.github.obretec.worldsure.WorldReview;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The visual vocabulary: one palette and the handful of shape helpers shared by the mod's screens.
 */
final class Theme {
	static final int PANEL = 0xF0101319;
	static final int PANEL_BORDER = 0xFF262C38;
	static final int SURFACE = 0x80000000;
	static final int ROW_HOVER = 0x1AFFFFFF;

	static final int ACCENT = 0xFF5CC8F5;
	static final int TEXT = 0xFFE8ECF2;
	static final int MUTED = 0xFF8E97A8;
	static final int DIM = 0xFF5B6372;

	static final int RED = 0xFFFF6464;
	static final int ORANGE = 0xFFFFA040;
	static final int YELLOW = 0xFFF2D04B;
	static final int GREEN = 0xFF4FDB86;
	static final int GREY = 0xFF6E7685;

	private Theme() {
	}

	static int color(WorldReview.Status status) {
		return switch (status) {
			case REMOVED -> RED;
			case DOWNGRADED -> ORANGE;
			case UPDATED -> YELLOW;
			case ADDED -> GREEN;
			case UNCHANGED -> GREY;
		};
	}

	static String glyph(WorldReview.Status status) {
		return switch (status) {
			case REMOVED -> "✖";
			case DOWNGRADED -> "↓";
			case UPDATED -> "↑";
			case ADDED -> "+";
			case UNCHANGED -> "•";
		};
	}

	static Component label(WorldReview.Status status) {
		// The key is built from the enum name: DOWNGRADED becomes "worldsure.status.downgraded".
		return Component.translatable("worldsure.status." + status.name().toLowerCase(Locale.ROOT));
	}

	static MutableComponent colored(MutableComponent text, int argb) {
		// Text style colors take RGB only, so the alpha byte is masked off: ORANGE 0xFFFFA040
		// becomes 0xFFA040.
		return text.withStyle(style -> style.withColor(argb & 0xFFFFFF));
	}

	static int alpha(int argb, int alpha) {
		// Expects alpha in 0 to 0xFF and keeps the RGB: alpha(ACCENT, 0x38) gives 0x385CC8F5.
		return (alpha << 24) | (argb & 0x00FFFFFF);
	}

	/**
	 * Rectangle with its four corner pixels left out, drawn as three fills.
	 */
	static void rounded(Gfx graphics, int left, int top, int right, int bottom, int argb) {
		// The three fills don't overlap, so a translucent color is never doubled at the seams. For
		// 0,0,10,10 this gives a middle band x 1..9 over the full height and one-pixel columns at
		// x 0 and x 9 for y 1..9.
		graphics.fill(left + 1, top, right - 1, bottom, argb);
		graphics.fill(left, top + 1, left + 1, bottom - 1, argb);
		graphics.fill(right - 1, top + 1, right, bottom - 1, argb);
	}

	static void roundedOutline(Gfx graphics, int left, int top, int right, int bottom, int argb) {
		// The top and bottom lines start one pixel in from each side, matching the cut corners of
		// rounded.
		graphics.horizontalLine(left + 1, right - 2, top, argb);
		graphics.horizontalLine(left + 1, right - 2, bottom - 1, argb);
		graphics.verticalLine(left, top, bottom - 1, argb);
		graphics.verticalLine(right - 1, top, bottom - 1, argb);
	}
}

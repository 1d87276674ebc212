package io.github.obretec.worldsure.mc.client;

import io.github.obretec.worldsure.ObjectCounts;
import io.github.obretec.worldsure.WorldReview;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** One card per mod, showing its version movement together with its object counts. */
final class ModChangeList extends ObjectSelectionList<ModChangeList.Row> {
	private static final int ROW_HEIGHT = 26;

	private final boolean beforeLoad;

	ModChangeList(Minecraft minecraft, int x, int y, int width, int height, boolean beforeLoad) {
		// The parent takes height before y, in a different order from this constructor's
		// parameters.
		super(minecraft, width, height, y, ROW_HEIGHT);
		setX(x);
		this.beforeLoad = beforeLoad;
	}

	int listLeft() {
		return getX();
	}

	int listTop() {
		return getY();
	}

	int listRight() {
		return getRight();
	}

	int listBottom() {
		return getBottom();
	}

	void show(List<WorldReview.Entry> entries) {
		replaceEntries(entries.stream().map(Row::new).toList());
		// Each new list of entries starts scrolled back to the top.
		setScrollAmount(0);
	}

	@Override
	public int getRowWidth() {
		// Keep content clear of the scrollbar.
		return listRight() - listLeft() - 14;
	}

	@Override
	protected boolean entriesCanBeSelected() {
		return false;
	}

	@Override
	protected void extractListBackground(GuiGraphicsExtractor graphics) {
		// A touch deeper than the panel, so the cards read as inlaid into it.
		Theme.rounded(new Gfx(graphics), getX(), getY(), getRight(), getBottom(), Theme.SURFACE);
	}

	@Override
	protected void extractListSeparators(GuiGraphicsExtractor graphics) {
		// Rows stand as their own cards; the stock 1px separators would cut across them.
	}

	final class Row extends ObjectSelectionList.Entry<Row> {
		private final WorldReview.Entry entry;

		Row(WorldReview.Entry entry) {
			this.entry = entry;
		}

		@Override
		public Component getNarration() {
			return Component.literal(entry.id() + ", ").append(Theme.label(entry.status()));
		}

		@Override
		public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
			draw(new Gfx(graphics),
				getContentX(), getContentY(), getContentRight(), getContentBottom(),
				mouseX, mouseY, hovered
			);
		}

		private void draw(Gfx graphics, int left, int top, int right, int bottom, int mouseX, int mouseY, boolean hovered) {
			Font font = minecraft.font;
			int color = Theme.color(entry.status());
			boolean changed = entry.status() != WorldReview.Status.UNCHANGED;

			// Row as a small card: a dim fill one notch above the panel, brighter on hover, with a
			// 2px status-colored bar at the left edge so a quick scan finds what moved.
			Theme.rounded(graphics, left, top, right, bottom, hovered ? Theme.ROW_HOVER : 0x0CFFFFFF);
			graphics.fill(left, top + 2, left + 2, bottom - 2, changed ? color : Theme.alpha(color, 0x60));

			int cx = left + 6;
			// Centers the 16px status badge vertically: a 26px row gives cy = top + 5.
			int cy = top + (bottom - top - 16) / 2;
			Theme.rounded(graphics, cx, cy, cx + 16, cy + 16, Theme.alpha(color, changed ? 0x40 : 0x20));
			String glyph = Theme.glyph(entry.status());
			// The glyph is centered on the badge's midpoint, cx + 8, and sits 4px down.
			graphics.text(font, glyph, cx + 8 - font.width(glyph) / 2, cy + 4, color);

			Component label = Theme.label(entry.status());
			int labelWidth = font.width(label);
			int textLeft = cx + 22;
			// The label column is always reserved, even for unchanged rows where the label is not
			// drawn, so ids line up across all rows.
			int labelLeft = right - 6 - labelWidth;
			if (changed) {
				graphics.text(font, label, labelLeft, top + 3, color);
			}
			// The id gets whatever the status label column leaves, and truncates,
			// so a long id can never paint over the label.
			int idRight = labelLeft - 6;
			String id = font.plainSubstrByWidth(entry.id(), idRight - textLeft);
			graphics.text(font, id, textLeft, top + 3, changed ? Theme.TEXT : Theme.MUTED);

			// Count chips share the row with the detail, right-aligned, so the detail can only ever
			// end where the chips begin: it is cut short with an ellipsis instead of overlapping.
			int chipsLeft = extractCounts(graphics, font, right - 6, top + 12, color, changed);
			Component detail = detail();
			String detailText = detail.getString();
			int detailRight = chipsLeft - 6;
			String shown = font.plainSubstrByWidth(detailText, detailRight - textLeft);
			boolean truncated = shown.length() < detailText.length();
			if (truncated) {
				// The ellipsis width is removed from the budget before the text is cut again, so
				// text plus ellipsis still ends before detailRight.
				shown = font.plainSubstrByWidth(detailText, detailRight - textLeft - font.width("…")) + "…";
			}
			graphics.text(font, shown, textLeft, top + 13, changed ? Theme.MUTED : Theme.DIM);

			// Anything cut off must stay readable: hovering shows the full id, the detail and the
			// counts in plain numbers.
			boolean counted = !entry.counts().isZero();
			// The tooltip appears only when something is hidden or when there are counts to spell
			// out; a plain untruncated row gets none.
			if (hovered && (truncated || counted || !id.equals(entry.id()))) {
				List<Component> tooltip = new ArrayList<>();
				tooltip.add(Theme.colored(Component.literal(entry.id()), color));
				tooltip.add(detail);
				if (counted) {
					tooltip.add(Theme.colored(Component.translatable(
						"worldsure.counts.full",
						exact(entry.counts().blocks()),
						exact(entry.counts().blockEntities()),
						exact(entry.counts().entities()),
						exact(entry.counts().items())
					), Theme.MUTED));
				}
				// A removed mod that still has counted objects gets an extra orange hint line.
				if (entry.status() == WorldReview.Status.REMOVED && counted) {
					tooltip.add(Theme.colored(Component.translatable("worldsure.counts.removed_hint"), Theme.ORANGE));
				}
				graphics.tooltip(font, tooltip, mouseX, mouseY);
			}
		}

		/** Draws the count chips leftwards from {@code right}; returns the left edge of what was drawn. */
		private int extractCounts(Gfx graphics, Font font, int right, int top, int color, boolean changed) {
			ObjectCounts counts = entry.counts();
			if (counts.isZero()) {
				// Removed entries without counts say so outright; other entries draw nothing.
				if (entry.status() != WorldReview.Status.REMOVED) {
					return right;
				}
				Component none = Component.translatable("worldsure.counts.none");
				int x = right - font.width(none);
				graphics.text(font, none, x, top + 1, Theme.DIM);
				return x;
			}
			// Chips are laid out right to left, so the array order items, entities, block
			// entities, blocks reads left to right as blocks first.
			int x = right;
			long[] values = { counts.items(), counts.entities(), counts.blockEntities(), counts.blocks() };
			String[] glyphs = { "✦", "☻", "⚙", "■" };
			for (int i = 0; i < values.length; i++) {
				// Zero counts get no chip, and the chips that remain close up with no gaps.
				if (values[i] == 0) {
					continue;
				}
				String text = glyphs[i] + " " + compact(values[i]);
				int w = font.width(text) + 6;
				x -= w;
				Theme.rounded(graphics, x, top - 1, x + w, top + 10, changed ? Theme.alpha(color, 0x26) : 0x14FFFFFF);
				graphics.text(font, text, x + 3, top + 1, changed ? Theme.TEXT : Theme.MUTED);
				// There is a 3px gap between chips; the returned edge includes the gap after the
				// last chip.
				x -= 3;
			}
			return x;
		}

		private Component detail() {
			return switch (entry.status()) {
				case UPDATED -> Component.translatable("worldsure.detail.updated", entry.oldVersion(), entry.newVersion());
				case DOWNGRADED -> Component.translatable("worldsure.detail.downgraded", entry.oldVersion(), entry.newVersion());
				case ADDED -> Component.translatable("worldsure.detail.added", entry.newVersion());
				case REMOVED -> Component.translatable(beforeLoad ? "worldsure.detail.removed" : "worldsure.detail.removed.after", entry.oldVersion());
				case UNCHANGED -> Component.literal(entry.newVersion());
			};
		}
	}

	/** Plain numbers below 1000; compact "1.2k"/"47k" style beyond. */
	static String compact(long value) {
		// Worked examples: 999 gives "999", 1234 gives "1.2k", 47500 gives "47k" (truncated, not
		// rounded), 2500000 gives "2.5M".
		if (value < 1_000) {
			return Long.toString(value);
		}
		if (value < 1_000_000) {
			return value < 10_000
				? String.format(Locale.ROOT, "%.1fk", value / 1_000.0)
				: (value / 1_000) + "k";
		}
		return value < 10_000_000
			? String.format(Locale.ROOT, "%.1fM", value / 1_000_000.0)
			: (value / 1_000_000) + "M";
	}

	private static String exact(long value) {
		// Uses Locale.ROOT grouping, so 1234567 shows as "1,234,567" whatever the player's locale.
		return String.format(Locale.ROOT, "%,d", value);
	}
}

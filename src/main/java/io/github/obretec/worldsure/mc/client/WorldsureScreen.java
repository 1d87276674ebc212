/*
 * Draws the world report screen: a header with the world name and save time, per-status counters,
 * two tabs that switch one list between changed and all entries, a banner for the backup state,
 * and a row of buttons. The two factories pick the mode, and a non-null `choices` means the report
 * is shown before the world loads. In that mode the buttons hand a backup result or a backup
 * request to `choices`; during play they offer the backups folder and a way back to the parent
 * screen. `init` lays the widgets out top to bottom and creates `list`, which `showEntries` and
 * `extractOverlay` both depend on. Escape and `onClose` both end in `onBack`.
 */
package io.github.obretec.worldsure.mc.client;

import io.github.obretec.worldsure.Report;
import io.github.obretec.worldsure.WorldBackup;
import io.github.obretec.worldsure.WorldReview;
import io.github.obretec.worldsure.mc.Platform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * The world report: a review before the world loads, or the reopened report during play, with the state of the
 * backup in a banner above the buttons.
 */
public final class WorldsureScreen extends Screen {
	/**
	 * The panel is at most 400 px wide; narrower windows shrink it so MARGIN is left on each side.
	 */
	private static final int MAX_PANEL_WIDTH = 400;
	private static final int PAD = 10;
	private static final int MARGIN = 8;
	private static final int BUTTON_HEIGHT = 20;
	private static final int BANNER_HEIGHT = 18;

	private final WorldReview review;
	private final WorldsureClient.Choices choices;
	private final Runnable onBack;
	/**
	 * True lists every entry and false lists only the changes; `select` flips it when a tab is
	 * pressed.
	 */
	private boolean showAll;
	/**
	 * Built anew on each `init`, so it is null until the first layout.
	 */
	private ModChangeList list;

	private WorldsureScreen(WorldReview review, WorldsureClient.Choices choices, Runnable onBack) {
		super(Component.translatable("worldsure.screen.title"));
		this.review = review;
		this.choices = choices;
		this.onBack = onBack;
		// With nothing changed, the screen opens on all entries rather than on an empty changes
		// list.
		this.showAll = !review.hasChanges();
	}

	/** Before the world loads: the decision whether to play it. */
	static WorldsureScreen beforeLoad(WorldReview review, WorldsureClient.Choices choices) {
		// Back, Escape and closing all run `choices.cancel()`.
		return new WorldsureScreen(review, choices, choices.cancel());
	}

	/** During play: the reopened report, with no decision to make. */
	static WorldsureScreen inGame(WorldReview review, Screen parent) {
		// Null `choices` is what `beforeLoad()` reads as play mode; leaving reopens `parent`.
		return new WorldsureScreen(review, null, () -> WorldsureClient.setScreen(parent));
	}

	private boolean beforeLoad() {
		return choices != null;
	}

	private int panelWidth() {
		// For example, a width of 300 gives min(284, 400) = 284, and a width of 1000 gives 400.
		return Math.min(width - MARGIN * 2, MAX_PANEL_WIDTH);
	}

	private int panelLeft() {
		// Centres the panel: a width of 1000 gives (1000 - 400) / 2 = 300.
		return (width - panelWidth()) / 2;
	}

	@Override
	protected void init() {
		int left = panelLeft() + PAD;
		int right = panelLeft() + panelWidth() - PAD;
		int top = MARGIN + PAD;
		int bottom = height - MARGIN - PAD;
		int y = top;

		// Leaves room for the title line at `top` and the subtitle at `top + 12`; the tabs share
		// the next row with the counters that `extractCounters` draws at `top + 29`.
		y += 26;
		TabButton changesTab = new TabButton(left, y,
				Component.translatable("worldsure.tab.changes", review.changes().size()),
				() -> !showAll, () -> select(false));
		// The second tab starts 4 px after the end of the first.
		TabButton allTab = new TabButton(changesTab.getX() + changesTab.getWidth() + 4, y,
				Component.translatable("worldsure.tab.all", review.entries().size()),
				() -> showAll, () -> select(true));
		addRenderableWidget(changesTab);
		addRenderableWidget(allTab);
		y += 20;

		// The list takes what is left above the banner and the row of buttons.
		int buttonsY = bottom - BUTTON_HEIGHT;
		// The list ends 12 px above the banner's slot; `extractPanel` draws the banner 6 px lower
		// than `bannerY`, leaving 6 px above and below it.
		int bannerY = buttonsY - BANNER_HEIGHT - 12;
		list = new ModChangeList(minecraft, left, y, right - left,
				Math.max(bannerY - y, 26), beforeLoad());
		addRenderableWidget(list);
		// This needs `list`, so it must come after the list is created.
		showEntries();

		List<FlatButton> buttons = new ArrayList<>();
		if (beforeLoad()) {
			buttons.add(button("worldsure.button.back", FlatButton.Style.SECONDARY, onBack));
			// WILL_BACKUP offers both skipping and backing up. DISABLED can only play, so its
			// button uses the danger style. Any other state plays with NOT_NEEDED.
			switch (review.backup().state()) {
				case WILL_BACKUP -> {
					buttons.add(button("worldsure.button.play_without_backup", FlatButton.Style.SECONDARY,
							() -> choices.play(Report.BackupResult.SKIPPED)));
					buttons.add(button("worldsure.button.backup_and_play", FlatButton.Style.PRIMARY,
							() -> choices.backUpAndPlay(review.worldName())));
				}
				case DISABLED -> buttons.add(button("worldsure.button.play_without_backup",
						FlatButton.Style.DANGER, () -> choices.play(Report.BackupResult.DISABLED)));
				default -> buttons.add(button("worldsure.button.play",
						FlatButton.Style.PRIMARY, () -> choices.play(Report.BackupResult.NOT_NEEDED)));
			}
		} else {
			var backups = WorldBackup.backupsDir(Platform.get().gameDir());
			FlatButton openBackups = button("worldsure.button.backups", FlatButton.Style.SECONDARY,
					() -> WorldsureClient.openFolder(backups));
			// When the backups folder does not exist yet, the button is shown greyed out.
			openBackups.active = Files.isDirectory(backups);
			buttons.add(openBackups);
			buttons.add(button("worldsure.button.done", FlatButton.Style.PRIMARY, onBack));
		}

		int gap = 6;
		// Splits the row evenly. For example, 380 px with 3 buttons gives (380 - 12) / 3 = 122 px
		// each, and the integer division leaves the 2 px remainder empty at the right.
		int buttonWidth = (right - left - gap * (buttons.size() - 1)) / buttons.size();
		for (int i = 0; i < buttons.size(); i++) {
			FlatButton button = buttons.get(i);
			button.setX(left + i * (buttonWidth + gap));
			button.setY(buttonsY);
			button.setWidth(buttonWidth);
			addRenderableWidget(button);
		}
	}

	private static FlatButton button(String key, FlatButton.Style style, Runnable onPress) {
		return new FlatButton(0, 0, 0, BUTTON_HEIGHT, Component.translatable(key), style, onPress);
	}

	/**
	 * Called by the tabs; the list refills at once from the chosen collection.
	 */
	private void select(boolean all) {
		showAll = all;
		showEntries();
	}

	private void showEntries() {
		list.show(showAll ? review.entries() : review.changes());
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// The panel is drawn first so the widgets lie on it, and the empty-list message is drawn
		// last so it lies over the list.
		Gfx gfx = new Gfx(graphics);
		extractPanel(gfx, mouseX, mouseY);
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		extractOverlay(gfx);
	}

	private void extractPanel(Gfx graphics, int mouseX, int mouseY) {
		int x0 = panelLeft();
		int x1 = x0 + panelWidth();
		int y0 = MARGIN;
		int y1 = height - MARGIN;
		Theme.rounded(graphics, x0, y0, x1, y1, Theme.PANEL);
		Theme.roundedOutline(graphics, x0, y0, x1, y1, Theme.PANEL_BORDER);
		// A coloured line along the top edge of the panel.
		graphics.fill(x0 + 1, y0, x1 - 1, y0 + 2, Theme.ACCENT);

		int left = x0 + PAD;
		int right = x1 - PAD;
		int top = y0 + PAD;
		extractHeader(graphics, left, right, top);
		extractCounters(graphics, right, top + 29, mouseX, mouseY);
		// The same y as `bannerY + 6` in `init`, written out from the window height.
		extractBanner(graphics, left, right, height - MARGIN - PAD - BUTTON_HEIGHT - BANNER_HEIGHT - 6);
	}

	private void extractOverlay(Gfx graphics) {
		// With no rows left, a centred message is shown in place of the list.
		if (list.children().isEmpty()) {
			Component empty = Component.translatable("worldsure.empty");
			graphics.text(font, empty, (list.listLeft() + list.listRight() - font.width(empty)) / 2,
					list.listTop() + 12, Theme.MUTED);
		}
	}

	private void extractHeader(Gfx graphics, int left, int right, int top) {
		graphics.text(font, "⛨", left, top, Theme.ACCENT);
		graphics.text(font, title, left + 11, top, Theme.ACCENT);
		// Leaves 11 px for the shield glyph and a 6 px gap; the dot sits 4 px left of `nameX` and
		// the name 2 px right of it.
		int nameX = left + 11 + font.width(title) + 6;
		graphics.text(font, "·", nameX - 4, top, Theme.DIM);
		// The world name is cut to the space that remains before the right padding.
		String name = font.plainSubstrByWidth(review.worldName(), right - nameX - 2);
		graphics.text(font, name, nameX + 2, top, Theme.TEXT);

		Component subtitle;
		// A first visit takes precedence over the unchanged and changed texts, whatever the
		// changes.
		if (review.backup().state() == WorldReview.BackupState.FIRST_VISIT) {
			subtitle = Component.translatable("worldsure.screen.first_visit");
		} else if (!review.hasChanges()) {
			subtitle = Component.translatable("worldsure.screen.unchanged", savedAt());
		} else {
			subtitle = Component.translatable(beforeLoad()
					? "worldsure.screen.changed.before" : "worldsure.screen.changed.after", savedAt());
		}
		String text = font.plainSubstrByWidth(subtitle.getString(), right - left);
		graphics.text(font, text, left, top + 12, Theme.MUTED);
	}

	private void extractCounters(Gfx graphics, int right, int y, int mouseX, int mouseY) {
		int x = right;
		// Drawn right to left, so removals end up leftmost.
		for (var status : new WorldReview.Status[] { WorldReview.Status.ADDED, WorldReview.Status.UPDATED,
				WorldReview.Status.DOWNGRADED, WorldReview.Status.REMOVED }) {
			// Statuses with no entries get no chip.
			long count = review.count(status);
			if (count == 0) continue;
			String text = Theme.glyph(status) + " " + count;
			int w = font.width(text) + 8;
			x -= w;
			// The chip background is the status colour at alpha 48, behind text in the full
			// colour.
			Theme.rounded(graphics, x, y - 3, x + w, y + 11, Theme.alpha(Theme.color(status), 48));
			graphics.text(font, text, x + 4, y, Theme.color(status));
			// A 4 px gap before the next chip, which lies further left.
			x -= 4;
		}
		// `x != right` means at least one chip was drawn. The hover area runs from the leftmost
		// chip's trailing gap to `right`, and the tooltip gives all four counts, zeros included.
		if (x != right && mouseX >= x && mouseX < right && mouseY >= y - 3 && mouseY < y + 11) {
			graphics.tooltip(font, List.of(Component.translatable("worldsure.counters",
					review.count(WorldReview.Status.REMOVED), review.count(WorldReview.Status.DOWNGRADED),
					review.count(WorldReview.Status.UPDATED), review.count(WorldReview.Status.ADDED))),
					mouseX, mouseY);
		}
	}

	private void extractBanner(Gfx graphics, int left, int right, int y) {
		WorldReview.Backup backup = review.backup();
		int color;
		String icon;
		Component text;
		switch (backup.state()) {
			case WILL_BACKUP -> {
				color = Theme.GREEN;
				icon = "⛨";
				text = Component.translatable("worldsure.backup.will", backup.keep());
			}
			case DISABLED -> {
				color = Theme.ORANGE;
				icon = "⚠";
				text = Component.translatable(beforeLoad()
						? "worldsure.backup.disabled" : "worldsure.backup.disabled.after");
			}
			case CREATED -> {
				color = Theme.GREEN;
				icon = "✔";
				text = Component.translatable("worldsure.backup.created",
						Path.of(backup.detail()).getFileName().toString());
			}
			case FAILED -> {
				color = Theme.RED;
				icon = "⚠";
				text = Component.translatable("worldsure.backup.failed", backup.detail());
			}
			case SKIPPED -> {
				color = Theme.ORANGE;
				icon = "⚠";
				text = Component.translatable("worldsure.backup.skipped");
			}
			case FIRST_VISIT -> {
				color = Theme.ACCENT;
				icon = "ℹ";
				text = Component.translatable("worldsure.backup.first_visit");
			}
			// Any state not listed above, with the text depending on whether the world changed.
			default -> {
				color = Theme.GREY;
				icon = "ℹ";
				text = Component.translatable(review.hasChanges()
						? "worldsure.backup.not_needed" : "worldsure.backup.unchanged");
			}
		}
		Theme.rounded(graphics, left, y, right, y + BANNER_HEIGHT, Theme.alpha(color, 34));
		// A 2 px bar in the full colour on the banner's left edge.
		graphics.fill(left, y + 2, left + 2, y + BANNER_HEIGHT - 2, color);
		graphics.text(font, icon, left + 8, y + 5, color);
		// The text starts at `left + 20`, so cutting it to the width minus 26 keeps 6 px clear at
		// the right.
		String line = font.plainSubstrByWidth(text.getString(), right - left - 26);
		graphics.text(font, line, left + 20, y + 5, Theme.TEXT);
	}

	/** The save time in the game's language and the system timezone. */
	private String savedAt() {
		// A missing save time shows as "?" in the subtitle.
		if (review.savedAt() == null) return "?";
		try {
			// Minecraft's language code, in the BCP-47 form java.util.Locale expects.
			String code = Minecraft.getInstance().getLanguageManager().getSelected();
			// For example, `en_us` becomes `en-us`.
			Locale locale = Locale.forLanguageTag(code.replace('_', '-'));
			return OffsetDateTime.parse(review.savedAt()).atZoneSameInstant(ZoneId.systemDefault())
					.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
							.withLocale(locale));
		} catch (DateTimeParseException e) {
			// A string that is not an ISO offset date-time is shown exactly as stored.
			return review.savedAt();
		}
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Escape goes through `onBack`, so each mode leaves its own way rather than by the default
		// close.
		if (event.isEscape()) {
			onBack.run();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void onClose() {
		// Any other close also runs `onBack`.
		onBack.run();
	}
}

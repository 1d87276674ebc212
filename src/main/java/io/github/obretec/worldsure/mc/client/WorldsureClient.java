/*
 * Puts a review screen in front of opening a world whose mod set has changed, runs the
 * backup-then-play choice, and offers a pause-menu button for the in-game review. interceptOpen
 * asks Worldsure for a review and, when it has changes, shows WorldsureScreen.beforeLoad with a
 * Choices record holding the world dir and the open and cancel callbacks. Choices.play records the
 * decision, adds the dir to the shared CONFIRMED set, and runs the open callback again.
 * interceptOpen then finds the dir in the set and lets it through.
 */
package io.github.obretec.worldsure.mc.client;

import com.mojang.blaze3d.Blaze3D;

import io.github.obretec.worldsure.Report;
import io.github.obretec.worldsure.WorldReview;
import io.github.obretec.worldsure.Worldsure;
import io.github.obretec.worldsure.mc.Platform;

import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class WorldsureClient {
	/** One-shot passes: the next open of a just-confirmed world dir goes straight in. */
	private static final Set<Path> CONFIRMED = ConcurrentHashMap.newKeySet();

	private WorldsureClient() {
	}

	/** Returns true when the world-select screen was replaced by our review (caller must return). */
	public static boolean interceptOpen(Path worldDir, Runnable open, Runnable onCancel) {
		// Normalizing here makes the key match the one play stores, since Choices is built with
		// this same dir.
		Path dir = worldDir.toAbsolutePath().normalize();
		// remove consumes the pass, so only the next open skips the review; any later open is
		// reviewed again.
		if (CONFIRMED.remove(dir)) {
			return false;
		}
		Platform platform = Platform.get();
		Optional<WorldReview> review = Worldsure.review(dir, platform.configDir(), platform.installedMods());
		// With no review or no changes, false tells the caller to open the world as usual.
		if (review.isEmpty() || !review.get().hasChanges()) {
			return false;
		}
		// The open callback is kept in Choices and not run here; the caller must stop its own
		// open.
		setScreen(WorldsureScreen.beforeLoad(review.get(), new Choices(dir, open, onCancel)));
		return true;
	}

	record Choices(Path worldDir, Runnable open, Runnable cancel) {
		void backUpAndPlay(String levelName) {
			Component working = Component.translatable("worldsure.backing_up", levelName);
			// The message screen goes up before the backup call, which runs on the calling thread.
			Minecraft.getInstance().setScreenAndShow(new GenericMessageScreen(working));

			Platform platform = Platform.get();
			Report.BackupResult backup = Worldsure.backup(worldDir, platform.gameDir(), platform.configDir());
			// Every status other than FAILED goes straight on to play.
			if (backup.status() != Report.BackupResult.Status.FAILED) {
				play(backup);
				return;
			}
			// A failed backup must not be silent: ask before playing anyway.
			setScreen(new ConfirmScreen(
				yes -> {
					// Playing anyway records the failed backup result with the decision; declining
					// runs the cancel callback.
					if (yes) {
						play(backup);
					} else {
						cancel.run();
					}
				},
				Component.translatable("worldsure.backup_failed.title"),
				Component.translatable("worldsure.backup_failed.question", backup.error()),
				Component.translatable("worldsure.button.play_anyway"),
				CommonComponents.GUI_CANCEL
			));
		}

		/**
		 * The order matters: the dir has to be in CONFIRMED before open runs, because open goes
		 * back through interceptOpen.
		 */
		void play(Report.BackupResult backup) {
			Worldsure.rememberDecision(worldDir, backup);
			CONFIRMED.add(worldDir);
			open.run();
		}
	}

	public static void setScreen(Screen screen) {
		Minecraft.getInstance().gui.setScreen(screen);
	}

	static void openFolder(Path dir) {
		Blaze3D.openPath(dir);
	}

	private static boolean showsPauseMenu(PauseScreen screen) {
		return screen.showsPauseMenu();
	}

	/** A pause-menu button that opens the in-game review, when the current world has one. */
	public static Optional<AbstractWidget> pauseMenuButton(Screen screen) {
		// The button is only offered on a PauseScreen that is showing its menu.
		if (!(screen instanceof PauseScreen pause) || !showsPauseMenu(pause)) {
			return Optional.empty();
		}
		Optional<WorldReview> review = Worldsure.currentReview();
		if (review.isEmpty()) {
			return Optional.empty();
		}
		// With a nonzero change count the button uses the WARNING style and a label carrying the
		// count.
		int changes = review.get().changes().size();
		Component label = changes > 0
			? Component.translatable("worldsure.button.pause.changes", changes)
			: Component.translatable("worldsure.button.pause");
		FlatButton.Style style = changes > 0 ? FlatButton.Style.WARNING : FlatButton.Style.SECONDARY;
		int width = Minecraft.getInstance().font.width(label) + 20;
		// The button sits 8 pixels from the left and, at 20 high, 8 pixels above the bottom. The
		// review screen gets the pause screen to go back to.
		return Optional.of(new FlatButton(8, screen.height - 28, width, 20, label, style,
			() -> setScreen(WorldsureScreen.inGame(review.get(), screen))
		));
	}
}

/*
 * Drives the review screen shown before a changed world is played, and its entry in the pause
 * menu, through WorldsureClient. The test world is saved with a, b 2.0 and k, then reopened with a
 * gone, b at 1.0 and c new. open plays the world list's part: when interceptOpen takes over,
 * nothing is recorded until one of its callbacks runs, which either opens the world or returns to
 * the list. Screens are read by rendering one frame and joining its texts, and buttons are found
 * by label and pressed through their own onPress. Each test gets its own temporary game folder.
 */
package io.github.obretec.worldsure.mc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.obretec.worldsure.Game;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.input.KeyEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The review before playing and in game, through WorldsureClient and the widgets' own press actions. */
class ScreensTest {
    private static final Minecraft MINECRAFT = Minecraft.getInstance();

    @TempDir
    Path dir;

    /**
     * The outcomes of open in order: open when the world loads, world list when the review is
     * left.
     */
    private final List<String> events = new ArrayList<>();

    /** A world played with a, b and k, now opened with a removed, b downgraded and c added. */
    private Game changedWorld() {
        Game game = Game.launch(dir, "a=1.0", "b=2.0", "k=1.0");
        game.play();
        game.close();
        return game.relaunch("b=1.0", "c=1.0", "k=1.0");
    }

    /** Opening a world from the world list, as WorldOpenFlows does with WorldOpenFlowsMixin applied. */
    private void open(Game game) {
        // interceptOpen returns false when the world may open straight away; its first callback
        // goes back through this same method, so interceptOpen is asked again after the review,
        // and its second callback records a return to the list.
        if (!WorldsureClient.interceptOpen(game.worldDir, () -> open(game), () -> events.add("world list"))) {
            events.add("open");
            game.play();
        }
    }

    private static String drawn() {
        // Renders one frame and joins every drawn text with newlines, so a text drawn alone, like
        // k, shows up as a line of its own between two newlines.
        return String.join("\n", MINECRAFT.renderFrame(-1, -1).texts.stream().map(text -> text.text()).toList());
    }

    private static void press(String label) {
        List<AbstractWidget> widgets = MINECRAFT.screen.children();
        AbstractButton button = (AbstractButton) widgets.stream().filter(w -> w.getMessage().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError(label + " is not among "
                        + widgets.stream().map(w -> w.getMessage().getString()).toList()));
        // A disabled button fails the test instead of being pressed silently.
        assertTrue(button.active, label);
        button.onPress(new KeyEvent(KeyEvent.KEY_ENTER, 0, 0));
    }

    @Test
    void aChangedWorldIsReviewedFirstAndBackedUpOnRequest() throws IOException {
        Game game = changedWorld();
        open(game);
        assertEquals(List.of(), events);
        assertInstanceOf(WorldsureScreen.class, MINECRAFT.screen);
        String review = drawn();
        // Changes (3) counts a, b and c; All mods (4) adds the unchanged k.
        for (String shown : List.of("Worldsure", "world", "Changes (3)", "All mods (4)", "Removed", "Downgraded", "Added",
                "2.0 → 1.0: older may not read newer data", "✖ 1", "A backup is made first; the newest 5 are kept")) {
            assertTrue(review.contains(shown), shown + " is not in\n" + review);
        }
        // k is listed only after switching to the All mods view.
        assertFalse(review.contains("\nk\n"));
        press("All mods (4)");
        assertTrue(drawn().contains("\nk\n"));

        List<String> frames = new ArrayList<>();
        // Records the screen title on each frame drawn while the backup runs; the assert below
        // expects exactly one, with the backing-up title.
        MINECRAFT.setWindow(frame -> frames.add(MINECRAFT.screen.getTitle().getString()));
        press("Back up and play");
        // Clears the frame hook so later frames record nothing.
        MINECRAFT.setWindow(frame -> { });
        assertEquals(List.of("Backing up world…"), frames);
        assertEquals(List.of("open"), events);
        assertEquals(1, game.backups().size());
        assertEquals(List.of("[Worldsure] Backup made before loading: backups/worldsure/" + game.backups().get(0).getFileName()),
                game.chatText());
    }

    @Test
    void backReturnsToTheWorldListAndPlayingWithoutBackupOverridesTheRiskCheck() {
        Game game = changedWorld();
        open(game);
        press("Back");
        assertEquals(List.of("world list"), events);
        open(game);
        assertInstanceOf(WorldsureScreen.class, MINECRAFT.screen);
        press("Play without backup");
        assertEquals(List.of("world list", "open"), events);
        // Playing without a backup creates no backups folder at all.
        assertFalse(Files.exists(dir.resolve("backups")));
        assertEquals(List.of("[Worldsure] Loaded without a backup, as chosen."), game.chatText());
    }

    @Test
    void aFailedBackupAsksBeforePlayingAnyway() throws IOException {
        Game game = changedWorld();
        Files.createDirectories(dir.resolve("backups"));
        // A plain file at backups/worldsure, where backups are written, makes the backup fail.
        Files.writeString(dir.resolve("backups/worldsure"), "not a folder");
        open(game);
        press("Back up and play");
        assertInstanceOf(ConfirmScreen.class, MINECRAFT.screen);
        assertTrue(drawn().contains("The backup failed"));
        press("Cancel");
        // Cancel on the confirmation goes back to the world list, not to the review.
        assertEquals(List.of("world list"), events);

        open(game);
        press("Back up and play");
        press("Play anyway");
        assertEquals(List.of("world list", "open"), events);
        assertTrue(game.chatText().get(0).startsWith("[Worldsure] The backup FAILED: "), game.chatText()::toString);
    }

    @Test
    void withBackupsOffOnlyPlayingWithoutOneIsOfferedAndAnUnchangedWorldOpensAtOnce() throws IOException {
        Game game = changedWorld();
        // The config is written after relaunch and before open, and it still takes effect on this
        // open.
        Files.writeString(dir.resolve("config/worldsure.properties"), "autoBackup=false\n");
        open(game);
        assertTrue(drawn().contains("Automatic backups are off: it loads without one"));
        assertEquals(List.of("Back", "Play without backup"), MINECRAFT.screen.children().stream()
                .filter(w -> w instanceof FlatButton).map(w -> w.getMessage().getString()).toList());
        press("Play without backup");
        assertEquals(List.of(), game.chatText());

        // Relaunching with the same mods as the last play means no changes, so interceptOpen lets
        // the world open at once and events gets its second open.
        open(game.relaunch("b=1.0", "c=1.0", "k=1.0"));
        assertEquals(List.of("open", "open"), events);
    }

    @Test
    void thePauseMenuReopensTheReviewOfTheWorldBeingPlayed() {
        Game game = changedWorld();
        open(game);
        press("Back up and play");

        PauseScreen pause = new PauseScreen(true);
        MINECRAFT.setScreen(pause);
        // The Worldsure button is added only when the after-init event runs, so the test fires it
        // by hand.
        ScreenEvents.AFTER_INIT.invoker().afterInit(MINECRAFT, pause, pause.width, pause.height);
        // The label counts the 3 changes of the world now loaded.
        press("Worldsure: 3 changes");
        String review = drawn();
        assertTrue(review.contains("Loaded with other mods than on"), review);
        assertTrue(review.contains("✔\nBacked up before loading: world_"), review);
        // Opening the backups folder leaves the review on screen, since Done is found on it next.
        press("Backups folder");
        press("Done");
        assertSame(pause, MINECRAFT.screen);

        PauseScreen paused = new PauseScreen(false);
        MINECRAFT.setScreen(paused);
        ScreenEvents.AFTER_INIT.invoker().afterInit(MINECRAFT, paused, paused.width, paused.height);
        // PauseScreen(false), the pause menu without its buttons, gets no Worldsure button.
        assertEquals(List.of(), paused.children());
    }
}

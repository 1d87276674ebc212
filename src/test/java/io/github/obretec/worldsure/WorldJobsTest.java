/*
 * Drives Worldsure through Game's Fabric launch and server events and checks the files and chat
 * that result. Tests play a world, relaunch the same game folder with other mods and check the
 * passport, count index, backups folder and chat lines. Chunk counting is reached by calling the
 * mixin handlers through reflection on objects set up as the applied mixins would see them.
 */
package io.github.obretec.worldsure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.obretec.worldsure.mc.mixin.ChunkDataMixin;
import io.github.obretec.worldsure.mc.mixin.EntityStorageMixin;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipFile;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.SimpleRegionStorage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The world jobs, through Fabric's entry point and server events. */
class WorldJobsTest {
    @TempDir
    Path dir;

    @Test
    void passportIsWrittenWhenTheWorldLoadsAndCloses() throws IOException {
        Game game = Game.launch(dir, "minecraft=1.21", "a=1.0");
        game.play();
        WorldManifest passport = WorldManifest.read(game.worldDir).orElseThrow();
        assertEquals("fabric", passport.loader());
        // The passport lists every launched mod, minecraft included, sorted by id.
        assertEquals(List.of(new ModInfo("a", "1.0"), new ModInfo("minecraft", "1.21")), passport.mods());

        // Closing without playing still rewrites the passport, now with only a 1.1, so minecraft
        // drops out.
        game.relaunch("a=1.1").close();
        assertEquals(List.of(new ModInfo("a", "1.1")), WorldManifest.read(game.worldDir).orElseThrow().mods());
    }

    @Test
    void passportAndCountIndexOfANewerWorldsureAreLeftAsTheyAre() throws IOException {
        Game game = Game.launch(dir, "a=1.0");
        Path passport = WorldManifest.path(game.worldDir);
        Files.createDirectories(passport.getParent());
        // Format 9 with a mods list is a newer passport, and an index holding only a newer format
        // number is a newer index.
        Files.writeString(passport, "{\"format\": 9, \"mods\": [\"a\"]}");
        Path index = CountIndex.path(game.worldDir);
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(index)))) {
            out.writeInt(CountIndex.FORMAT + 1);
        }
        byte[] savedIndex = Files.readAllBytes(index);

        game.play();
        game.close();
        assertEquals("{\"format\": 9, \"mods\": [\"a\"]}", Files.readString(passport));
        // Both files stay byte for byte as written after a play and a close.
        assertArrayEquals(savedIndex, Files.readAllBytes(index));
    }

    @Test
    void changedModsAreReportedInColourAndTheWorldIsBackedUpFirst() throws IOException {
        Game game = Game.launch(dir, "a=1.0", "b=2.0");
        game.play();
        game.close();
        assertEquals(List.of(), game.chatText());
        // Written after closing, so the backup can be checked for level.dat and for leaving
        // session.lock out.
        Files.writeString(game.worldDir.resolve("session.lock"), "locked");
        Files.writeString(game.worldDir.resolve("level.dat"), "level");

        // a is removed, b goes 2.0 -> 1.0 and c is added: a header, three change lines and a
        // backup line, five in all.
        Game changed = game.relaunch("b=1.0", "c=1.0");
        changed.play();

        List<String> chat = changed.chatText();
        assertEquals(5, chat.size(), chat::toString);
        assertTrue(chat.get(0).contains("\"world\" changed"));
        // No saved chunk was counted for a, so its removal names nothing lost.
        assertEquals("  Removed: a 1.0 (nothing of it counted in saved chunks)", chat.get(1));
        assertTrue(chat.get(2).startsWith("  Downgraded: b 2.0 -> 1.0"));
        assertEquals("  Added: c 1.0", chat.get(3));
        assertTrue(chat.get(4).startsWith("  A backup was made before loading: backups"));
        // The header is gold, removal and downgrade red, the addition and the backup line green.
        assertEquals(List.of(ChatFormatting.GOLD, ChatFormatting.RED, ChatFormatting.RED, ChatFormatting.GREEN, ChatFormatting.GREEN),
                changed.chat.stream().map(line -> line.getStyle().format()).toList());

        List<Path> zips = changed.backups();
        assertEquals(1, zips.size());
        // The archive is named after the world folder plus a date and time stamp.
        assertTrue(zips.get(0).getFileName().toString().matches("world_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.zip"));
        try (ZipFile zip = new ZipFile(zips.get(0).toFile())) {
            Set<String> names = zip.stream().map(entry -> entry.getName()).collect(Collectors.toSet());
            assertTrue(names.contains("world/level.dat"), names::toString);
            assertFalse(names.contains("world/session.lock"));
        }
    }

    @Test
    void unchangedOrAddedModsNeedNoBackupAndAFirstVisitOrADedicatedServerGetsNoChat() throws IOException {
        Game game = Game.launch(dir, "a=1.0");
        // The first play, on a dedicated server, is a first visit; the next adds b, also
        // dedicated; the third has no change, so none sends chat.
        game.dedicated = true;
        game.play();
        Game added = game.relaunch("a=1.0", "b=1.0");
        added.dedicated = true;
        added.play();
        Game same = game.relaunch("a=1.0", "b=1.0");
        same.play();
        assertEquals(List.of(), game.chatText());
        assertEquals(List.of(), added.chatText());
        assertEquals(List.of(), same.chatText());
        assertEquals(List.of(), game.backups());
        // Launching with no config file writes one with its comments.
        assertTrue(Files.readString(game.gameDir.resolve("config/worldsure.properties")).contains("# Back the world up"));
    }

    @Test
    void withAutomaticBackupsOffARiskyChangeIsOnlyReported() throws IOException {
        Game game = Game.launch(dir, "a=1.0");
        game.play();
        // Written after the first play, so the relaunch with no mods, which removes a, runs with
        // backups off.
        Files.writeString(game.gameDir.resolve("config/worldsure.properties"), "autoBackup=false\n");
        Game removed = game.relaunch();
        removed.play();
        // The third chat line points to the setting instead of a backup, and no archive is made.
        assertEquals("  Automatic backups are off (config/worldsure.properties).", removed.chatText().get(2));
        assertEquals(List.of(), game.backups());
    }

    @Test
    void savedChunksAreCountedIntoTheIndexAndThePassport() throws ReflectiveOperationException, IOException {
        Game game = Game.launch(dir, "tech=1.0");
        game.play();
        // Chunk (3, -2) holds 7 tech:pipe blocks among stone and a tank holding 5 gears.
        CompoundTag chunk = Chunks.chunk(3, -2, Chunks.section(0, "minecraft:stone", "tech:pipe", 7));
        Chunks.blockEntities(chunk, Chunks.blockEntity("tech:tank", 0, 0, 0, Chunks.stack("tech:gear", 5)));
        // The handler is static, so the target is null.
        Game.call(null, ChunkDataMixin.class, "worldsure$restore", "minecraft:overworld", new ChunkPos(3, -2), chunk);

        MinecraftServer server = game.server();
        // An anonymous subclass of the abstract mixin, given the level and storage fields the
        // applied mixin would have.
        EntityStorageMixin storage = new EntityStorageMixin() { };
        Game.set(storage, EntityStorageMixin.class, "level", Game.overworld(server));
        Game.set(storage, EntityStorageMixin.class, "simpleRegionStorage", new SimpleRegionStorage());
        // Tracking at construction must come before restore, as only tracked storages are handled.
        Game.call(storage, EntityStorageMixin.class, "worldsure$track", new CallbackInfo("<init>", false));
        // A tech drone carrying a pig, whose minecraft namespace is not counted.
        CompoundTag entities = Chunks.entities(3, -2, Chunks.entity("tech:drone", Chunks.entity("minecraft:pig")));
        Game.call(storage, EntityStorageMixin.class, "worldsure$restore", new ChunkPos(3, -2), entities);
        game.close();

        // 7 pipes, 1 tank, 1 drone and 5 gears give (7, 1, 1, 5), in both the passport and the
        // index.
        assertEquals(new ObjectCounts(7, 1, 1, 5), WorldManifest.read(game.worldDir).orElseThrow().counts().get("tech"));
        assertEquals(new ObjectCounts(7, 1, 1, 5), CountIndex.read(game.worldDir).totals().get("tech"));
    }
}

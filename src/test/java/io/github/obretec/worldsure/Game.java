package io.github.obretec.worldsure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Play;

import io.github.obretec.worldsure.fabric.WorldsureFabric;
import io.github.obretec.worldsure.fabric.WorldsureFabricClient;
import io.github.obretec.worldsure.mc.MissingBlocks;
import io.github.obretec.worldsure.mc.MissingItem;
import io.github.obretec.worldsure.mc.MissingItems;

import java.io.IOException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;

/** Plays the game's and Fabric's part for the tests: a launch with some mods, and one world's server. */
public final class Game {
    /** Fabric's events, as the example passes them on. */
    private static final Play.Loader FABRIC = Play.loader("fabric");
    /**
     * Static, so Worldsure's entry points run once per test JVM, across every Game and every test.
     */
    private static boolean loaded;

    public final Path gameDir;
    public final Path worldDir;
    public final List<Component> chat = new ArrayList<>();
    public boolean dedicated;

    private Game(Path gameDir) {
        this.gameDir = gameDir;
        this.worldDir = gameDir.resolve("saves").resolve("world");
    }

    /** Launches Fabric with these mods ("id=version"); Worldsure is loaded once, as Fabric does. */
    public static Game launch(Path gameDir, String... mods) {
        // Each mod must be "id=version"; one without "=" throws ArrayIndexOutOfBoundsException,
        // and anything after a second "=" is dropped.
        FabricLoader.launch(gameDir, gameDir.resolve("config"), Arrays.stream(mods)
                .map(mod -> new ModContainer(mod.split("=")[0], mod.split("=")[1])).toList());
        // Later launches only change Fabric's mod list; Worldsure's state from the first
        // initialisation carries over.
        if (!loaded) {
            new WorldsureFabric().onInitialize();
            new WorldsureFabricClient().onInitializeClient();
            loaded = true;
        }
        return new Game(gameDir);
    }

    /** The same game folder, launched again with other mods. */
    public Game relaunch(String... mods) {
        return launch(gameDir, mods);
    }

    public MinecraftServer server() {
        // Each call makes a new server for the same world folder and reads dedicated at that
        // moment.
        return new MinecraftServer(worldDir, dedicated);
    }

    public static ServerLevel overworld(MinecraftServer server) {
        return new ServerLevel(server, ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("minecraft", "overworld")));
    }

    /** The integrated server starts, the world loads and the player joins. */
    public void play() {
        MinecraftServer server = server();
        // Starting, then started, then the player joins, in the order the game raises them.
        FABRIC.serverStarting(server);
        FABRIC.serverStarted(server);
        FABRIC.playerJoined(new ServerPlayer(overworld(server), chat::add));
    }

    public void close() {
        // A new server for the same world folder is enough, since the events are keyed on the
        // world folder.
        FABRIC.serverStopped(server());
    }

    /** The world's backup archives, none when there is no backup folder. */
    public List<Path> backups() throws IOException {
        Path backups = gameDir.resolve("backups/worldsure");
        // A missing folder gives an empty list rather than an exception.
        if (!Files.isDirectory(backups)) return List.of();
        try (Stream<Path> files = Files.list(backups)) {
            // Files.list does not descend into subfolders and returns the files in no set order.
            return files.toList();
        }
    }

    public List<String> chatText() {
        return chat.stream().map(Component::getString).toList();
    }

    /**
     * Loads Worldsure on the named loader as it does, into a game whose world was last played with
     * a=0.9, and plays that world with a=1.0 through the loader's own events.
     */
    public static void playOn(String name, Path gameDir) throws IOException {
        Play.Loader loader = Play.loader(name);
        Path world = gameDir.resolve("saves").resolve("world");
        // The manifest is written before loading, so on join the world shows a as updated from 0.9
        // to 1.0.
        new WorldManifest(name, "2026-01-01T00:00:00Z", List.of(new ModInfo("a", "0.9"))).write(world);
        loader.load(gameDir, Map.of("a", "1.0"));
        assertTrue(BuiltInRegistries.BLOCK.getValue(MissingBlocks.KEY.identifier()) instanceof Block);
        assertTrue(BuiltInRegistries.ITEM.getValue(MissingItems.KEY.identifier()) instanceof MissingItem);

        MinecraftServer server = new MinecraftServer(world, false);
        loader.serverStarting(server);
        loader.serverStarted(server);
        List<Component> chat = new ArrayList<>();
        loader.playerJoined(new ServerPlayer(overworld(server), chat::add));
        assertEquals("  Updated: a 0.9 -> 1.0", chat.get(1).getString());

        PauseScreen pause = new PauseScreen(true);
        Minecraft.getInstance().setScreen(pause);
        loader.screenInitialised(pause);
        // Worldsure adds exactly one widget to the pause screen, and its label counts the changes.
        assertEquals(List.of("Worldsure: 1 changes"), pause.children().stream().map(w -> w.getMessage().getString()).toList());

        loader.serverStopped(server);
        WorldManifest passport = WorldManifest.read(world).orElseThrow();
        assertEquals(name, passport.loader());
        assertEquals(List.of(new ModInfo("a", "1.0")), passport.mods());
        // Once the server stops, no review is left pending.
        assertTrue(Worldsure.currentReview().isEmpty());
    }

    /** Calls a private member, such as a mixin's handler, as the applied mixin would. */
    public static Object call(Object target, Class<?> type, String name, Object... args) throws ReflectiveOperationException {
        // Only methods declared on type are searched, so inherited ones are not found. The first
        // match by name and argument count wins, and getDeclaredMethods returns methods in no set
        // order, so overloads of the same arity are ambiguous.
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Sets a private field, such as a mixin's shadow of its target's field. */
    public static void set(Object target, Class<?> type, String name, Object value) throws ReflectiveOperationException {
        // The field must be declared on type itself; inherited fields throw NoSuchFieldException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}

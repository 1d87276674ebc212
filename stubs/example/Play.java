// The start: a short example that does the part of the game and of one loader (fabric, forge or
// neoforge), which are stand-ins here. It loads the mod, opens a world from the world list, plays it,
// opens the pause menu and closes the world, printing what each screen draws and what the chat shows.
//
// Arguments: <fabric|forge|neoforge> <game folder> <world> [mod=version ...] [--press=<button label>]
package example;

import io.github.obretec.worldsure.fabric.WorldsureFabric;
import io.github.obretec.worldsure.fabric.WorldsureFabricClient;
import io.github.obretec.worldsure.forge.WorldsureForge;
import io.github.obretec.worldsure.mc.client.WorldsureClient;
import io.github.obretec.worldsure.neoforge.WorldsureNeoForge;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.neoforged.bus.EventBus;
import net.neoforged.neoforge.common.NeoForge;

public final class Play {
    /** What one loader does: set up and load the mod, then pass the game's events on. */
    public interface Loader {
        void load(Path gameDir, Map<String, String> mods);

        void serverStarting(MinecraftServer server);

        void serverStarted(MinecraftServer server);

        void playerJoined(ServerPlayer player);

        void serverStopped(MinecraftServer server);

        void screenInitialised(Screen screen);
    }

    private static final class Fabric implements Loader {
        @Override
        public void load(Path gameDir, Map<String, String> mods) {
            List<ModContainer> containers = new ArrayList<>();
            // In Fabric Loader, ModContainer is an interface whose instances come from the loader;
            // here they are built straight from the id=version arguments.
            mods.forEach((id, version) -> containers.add(new ModContainer(id, version)));
            // Real Fabric Loader is reached through FabricLoader.getInstance and runs each mod's
            // entrypoints itself; here it is set up by hand, and the main initialiser and then the
            // client one are called directly.
            FabricLoader.launch(gameDir, gameDir.resolve("config"), containers);
            new WorldsureFabric().onInitialize();
            new WorldsureFabricClient().onInitializeClient();
        }

        @Override
        public void serverStarting(MinecraftServer server) {
            ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        }

        @Override
        public void serverStarted(MinecraftServer server) {
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        }

        @Override
        public void playerJoined(ServerPlayer player) {
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(player),
                    new PacketSender() { }, player.getServer());
        }

        @Override
        public void serverStopped(MinecraftServer server) {
            ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        }

        @Override
        public void screenInitialised(Screen screen) {
            // In Fabric API, AFTER_INIT fires by itself after a screen's init; here it runs only
            // when Play calls this method.
            ScreenEvents.AFTER_INIT.invoker().afterInit(Minecraft.getInstance(), screen, screen.width, screen.height);
        }
    }

    private static final class Forge implements Loader {
        @Override
        public void load(Path gameDir, Map<String, String> mods) {
            net.minecraftforge.fml.loading.FMLPaths.loadAbsolutePaths(gameDir);
            List<net.minecraftforge.forgespi.language.IModInfo> infos = new ArrayList<>();
            mods.forEach((id, version) -> infos.add(net.minecraftforge.forgespi.language.IModInfo.of(id, version)));
            net.minecraftforge.fml.ModList.of(infos);
            net.minecraftforge.fml.loading.FMLEnvironment.dist = net.minecraftforge.api.distmarker.Dist.CLIENT;
            new WorldsureForge();
            var modBus = FMLJavaModLoadingContext.get().getModEventBus();
            // Forge posts RegisterEvent itself for every registry while mods load; here only the
            // block and item registries are posted, once each.
            modBus.post(new net.minecraftforge.registries.RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
            modBus.post(new net.minecraftforge.registries.RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        }

        @Override
        public void serverStarting(MinecraftServer server) {
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerAboutToStartEvent(server));
        }

        @Override
        public void serverStarted(MinecraftServer server) {
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStartedEvent(server));
        }

        @Override
        public void playerJoined(ServerPlayer player) {
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(player));
        }

        @Override
        public void serverStopped(MinecraftServer server) {
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStoppedEvent(server));
        }

        @Override
        public void screenInitialised(Screen screen) {
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ScreenEvent.Init(screen));
        }
    }

    private static final class NeoForgeLoader implements Loader {
        @Override
        public void load(Path gameDir, Map<String, String> mods) {
            net.neoforged.fml.loading.FMLPaths.loadAbsolutePaths(gameDir);
            List<net.neoforged.neoforgespi.language.IModInfo> infos = new ArrayList<>();
            mods.forEach((id, version) -> infos.add(net.neoforged.neoforgespi.language.IModInfo.of(id, version)));
            net.neoforged.fml.ModList.of(infos);
            net.neoforged.fml.loading.FMLEnvironment.dist = net.neoforged.api.distmarker.Dist.CLIENT;
            EventBus modBus = new EventBus();
            new WorldsureNeoForge(modBus);
            // As with Forge, only blocks and items are posted here, while NeoForge posts
            // RegisterEvent for every registry itself.
            modBus.post(new net.neoforged.neoforge.registries.RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
            modBus.post(new net.neoforged.neoforge.registries.RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        }

        @Override
        public void serverStarting(MinecraftServer server) {
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerAboutToStartEvent(server));
        }

        @Override
        public void serverStarted(MinecraftServer server) {
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStartedEvent(server));
        }

        @Override
        public void playerJoined(ServerPlayer player) {
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(player));
        }

        @Override
        public void serverStopped(MinecraftServer server) {
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppedEvent(server));
        }

        @Override
        public void screenInitialised(Screen screen) {
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ScreenEvent.Init.Post(screen));
        }
    }

    private final Loader loader;
    private final String press;
    private final Minecraft minecraft = Minecraft.getInstance();
    private final Screen worldList = new Screen(Component.literal("Select World")) { };
    private final LevelStorageSource levelSource;
    private final WorldOpenFlows flows;
    private MinecraftServer server;

    private Play(Loader loader, Path savesDir, String press) {
        this.loader = loader;
        this.press = press;
        this.levelSource = new LevelStorageSource(savesDir);
        // In the game, WorldOpenFlows is built from Minecraft and the level source and starts the
        // integrated server itself; here it is given startServer to call instead.
        this.flows = new WorldOpenFlows(levelSource, this::startServer);
        minecraft.setWindow(Play::print);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("Usage: <fabric|forge|neoforge> <game folder> <world> [mod=version ...] [--press=<button label>]");
            System.exit(2);
        }
        Loader loader = loader(args[0]);
        Path gameDir = Path.of(args[1]).toAbsolutePath().normalize();
        Map<String, String> mods = new LinkedHashMap<>();
        String press = null;
        for (String arg : List.of(args).subList(3, args.length)) {
            if (arg.startsWith("--press=")) press = arg.substring("--press=".length());
            else mods.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }
        Files.createDirectories(gameDir.resolve("saves").resolve(args[2]));

        loader.load(gameDir, mods);
        System.out.println("Loaded on " + args[0] + " with " + mods + "; registered: "
                + ours(BuiltInRegistries.BLOCK.keySet()) + " (block), " + ours(BuiltInRegistries.ITEM.keySet()) + " (item)");

        new Play(loader, gameDir.resolve("saves"), press).play(args[2]);
        listFiles(gameDir);
    }

    public static Loader loader(String name) {
        return switch (name) {
            case "fabric" -> new Fabric();
            case "forge" -> new Forge();
            case "neoforge" -> new NeoForgeLoader();
            default -> throw new IllegalArgumentException("Unknown loader " + name);
        };
    }

    private static List<Identifier> ours(java.util.Set<Identifier> ids) {
        return ids.stream().filter(id -> !id.namespace().equals(Identifier.DEFAULT_NAMESPACE)).toList();
    }

    private void play(String world) {
        minecraft.setScreen(worldList);
        System.out.println("Opening world " + world + " from the world list");
        openWorld(world);
        while (server == null && minecraft.screen != null && minecraft.screen != worldList) {
            Screen shown = minecraft.screen;
            pressOn(shown);
            if (minecraft.screen == shown) break;
        }
        if (server == null) {
            System.out.println("Back at the world list; the world was not opened.");
            return;
        }
        PauseScreen pause = new PauseScreen(true);
        minecraft.setScreen(pause);
        List<AbstractWidget> before = List.copyOf(pause.children());
        loader.screenInitialised(pause);
        minecraft.renderFrame(-1, -1);
        List<AbstractWidget> added = pause.children().stream().filter(w -> !before.contains(w)).toList();
        if (added.isEmpty()) {
            System.out.println("The pause menu has no Worldsure button.");
        } else {
            press((AbstractButton) added.get(0));
            pressOn(minecraft.screen);
        }
        System.out.println("Closing the world");
        loader.serverStopped(server);
    }

    /** Opens a world as WorldOpenFlows.openWorld does with WorldOpenFlowsMixin applied. */
    private void openWorld(String levelId) {
        Runnable onCancel = () -> minecraft.setScreen(worldList);
        if (WorldsureClient.interceptOpen(levelSource.getLevelPath(levelId), () -> openWorld(levelId), onCancel)) return;
        flows.openWorld(levelId, onCancel);
    }

    /** The integrated server: the world loads, the player joins and the chat is printed. */
    private void startServer(Path worldDir) {
        minecraft.setScreen(null);
        System.out.println("Starting the integrated server for " + worldDir.getFileName());
        // The game's MinecraftServer is abstract, and a client world runs on an IntegratedServer;
        // here a MinecraftServer is built directly, and the loader's start events are posted by
        // hand right after.
        server = new MinecraftServer(worldDir, false);
        loader.serverStarting(server);
        loader.serverStarted(server);
        ServerLevel overworld = new ServerLevel(server, ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath(Identifier.DEFAULT_NAMESPACE, "overworld")));
        loader.playerJoined(new ServerPlayer(overworld, line -> System.out.println("[chat "
                + line.getStyle().format() + "] " + line.getString())));
    }

    /**
     * Prints the screen, then every tab after the first, then presses the button in the bottom row
     * that --press names, or else the rightmost one.
     */
    private void pressOn(Screen screen) {
        minecraft.renderFrame(-1, -1);
        TreeMap<Integer, List<AbstractButton>> rows = new TreeMap<>();
        for (AbstractWidget widget : screen.children()) {
            if (widget instanceof AbstractButton button && button.active) rows.computeIfAbsent(button.getY(), y -> new ArrayList<>()).add(button);
        }
        if (rows.isEmpty()) return;
        rows.values().forEach(row -> row.sort(Comparator.comparingInt(AbstractWidget::getX)));
        if (rows.size() > 1) {
            for (AbstractButton tab : rows.firstEntry().getValue().subList(1, rows.firstEntry().getValue().size())) {
                press(tab);
                minecraft.renderFrame(-1, -1);
            }
        }
        List<AbstractButton> actions = rows.lastEntry().getValue();
        press(actions.stream().filter(b -> b.getMessage().getString().equalsIgnoreCase(press)).findFirst()
                .orElse(actions.get(actions.size() - 1)));
    }

    private static void press(AbstractButton button) {
        System.out.println("> press [" + button.getMessage().getString() + "]");
        button.onPress(new KeyEvent(KeyEvent.KEY_ENTER, 0, 0));
    }

    /** Prints a drawn frame: each text at its place, in columns of one character. */
    private static void print(GuiGraphicsExtractor frame) {
        Screen screen = Minecraft.getInstance().screen;
        System.out.println("+--- " + (screen == null ? "no screen" : screen.getClass().getSimpleName() + ": "
                + screen.getTitle().getString()) + " (" + frame.texts.size() + " texts, " + frame.fills.size() + " fills)");
        TreeMap<Integer, List<GuiGraphicsExtractor.Text>> lines = new TreeMap<>();
        frame.texts.forEach(text -> lines.computeIfAbsent(text.y(), y -> new ArrayList<>()).add(text));
        for (List<GuiGraphicsExtractor.Text> line : lines.values()) {
            line.sort(Comparator.comparingInt(GuiGraphicsExtractor.Text::x));
            StringBuilder out = new StringBuilder("| ");
            for (GuiGraphicsExtractor.Text text : line) {
                int column = 2 + text.x() / 6;
                int length = out.codePointCount(0, out.length());
                out.append(" ".repeat(Math.max(length > 2 ? 1 : 0, column - length))).append(text.text());
            }
            System.out.println(out);
        }
        System.out.println("+---");
    }

    private static void listFiles(Path gameDir) throws IOException {
        System.out.println("Files in " + gameDir + ":");
        try (Stream<Path> files = Files.walk(gameDir)) {
            files.filter(Files::isRegularFile).map(gameDir::relativize).sorted()
                    .forEach(file -> System.out.println("  " + file));
        }
    }
}

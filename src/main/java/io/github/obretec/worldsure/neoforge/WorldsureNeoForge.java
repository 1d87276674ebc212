/*
 * NeoForge entry point: it installs itself as the shared Platform, registers the placeholder block
 * and item, and forwards server lifecycle and player-join events to WorldsureMc. Client wiring is
 * added only on a client. The Platform methods give the shared code the loader name, the game and
 * config folders, and the loaded mods.
 */
package io.github.obretec.worldsure.neoforge;

import io.github.obretec.worldsure.ModInfo;
import io.github.obretec.worldsure.mc.MissingBlocks;
import io.github.obretec.worldsure.mc.MissingItems;
import io.github.obretec.worldsure.mc.Platform;
import io.github.obretec.worldsure.mc.WorldsureMc;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

@Mod("worldsure")
public final class WorldsureNeoForge implements Platform {

    public WorldsureNeoForge(IEventBus modBus) {
        // Set first, so the instance is in place before any listener below can fire.
        Platform.set(this);

        // Register the placeholder block and item that stand in for missing entries.
        modBus.addListener(RegisterEvent.class, event -> event.register(Registries.BLOCK,
                h -> h.register(MissingBlocks.KEY, MissingBlocks.create())));
        // RegisterEvent fires once per registry, and event.register runs its callback only for the
        // matching registry key.
        modBus.addListener(RegisterEvent.class, event -> event.register(Registries.ITEM,
                h -> h.register(MissingItems.KEY, MissingItems.create())));

        // Server and player events go on the game bus, while the registry listeners above go on
        // the mod bus.
        NeoForge.EVENT_BUS.addListener(ServerAboutToStartEvent.class, e -> WorldsureMc.onServerStarting(e.getServer()));
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, e -> WorldsureMc.onServerStarted(e.getServer()));
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, e -> WorldsureMc.onServerStopped(e.getServer()));
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            // The entity is typed as Player, so only ServerPlayer instances are passed on, with
            // the server taken from their level.
            if (e.getEntity() instanceof ServerPlayer sp) {
                WorldsureMc.onPlayerJoin(sp, sp.level().getServer());
            }
        });

        // Checked at runtime, so WorldsureNeoForgeClient and the client classes it uses load only
        // on a client.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            WorldsureNeoForgeClient.init();
        }
    }

    @Override
    public String loaderName() {
        return "neoforge";
    }

    @Override
    public Path gameDir() {
        return FMLPaths.GAMEDIR.get();
    }

    @Override
    public Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public List<ModInfo> installedMods() {
        // Maps each loaded mod to its id and version string; Stream.toList returns an unmodifiable
        // list.
        return ModList.get().getMods().stream()
                .map(mod -> new ModInfo(mod.getModId(), mod.getVersion().toString()))
                .toList();
    }
}

/*
 * Connects the shared Worldsure code to the Fabric loader. On initialization it installs itself as
 * the Platform, registers the block from MissingBlocks and the item from MissingItems under their
 * keys, and routes server starting, started and stopped events and player joins to WorldsureMc.
 * The remaining methods answer platform queries (loader name, game and config directories,
 * installed mods) from FabricLoader.
 */
package io.github.obretec.worldsure.fabric;

import io.github.obretec.worldsure.ModInfo;
import io.github.obretec.worldsure.mc.MissingBlocks;
import io.github.obretec.worldsure.mc.MissingItems;
import io.github.obretec.worldsure.mc.Platform;
import io.github.obretec.worldsure.mc.WorldsureMc;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class WorldsureFabric implements ModInitializer, Platform {

    @Override
    public void onInitialize() {
        Platform.set(this);

        // These registrations run inside onInitialize, during mod loading, while the built-in
        // registries still accept new entries.
        Registry.register(BuiltInRegistries.BLOCK, MissingBlocks.KEY, MissingBlocks.create());
        Registry.register(BuiltInRegistries.ITEM, MissingItems.KEY, MissingItems.create());

        ServerLifecycleEvents.SERVER_STARTING.register(WorldsureMc::onServerStarting);
        ServerLifecycleEvents.SERVER_STARTED.register(WorldsureMc::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPED.register(WorldsureMc::onServerStopped);
        // The join callback's handler supplies the joining player; the packet sender argument is
        // not used.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                WorldsureMc.onPlayerJoin(handler.getPlayer(), server));
    }

    @Override
    public String loaderName() {
        return "fabric";
    }

    @Override
    public Path gameDir() {
        return FabricLoader.getInstance().getGameDir();
    }

    @Override
    public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    /**
     * Each entry pairs a mod id with its friendly version string, and Stream.toList yields an
     * unmodifiable list.
     */
    @Override
    public List<ModInfo> installedMods() {
        // Top-level mods only (no nested ones), without the Java runtime entry
        return FabricLoader.getInstance().getAllMods().stream()
                .filter(mod -> mod.getContainingMod().isEmpty())
                .map(ModContainer::getMetadata)
                .filter(meta -> !meta.getId().equals("java"))
                .map(meta -> new ModInfo(meta.getId(), meta.getVersion().getFriendlyString()))
                .toList();
    }
}

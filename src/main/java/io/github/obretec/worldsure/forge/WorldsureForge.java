/*
 * Forge entry point that connects the loader-neutral WorldsureMc code to Forge and acts as its
 * Platform. The constructor hands this instance to Platform first. It then adds mod-bus listeners
 * that register one block and one item, and game-bus listeners that forward server lifecycle and
 * player-login events to WorldsureMc. The remaining methods answer Platform queries from Forge's
 * path and mod-list services.
 */
package io.github.obretec.worldsure.forge;

import io.github.obretec.worldsure.ModInfo;
import io.github.obretec.worldsure.mc.MissingBlocks;
import io.github.obretec.worldsure.mc.MissingItems;
import io.github.obretec.worldsure.mc.Platform;
import io.github.obretec.worldsure.mc.WorldsureMc;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

@Mod("worldsure")
public final class WorldsureForge implements Platform {

	public WorldsureForge() {
		Platform.set(this);
		var modBus = FMLJavaModLoadingContext.get().getModEventBus();

		// Registries.BLOCK is the block registry, Registries.ITEM the item registry.
		modBus.addListener((RegisterEvent e) ->
			e.register(Registries.BLOCK, helper -> helper.register(MissingBlocks.KEY, MissingBlocks.create())));
		// RegisterEvent is posted once per registry, and e.register runs its helper only when the
		// event is for the given registry, so each of these two listeners adds only its own entry.
		modBus.addListener((RegisterEvent e) ->
			e.register(Registries.ITEM, helper -> helper.register(MissingItems.KEY, MissingItems.create())));

		var bus = MinecraftForge.EVENT_BUS;
		bus.addListener((ServerAboutToStartEvent e) -> WorldsureMc.onServerStarting(e.getServer()));
		bus.addListener((ServerStartedEvent e) -> WorldsureMc.onServerStarted(e.getServer()));
		bus.addListener((ServerStoppedEvent e) -> WorldsureMc.onServerStopped(e.getServer()));
		bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
			// Only ServerPlayer entities are forwarded, together with the server they belong to;
			// any other entity is ignored.
			if (e.getEntity() instanceof ServerPlayer player) WorldsureMc.onPlayerJoin(player, player.getServer());
		});

		// The client helper is reached only on a physical client, so a dedicated server never runs
		// its screen-event hookup.
		if (FMLEnvironment.dist == Dist.CLIENT) WorldsureForgeClient.init();
	}

	@Override public String loaderName() { return "forge"; }

	@Override public Path gameDir() { return FMLPaths.GAMEDIR.get(); }

	@Override public Path configDir() { return FMLPaths.CONFIGDIR.get(); }

	@Override public List<ModInfo> installedMods() {
		// Each loaded mod becomes a ModInfo of its id and version string; toList returns an
		// unmodifiable list.
		return ModList.get().getMods().stream()
			.map(m -> new ModInfo(m.getModId(), m.getVersion().toString()))
			.toList();
	}
}

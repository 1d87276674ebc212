/*
 * Hooks Worldsure into Forge's screen setup: on every screen init, any widget
 * WorldsureClient.pauseMenuButton returns for that screen is added to it.
 */
package io.github.obretec.worldsure.forge;

import io.github.obretec.worldsure.mc.client.WorldsureClient;

import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

final class WorldsureForgeClient {

	private WorldsureForgeClient() {}

	static void init() {
		MinecraftForge.EVENT_BUS.addListener((ScreenEvent.Init e) ->
			WorldsureClient.pauseMenuButton(e.getScreen()).ifPresent(e::addListener));
	}
}

/*
 * After any screen finishes initializing, asks WorldsureClient for a pause-menu button for that
 * screen and, only when one is returned, adds it to that screen's widget list.
 */
package io.github.obretec.worldsure.fabric;

import io.github.obretec.worldsure.mc.client.WorldsureClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;

public final class WorldsureFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) ->
                WorldsureClient.pauseMenuButton(screen)
                        .ifPresent(Screens.getWidgets(screen)::add));
    }
}

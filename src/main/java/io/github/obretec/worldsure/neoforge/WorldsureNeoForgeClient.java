package io.github.obretec.worldsure.neoforge;

import io.github.obretec.worldsure.mc.client.WorldsureClient;

import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client-only wiring for NeoForge, split out so the common class never loads client classes on a server. */
final class WorldsureNeoForgeClient {

    private WorldsureNeoForgeClient() {}

    /**
     * Call once; each call adds another listener, and the button would be added again.
     */
    static void init() {
        // Adds the pause menu button once a screen has been initialised.
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Init.Post.class, event -> WorldsureClient
                .pauseMenuButton(event.getScreen())
                .ifPresent(event::addListener));
    }
}

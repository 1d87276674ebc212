// Stand-in for NeoForge's IEventBus: listeners by event type, and posting to them.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Hands the event to every listener of its type or a supertype, and returns it. */
    <T extends Event> T post(T event);
}

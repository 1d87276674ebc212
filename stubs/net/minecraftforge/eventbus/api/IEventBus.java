// Stand-in for Forge's IEventBus: listeners by event type, and posting to them.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener for the event type that its lambda's parameter names. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Hands the event to every listener of its type or a supertype; true when it was cancelled. */
    boolean post(Event event);
}

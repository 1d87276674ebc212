// Stand-in for Minecraft's Registry: ids mapped to the game objects registered under them.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> entries = new LinkedHashMap<>();
    private final Consumer<T> onRegister;

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, value -> { });
    }

    public Registry(ResourceKey<? extends Registry<T>> key, Consumer<T> onRegister) {
        this.key = key;
        this.onRegister = onRegister;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        if (!key.registry().equals(registry.key.identifier())) {
            throw new IllegalArgumentException(key + " does not belong to " + registry.key);
        }
        return registry.add(key.identifier(), value);
    }

    /** Registers a value under an id; an id can be registered once. */
    public synchronized <E extends T> E add(Identifier id, E value) {
        // Nothing is ever frozen here, unlike Minecraft's built-in registries after startup.
        if (entries.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate id " + id + " in " + key);
        onRegister.accept(value);
        return value;
    }

    public synchronized boolean containsKey(Identifier id) {
        return entries.containsKey(id);
    }

    /**
     * An unknown id gives null for every registry here, whereas Minecraft's block and item
     * registries give air.
     */
    public synchronized T getValue(Identifier id) {
        return entries.get(id);
    }

    public synchronized Set<Identifier> keySet() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(entries.keySet()));
    }
}

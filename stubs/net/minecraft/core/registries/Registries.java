// Stand-in for Minecraft's Registries: the keys of the registries this code names.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class Registries {
    public static final ResourceKey<Registry<Block>> BLOCK = key("block");
    public static final ResourceKey<Registry<Item>> ITEM = key("item");
    /**
     * Keyed by Object here, where Minecraft types these two by BlockEntityType and EntityType, and
     * dimension by Level.
     */
    public static final ResourceKey<Registry<Object>> BLOCK_ENTITY_TYPE = key("block_entity_type");
    public static final ResourceKey<Registry<Object>> ENTITY_TYPE = key("entity_type");
    public static final ResourceKey<Registry<ServerLevel>> DIMENSION = key("dimension");

    private Registries() {
    }

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath(Identifier.DEFAULT_NAMESPACE, name));
    }
}

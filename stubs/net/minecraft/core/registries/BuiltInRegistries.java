// Stand-in for Minecraft's built-in registries, holding a small part of the game's own content.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, Block.BLOCK_STATE_REGISTRY::add);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    /** Block entity and entity types are only ever looked up by id here. */
    public static final Registry<Object> BLOCK_ENTITY_TYPE = new Registry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<Object> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);

    static {
        for (String name : new String[] {"air", "stone", "dirt", "grass_block", "oak_planks", "chest", "furnace"}) {
            Identifier id = vanilla(name);
            BLOCK.add(id, new Block(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id))));
        }
        // No air item is registered, though Minecraft's item registry has one as its default.
        for (String name : new String[] {"stone", "dirt", "oak_planks", "chest", "stick", "diamond", "bread"}) {
            Identifier id = vanilla(name);
            ITEM.add(id, new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
        }
        // The values are the plain path strings, not block entity or entity types as in Minecraft.
        for (String name : new String[] {"chest", "furnace"}) BLOCK_ENTITY_TYPE.add(vanilla(name), name);
        for (String name : new String[] {"player", "pig", "zombie", "horse", "item", "chest_minecart"}) ENTITY_TYPE.add(vanilla(name), name);
    }

    private BuiltInRegistries() {
    }

    private static Identifier vanilla(String name) {
        return Identifier.fromNamespaceAndPath(Identifier.DEFAULT_NAMESPACE, name);
    }
}

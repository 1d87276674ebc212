// Stand-in for Minecraft's BlockBehaviour: a block's properties.
package net.minecraft.world.level.block.state;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        // Unlike Minecraft, which throws, properties without an id are accepted here.
        this.properties = properties;
    }

    public static final class Properties {
        private ResourceKey<Block> id;
        private float destroyTime;
        private float explosionResistance;
        private boolean lootTable = true;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties noLootTable() {
            this.lootTable = false;
            return this;
        }
    }
}

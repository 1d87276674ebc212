// Stand-in for Minecraft's Block; each block has a single state here.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class Block extends BlockBehaviour {
    /** Every block state by global id; it grows as blocks register. */
    public static final List<Block> BLOCK_STATE_REGISTRY = new CopyOnWriteArrayList<>();

    public Block(Properties properties) {
        super(properties);
    }
}
